/*
 * Shows a band switch as a column of mutually exclusive toggle buttons, one per position, and
 * gives each position a frequency band parsed in the constructor. A button click, movePosition and
 * freqChanged all end in setPosition, which stores the requested position in newItem, selects its
 * button and fires a SET_SWITCH action event through RotorUI. The device's reply comes back
 * through updateSwitch, whose status code colors the panel and chooses the tooltip text, while
 * updateSwitchLocks disables positions named in the lock list. Hotkeys are bound and looked up
 * through the KeyboardUDPMonitor singleton. The software-control and VFO flags are loaded from and
 * saved to the SwitchUI config manager under the full switch name.
 */
package com.lanlabex.gh_everyware.switchcontroller;

import com.lanlabex.gh_everyware.FocusReturnWindow;
import com.lanlabex.gh_everyware.KeyboardUDPMonitor;
import com.lanlabex.gh_everyware.RotorUI;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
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
import javax.swing.event.ChangeListener;

/**
 * Band switch panel with one toggle button per position. Each position has a
 * frequency range, and the switch follows the radio frequency when software
 * control is enabled.
 */
public class MediumBandSwitchControlPanel extends javax.swing.JPanel implements ISwitchControlPanel, IBandSwitch {

    /**
     * Joins the fields of the SET_SWITCH action command built in setPosition, so the command reads
     * SET_SWITCH, switch name, position with this character between them.
     */
    private static final String US = "\u001F";
    private String switchName;
    private String[] positions;
    /**
     * Separates a position's name, lower limit and upper limit within each string passed to the
     * constructor.
     */
    public static final String GS = "\u001D";
    /**
     * Band limits keyed by position name; the LinkedHashMap keeps constructor order, and
     * freqChanged relies on that order because the first band containing the frequency wins.
     */
    private Map<String, Double> lower = Collections.synchronizedMap(new LinkedHashMap<String, Double>());
    private Map<String, Double> upper = Collections.synchronizedMap(new LinkedHashMap<String, Double>());
    /**
     * Last position requested through setPosition; freqChanged and movePosition treat it as the
     * current position, and it stays null until the first setPosition call.
     */
    private volatile String newItem;
    private volatile String updateItem;
    /**
     * Last response code passed to updateSwitch; 0 is normal, and getToolTip turns 1 to 4 into
     * error texts.
     */
    private int status = 0;
    private Color normalBG = new Color(240, 240, 240);
    /**
     * The constructor argument kept unparsed and returned as is by getInitialPositionString.
     */
    private String[] initialPositionsString;
    private boolean vfoA = true;
    private boolean vfoB = true;
    private boolean softwareControl;
    private int controllingPhidgetSN;
    /**
     * Static, so every instance shares it; buttonStateChanged reloads it from RotorUI on each
     * selection change.
     */
    private static Color buttonColor = Color.GREEN;
    /**
     * Set by showDropDownMenu; when true, getButtonLabel leaves out hotkeys and formMouseEntered
     * skips relabeling the buttons.
     */
    private boolean hideHotkeyLabels;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JMenuItem clearAllMenuItem;
    private javax.swing.JMenuItem downMenuItem;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JMenuItem keyMenuItem;
    private javax.swing.JPopupMenu keyPopMenu;
    private javax.swing.JLabel nameLabel;
    private javax.swing.ButtonGroup positionButtonGroup;
    private javax.swing.JCheckBox softwareCheckBox;
    private javax.swing.JMenuItem upMenuItem;
    private javax.swing.JCheckBox vfoACheckBox;
    private javax.swing.JCheckBox vfoBCheckBox;

    /**
     * Builds no components and sets no name or positions.
     */
    MediumBandSwitchControlPanel() {
    }

    @Override
    public String toString() {
        return switchName;
    }
    
