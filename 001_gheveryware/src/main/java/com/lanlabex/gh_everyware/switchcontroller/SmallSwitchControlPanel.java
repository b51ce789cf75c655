/*
 * A Swing panel that shows one stacked toggle button per switch position, plus an UNKNOWN button
 * that shares their button group but is never added to the panel. Button clicks, hotkey cycle
 * commands and movePosition all go through setPosition. setPosition selects the button locally
 * through setButton, then fires a SET_SWITCH action event on RotorUI that carries the switch name
 * and position. Device reports come back through updateSwitch, which records the response code and
 * reselects the reported position, and through updateSwitchLocks, which disables locked buttons.
 * Every selection change runs buttonStateChanged to recolour the group, and hotkeys are read,
 * assigned and cleared through the KeyboardUDPMonitor singleton using SwitchCommand keys.
 */
package com.lanlabex.gh_everyware.switchcontroller;

import com.lanlabex.gh_everyware.FocusReturnWindow;
import com.lanlabex.gh_everyware.KeyboardUDPMonitor;
import com.lanlabex.gh_everyware.RotorUI;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;

public class SmallSwitchControlPanel extends javax.swing.JPanel implements ISwitchControlPanel {
    /**
     * Separator placed between the fields of the SET_SWITCH action command that setPosition
     * builds.
     */
    private static final String US = "\u001f";
    
    private String switchName;
    private String[] positions;
    /**
     * A constructor position entry may hold extra fields after this separator; only the text
     * before it becomes the position name.
     */
    public static final String GS = "\u001d";
    private Map<String, Integer> startAz = Collections.synchronizedMap(new HashMap<>());
    private Map<String, Integer> endAz = Collections.synchronizedMap(new HashMap<>());
    /**
     * newItem is the last position requested through setPosition, and movePosition counts its
     * steps from it.
     */
    private volatile String newItem, updateItem;
    /**
     * Last response code passed to updateSwitch: 0 is normal, getToolTip has fixed messages for 1
     * to 4, and any nonzero code paints the panel red.
     */
    private int status = 0;
    private Color normalBG = new Color(240, 240, 240);
    /**
     * Member of positionButtonGroup only, never of buttonsPanel, so it is invisible; selecting it
     * deselects every real position button.
     */
    private JToggleButton unknownButton;
    
    /**
     * Position button that was selected when an UNKNOWN report arrived; it stays tinted while
     * UNKNOWN is selected and is cleared once a real position is selected.
     */
    private AbstractButton momentarySelected;
    private Color momentaryGreenColor = new Color(150, 255, 150);
    private Color momentaryRedColor = new Color(255, 150, 150);
    private Color momentaryBlueColor = new Color(184, 237, 255);
    private Color momentaryBlackColor = new Color(150, 150, 150);
    /**
     * Refreshed from RotorUI.getSwitchColor on every button state change, so the selected colour
     * follows the current global setting.
     */
    private Color buttonColor = Color.GREEN;
    private int controllingPhidgetSN;
    /**
     * Set by showDropDownMenu; while true, getButtonLabel omits the hotkey line and mouse entry
     * skips relabelling.
     */
    private boolean hideHotkeyLabels;

    /**
     * Builds no components and leaves positions, switchName and the button group unset.
     */
    SmallSwitchControlPanel() {
    }

    @Override
    public void setControllingPhidgetSN(int serialNumber) {
        this.controllingPhidgetSN = serialNumber;
    }

    @Override
    public int getControllingPhidgetSN() {
        return controllingPhidgetSN;
    }    
    
    @Override
    public String toString() {
        return switchName;
    }    
    
