/*
 * Shows one large toggle button per position of a band switch and sends a SET_SWITCH action event
 * through RotorUI whenever a new position is requested. The positions come from constructor
 * strings that each hold a name plus a lower and upper frequency bound, split on GS. Button
 * clicks, hotkeys from KeyboardUDPMonitor, the two cycle commands, movePosition and freqChanged
 * all go through setPosition, which selects the matching button and fires the event. Device
 * replies arrive through updateSwitch and updateSwitchLocks, which recolor and reselect buttons
 * without firing anything. The software-control and VFO flags are loaded from the SwitchUI config
 * manager at construction and written back on every checkbox change.
 */
package com.lanlabex.gh_everyware.switchcontroller;

import com.lanlabex.gh_everyware.FocusReturnWindow;
import com.lanlabex.gh_everyware.KeyboardUDPMonitor;
import com.lanlabex.gh_everyware.RotorUI;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LargeBandSwitchControlPanel extends javax.swing.JPanel implements ISwitchControlPanel, IBandSwitch {

    /**
     * Separates the command word, switch name and position inside each SET_SWITCH action command
     * fired by setPosition.
     */
    private static final String US = "\u001f";
    private String switchName;
    private String[] positions;
    /**
     * Splits each constructor position string into name, lower bound and upper bound, in that
     * order.
     */
    public static final String GS = "\u001d";
    /**
     * Bounds keyed by position name; the LinkedHashMap keeps constructor order, so freqChanged
     * tries positions in the order they were given.
     */
    private Map<String,Double> lower = Collections.synchronizedMap(new LinkedHashMap<String,Double>());
    private Map<String,Double> upper = Collections.synchronizedMap(new LinkedHashMap<String,Double>());
    /**
     * Last position this panel asked for through setPosition; null until the first request, and
     * the reference point for movePosition and the range check in freqChanged.
     */
    private volatile String newItem;
    /**
     * Last position reported back by the device through updateSwitch.
     */
    private volatile String updateItem;
    /**
     * Last device response code from updateSwitch: 0 is normal and 1 to 4 map to the error texts
     * in getToolTip.
     */
    private int status = 0;
    private Color normalBG;
    /**
     * The unparsed constructor strings, returned as they were by getInitialPositionString.
     */
    private String[] initialPositionsString;
    /**
     * Both VFO flags start true, but loadSettings replaces them with stored values during
     * construction.
     */
    private boolean vfoA = true;
    private boolean vfoB = true;
    private boolean softwareControl;
    private int controllingPhidgetSN;
    /**
     * Inverse of the flag passed to showDropDownMenu; when true, hover no longer refreshes labels
     * and new labels omit the hotkey line.
     */
    private boolean hideHotkeyLabels;
    
    /**
     * Static, so every panel shares it; it is refreshed from RotorUI on each button state change
     * before painting.
     */
    private static Color buttonColor = java.awt.Color.GREEN;
    
    /**
     * Sets only the unselected button background; the main constructor calls it first.
     */
    LargeBandSwitchControlPanel() {
        normalBG = new java.awt.Color(240,240,240);
    }

    public void setControllingPhidgetSN(int serialNumber) {
        this.controllingPhidgetSN = serialNumber;
    }

    public int getControllingPhidgetSN() {
        return this.controllingPhidgetSN;
    }

    @Override
    public String toString() {
        return this.switchName;
    }

    /**
     * Parses each position, for example "40m" GS "7.0" GS "7.3" becomes name "40m", lower 7.0 and
     * upper 7.3; every string needs at least three fields that parse as doubles. Then it builds
     * one button per position and loads stored settings.
     */
    public LargeBandSwitchControlPanel(String switchName, String[] pos) {
        this();
        this.switchName = switchName;
        this.initialPositionsString = pos;
        List<String> list = new ArrayList<String>(pos.length);
        for (int i = 0; i < pos.length; i++) {
            String[] strs = pos[i].split(GS);
            list.add(strs[0]);
            this.lower.put(strs[0], Double.parseDouble(strs[1]));
            this.upper.put(strs[0], Double.parseDouble(strs[2]));
        }
        this.positions = new String[list.size()];
        this.positions = list.toArray(positions);
        // Must run after switchName is assigned, because initComponents reads it for the title
        // label.
        initComponents();
        // Replaces the placeholder GroupLayout from initComponents with a single-column grid
        // holding one row per position.
        buttonsPanel.setLayout(new java.awt.GridLayout(positions.length, 1));
        for (int i = 0; i < positions.length; i++) {
            final javax.swing.JToggleButton b = new javax.swing.JToggleButton(positions[i], null);
            positionButtonGroup.add(b);
            b.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("connected.jpg")));
            b.setRolloverEnabled(false);
            buttonsPanel.add(b);
            
            javax.swing.JPopupMenu pop = new javax.swing.JPopupMenu();
            // Each button gets its own popup; the position name travels in the action command, so
            // the listener needs no reference to the loop index.
            javax.swing.JMenuItem keyItem = new javax.swing.JMenuItem("Assign hotkey for \"" + positions[i] + "\"...");
            keyItem.setActionCommand(positions[i]);
            keyItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try {
                    KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, evt.getActionCommand().toString()));
                } catch (IOException ex) {
                    Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
            pop.add(keyItem);
            b.setComponentPopupMenu(pop);
            
          
            // Overwrites the constructor text with the two-line HTML label that may include the
            // assigned hotkey.
            b.setFont(new java.awt.Font("Tahoma", 0, 36));
            b.setText(getButtonLabel(positions[i]));
            // The model's action command keeps the plain position name, which setButton,
            // showButtonLocks and the cycle helpers compare against, since the visible text is
            // HTML.
            b.getModel().setActionCommand(positions[i]);
            // Clicks do not take focus; mouseClicked hands focus back through FocusReturnWindow
            // instead.
            b.setRequestFocusEnabled(false);
            b.addMouseListener(new MouseListener() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    FocusReturnWindow.FocusReturn();
                }

                @Override
                public void mousePressed(MouseEvent e) {
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                }

                @Override
                public void mouseExited(MouseEvent e) {
                }
            });
            // A user click has already selected the button in the group, so setPosition takes its
            // named-position branch and fires SET_SWITCH before focus goes to the logger.
            b.addActionListener(new java.awt.event.ActionListener() {

                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    setPosition(e.getActionCommand());
                    KeyboardUDPMonitor.getInstance().requestLoggerFocus();
                }
            });
            // Fires on every model change, including programmatic setSelected calls from
            // setButton, so device-driven selections are recolored too.
            b.addChangeListener(new javax.swing.event.ChangeListener() {
                public void stateChanged(javax.swing.event.ChangeEvent evt) {
                    buttonStateChanged(evt);
                }
            });
        }
        // Runs after the buttons exist; the checkbox states set next override the true defaults
        // from initComponents with the loaded values.
        loadSettings();
        softwareCheckBox.setSelected(this.softwareControl);
        vfoACheckBox.setSelected(this.vfoA);
        vfoBCheckBox.setSelected(this.vfoB);
        vfoACheckBox.setEnabled(softwareControl);
        vfoBCheckBox.setEnabled(softwareControl);
    }

    /**
     * Acts only when the source button is both selected and enabled, then repaints the whole
     * group: the selected button gets the current switch color with white text on black or black
     * text otherwise, and every other button returns to the normal look.
     */
    private void buttonStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_buttonStateChanged
        buttonColor = RotorUI.getSwitchColor();
        javax.swing.AbstractButton a = (javax.swing.AbstractButton) evt.getSource();
        if (a.isSelected() && a.isEnabled()) {
            java.util.Enumeration<javax.swing.AbstractButton> e = positionButtonGroup.getElements();
            while (e.hasMoreElements()) {
                javax.swing.AbstractButton b = e.nextElement();
                if (b.isSelected()) {
                    b.setContentAreaFilled(false);
                    b.setOpaque(true);
                    b.setBackground(buttonColor);
                    if (buttonColor == java.awt.Color.BLACK) {
                        b.setForeground(java.awt.Color.WHITE);
                    } else {
                        b.setForeground(java.awt.Color.BLACK);
                    }
                } else {
                    b.setContentAreaFilled(true);
                    b.setOpaque(false);
                    b.setForeground(java.awt.Color.BLACK);
                    b.setBackground(normalBG);
                }
            }
        }
    }//GEN-LAST:event_buttonStateChanged

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        keyPopMenu = new javax.swing.JPopupMenu();
        keyMenuItem = new javax.swing.JMenuItem();
        upMenuItem = new javax.swing.JMenuItem();
        downMenuItem = new javax.swing.JMenuItem();
        jMenu1 = new javax.swing.JMenu();
        clearAllMenuItem = new javax.swing.JMenuItem();
        positionButtonGroup = new javax.swing.ButtonGroup();
        nameLabel = new javax.swing.JLabel();
        buttonsPanel = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        softwareCheckBox = new javax.swing.JCheckBox();
        vfoACheckBox = new javax.swing.JCheckBox();
        vfoBCheckBox = new javax.swing.JCheckBox();

        keyMenuItem.setText("Assign keystroke for this position...");
        keyMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                keyMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(keyMenuItem);

        upMenuItem.setText("Assign keystroke to cycle forward...");
        upMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                upMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(upMenuItem);

        downMenuItem.setText("Assign keystroke to cycle backward...");
        downMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                downMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(downMenuItem);

        jMenu1.setText("Clear keys");

        clearAllMenuItem.setText("Clear all hotkeys for this item");
        clearAllMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearAllMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(clearAllMenuItem);

        keyPopMenu.add(jMenu1);

        setComponentPopupMenu(keyPopMenu);
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                formMouseEntered(evt);
            }
        });
        setLayout(new java.awt.BorderLayout());

        nameLabel.setFont(new java.awt.Font("Tahoma", 1, 36));
        nameLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Shows only the part of the switch name before the first separator character.
        nameLabel.setText(this.switchName.split("\u001e")[0]);
        add(nameLabel, java.awt.BorderLayout.NORTH);

        javax.swing.GroupLayout buttonsPanelLayout = new javax.swing.GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        // Placeholder layout; the constructor swaps it for a GridLayout once the position count is
        // known.
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 187, Short.MAX_VALUE)
        );

        add(buttonsPanel, java.awt.BorderLayout.CENTER);

        jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.Y_AXIS));

        softwareCheckBox.setSelected(true);
        softwareCheckBox.setText("Software Control");
        softwareCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                softwareCheckBoxActionPerformed(evt);
            }
        });
        jPanel1.add(softwareCheckBox);

        vfoACheckBox.setSelected(true);
        vfoACheckBox.setText("VFO-A/Radio 1");
        vfoACheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                vfoACheckBoxActionPerformed(evt);
            }
        });
        jPanel1.add(vfoACheckBox);

        vfoBCheckBox.setSelected(true);
        vfoBCheckBox.setText("VFO-B/Radio 2");
        vfoBCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                vfoBCheckBoxActionPerformed(evt);
            }
        });
        jPanel1.add(vfoBCheckBox);

        add(jPanel1, java.awt.BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Registers a hotkey for whichever position is selected right now; it does nothing when no
     * button is selected.
     */
    private void keyMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_keyMenuItemActionPerformed
        if (this.positionButtonGroup.getSelection() == null) {
            return;
        }
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, this.positionButtonGroup.getSelection().getActionCommand().toString()));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_keyMenuItemActionPerformed

    /**
     * "CYCLE_FORWARD" is one of the two command strings that setPosition handles specially.
     */
    private void upMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_upMenuItemActionPerformed
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, "CYCLE_FORWARD"));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_upMenuItemActionPerformed

    /**
     * "CYCLE_BACKWARD" is the counterpart that setPosition maps to the previous position.
     */
    private void downMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_downMenuItemActionPerformed
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, "CYCLE_BACKWARD"));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_downMenuItemActionPerformed

    /**
     * Rebuilds the tooltip and, unless labels are hidden, the button labels on every hover, so
     * hotkeys assigned elsewhere appear without a restart.
     */
    private void formMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_formMouseEntered
        setToolTipText(getToolTip());
        if (!hideHotkeyLabels) {
            updateKeystrokes();
        }
    }//GEN-LAST:event_formMouseEntered

    /**
     * Removes both cycle keys and the key of each position for this switch, then saves the key map
     * once after all removals.
     */
    private void clearAllMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearAllMenuItemActionPerformed
        try {
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName,"CYCLE_FORWARD"),true);
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName,"CYCLE_BACKWARD"),true);
            for (int i = 0; i < this.positions.length; i++) {
                KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName,this.positions[i]),true);
            }
            KeyboardUDPMonitor.getInstance().saveKeyMap();
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_clearAllMenuItemActionPerformed

    /**
     * Persists all three flags, not just the one that changed.
     */
    private void softwareCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_softwareCheckBoxActionPerformed
        setSoftwareControl(this.softwareCheckBox.isSelected());
        this.vfoACheckBox.setEnabled(softwareControl);
        this.vfoBCheckBox.setEnabled(softwareControl);
        saveSettings();
    }//GEN-LAST:event_softwareCheckBoxActionPerformed

    private void vfoACheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_vfoACheckBoxActionPerformed
        setVfoA(this.vfoACheckBox.isSelected());
        saveSettings();
    }//GEN-LAST:event_vfoACheckBoxActionPerformed

    private void vfoBCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_vfoBCheckBoxActionPerformed
        setVfoB(this.vfoBCheckBox.isSelected());
        saveSettings();
    }//GEN-LAST:event_vfoBCheckBoxActionPerformed


    /**
     * A nonzero status turns the panel red and leaves the selection unchanged. A zero status
     * restores the normal background only when the previous status differed, for example 4 then 0,
     * and then selects the reported position without firing a SET_SWITCH event.
     */
    public void updateSwitch(String position, int st, int remoteRSSI) {
        this.updateItem = position;
        if (st != 0) {
            setBackground(java.awt.Color.RED);
            repaint();
        } else {
            if (st != status) {
                setBackground(this.normalBG);
            }
            setButton(position);
        }
        this.status = st;
    }

    /**
     * Passes the list of locked position names straight to showButtonLocks.
     */
    public void updateSwitchLocks(String[] position) {
        showButtonLocks(position);
    }

    @Override
       public synchronized void setPosition(String position) {
        if (position.equals("CYCLE_FORWARD")){
            String next = this.getNextButton();
            if (next == null) {
                return;
            }
            this.newItem = next;
            setButton(newItem);
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + this.switchName + US + this.newItem));
       } else if (position.equals("CYCLE_BACKWARD")){
            String previous = this.getPreviousButton();
            if (previous == null) {
                return;
            }
            this.newItem = previous;
            setButton(newItem);
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + this.switchName + US + this.newItem));
        } else if (this.positionButtonGroup.getSelection() != null && this.positionButtonGroup.getSelection().getActionCommand() != null) {
            this.newItem = position;
            setButton(position);
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + this.switchName + US + position));
        }
    }

    /**
     * getKey returns "(None)" when no hotkey is bound; in that case, or when labels are hidden,
     * the label shows only the bold position name.
     */
    private String getButtonLabel(String position) {
        StringBuilder sb = new StringBuilder();
        SwitchCommand command = new SwitchCommand(switchName, position);
        String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
        String label;
        if (!("(None)".equals(keyString)) && (!hideHotkeyLabels)) {

            label = "<html><center><b>" + position
                    + "</b><br><font size=-1><i>" + KeyboardUDPMonitor.getInstance().getKey(command)
                    + "</i></font></html>";
        } else {
            label = "<html><center><b>" + position
                    + "</b><br></html>";
        }
        return label;
    }

    /**
     * Status 0 lists the cycle keys and each position's hotkey; statuses 1 to 4 give fixed error
     * texts; any other code keeps the generic response-code message built first.
     */
    private String getToolTip() {
        String str = "Device responded with response code " + this.status;
        switch (this.status) {
            case 0:
                StringBuilder sb = new StringBuilder();
                sb.append("<html>Cycle Forward: " + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(this.switchName, "CYCLE_FORWARD")) +
                        "<br>Cycle Back: " + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(this.switchName, "CYCLE_BACKWARD")));
                for (int i = 0; i < this.positions.length; i++) {
                    SwitchCommand command = new SwitchCommand(this.switchName, this.positions[i]);
                    sb.append("<br>" + positions[i] + ": " + KeyboardUDPMonitor.getInstance().getKey(command));
                }
                sb.append("</html>");
                str = sb.toString();
                break;
            case 1:
                str = "ERROR response from device";
                break;
            case 2:
                str = "INVALID COMMAND response from device";
                break;
            case 3:
                str = "INVALID PARAMETER response from device";
                break;
            case 4:
                str = "NO RESPONSE from device";
                break;
        }
        return str;
    }

    /**
     * First re-enables every button and resets each unselected one, then turns pink and disables
     * each unselected button named in locked, ignoring "OFF" entries. For example, with "40m"
     * selected and locked of "20m" and "OFF", only "20m" is disabled; the selected button is never
     * locked.
     */
    private void showButtonLocks(String[] locked) {
        java.util.Enumeration<javax.swing.AbstractButton> e = positionButtonGroup.getElements();
        while (e.hasMoreElements()) {
            javax.swing.AbstractButton b = e.nextElement();
            b.setEnabled(true);
            if (!b.isSelected()) {
                b.setOpaque(false);
                b.setContentAreaFilled(true);
                b.setBackground(normalBG);
            }
            for (int i = 0; i < locked.length; i++) {
                if (b.isSelected() || locked[i].equalsIgnoreCase("OFF")) {
                    continue;
                }
                if (locked[i].equals(b.getModel().getActionCommand())) {
                    b.setContentAreaFilled(false);
                    b.setOpaque(true);
                    b.setBackground(java.awt.Color.PINK);
                    b.setEnabled(false);
                }
            }
        }
    }

    /**
     * Selects the first button whose model action command equals str; an unknown name changes
     * nothing. Selecting through the group deselects the previous button and triggers
     * buttonStateChanged.
     */
    private void setButton(String str) {
        java.util.Enumeration<javax.swing.AbstractButton> e = positionButtonGroup.getElements();
        while (e.hasMoreElements()) {
            javax.swing.AbstractButton b = e.nextElement();
            if (!str.equals(b.getModel().getActionCommand())) {
                continue;
            }
            if (!b.isSelected()) {
                b.setSelected(true);
            }
            break;
        }
    }

    /**
     * Finds the selected button's index in positions and returns the next one with wraparound:
     * with 4 positions and index 3, (3 + 1) % 4 gives 0. It returns null when nothing is selected.
     */
    private String getNextButton() {
        java.util.Enumeration<javax.swing.AbstractButton> e = positionButtonGroup.getElements();
        String rVal = null;
        while (e.hasMoreElements()) {
            javax.swing.AbstractButton b = e.nextElement();
            if (!b.isSelected()) {
                continue;
            }
            String old = b.getActionCommand();
            for (int i = 0; i < this.positions.length; i++) {
                if (this.positions[i].equals(old)) {
                    rVal = this.positions[(i + 1) % this.positions.length];
                }
            }
            break;
        }
        return rVal;
    }

    /**
     * Adding the length before the modulo keeps the index non-negative: with 4 positions and index
     * 0, (0 - 1 + 4) % 4 gives 3.
     */
    private String getPreviousButton() {
        java.util.Enumeration<javax.swing.AbstractButton> e = positionButtonGroup.getElements();
        String rVal = null;
        while (e.hasMoreElements()) {
            javax.swing.AbstractButton b = e.nextElement();
            if (!b.isSelected()) {
                continue;
            }
            String old = b.getActionCommand();
            for (int i = 0; i < this.positions.length; i++) {
                if (this.positions[i].equals(old)) {
                    rVal = this.positions[((i - 1) + this.positions.length) % this.positions.length];
                }
            }
            break;
        }
        return rVal;
    }

    /**
     * true shows hotkey lines on labels; the change takes effect on the next hover or label
     * rebuild.
     */
    public void showDropDownMenu(boolean selected) {
        this.hideHotkeyLabels = !selected;
    }

    @Override
    public String getSwitchName() {
        return this.switchName;
    }

    @Override
    public String[] getPositions() {
        return this.positions;
    }

    /**
     * No-op; this panel has no image.
     */
    public void setImage(Image read) {
    }

    /**
     * No-op, like setImage.
     */
    public void resetImage() {
    }

    /**
     * No-op; this panel has no beam to color.
     */
    public void setBeamColor(Color color) {
    }

    /**
     * Rebuilds every button label from the current key map, using the same two HTML forms as
     * getButtonLabel; unlike that method it does not check hideHotkeyLabels, which
     * formMouseEntered checks before calling it.
     */
    public void updateKeystrokes() {
        java.util.Enumeration<javax.swing.AbstractButton> e = positionButtonGroup.getElements();
        while (e.hasMoreElements()) {
            javax.swing.AbstractButton b = e.nextElement();
            SwitchCommand command = new SwitchCommand(this.switchName, b.getModel().getActionCommand());
            String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
            String label;
            if ("(None)".equals(keyString)) {
                label = "<html><center><b>" + b.getModel().getActionCommand()
                        + "</b><br></html>";
            } else {
                label = "<html><center><b>" + b.getModel().getActionCommand()
                        + "</b><br><font size=-1><i>" + KeyboardUDPMonitor.getInstance().getKey(command)
                        + "</i></font></html>";
            }
            b.setText(label);
        }

    }

    public String[] getInitialPositionString() {
        return this.initialPositionsString;
    }

    /**
     * Leaves the switch alone while freq stays inside the bounds of newItem. Otherwise it requests
     * the first position, in constructor order, whose range contains freq. For example, with 40m
     * at 7.0–7.3 and 20m at 14.0–14.35, newItem 40m and freq 14.1: 40m fails because 7.3 < 14.1,
     * 20m matches, and setPosition("20m") runs. A frequency outside every range changes nothing.
     */
    public void freqChanged(double freq) {
        Boolean inRange = false;
        if((this.newItem != null) && (this.lower.get(this.newItem) <= freq) && (this.upper.get(this.newItem) >= freq)) {
            inRange = true;
        }
        for (String s : this.lower.keySet()) {
            double low = this.lower.get(s);
            if (low <= freq) {
                double high = this.upper.get(s);
                if (high >= freq) {
                    if(!(s.equals(this.newItem))||(this.newItem == null)) {
                        if(!inRange) {
                            System.out.println("Setting new position");
                            this.setPosition(s);
                        }
                    }
                    // Stops at the first containing range, so with overlapping ranges the earlier
                    // position wins.
                    break;
                }
            }
        }
    }

    @Override
    public boolean isVfoA() {
        return vfoA;
    }

    /**
     * @param vfoA the vfoA to set
     */
    public void setVfoA(boolean vfoA) {
        this.vfoA = vfoA;
    }

    /**
     * @return the vfoB
     */
    public boolean isVfoB() {
        return vfoB;
    }

    /**
     * @param vfoB the vfoB to set
     */
    public void setVfoB(boolean vfoB) {
        this.vfoB = vfoB;
    }

    /**
     * @return the softwareControl
     */
    public boolean isSoftwareControl() {
        return softwareControl;
    }

    /**
     * @param softwareControl the softwareControl to set
     */
    public void setSoftwareControl(boolean softwareControl) {
        this.softwareControl = softwareControl;
        this.vfoACheckBox.setEnabled(softwareControl);
        this.vfoBCheckBox.setEnabled(softwareControl);
    }

    private void loadSettings() {
        // Settings are stored per switch, keyed by switchName.
        this.softwareControl = SwitchUI.getInstance().getConfigMgr().isSoftwareControl(switchName);
        this.vfoA = SwitchUI.getInstance().getConfigMgr().isVFOA(switchName);
        this.vfoB = SwitchUI.getInstance().getConfigMgr().isVFOB(switchName);
    }

    private void saveSettings() {
        // Writes all three flags together; each checkbox handler calls this after updating its own
        // field.
        SwitchUI.getInstance().getConfigMgr().setSoftwareControl(switchName,softwareControl);
        SwitchUI.getInstance().getConfigMgr().setVFOA(switchName,vfoA);
        SwitchUI.getInstance().getConfigMgr().setVFOB(switchName, vfoB);
    }

    @Override
    public void movePosition(int numPositions) {
        int newPos = 0;
        int currentPos = 0;
        boolean found = false;
        for (int i = 0; i < this.positions.length; i++) {
            if(this.positions[i].equals(this.newItem)) {
                currentPos = i;
                newPos = currentPos + numPositions;
                newPos = ((3000*this.positions.length)+newPos) %  this.positions.length;
                this.setPosition(this.positions[newPos]);
                found = true;
                break;
            }
        }
        if(!found) {
            newPos =  ((3000*this.positions.length)+numPositions) %  this.positions.length;
                this.setPosition(this.positions[newPos]);
        }
    }

    @Override
    public void updateTornado(String[] headings, Integer status, Integer remoteRSSI, String position) {
    }



    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenuItem clearAllMenuItem;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JMenuItem downMenuItem;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JMenuItem keyMenuItem;
    private javax.swing.JPopupMenu keyPopMenu;
    private javax.swing.JLabel nameLabel;
    /**
     * Keeps at most one position selected; its enumeration order follows the add order, which
     * matches the positions array.
     */
    private javax.swing.ButtonGroup positionButtonGroup;
    private javax.swing.JCheckBox softwareCheckBox;
    private javax.swing.JMenuItem upMenuItem;
    private javax.swing.JCheckBox vfoACheckBox;
    private javax.swing.JCheckBox vfoBCheckBox;
    // End of variables declaration//GEN-END:variables


}