    /**
     * Creates a new instance of MediumBandSwitchControlPanel
     *
     * @param switchName the name of this switch including the device info
     * after the RS character
     * @param pos the positions, each as name, lower and upper band limit
     * separated by the GS character
     */
    public MediumBandSwitchControlPanel(String switchName, String[] pos) {
        this.initialPositionsString = pos;
        this.switchName = switchName;

        // collect position names and store band limits
        List<String> list = new ArrayList<>(pos.length);
        // Each entry must split into at least three GS-separated fields with numeric limits, or
        // the array index or parseDouble throws; for example a name, "3.5" and "4.0" stores lower
        // 3.5 and upper 4.0. A repeated name keeps the later limits in both maps but appears twice
        // in positions.
        for (int i = 0; i < pos.length; i++) {
            String[] strs = pos[i].split(GS);
            list.add(strs[0]);
            lower.put(strs[0], Double.parseDouble(strs[1]));
            upper.put(strs[0], Double.parseDouble(strs[2]));
        }

        // Array order is the order of the buttons and the order used for cycling and movePosition.
        this.positions = new String[list.size()];
        this.positions = list.toArray(this.positions);

        // Must run after switchName is assigned, because initComponents derives the name label
        // from it.
        initComponents();
        // Replaces the placeholder GroupLayout set in initComponents with one full-width row per
        // position.
        this.buttonsPanel.setLayout(new GridLayout(this.positions.length, 1));

        // add buttons
        for (int i = 0; i < this.positions.length; i++) {
            // The position name also becomes the button model's action command below, which
            // setButton, showButtonLocks, the cycle lookups and updateKeystrokes use to find a
            // button.
            JToggleButton button = new JToggleButton(this.positions[i], null);
            positionButtonGroup.add(button);
            // Depends on connected.jpg being found as a resource next to this class.
            button.setPressedIcon(new ImageIcon(getClass().getResource("connected.jpg")));
            button.setRolloverEnabled(false);
            this.buttonsPanel.add(button);
            // Each button gets its own popup that binds a hotkey to exactly this position, unlike
            // the panel popup, which acts on whichever button is selected.
            final JPopupMenu pop = new JPopupMenu();
            JMenuItem keyItem = new JMenuItem("Assign hotkey for \"" + this.positions[i] + "\"...");
            // The item carries the position name as its action command, so the listener knows
            // which position to bind.
            keyItem.setActionCommand(this.positions[i]);
            keyItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    try {
                        // An IOException from the keyboard monitor is only logged and the popup
                        // simply closes.
                        KeyboardUDPMonitor.getInstance().registerNext(
                                new SwitchCommand(switchName, evt.getActionCommand().toString()));
                    } catch (IOException ex) {
                        Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            pop.add(keyItem);
            button.setComponentPopupMenu(pop);
            button.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 24));
            button.setText(getButtonLabel(this.positions[i]));
            button.getModel().setActionCommand(this.positions[i]);
            // Only clicks matter here: each one calls FocusReturnWindow.FocusReturn, and the other
            // callbacks are empty.
            button.addMouseListener(new MouseListener() {
                @Override
                public void mouseReleased(MouseEvent e) {
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                }

                @Override
                public void mouseExited(MouseEvent e) {
                }

                @Override
                public void mousePressed(MouseEvent e) {
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    FocusReturnWindow.FocusReturn();
                }
            });
            // A click sends its position through setPosition, which fires SET_SWITCH, and then
            // asks the keyboard monitor to focus the logger.
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setPosition(e.getActionCommand());
                    KeyboardUDPMonitor.getInstance().requestLoggerFocus();
                }
            });

            // setButton's setSelected also reaches this listener, so positions selected by code
            // are colored the same way as clicked ones.
            button.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent evt) {
                    buttonStateChanged(evt);
                }
            });

        } // end for loop

        // load saved settings
        loadSettings();
        // The loaded flags overwrite the checkbox defaults from initComponents, which at that
        // point do not match the stored settings.
        this.softwareCheckBox.setSelected(this.softwareControl);
        this.vfoACheckBox.setSelected(this.vfoA);
        this.vfoBCheckBox.setSelected(this.vfoB);
        // The VFO choices can be edited only while software control is on.
        this.vfoACheckBox.setEnabled(this.softwareControl);
        this.vfoBCheckBox.setEnabled(this.softwareControl);

    } // end ctor

    /**
     * @param serialNumber the serial number of the Phidget controlling this
     * device.
     */
    @Override
    public void setControllingPhidgetSN(int serialNumber) {
        this.controllingPhidgetSN = serialNumber;
    }

    /**
     *
     * @return the serial number of the controlling Phidget
     */
    @Override
    public int getControllingPhidgetSN() {
        return controllingPhidgetSN;
    }

    /**
     * If they should be selected, show background color; If not selected, show
     * default background
     */
    private void buttonStateChanged(ChangeEvent evt) {
        // Fetched on every change, so a new switch color from RotorUI shows at the next selection.
        buttonColor = RotorUI.getSwitchColor();
        AbstractButton source = (AbstractButton) evt.getSource();
        // Deselection events and disabled buttons are ignored; the group is recolored only when an
        // enabled button becomes selected.
        if (source.isSelected() && source.isEnabled()) {
            // loop through button group to color the selected button and reset the others

            Enumeration<AbstractButton> elements = positionButtonGroup.getElements();
            while (elements.hasMoreElements()) {
                AbstractButton button = elements.nextElement();
                if (button.isSelected()) {
                    // Turning off the content fill and making the button opaque lets the
                    // background color show instead of the look-and-feel fill.
                    button.setContentAreaFilled(false);
                    button.setOpaque(true);
                    button.setBackground(buttonColor);
                    // Reference comparison: white text is used only when the switch color is the
                    // Color.BLACK constant itself, keeping the label readable.
                    if (buttonColor == Color.BLACK) {
                        button.setForeground(Color.WHITE);
                    } else {
                        button.setForeground(Color.BLACK);
                    }
                } else {
                    button.setContentAreaFilled(true);
                    button.setOpaque(false);
                    button.setForeground(Color.BLACK);
                    button.setBackground(normalBG);
                }
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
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
        jPanel1 = new javax.swing.JPanel();
        softwareCheckBox = new javax.swing.JCheckBox();
        vfoACheckBox = new javax.swing.JCheckBox();
        vfoBCheckBox = new javax.swing.JCheckBox();

        // Panel-level popup: bind a key to the selected position, bind the cycle keys, or clear
        // every key of this switch.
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

        // The buttons set their own popups, so on a button this panel popup gives way to the
        // per-position one.
        setComponentPopupMenu(keyPopMenu);
        // Hovering rebuilds the tooltip and, unless labels are hidden, the button labels, so
        // bindings made elsewhere show up the next time the pointer enters.
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                formMouseEntered(evt);
            }
        });
        setLayout(new java.awt.BorderLayout());

        nameLabel.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        nameLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Only the text before the first RS character is shown; the device info after it is not
        // displayed.
        nameLabel.setText(switchName.split("\u001E")[0]);
        add(nameLabel, java.awt.BorderLayout.NORTH);

        // Placeholder layout; the constructor replaces it with a GridLayout once the positions are
        // known.
        javax.swing.GroupLayout buttonsPanelLayout = new javax.swing.GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 202, Short.MAX_VALUE)
        );

        add(buttonsPanel, java.awt.BorderLayout.CENTER);

        jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.Y_AXIS));

        // These defaults are replaced in the constructor by the loaded settings.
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
        vfoACheckBox.setEnabled(false);
        vfoACheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                vfoACheckBoxActionPerformed(evt);
            }
        });
        jPanel1.add(vfoACheckBox);

        vfoBCheckBox.setSelected(true);
        vfoBCheckBox.setText("VFO-B/Radio 2");
        vfoBCheckBox.setEnabled(false);
        vfoBCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                vfoBCheckBoxActionPerformed(evt);
            }
        });
        jPanel1.add(vfoBCheckBox);

        add(jPanel1, java.awt.BorderLayout.LINE_END);
    }

    private void keyMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_keyMenuItemActionPerformed
        // With no position selected there is nothing to bind, so the item does nothing.
        if (this.positionButtonGroup.getSelection() == null) {
            return;
        }
        try {
            KeyboardUDPMonitor.getInstance().registerNext(
                    new SwitchCommand(switchName, this.positionButtonGroup.getSelection().getActionCommand().toString()));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_keyMenuItemActionPerformed

    private void upMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_upMenuItemActionPerformed
        try {
            // "CYCLE_FORWARD" is the same string setPosition treats as a cycle request, so the
            // bound key steps to the next position.
            KeyboardUDPMonitor.getInstance().registerNext(
                    new SwitchCommand(switchName, "CYCLE_FORWARD"));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_upMenuItemActionPerformed

    private void downMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_downMenuItemActionPerformed
        try {
            KeyboardUDPMonitor.getInstance().registerNext(
                    new SwitchCommand(switchName, "CYCLE_BACKWARD"));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_downMenuItemActionPerformed

    private void formMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_formMouseEntered
        // Rebuilt on each entry because it depends on the current status code and the current key
        // bindings.
        setToolTipText(getToolTip());
        if (!this.hideHotkeyLabels) {
            updateKeystrokes();
        }
    }//GEN-LAST:event_formMouseEntered

    private void clearAllMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearAllMenuItemActionPerformed
        try {
            // Removes both cycle bindings and one binding per position, then saves the key map
            // once; an IOException stops the sequence and is only logged, and the map is then not
            // saved.
            KeyboardUDPMonitor.getInstance().removeKey(
                    new SwitchCommand(this.switchName, "CYCLE_FORWARD"), true);
            KeyboardUDPMonitor.getInstance().removeKey(
                    new SwitchCommand(this.switchName, "CYCLE_BACKWARD"), true);
            for (int i = 0; i < this.positions.length; i++) {
                KeyboardUDPMonitor.getInstance().removeKey(
                        new SwitchCommand(this.switchName, this.positions[i]), true);
            }
            KeyboardUDPMonitor.getInstance().saveKeyMap();
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_clearAllMenuItemActionPerformed

    private void softwareCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_softwareCheckBoxActionPerformed
        // Any checkbox change writes all three flags through saveSettings, not only the one
        // changed.
        this.setSoftwareControl(softwareCheckBox.isSelected());
        vfoACheckBox.setEnabled(this.softwareControl);
        vfoBCheckBox.setEnabled(this.softwareControl);
        saveSettings();
    }//GEN-LAST:event_softwareCheckBoxActionPerformed

    private void vfoACheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_vfoACheckBoxActionPerformed
        // setVfoA also sets the checkbox to the same value; JCheckBox.setSelected fires no action
        // event, so this handler is not re-entered.
        this.setVfoA(vfoACheckBox.isSelected());
        saveSettings();
    }//GEN-LAST:event_vfoACheckBoxActionPerformed

    private void vfoBCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_vfoBCheckBoxActionPerformed
        this.setVfoB(vfoBCheckBox.isSelected());
        saveSettings();
    }//GEN-LAST:event_vfoBCheckBoxActionPerformed

    @Override // Inherited
    public void updateSwitch(String position, int st, int remoteRSSI) {
        updateItem = position;
        // A nonzero code marks the panel red and leaves the selection as it was; for example code
        // 4 later makes the tooltip read NO RESPONSE.
        if (st != 0) {
            setBackground(Color.RED);
            repaint();
        } else {
            // The background is restored only when the code changes from an error to 0, so
            // repeated OK reports skip setBackground.
            if (st != this.status) {
                setBackground(normalBG);
            }
            // Selects the reported position without firing SET_SWITCH and without changing
            // newItem, unlike setPosition.
            setButton(position);
        }
        // Stored only after the comparison above, which needs the previous code.
        this.status = st;
    }

    /**
     * Inherited. Locks the positions passed in and unlocks all others.
     *
     * @param position positions to lock
     */
    @Override // Inherited
    public void updateSwitchLocks(String[] position) {
        showButtonLocks(position);
    }

    /**
     * Select the given position, or cycle forward or backward, and send the
     * new switch setting.
     *
     * @param position a position name, "CYCLE_FORWARD" or "CYCLE_BACKWARD"
     *
     */
    @Override // Inherited
    public synchronized void setPosition(String position) {
        // The position must not be null, since equals is called on it. Cycling starts from the
        // selected button, not newItem, and returns without an event when nothing is selected or
        // the selection is not among the positions.
        if (position.equals("CYCLE_FORWARD")) {
            String next = getNextButton();
            if (next == null) {
                return;
            }
            newItem = next;
            setButton(newItem);
            // Builds the command as SET_SWITCH, the switch name and the new position joined by US,
            // and sends it with the fixed id 123456.
            RotorUI.getInstance().fireActionEvent(
                    new java.awt.event.ActionEvent(this, 123456, "SET_SWITCH" + US + this.switchName + US + newItem));
        } else if (position.equals("CYCLE_BACKWARD")) {
            String previous = getPreviousButton();
            if (previous == null) {
                return;
            }
            newItem = previous;
            setButton(newItem);
            RotorUI.getInstance().fireActionEvent(
                    new java.awt.event.ActionEvent(this, 123456, "SET_SWITCH" + US + this.switchName + US + newItem));

        } else {
            // Any other string is taken as a position name and sent unchanged; an unknown name
            // selects no button but is still stored in newItem and sent.
            newItem = position;
            setButton(position);
            RotorUI.getInstance().fireActionEvent(
                    new java.awt.event.ActionEvent(this, 123456, "SET_SWITCH" + US + this.switchName + US + position));
        }
    }

    /**
     * Returns the label text for a position button
     *
     * @return the HTML label for the position, with its hotkey if shown
     */
    private String getButtonLabel(String position) {
        StringBuilder buf = new StringBuilder();

        // show the hotkey under the name unless there is none or labels are hidden
        SwitchCommand command = new SwitchCommand(this.switchName, position);
        // getKey returns the text "(None)" for an unbound command, and that text is treated as
        // having no hotkey.
        String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
        String label;
        if (!"(None)".equals(keyString) && !this.hideHotkeyLabels) {
            label = "<html><center>"
                    + "<b>" + position + "</b><br>"
                    + "<font size=-1><i>" + KeyboardUDPMonitor.getInstance().getKey(command)
                    + "</i></font></html>";
        } else {
            label = "<html><center><b>" + position + "</b><br></html>";
        }
        return label;
    }

    /**
     * Return the string representation of the tooltip to display to the user.
     *
     * @return the hotkey list, or the device error
     */
    private String getToolTip() {
        // Codes outside 0 to 4 keep this generic text; status 7, for example, gives "Device
        // responded with response code 7".
        String tip = "Device responded with response code " + status;
        switch (status) {
            case 0:
                // Code 0 lists the two cycle keys, then one line per position in positions order,
                // each showing the bound key or "(None)".
                StringBuilder sb = new StringBuilder();
                sb.append(
                        "<html>Cycle Forward: "
                        + KeyboardUDPMonitor.getInstance().getKey(
                                new SwitchCommand(this.switchName, "CYCLE_FORWARD"))
                        + "<br>"
                        + "Cycle Back: "
                        + KeyboardUDPMonitor.getInstance().getKey(
                                new SwitchCommand(this.switchName, "CYCLE_BACKWARD")));
                for (int i = 0; i < this.positions.length; i++) {
                    SwitchCommand command = new SwitchCommand(this.switchName, this.positions[i]);
                    sb.append("<br>" + this.positions[i] + ": "
                            + KeyboardUDPMonitor.getInstance().getKey(command));
                }
                sb.append("</html>");
                tip = sb.toString();
                break;
            case 1:
                tip = "ERROR response from device";
                break;
            case 2:
                tip = "INVALID COMMAND response from device";
                break;
            case 3:
                tip = "INVALID PARAMETER response from device";
                break;
            case 4:
                tip = "NO RESPONSE from device";
                break;
        }
        return tip;
    }

    /**
     * Lock button present in list and unlock buttons not present in list
     *
     * @param locked buttons to lock, else unlock
     */
    private void showButtonLocks(String[] locked) {
        // Every button is first enabled and each unselected one gets the normal look, so any
        // position missing from locked ends up unlocked.
        Enumeration<AbstractButton> elements = positionButtonGroup.getElements();
        while (elements.hasMoreElements()) {
            AbstractButton button = elements.nextElement();

            button.setEnabled(true);
            if (!button.isSelected()) {
                button.setOpaque(false);
                button.setContentAreaFilled(true);
                button.setBackground(this.normalBG);
            }

            for (int i = 0; i < locked.length; i++) {

                // A lock applies only to an unselected button whose name matches exactly; entries
                // equal to OFF in any case are skipped, and the selected button is never disabled.
                // With locked {"40m", "off"} and 20m selected, only 40m turns pink and disabled.
                if (!button.isSelected() && !locked[i].equalsIgnoreCase("OFF")
                        && locked[i].equals(button.getModel().getActionCommand())) {
                    button.setContentAreaFilled(false);
                    button.setOpaque(true);
                    button.setBackground(Color.PINK);
                    button.setEnabled(false);

                }
            }
        }

    }

    /**
     * Selects the first button whose action command equals position and stops searching; if no
     * button matches, nothing changes, and an already selected button is left alone.
     */
    private void setButton(String position) {
        Enumeration<AbstractButton> elements = positionButtonGroup.getElements();
        while (elements.hasMoreElements()) {
            AbstractButton button = elements.nextElement();
            if (!position.equals(button.getModel().getActionCommand())) {
                continue;
            }
            if (!button.isSelected()) {
                button.setSelected(true);
            }
            break;
        }
    }

    /**
     * Returns the position after the selected button in positions order, wrapping at the end: with
     * A, B, C and C selected, (2+1)%3 is 0, giving A. Returns null when no button is selected or
     * its command is not among the positions; if names repeat, the last matching index counts.
     */
    private String getNextButton() {
        String result = null;
        Enumeration<AbstractButton> elements = positionButtonGroup.getElements();
        while (elements.hasMoreElements()) {
            AbstractButton button = elements.nextElement();
            if (!button.isSelected()) {
                continue;
            }
            String old = button.getActionCommand();
            for (int i = 0; i < this.positions.length; i++) {
                if (this.positions[i].equals(old)) {
                    result = this.positions[(i + 1) % this.positions.length];
                }
            }
            break;
        }
        return result;
    }

    private String getPreviousButton() {
        String result = null;
        Enumeration<AbstractButton> elements = positionButtonGroup.getElements();
        while (elements.hasMoreElements()) {
            AbstractButton button = elements.nextElement();
            if (!button.isSelected()) {
                continue;
            }
            String old = button.getActionCommand();
            for (int i = 0; i < this.positions.length; i++) {
                if (this.positions[i].equals(old)) {
                    // Adding the length before the modulo keeps the index non-negative: with A, B,
                    // C and A selected, (0-1+3)%3 is 2, giving C.
                    result = this.positions[(i - 1 + this.positions.length) % this.positions.length];
                }
            }
            break;
        }
        return result;
    }

    @Override
    public void showDropDownMenu(boolean selected) {
        // Only the flag changes; labels already on the buttons are not redrawn here.
        this.hideHotkeyLabels = !selected;
    }

    @Override
    public String getSwitchName() {
        return this.switchName;
    }

    @Override
    public String[] getPositions() {
        // Returns the internal array itself, so a caller that changes it changes this panel's
        // positions.
        return this.positions;
    }

    /**
     * Image and beam color have no use in this panel, so these three calls are ignored.
     */
    @Override
    public void setImage(Image read) {
        // does nothing here
    }

    @Override
    public void resetImage() {
        // does nothing here
    }

    @Override
    public void setBeamColor(Color color) {
        // does nothing here
    }

    @Override
    public void updateKeystrokes() {
        // Rebuilds every label from the current bindings. Unlike getButtonLabel, it ignores
        // hideHotkeyLabels, which formMouseEntered checks before calling it.
        Enumeration<AbstractButton> elements = positionButtonGroup.getElements();
        while (elements.hasMoreElements()) {
            AbstractButton button = elements.nextElement();
            SwitchCommand command = new SwitchCommand(switchName, button.getModel().getActionCommand());
            String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
            String label;
            if ("(None)".equals(keyString)) {
                label = "<html><center>"
                        + "<b>" + button.getModel().getActionCommand() + "</b><br></html>";
            } else {
                label = "<html><center>"
                        + "<b>" + button.getModel().getActionCommand() + "</b><br>"
                        + "<font size=-1><i>" + KeyboardUDPMonitor.getInstance().getKey(command)
                        + "</i></font></html>";
            }
            button.setText(label);
        }
    }

    @Override
    public String[] getInitialPositionString() {
        return this.initialPositionsString;
    }

    @Override
    public void freqChanged(double freq) {
        // determine if we should set the switch on this frequency change
        Boolean inRange = false;
        // This method checks neither softwareControl nor the VFO flags. inRange is true while the
        // last requested position's band still holds freq, and then no switch happens even if a
        // band earlier in map order also holds it; for example with newItem 80m at 3.5 to 4.0 and
        // freq 3.7, the switch stays on 80m.
        if (newItem != null && lower.get(newItem) <= freq && upper.get(newItem) >= freq) {
            inRange = true;
        }
        // Scans in constructor order and stops at the first band holding freq, and a frequency
        // outside every band changes nothing. With 80m at 3.5 to 4.0, 40m at 7.0 to 7.3, newItem
        // 80m and freq 7.1: inRange is false, 80m fails, 40m matches, and setPosition("40m") runs.
        for (String s : lower.keySet()) {
            double low = lower.get(s);
            if (low <= freq) {
                double high = upper.get(s);
                if (high >= freq) {
                    // In this range
                    // set the switch if the new item isn't set or is a different position
                    if (!s.equals(newItem) || newItem == null) {
                        // see if we are currently in range, if so don't switch
                        if (!inRange) {
                            System.out.println("Setting new position");
                            setPosition(s);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * @return the vfoA
     */
    @Override
    public boolean isVfoA() {
        return vfoA;
    }

    /**
     * @param vfoA the vfoA to set
     */
    @Override
    public void setVfoA(boolean vfoA) {
        this.vfoA = vfoA;
        // Keeps the checkbox in step when the flag is set from outside; the new value is not saved
        // here.
        this.vfoACheckBox.setSelected(vfoA);
    }

    /**
     * @return the vfoB
     */
    @Override
    public boolean isVfoB() {
        return vfoB;
    }

    /**
     * @param vfoB the vfoB to set
     */
    @Override
    public void setVfoB(boolean vfoB) {
        this.vfoB = vfoB;
        this.vfoBCheckBox.setSelected(vfoB);
    }

    /**
     * @return the softwareControl
     */
    @Override
    public boolean isSoftwareControl() {
        return softwareControl;
    }

    /**
     * @param softwareControl the softwareControl to set
     */
    @Override
    public void setSoftwareControl(boolean softwareControl) {
        // Enables the VFO checkboxes to match; the flag is not saved here, as only the checkbox
        // handlers call saveSettings.
        this.softwareControl = softwareControl;
        vfoACheckBox.setEnabled(softwareControl);
        vfoBCheckBox.setEnabled(softwareControl);
    }

    private void loadSettings() {
        // Reads from the config manager keyed by the full switchName; the constructor calls this
        // once, after the components exist.
        this.softwareControl = SwitchUI.getInstance().getConfigMgr().isSoftwareControl(switchName);
        this.vfoA
                = SwitchUI.getInstance().getConfigMgr().isVFOA(switchName);
        this.vfoB
                = SwitchUI.getInstance().getConfigMgr().isVFOB(switchName);
    }

    private void saveSettings() {

        // Writes all three flags each time, keyed by the full switchName.
        SwitchUI.getInstance().getConfigMgr().setSoftwareControl(this.switchName, this.softwareControl);
        SwitchUI.getInstance().getConfigMgr().setVFOA(this.switchName, this.vfoA);
        SwitchUI.getInstance().getConfigMgr().setVFOB(this.switchName, this.vfoB);

    }

    @Override
    public void movePosition(int numPositions) {
        // Offsets newItem's index by numPositions and wraps; adding 3000 times the length keeps
        // the sum non-negative for steps down to minus 3000 lengths. With four positions, newItem
        // at index 1 and numPositions -2, the sum -1 becomes (12000-1)%4 = 3. At least one
        // position is required.
        int newPos = 0;
        int currentPos = 0;
        boolean found = false;
        for (int i = 0; i < this.positions.length; i++) {
            if (this.positions[i].equals(newItem)) {
                currentPos = i;
                newPos = (currentPos + numPositions);
                newPos = (3000 * this.positions.length + newPos) % this.positions.length;
                setPosition(this.positions[newPos]);
                found = true;
                break;
            }
        }
        // When newItem is null or not a position name, the offset counts from index 0, so
        // numPositions 1 selects the second position.
        if (!found) {
            // No current position: count the offset from the first position
            newPos = (3000 * this.positions.length + numPositions) % this.positions.length;
            setPosition(this.positions[newPos]);
        }
    }

    @Override
    public void updateTornado(String[] headings, Integer status, Integer remoteRSSI, String position) {
        // unsupported here
    }

}