    /**
     * Position order here is the cycle order for getNextButton, getPreviousButton and
     * movePosition; for example an entry "A" + GS + "10" + GS + "90" becomes the position "A".
     */
    public SmallSwitchControlPanel(String switchName, String[] pos) {
        this.switchName = switchName;
        List<String> list = new ArrayList<>(pos.length);
        for (int i = 0; i < pos.length; i++) {
            // if there are start and end azimuth values set we
            // need to find the name from the first position
            String[] strs = pos[i].split(GS);
            list.add(strs[0]);
        }
        positions = new String[list.size()];
        positions = list.toArray(positions);        
        // Must run before the button loop because it creates buttonsPanel and positionButtonGroup.
        initComponents();

        // set layout and create buttons
        buttonsPanel.setLayout(new GridLayout(positions.length, 1));
        JToggleButton b;
        // The GridLayout set above replaces the GroupLayout from initComponents, giving one row
        // per position.
        for (int i = 0; i < positions.length; i++) {
            b = new JToggleButton(positions[i], null);
            positionButtonGroup.add(b);
            // The pressed icon is loaded from a resource stored beside this class.
            b.setPressedIcon(new ImageIcon(getClass().getResource("connected.jpg")));
            b.setRolloverEnabled(false);
            buttonsPanel.add(b);
            JPopupMenu pop = new JPopupMenu();
            JMenuItem keyItem = new JMenuItem("Assign hotkey for \"" + positions[i] + "\"...");
            // The position travels in the menu item's action command, so the listener can build
            // the SwitchCommand from the event.
            keyItem.setActionCommand(positions[i]);
            keyItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    try {
                        KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, evt.getActionCommand().toString()));
                    } catch (IOException ex) {
                        // Failures are logged under SmallMapControlPanel's logger name, not this
                        // class's.
                        Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            pop.add(keyItem);
            b.setComponentPopupMenu(pop);
            // The visible text is an HTML label, so every lookup matches on the model action
            // command set next, never on the text.
            b.setText(getButtonLabel(positions[i]));
            // setButton, showButtonLocks, updateKeystrokes and the key menu item compare against
            // this raw position name.
            b.getModel().setActionCommand(positions[i]);
            b.addMouseListener(new java.awt.event.MouseListener() {
                @Override
                public void mouseClicked(java.awt.event.MouseEvent e) {
                    FocusReturnWindow.FocusReturn();
                }

                @Override
                public void mouseEntered(java.awt.event.MouseEvent e) {
                }

                @Override
                public void mouseExited(java.awt.event.MouseEvent e) {
                }

                @Override
                public void mousePressed(java.awt.event.MouseEvent e) {
                }

                @Override
                public void mouseReleased(java.awt.event.MouseEvent e) {
                }
            });

            b.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // A click goes through setPosition, so it selects the button and also sends
                    // SET_SWITCH to RotorUI.
                    setPosition(e.getActionCommand());
                    KeyboardUDPMonitor.getInstance().requestLoggerFocus();
                }
            });

            b.addChangeListener(new javax.swing.event.ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent evt) {
                    buttonStateChanged(evt);
                }
            });            
        }


        // make the mystery button
        unknownButton = new JToggleButton("UNKNOWN");
        // Selecting UNKNOWN must also recolour the group so the previous position can show its
        // momentary tint.
        unknownButton.addChangeListener(new javax.swing.event.ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent evt) {
                buttonStateChanged(evt);
            }
        });
        positionButtonGroup.add(unknownButton);        
    }

    /**
     * Acts only when the event's source is both selected and enabled, which filters out the many
     * other change events a button fires. The colour comparisons use ==, so only the exact Color
     * constants RED, CYAN and BLACK pick the red, blue or grey tint; any other colour gets the
     * green tint. The selected button is filled with buttonColor, using white text on black.
     * momentarySelected gets the tint, and every other button goes back to the default look.
     */
    private void buttonStateChanged(ChangeEvent evt) {
        //check if The button pushed is turned on
        Color momentarySelectColor = momentaryGreenColor;
        buttonColor = RotorUI.getSwitchColor();
        if (buttonColor == Color.RED) {
            momentarySelectColor = momentaryRedColor;
        } else if (buttonColor == Color.CYAN) {
            momentarySelectColor = momentaryBlueColor;
        } else if (buttonColor == Color.BLACK) {
            momentarySelectColor = momentaryBlackColor;
        }

        AbstractButton source = (AbstractButton) evt.getSource();
        if (source.isSelected() && source.isEnabled()) {
            Enumeration<AbstractButton> e = positionButtonGroup.getElements();
            AbstractButton b;
            while (e.hasMoreElements()) {
                b = e.nextElement();
                if (b.isSelected()) {
                    b.setContentAreaFilled(false);
                    b.setOpaque(true);
                    b.setBackground(buttonColor);
                    if (buttonColor == Color.BLACK) {
                        b.setForeground(Color.WHITE);
                    } else {
                        b.setForeground(Color.BLACK);
                    }
                    // When UNKNOWN is the selected button, momentarySelected is kept so that the
                    // last real position stays tinted.
                    if (b != unknownButton) {
                        momentarySelected = null;
                    }
                } else {
                    if (b == momentarySelected) {
                        b.setContentAreaFilled(false);
                        b.setOpaque(true);
                        b.setBackground(momentarySelectColor);
                    } else {
                        b.setContentAreaFilled(true);
                        b.setOpaque(false);
                        b.setForeground(Color.BLACK);
                        b.setBackground(normalBG);
                    }
                }
            }
        }
    }    
    
    /**
     * Builds the panel-wide popup (assign a key to the selected position, to cycle forward or to
     * cycle backward, or clear all keys), the name label and the button panel.
     */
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

        nameLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // "\036" is the same separator that SwitchCommand.getShortPanelName splits on, so only the
        // short name is shown.
        nameLabel.setText(switchName.split("\036")[0]);
        add(nameLabel, java.awt.BorderLayout.NORTH);

        javax.swing.GroupLayout buttonsPanelLayout = new javax.swing.GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 286, Short.MAX_VALUE)
        );

        add(buttonsPanel, java.awt.BorderLayout.CENTER);

    }

    /**
     * Uses the selected button's model action command and returns quietly when no button is
     * selected or that command is null.
     */
    private void keyMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            javax.swing.ButtonModel selected = positionButtonGroup.getSelection();
            if (selected == null || selected.getActionCommand() == null) {
                return;
            }
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, selected.getActionCommand().toString()));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void upMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, SwitchCommand.UP));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void downMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, SwitchCommand.DOWN));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The tooltip and labels are rebuilt on each hover, so keys assigned since the last hover
     * appear without any other refresh.
     */
    private void formMouseEntered(java.awt.event.MouseEvent evt) {
        setToolTipText(getToolTip());
        if (!hideHotkeyLabels) {
            updateKeystrokes();
        }
    }

    /**
     * Removes the cycle-forward key, the cycle-backward key and every position's key, then saves
     * the key map once at the end.
     */
    private void clearAllMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, SwitchCommand.UP), true);
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, SwitchCommand.DOWN), true);
            for (int i = 0; i < positions.length; i++) {
                KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, positions[i]), true);
            }
            KeyboardUDPMonitor.getInstance().saveKeyMap();
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void updateSwitch(String position, int code, int remoteRSSI) {
        updateItem = position;
        if (code != 0) {
            setBackground(Color.RED);
            repaint();
        } else {
            if (code != status) {
                setBackground(normalBG);
            }
            setButton(position);
        }
        status = code;
    }

    @Override
    public void updateTornado(String[] headings, Integer status, Integer remoteRSSI, String freqModeOutput) {
        //not used
    }

    @Override
    public void updateSwitchLocks(String[] position) {
        showButtonLocks(position);
    }

    @Override
    public synchronized void setPosition(String position) {
        if (position.equals(SwitchCommand.UP)) {
            String next = getNextButton();
            if (next == null) {
                return;
            }
            newItem = next;
            setButton(newItem);
            // The event id is fixed at 123456 and the command is "SET_SWITCH" + US + switchName +
            // US + position.
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + newItem));
        } else if (position.equals(SwitchCommand.DOWN)) {
            String previous = getPreviousButton();
            if (previous == null) {
                return;
            }
            newItem = previous;
            setButton(newItem);
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + newItem));
        } else {
            newItem = position;
            setButton(position);
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + position));
        }
    }

    /**
     * Builds a two-line HTML label with the position in bold and, unless the key is "(None)" or
     * labels are hidden, the hotkey in small italics.
     */
    private String getButtonLabel(String position) {
        StringBuilder sb = new StringBuilder();
        SwitchCommand command = new SwitchCommand(switchName, position);
        String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
        String label = "";
        if (!"(None)".equals(keyString) && hideHotkeyLabels == false) {
            label = "<html><center><b>" + position + "</b><br><font size=-1><i>" + KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font></html>";
        } else {
            label = "<html><center><b>" + position + "</b><br></html>";
        }
        return label;
    }

    /**
     * Codes other than 0 to 4 keep the generic "response code N" text.
     */
    private String getToolTip() {
        String str = "Device responded with response code " + status;
        switch (status) {
            case 0: {
                StringBuilder sb = new StringBuilder();
                sb.append("<html>Cycle Forward: " + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName, SwitchCommand.UP)) + "<br>Cycle Back: " + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName, SwitchCommand.DOWN)));
                for (int i = 0; i < positions.length; i++) {
                    SwitchCommand command = new SwitchCommand(switchName, positions[i]);
                    sb.append("<br>" + positions[i] + ": " + KeyboardUDPMonitor.getInstance().getKey(command));
                }
                sb.append("</html>");
                str = sb.toString();
            }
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
            default:
                break;
        }
        return str;
    }

    /**
     * First re-enables every button and resets every unselected one. It then disables any
     * unselected button whose command equals a locked entry and paints it pink; "OFF" entries are
     * ignored regardless of case, and the selected button is never locked. For example, locked
     * {"B","off"} with A selected disables only B.
     */
    private void showButtonLocks(String[] locked) {
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        AbstractButton b;
        while (e.hasMoreElements()) {
            b = e.nextElement();
            b.setEnabled(true);
            if (!b.isSelected()) {
                b.setOpaque(false);
                b.setContentAreaFilled(true);
                b.setBackground(normalBG);
            }
            for (int i = 0; i < locked.length; i++) {
                if (!b.isSelected() && !locked[i].equalsIgnoreCase("OFF") && locked[i].equals(b.getModel().getActionCommand())) {
                    b.setContentAreaFilled(false);
                    b.setOpaque(true);
                    b.setBackground(Color.PINK);
                    b.setEnabled(false);
                }
            }
        }
    }

    /**
     * For a real position it selects the matching button, and a name with no match leaves the
     * selection unchanged. For UNKNOWN it records the selected real button as momentarySelected
     * and greys it. It then clicks unknownButton, which deselects that button through the group
     * and triggers buttonStateChanged.
     */
    private void setButton(String position) {
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        AbstractButton b;
        if (!"UNKNOWN".equals(position)) {
            while (e.hasMoreElements()) {
                b = e.nextElement();
                if (position.equals(b.getModel().getActionCommand())) {
                    if (!b.isSelected()) {
                        b.setSelected(true);
                    }
                    break;
                }
            }
        } else {
            // there is an unknown position... 
            // select the unknown position
            System.out.println("UNKNOWN BUTTON");
            while (e.hasMoreElements()) {
                b = e.nextElement();
                if (b.isSelected() && b != unknownButton) {
                    momentarySelected = b;
                    b.setContentAreaFilled(false);
                    b.setOpaque(true);
                    b.setBackground(momentaryBlackColor);
                }
            }
            unknownButton.doClick();
        }
    }

    /**
     * Finds the selected button and returns the position after it, wrapping around; with 3
     * positions and index 2 selected, (2+1)%3 gives index 0. Returns null when nothing is selected
     * or the selected command is not in positions.
     */
    private String getNextButton() {
        int i;
        String old;
        String rVal = null;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        AbstractButton b;
        while (e.hasMoreElements()) {
            b = e.nextElement();
            if (!b.isSelected()) {
                continue;
            }
            old = b.getActionCommand();
            for (i = 0; i < positions.length; i++) {
                if (positions[i].equals(old)) {
                    rVal = positions[(i + 1) % positions.length];
                }
            }
            break;
        }
        return rVal;
    }

    /**
     * Wraps backward: with 3 positions and index 0 selected, (0-1+3)%3 gives index 2.
     */
    private String getPreviousButton() {
        int i;
        String old;
        String rVal = null;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        AbstractButton b;
        while (e.hasMoreElements()) {
            b = e.nextElement();
            if (!b.isSelected()) {
                continue;
            }
            old = b.getActionCommand();
            for (i = 0; i < positions.length; i++) {
                if (positions[i].equals(old)) {
                    rVal = positions[(i - 1 + positions.length) % positions.length];
                }
            }
            break;
        }
        return rVal;
    }

    private String getThisButton() {
        int i;
        String old;
        String rVal = null;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        AbstractButton b;
        while (e.hasMoreElements()) {
            b = e.nextElement();
            if (!b.isSelected()) {
                continue;
            }
            old = b.getActionCommand();
            for (i = 0; i < positions.length; i++) {
                if (positions[i].equals(old)) {
                    rVal = positions[(i + positions.length) % positions.length];
                }
            }
            break;
        }
        return rVal;
    }

    @Override
    public void showDropDownMenu(boolean selected) {
        // true shows hotkey labels and false hides them.
        hideHotkeyLabels = !selected;
    }

    @Override
    public String getSwitchName() {
        return switchName;
    }

    @Override
    public String[] getPositions() {
        return positions;
    }

    @Override
    public void setImage(Image read) {
        // not implemented
    }

    @Override
    public void resetImage() {
        // not implemented
    }

    @Override
    public void setBeamColor(Color color) {
        // not implemented
    }

    @Override
    public void updateKeystrokes() {
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        AbstractButton b;
        while (e.hasMoreElements()) {
            b = e.nextElement();
            SwitchCommand command = new SwitchCommand(switchName, b.getModel().getActionCommand());
            String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
            String label = "";
            if ("(None)".equals(keyString)) {
                label = "<html><center><b>" + b.getModel().getActionCommand() + "</b><br></html>";
            } else {
                label = "<html><center><b>" + b.getModel().getActionCommand() + "</b><br><font size=-1><i>" + KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font></html>";
            }
            b.setText(label);
        }
    }

    @Override
    public void movePosition(int numPositions) {
        boolean found = false;
        int newPos = 0;
        int currentPos = 0;
        for (int i = 0; i < positions.length; i++) {
            if (positions[i].equals(newItem)) {
                currentPos = i;
                newPos = currentPos + numPositions;
                newPos = (3000 * positions.length + newPos) % positions.length;
                setPosition(positions[newPos]);
                found = true;
                break;
            }
        }
        if (!found) {
            newPos = (3000 * positions.length + numPositions) % positions.length;
            setPosition(positions[newPos]);
        }
    }

    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JMenuItem clearAllMenuItem;
    private javax.swing.JMenuItem downMenuItem;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenuItem keyMenuItem;
    private javax.swing.JPopupMenu keyPopMenu;
    private javax.swing.JLabel nameLabel;
    /**
     * Holds every position button plus unknownButton, so at most one of them is selected; every
     * lookup iterates this group.
     */
    private javax.swing.ButtonGroup positionButtonGroup;
    private javax.swing.JMenuItem upMenuItem;

}
