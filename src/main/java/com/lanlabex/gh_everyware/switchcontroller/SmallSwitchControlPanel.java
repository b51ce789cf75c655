/*
 * Shows one switch as a column of toggle buttons, one per position, and turns clicks, hotkeys and
 * device reports into a single highlighted selection. The constructor drops any text after the
 * group separator in each position name, then builds a button for each position. Each button has a
 * popup for assigning a hotkey and choosing a colour. A click, or a cycle or move request, goes
 * through setPosition: it selects the button at once and fires a SET_SWITCH action event on
 * RotorUI. Device reports come back through updateSwitch and updateSwitchLocks, which select the
 * reported button, tint an error background and lock buttons. Per-button colours live in the
 * shared SwitchUI under the key switchName + US + position, and hotkeys live in KeyboardUDPMonitor
 * under a SwitchCommand for the same switch and position.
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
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
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SmallSwitchControlPanel extends JPanel implements ISwitchControlPanel {

    /**
     * Joins the switch name and position in colour-map keys and in the SET_SWITCH command string.
     */
    private static final String US = "\u001F";  // Unit separator
    private String switchName;
    private String[] positions;
    /**
     * The constructor keeps only the text before the first occurrence of this character in each
     * position string.
     */
    public static final String GS = "\u001D"; // Group separator

    private Map<String, Integer> startAz = Collections.synchronizedMap(new HashMap<>());
    private Map<String, Integer> endAz = Collections.synchronizedMap(new HashMap<>());
    /**
     * Shared store for operator-chosen button colours; every panel writes and reads it with keys
     * built as switchName + US + position.
     */
    private final SwitchUI sUI = SwitchUI.getInstance();

    /**
     * Last position requested through setPosition, not the last one reported; movePosition steps
     * from this value.
     */
    private volatile String newItem;
    private volatile String updateItem;

    /**
     * Last status code passed to updateSwitch, where 0 means no error. updateSwitch compares
     * against it to spot a change back from an error, and getToolTip turns codes 1 to 4 into
     * messages.
     */
    private int status = 0;
    private Color normalBG = new Color(240, 240, 240);
    /**
     * Joins positionButtonGroup but is never added to buttonsPanel, so selecting it clears every
     * visible position button without showing a button of its own.
     */
    private JToggleButton unknownButton;
    /**
     * The position button that was selected when an UNKNOWN report arrived; it keeps a pale tint
     * until a real position is selected again.
     */
    private AbstractButton momentarySelected;
    /**
     * The pale tints used for momentarySelected; buttonStateChanged picks one by matching the
     * RotorUI switch colour.
     */
    private Color momentaryGreenColor = new Color(150, 255, 150);
    private Color momentaryRedColor = new Color(255, 150, 150);
    private Color momentaryBlueColor = new Color(184, 237, 255);
    private Color momentaryBlackColor = new Color(150, 150, 150);
    /**
     * Scratch value that buttonStateChanged and updateSelectedButtonColor overwrite before each
     * use.
     */
    private Color buttonColor = Color.green;
    private int controllingPhidgetSN;

    /**
     * Builds no components and leaves switchName, positions and positionButtonGroup null, so only
     * the plain accessors can be called on an instance made this way.
     */
    SmallSwitchControlPanel() {

    }

    @Override
    public void setControllingPhidgetSN(int serialNumber) {
        controllingPhidgetSN = serialNumber;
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
     * Creates new form SmallSwitchControlPanel
     *
     * @param switchName
     * @param pos
     */
    public SmallSwitchControlPanel(String switchName, String[] pos) {
        // switchName must be set before initComponents runs, because initComponents reads it for
        // the name label.
        this.switchName = switchName;

        // Strip off any values after the group separator
        List<String> list = new ArrayList<>(pos.length);
        // Example: pos {"A" + GS + "x", "B"} gives positions {"A", "B"}. An entry made only of GS
        // characters splits into an empty array, and strs[0] then throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pos.length; i++) {
            String[] strs = pos[i].split(GS);
            list.add(strs[0]);
        }
        positions = new String[list.size()];
        positions = list.toArray(positions);

        // Creates positionButtonGroup and buttonsPanel, which the loop below needs.
        initComponents();
        // Replaces the GroupLayout set up by initComponents with a single column that has one row
        // per position.
        buttonsPanel.setLayout(new GridLayout(positions.length, 1));

        for (int i = 0; i < positions.length; i++) {
            // Final copy of the index for the colour listeners, which read
            // positions[btnColorIndex] when a menu item fires.
            final int btnColorIndex = i;
            JToggleButton b = new JToggleButton(positions[i], null);
            positionButtonGroup.add(b);
            // The icon is looked up relative to this class's package and shown while the button is
            // pressed.
            b.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("connected.jpg")));

            b.setRolloverEnabled(false);
            buttonsPanel.add(b);

            // Allow hotkey on each direction to be individually assigned
            JPopupMenu pop = new JPopupMenu();
            JMenuItem keyItem = new JMenuItem("Assign hotkey for \"" + positions[i] + "\"...");
            // The position travels in the action command, so the shared listener can tell which
            // position the hotkey is for.
            keyItem.setActionCommand(positions[i]);
            keyItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    try {
                        // Hands KeyboardUDPMonitor.registerNext a command for this switch and
                        // position; an IOException is only logged.
                        KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, evt.getActionCommand().toString()));
                    } catch (IOException ex) {
                        // Logged under SmallMapControlPanel's logger name, not this class's.
                        Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            pop.add(keyItem);

            // Add button colour menu items
            JMenu colorsMenu = new JMenu("Button Color for \"" + positions[i] + "\"...");
            JMenuItem itemDefault = new JMenuItem("Default");
            JMenuItem itemGreen = new JMenuItem("Green");
            JMenuItem itemRed = new JMenuItem("Red");
            JMenuItem itemYellow = new JMenuItem("Yellow");
            JMenuItem itemCyan = new JMenuItem("Cyan");
            JMenuItem itemOrange = new JMenuItem("Orange");
            JMenuItem itemBlack = new JMenuItem("Black Inverted");

            colorsMenu.add(itemDefault);
            colorsMenu.add(itemGreen);
            colorsMenu.add(itemRed);
            colorsMenu.add(itemYellow);
            colorsMenu.add(itemCyan);
            colorsMenu.add(itemOrange);
            colorsMenu.add(itemBlack);
            pop.add(colorsMenu);

            itemDefault.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    sUI.removeButtonColors(switchName + US + positions[btnColorIndex]);
                    // Repaints at once so that a colour change on the selected position shows
                    // without waiting for a state change.
                    updateSelectedButtonColor();
                }
            });

            itemGreen.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.GREEN);
                    updateSelectedButtonColor();
                }
            });

            itemRed.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.RED);
                    updateSelectedButtonColor();
                }
            });

            itemYellow.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.YELLOW);
                    updateSelectedButtonColor();
                }
            });

            itemCyan.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.CYAN);
                    updateSelectedButtonColor();
                }
            });

            itemOrange.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.ORANGE);
                    updateSelectedButtonColor();
                }
            });

            itemBlack.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    // Black is matched by identity when painting, and then gets white text so the
                    // label stays readable.
                    sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.BLACK);
                    updateSelectedButtonColor();
                }
            });

            // This popup replaces the panel-level keyPopMenu when the right-click lands on this
            // button.
            b.setComponentPopupMenu(pop);
            // The text becomes an HTML label, while the model's action command below stays the
            // plain position; every lookup compares against that action command, not the text.
            b.setText(getButtonLabel(positions[i]));
            b.getModel().setActionCommand(positions[i]);

            b.addMouseListener(new MouseListener() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    // After any click, focus is sent back through FocusReturnWindow.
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

            b.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Uses the plain position from the model's action command, so the HTML label
                    // never reaches setPosition.
                    setPosition(e.getActionCommand());
                    KeyboardUDPMonitor.getInstance().requestLoggerFocus();
                }
            });

            // Any model change, including press, arm, select and enable, runs a recolour.
            b.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent evt) {
                    buttonStateChanged(evt);
                }
            });
        }

        // The button's text is "UNKNOWN", but its model has no action command set, so checks on
        // the model's action command never match it.
        unknownButton = new JToggleButton("UNKNOWN");
        unknownButton.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                buttonStateChanged(evt);
            }
        });
        positionButtonGroup.add(unknownButton);
    }

    /**
     * Recolours the group only when the event's source button is selected and enabled. A change
     * event from a button being deselected, pressed or disabled only refreshes the labels at the
     * end.
     */
    private void buttonStateChanged(ChangeEvent evt) {
        Color momentarySelectColor = momentaryGreenColor;

        buttonColor = RotorUI.getSwitchColor();

        // These are identity comparisons, so a Color equal to RED but created as a separate
        // instance falls through to the green tint.
        if (buttonColor == Color.RED) {
            momentarySelectColor = momentaryRedColor;
        } else if (buttonColor == Color.CYAN) {
            momentarySelectColor = momentaryBlueColor;
        } else if (buttonColor == Color.BLACK) {
            momentarySelectColor = momentaryBlackColor;
        }

        AbstractButton a = (AbstractButton) evt.getSource();
        if (a.isSelected() && a.isEnabled()) {

            // A real position being selected ends the momentary state. Selecting unknownButton
            // keeps it, so the previously selected button stays tinted.
            if (a != unknownButton) {
                momentarySelected = null;
            }
            Enumeration<AbstractButton> e = positionButtonGroup.getElements();
            while (e.hasMoreElements()) {
                AbstractButton b = e.nextElement();
                if (b.isSelected()) {
                    // getThisButton gives the colour key for the selected position, or null when
                    // unknownButton is the selected one.
                    buttonColor = sUI.getThisButtonColor(getThisButton());
                    b.setContentAreaFilled(false);
                    b.setOpaque(true);
                    b.setBackground(buttonColor);
                    if (buttonColor == Color.BLACK) {
                        b.setForeground(Color.WHITE);
                    } else {
                        b.setForeground(Color.BLACK);
                    }
                } else if (b == momentarySelected) {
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
        // Runs on every change event, so the hotkey text stays current after a key is assigned or
        // the show-hotkeys option changes.
        updateKeystrokes();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        // Builds the panel-level popup, used outside the position buttons. It has items to bind a
        // key to the selected position, to cycle forward or backward, and to clear all keys for
        // this switch.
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
        nameLabel.setText(switchName.split("\u001E")[0]);
        add(nameLabel, java.awt.BorderLayout.NORTH);

        // This placeholder layout is thrown away when the constructor sets a GridLayout on
        // buttonsPanel.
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
    }//GEN-END:initComponents

    /**
     * Binds a key to whichever position is selected at the moment.
     */
    private void keyMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_keyMenuItemActionPerformed
        try {
            javax.swing.ButtonModel selected = positionButtonGroup.getSelection();
            // Returns quietly when nothing is selected or when unknownButton is selected, because
            // its model has no action command.
            if (selected == null || selected.getActionCommand() == null) {
                return;
            }
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, selected.getActionCommand().toString()));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_keyMenuItemActionPerformed

    private void upMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_upMenuItemActionPerformed
        try {
            // CYCLE_FORWARD is the token that setPosition recognises to step to the next position.
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, "CYCLE_FORWARD"));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_upMenuItemActionPerformed

    private void downMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_downMenuItemActionPerformed
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, "CYCLE_BACKWARD"));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_downMenuItemActionPerformed

    private void formMouseEntered(MouseEvent evt) {//GEN-FIRST:event_formMouseEntered
        // The tooltip is rebuilt on each mouse entry, so it shows the latest status and key
        // bindings.
        this.setToolTipText(getToolTip());
    }//GEN-LAST:event_formMouseEntered

    /**
     * Removes the two cycle bindings and every position binding, then saves the key map once at
     * the end.
     */
    private void clearAllMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_clearAllMenuItemActionPerformed
        try {
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, "CYCLE_FORWARD"), true);
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, "CYCLE_BACKWARD"), true);
            for (int i = 0; i < positions.length; i++) {
                KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, positions[i]), true);
            }
            KeyboardUDPMonitor.getInstance().saveKeyMap();
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_clearAllMenuItemActionPerformed

    @Override
    public void updateSwitch(String position, int st, int remoteRSSI) {
        updateKeystrokes();
        updateItem = position;
        if (st != 0) {
            // Show red to indicate an error status
            this.setBackground(Color.RED);
            this.repaint();
        } else {
            // Only change color on an error status CHANGE
            if (st != status) {
                this.setBackground(normalBG);
            }
            // Selects the reported position, or the UNKNOWN state, which may override what
            // setPosition showed earlier.
            setButton(position);
        }
        status = st;
    }

    @Override
    public void updateSwitchLocks(String[] position) {
        showButtonLocks(position);
    }

    @Override
    public synchronized void setPosition(String position) {

        if (position.equals("CYCLE_FORWARD")) {
            String next = getNextButton();
            // null means nothing is selected, or the selection is not in positions (as with
            // unknownButton), so no event is fired.
            if (next == null) {
                return;
            }
            newItem = next;
            setButton(newItem);
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + newItem));

        } else if (position.equals("CYCLE_BACKWARD")) {
            String previous = getPreviousButton();
            if (previous == null) {
                return;
            }
            newItem = previous;
            setButton(newItem);
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + newItem));

        } else {
            // Any other string is passed on as is; if it matches no button, setButton selects
            // nothing, but the event is still fired.
            newItem = position;
            setButton(position);
            // RotorUI receives "SET_SWITCH" + US + switchName + US + position with event id
            // 123456.
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + position));

        }
    }

    /**
     * Puts the position in bold and adds the bound key in small italics beneath it, unless the key
     * is "(None)" or hotkeys are hidden in RotorUI.
     */
    private String getButtonLabel(String position) {

        String label;
        SwitchCommand command = new SwitchCommand(switchName, position);
        String keyString = KeyboardUDPMonitor.getInstance().getKey(command);

        if (("(None)".equals(keyString)) || (!RotorUI.getInstance().getShowHotkeys())) {
            label = "<html><center><b>" + position + "</b><br></html>";
        } else {
            label = "<html><center><b>" + position + "</b><br><font size=-1><i>" + KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font></html>";
        }

        return label;
    }

    /**
     * Status 0 lists the cycle keys and every position's key. Codes 1 to 4 get a fixed message,
     * and any other code keeps the generic text with the number.
     */
    private String getToolTip() {
        String str = "Device responded with response code " + status;
        switch (status) {
            case 0:
                StringBuilder sb = new StringBuilder();
                sb.append("<html>Cycle Forward: " + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName, "CYCLE_FORWARD")) + "<br>" + "Cycle Back: " + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName, "CYCLE_BACKWARD")));
                for (int i = 0; i < positions.length; i++) {
                    SwitchCommand command = new SwitchCommand(switchName, positions[i]);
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
     * First re-enables every button and clears the background of each unselected one, which also
     * removes any momentary tint. It then turns an unselected button pink and disables it if its
     * action command equals an entry in locked. Example: locked {"B", "off"} locks B unless B is
     * selected; "off" is skipped whatever its case.
     */
    private void showButtonLocks(String[] locked) {

        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();
            b.setEnabled(true);
            if (!b.isSelected()) {
                b.setOpaque(false);
                b.setContentAreaFilled(true);
                b.setBackground(normalBG);
            }

            for (int i = 0; i < locked.length; i++) {
                if (!b.isSelected()) {
                    if (!locked[i].equalsIgnoreCase("OFF")) {
                        // unknownButton's model command is null, so equals returns false and that
                        // button is never locked.
                        if (locked[i].equals(b.getModel().getActionCommand())) {
                            b.setContentAreaFilled(false);
                            b.setOpaque(true);
                            b.setBackground(Color.PINK);
                            b.setEnabled(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Selects the button whose model action command equals str and stops at the first match; the
     * group then clears every other button. A str that matches no button leaves the selection as
     * it was.
     */
    private void setButton(String str) {
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();

        if (!"UNKNOWN".equals(str)) {
            while (e.hasMoreElements()) {
                AbstractButton b = e.nextElement();
                if (str.equals(b.getModel().getActionCommand())) {
                    if (!b.isSelected()) {
                        b.setSelected(true);
                    }
                    break;
                }
            }
        } else {

            // For UNKNOWN, each selected real button is remembered and tinted before unknownButton
            // takes over the selection.
            System.out.println("UNKNOWN BUTTON");
            while (e.hasMoreElements()) {
                AbstractButton b = e.nextElement();
                if (b.isSelected() && b != unknownButton) {
                    momentarySelected = b;
                    b.setContentAreaFilled(false);
                    b.setOpaque(true);
                    b.setBackground(momentaryBlackColor);
                }
            }
            // doClick selects unknownButton and fires its change events, so buttonStateChanged
            // repaints with momentarySelected kept. It also holds the calling thread for the
            // button's press time.
            unknownButton.doClick();
        }
    }

    /**
     * Returns the position after the selected one, wrapping around. Example: positions {A, B, C}
     * with C selected gives (2 + 1) % 3 = 0, which is A. Returns null if nothing is selected or
     * the selection is not in positions.
     */
    private String getNextButton() {
        String old;
        String rVal = null;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();
            if (b.isSelected()) {
                old = b.getActionCommand();
                for (int i = 0; i < positions.length; i++) {
                    if (positions[i].equals(old)) {
                        rVal = positions[(i + 1) % positions.length];
                    }
                }
                break;
            }
        }
        return rVal;
    }

    /**
     * Adding positions.length keeps the index non-negative. Example: positions {A, B, C} with A
     * selected gives (0 - 1 + 3) % 3 = 2, which is C.
     */
    private String getPreviousButton() {
        String old;
        String rVal = null;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();
            if (b.isSelected()) {
                old = b.getActionCommand();
                for (int i = 0; i < positions.length; i++) {
                    if (positions[i].equals(old)) {
                        rVal = positions[(i - 1 + positions.length) % positions.length];
                    }
                }
                break;
            }
        }
        return rVal;
    }

    /**
     * Builds the sUI colour key for the selected position, or returns null. The index (i + length)
     * % length always equals i.
     */
    private String getThisButton() {
        String old;
        String rVal = null;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();
            if (b.isSelected()) {
                old = b.getActionCommand();
                for (int i = 0; i < positions.length; i++) {
                    if (positions[i].equals(old)) {
                        rVal = switchName + US + positions[(i + positions.length) % positions.length];
                    }
                }
                break;
            }
        }
        return rVal;
    }

    @Override
    public void showDropDownMenu(boolean selected) {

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
    }

    @Override
    public void resetImage() {
    }

    @Override
    public void setBeamColor(Color color) {
    }

    @Override
    public void updateTornado(String[] headings, Integer status, Integer remoteRSSI, String position) {
    }

    /**
     * Relabels each button in the group the same way getButtonLabel does, reading the position
     * from the model's action command.
     */
    @Override
    public void updateKeystrokes() {
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();

            String label;
            SwitchCommand command = new SwitchCommand(switchName, b.getModel().getActionCommand());
            String keyString = KeyboardUDPMonitor.getInstance().getKey(command);

            if (("(None)".equals(keyString)) || (!RotorUI.getInstance().getShowHotkeys())) {
                label = "<html><center><b>" + b.getModel().getActionCommand() + "</b><br></html>";
            } else {
                label = "<html><center><b>" + b.getModel().getActionCommand() + "</b><br><font size=-1><i>" + KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font></html>";
            }
            b.setText(label);
        }
    }

    /**
     * Moves numPositions steps from newItem, wrapping in either direction.
     */
    @Override
    public void movePosition(int numPositions) {
        int newPos = 0;
        int currentPos = 0;
        boolean found = false;

        for (int i = 0; i < positions.length; i++) {
            if (positions[i].equals(newItem)) {
                currentPos = i;

                newPos = currentPos + numPositions;
                // Adding 3000 * length keeps the sum non-negative for backward steps of up to
                // about 3000 laps. Example: 4 positions, current index 1, numPositions -3 gives
                // (12000 - 2) % 4 = 2.
                newPos = (3000 * positions.length + newPos) % positions.length;

                setPosition(positions[newPos]);
                found = true;
                break;
            }

        }

        // When newItem is null or not a known position, counting starts from index 0. With an
        // empty positions array, the % 0 here throws ArithmeticException.
        if (!found) {
            newPos = (3000 * positions.length + numPositions) % positions.length;

            setPosition(positions[newPos]);
        }
    }

    // Update the color of the button depending upon what was saved by the operator
    public void updateSelectedButtonColor() {

        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();
            if (b.isSelected()) {
                buttonColor = sUI.getThisButtonColor(getThisButton());
                b.setContentAreaFilled(false);
                b.setOpaque(true);
                b.setBackground(buttonColor);
                if (buttonColor == Color.BLACK) {
                    b.setForeground(Color.WHITE);
                } else {
                    b.setForeground(Color.BLACK);
                }
                if (b != unknownButton) {
                    momentarySelected = null;
                }
            } else {
                b.setContentAreaFilled(true);
                b.setOpaque(false);
                b.setForeground(Color.BLACK);
                b.setBackground(normalBG);
            }
        }

    }

// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenuItem clearAllMenuItem;
    private javax.swing.JMenuItem downMenuItem;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenuItem keyMenuItem;
    private javax.swing.JPopupMenu keyPopMenu;
    private javax.swing.JLabel nameLabel;
    /**
     * Holds every position button plus unknownButton, so at most one of them is selected at a
     * time.
     */
    private javax.swing.ButtonGroup positionButtonGroup;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JMenuItem upMenuItem;
    // End of variables declaration//GEN-END:variables
}
