/*
 * Shows one switch as a Swing panel: a title over a column of large toggle buttons, one per
 * position, plus an UNKNOWN toggle that shares their button group but is never added to the panel.
 * Button clicks, hotkey cycle commands and movePosition all end in setPosition, which selects the
 * button at once and fires a SET_SWITCH action event on RotorUI. Device replies come back through
 * updateSwitch, which records the response status and reselects the reported position.
 * buttonStateChanged repaints the whole group from three inputs: the selection, the current switch
 * color from RotorUI, and momentarySelected. Popup menus register or clear hotkeys through
 * KeyboardUDPMonitor, and each button label shows its hotkey under the position name.
 */
package com.lanlabex.gh_everyware.switchcontroller;

import com.lanlabex.gh_everyware.FocusReturnWindow;
import com.lanlabex.gh_everyware.KeyboardUDPMonitor;
import com.lanlabex.gh_everyware.RotorUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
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
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LargeSwitchControlPanel extends JPanel implements ISwitchControlPanel {
    /**
     * Joins the three parts of the SET_SWITCH command string built in setPosition.
     */
    private static final String US = (new Character((char) 31)).toString(); //UNIT SEPARATOR CONTROL CODE
    private String switchName;
    private String[] positions;
    /**
     * In the constructor's input, this separator splits each position name from any text that
     * follows it; only the part before it is kept.
     */
    public static final String GS = (new Character((char)29)).toString(); //GS or OPTION separator

    private Map<String, Integer> startAz = Collections.synchronizedMap(new HashMap<String, Integer>());
    private Map<String, Integer> endAz = Collections.synchronizedMap(new HashMap<String, Integer>());

    /**
     * Last position requested through setPosition; movePosition counts its steps from here. Being
     * volatile, a write from one thread is seen by reads on another.
     */
    private volatile String newItem;
    /**
     * Last position reported by the device through updateSwitch.
     */
    private volatile String updateItem;
    /**
     * Last response code from updateSwitch. Zero means a normal reply, and getToolTip gives fixed
     * messages for codes 1 to 4.
     */
    private int status = 0;

    private Color normalBG = new Color(240, 240, 240);
    private JToggleButton unknownButton;
    /**
     * The real button that was selected when UNKNOWN was reported. It stays tinted until a real
     * position is selected again.
     */
    private AbstractButton momentarySelected;
    private Color momentaryGreenColor = new Color(150, 255, 150);
    private Color momentaryRedColor = new Color(255, 150, 150);
    private Color momentaryBlueColor = new Color(184, 237, 255);
    private Color momentaryBlackColor = new Color(150, 150, 150);
    private Color buttonColor = Color.GREEN;

    private int controllingPhidgetSN;

    /**
     * Set through showDropDownMenu; when true, getButtonLabel and mouse entry leave hotkey text
     * off the labels.
     */
    private boolean hideHotkeyLabels;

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

    LargeSwitchControlPanel() {
    }

        
    /**
     * Keeps only the text before GS in each entry. For example, {"A"+GS+"x", "B"} gives positions
     * {"A", "B"}; an entry with nothing before GS gives an empty name.
     */
    public LargeSwitchControlPanel(String switchName, String[] pos) {
        this.switchName = switchName;
        List<String> list = new ArrayList<String>(pos.length);
        for (int i = 0; i < pos.length; i++) {
            String[] strs = pos[i].split(GS);
            list.add(strs[0]);
        }
        
        positions = new String[list.size()];
        positions = list.toArray(positions);
        // switchName must already be assigned here, because initComponents builds the title from
        // it. initComponents also creates positionButtonGroup and buttonsPanel, which the loop
        // below uses.
        initComponents();

        // Replaces the placeholder GroupLayout from initComponents with one full-width row per
        // position.
        buttonsPanel.setLayout(new GridLayout(positions.length, 1));
        for (int i = 0; i < positions.length; i++) {
            final JToggleButton b = new JToggleButton(positions[i], null);
            positionButtonGroup.add(b);
            b.setRolloverEnabled(false);
            buttonsPanel.add(b);

            // This popup belongs to the button and replaces the panel-wide popup while over it, so
            // the hotkey it registers is for this position whether or not the position is
            // selected.
            JPopupMenu pop = new JPopupMenu();
            JMenuItem keyItem = new JMenuItem("Assign hotkey for \"" + positions[i] + "\"...");
            // The position name travels to the listener in the action command, because the loop
            // index is not available inside the anonymous class.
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

            b.setFont(new Font("Tahoma", 0, 36)); // NOI18N
            // At this point hideHotkeyLabels still has its default of false, so any hotkey already
            // assigned appears in the first label.
            b.setText(getButtonLabel(positions[i]));

            // setButton, showButtonLocks, updateKeystrokes and keyMenuItemActionPerformed all
            // match buttons by the model's action command, not by the label text, which is HTML.
            b.getModel().setActionCommand(positions[i]);

            b.addMouseListener(new java.awt.event.MouseListener() {

                public void mouseClicked(java.awt.event.MouseEvent e) {
                    FocusReturnWindow.FocusReturn();
                }

                public void mousePressed(java.awt.event.MouseEvent e) {
                }

                public void mouseReleased(java.awt.event.MouseEvent e) {
                }

                public void mouseEntered(java.awt.event.MouseEvent e) {
                }

                public void mouseExited(java.awt.event.MouseEvent e) {
                }
            });

            // A user click goes through setPosition, so the device is sent the command and the
            // selection changes even before any reply.
            b.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    setPosition(e.getActionCommand());
                    KeyboardUDPMonitor.getInstance().requestLoggerFocus();
                }
            });

            b.addChangeListener(new javax.swing.event.ChangeListener() {
                public void stateChanged(javax.swing.event.ChangeEvent evt) {
                    buttonStateChanged(evt);
                }
            });

        }

        // The group allows only one selected button. Selecting this hidden button therefore
        // deselects every visible one without drawing anything new.
        unknownButton = new JToggleButton("UNKNOWN");

        unknownButton.addChangeListener(new javax.swing.event.ChangeListener() {

            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                buttonStateChanged(evt);
            }
        });

        positionButtonGroup.add(unknownButton);

    }

    /**
     * Runs on every change event from any button in the group, including press and arm changes. It
     * acts only when the source is both selected and enabled, and then repaints every button in
     * the group. The selected button takes the switch color, with white text on black.
     * momentarySelected gets a pale tint, and all other buttons go back to the normal look.
     */
    private void buttonStateChanged(javax.swing.event.ChangeEvent evt) {
        // The pale tint follows the switch color: RED gives pale red, CYAN gives pale blue, BLACK
        // gives grey, and any other color gives pale green.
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
            while (e.hasMoreElements()) {
                AbstractButton b = e.nextElement();
                if (b.isSelected()) {
                    b.setContentAreaFilled(false);
                    b.setOpaque(true);
                    b.setBackground(buttonColor);
                    if (buttonColor == Color.BLACK) {
                        b.setForeground(Color.WHITE);
                    } else {
                        b.setForeground(Color.BLACK);
                    }
                    // Selecting a real position ends the momentary state. Selecting the UNKNOWN
                    // button keeps it, so the last real position stays tinted.
                    if (b != unknownButton) {
                        momentarySelected = null;
                    }
                    // Skips the reset branch below, which would otherwise undo the selected
                    // button's colors.
                    continue;
                }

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


    /** This method is called from within the constructor to
     * initialize the form.
     */
        	
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Builds the panel-wide popup: a hotkey for the selected position, forward and backward
        // cycle keys, and clear all. It also places the name label at the top and the buttons
        // panel in the centre.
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
        // Hovering refreshes the tooltip and the hotkey labels, so keys assigned through the
        // popups show up without a rebuild.
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                formMouseEntered(evt);
            }
        });
        setLayout(new java.awt.BorderLayout());

        nameLabel.setFont(new java.awt.Font("Tahoma", 1, 36));
        nameLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // display name is the part before the record separator
        nameLabel.setText(switchName.split("\u001e")[0]);
        add(nameLabel, java.awt.BorderLayout.NORTH);

        // Gives a preferred size of 400 by 256 with no minimum; the constructor then swaps this
        // layout for a GridLayout.
        javax.swing.GroupLayout buttonsPanelLayout = new javax.swing.GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 256, Short.MAX_VALUE)
        );
        add(buttonsPanel, java.awt.BorderLayout.CENTER);
    }// </editor-fold>                        

    /**
     * Does nothing when no button is selected, for example before any position has been set. It
     * also does nothing when the UNKNOWN button is selected, because that button's model has no
     * action command.
     */
    private void keyMenuItemActionPerformed(java.awt.event.ActionEvent evt) {                                            
        try {
            ButtonModel selected = positionButtonGroup.getSelection();
            if (selected == null || selected.getActionCommand() == null) {
                return;
            }
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, selected.getActionCommand().toString()));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }                                           

    /**
     * Registers a key for CYCLE_FORWARD, a command that setPosition turns into the next position.
     */
    private void upMenuItemActionPerformed(java.awt.event.ActionEvent evt) {                                           
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, "CYCLE_FORWARD"));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }                                          

    /**
     * Registers a key for CYCLE_BACKWARD, a command that setPosition turns into the previous
     * position.
     */
    private void downMenuItemActionPerformed(java.awt.event.ActionEvent evt) {                                             
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, "CYCLE_BACKWARD"));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }                                            

    private void formMouseEntered(java.awt.event.MouseEvent evt) {                                  
        this.setToolTipText(getToolTip());
        if (!hideHotkeyLabels) {
            updateKeystrokes();
        }
    }                                 

    /**
     * Removes both cycle keys and the key for every position, then saves the key map once at the
     * end instead of after each removal.
     */
    private void clearAllMenuItemActionPerformed(java.awt.event.ActionEvent evt) {                                                 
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
    }                                                

    /**
     * A nonzero code turns the panel red and leaves the selection as it was. A zero code selects
     * the reported position, and restores the normal background only when the previous code was an
     * error. Example: code 4 turns the panel red; a later code 0 differs from the stored 4, so the
     * background is restored. status is stored last so the next call can make this comparison.
     */
    public void updateSwitch(String position, int responseCode, int remoteRSSI) {
        updateItem = position;
        if (responseCode != 0) {
            setBackground(Color.RED);
            repaint();
        } else {
            if (responseCode != status) {
                setBackground(normalBG);
            }
            setButton(position);
        }

        status = responseCode;
    }

    public void updateSwitchLocks(String[] position) {
        showButtonLocks(position);
    }

    /**
     * Cycle commands are first resolved to a neighbouring position. If there is none, because no
     * real position is selected, nothing is selected and no event fires. Otherwise the button is
     * selected locally and the event is fired. Example: switch "Ant", position "B" gives
     * "SET_SWITCH"+US+"Ant"+US+"B". Any other string is used as a position without checking.
     */
    public synchronized void setPosition(String position) {
        if (position.equals("CYCLE_FORWARD")) {
            String next = getNextButton();
            if (next == null) {
                return;
            }
            newItem = next;
            setButton(newItem);
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this,
                    123456, "SET_SWITCH" + US + switchName + US + newItem));
        } else if (position.equals("CYCLE_BACKWARD")) {
            String previous = getPreviousButton();
            if (previous == null) {
                return;
            }
            newItem = previous;
            setButton(newItem);
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this,
                    123456, "SET_SWITCH" + US + switchName + US + newItem));
        } else {
            newItem = position;
            setButton(position);
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this,
                    123456, "SET_SWITCH" + US + switchName + US + position));
        }
    }

    /**
     * KeyboardUDPMonitor reports "(None)" when no key is assigned. In that case, or when labels
     * are hidden, only the bold position name is shown.
     */
    private String getButtonLabel(String position) {
        String label;
        StringBuilder sb = new StringBuilder();
        SwitchCommand command = new SwitchCommand(switchName, position);
        String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
        if ("(None)".equals(keyString) || hideHotkeyLabels) {
            label = "<html><center><b>" + position + "</b><br></html>";
        } else {
            label = "<html><center><b>" + position + "</b><br>" + "<font size=-1>" + "<i>" + KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font></html>";
        }

        return label;
    }

    /**
     * Status 0 lists the cycle keys and every position's key. Codes 1 to 4 get fixed messages. Any
     * other code keeps the generic text with the number in it.
     */
    private String getToolTip() {
        String tooltip = "Device responded with response code " + status;
        switch (status) {
            case 0:
                StringBuilder sb = new StringBuilder();
                sb.append("<html>Cycle Forward: " + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName, "CYCLE_FORWARD"))
                        + "<br>Cycle Back: " + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName, "CYCLE_BACKWARD")));
                for (int i = 0; i < positions.length; i++) {
                    SwitchCommand command = new SwitchCommand(switchName, positions[i]);
                    sb.append("<br>" + positions[i] + ": " + KeyboardUDPMonitor.getInstance().getKey(command));
                }
                sb.append("</html>");
                tooltip = sb.toString();
                break;

            case 1:
                tooltip = "ERROR response from device";
                break;
            case 2:
                tooltip = "INVALID COMMAND response from device";
                break;
            case 3:
                tooltip = "INVALID PARAMETER response from device";
                break;
            case 4:
                tooltip = "NO RESPONSE from device";
                break;
        }
        return tooltip;
    }

    /**
     * Each call first re-enables every button and clears the look of each unselected one. It then
     * marks pink and disables each unselected button whose command matches an entry in locked.
     * Entries equal to "OFF" in any case are ignored, and the selected button is never locked.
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
                if (!b.isSelected()
                        && !locked[i].equalsIgnoreCase("OFF")
                        && locked[i].equals(b.getModel().getActionCommand())) {
                    b.setContentAreaFilled(false);
                    b.setOpaque(true);
                    b.setBackground(Color.PINK);
                    b.setEnabled(false);
                }
            }
        }
    }

    /**
     * For a real position, selects the first button whose command matches; a name with no match
     * leaves the selection unchanged. Selecting through the group deselects the others, and the
     * change listeners then repaint.
     */
    private void setButton(String position) {
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();

        if (!"UNKNOWN".equals(position)) {
            while (e.hasMoreElements()) {
                AbstractButton b = e.nextElement();
                if (position.equals(b.getModel().getActionCommand())) {
                    if (!b.isSelected()) {
                        b.setSelected(true);
                    }
                    break;
                }
            }
        } else {
            System.out.println("UNKNOWN BUTTON");
            // Marks the real button that is currently selected as momentarySelected in grey before
            // the UNKNOWN button takes the selection. buttonStateChanged then repaints it in the
            // tint for the switch color.
            while (e.hasMoreElements()) {
                AbstractButton b = e.nextElement();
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
     * Wraps past the end. With positions {A, B, C} and C selected, (2+1)%3 = 0 gives A. Returns
     * null when nothing is selected or the selected button's command is not a position.
     */
    private String getNextButton() {
        String rVal = null;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();
            if (b.isSelected()) {
                String old = b.getActionCommand();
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
     * Wraps past the start. With positions {A, B, C} and A selected, (0-1+3)%3 = 2 gives C. Adding
     * the length keeps the dividend from going negative.
     */
    private String getPreviousButton() {
        String rVal = null;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();
            if (b.isSelected()) {
                String old = b.getActionCommand();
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
     * The body is empty, so calls have no effect on this panel; the same holds for setBeamColor,
     * setImage and resetImage.
     */
    public void updateTornado(String[] headings, Integer status,
            Integer remoteRSSI, String position) {
    }

    public void setBeamColor(Color color) {
    }

    /**
     * Changing the flag does not relabel the buttons at once. It takes effect on the next mouse
     * entry or getButtonLabel call.
     */
    public void showDropDownMenu(boolean selected) {
        this.hideHotkeyLabels = !selected;
    }

    public void setImage(Image image) {
    }

    public void resetImage() {
    }

    public String getSwitchName() {
        return switchName;
    }

    /**
     * Returns the panel's own array, not a copy, so changes made by the caller reach this panel.
     */
    public String[] getPositions() {
        return positions;
    }

    /**
     * Relabels every member of the group, ignoring hideHotkeyLabels; formMouseEntered checks that
     * flag before calling this.
     */
    public void updateKeystrokes() {
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();
            String label;
            SwitchCommand command = new SwitchCommand(switchName, b.getModel().getActionCommand());
            String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
            if ("(None)".equals(keyString)) {
                label = "<html><center><b>" + b.getModel().getActionCommand() + "</b><br></html>";
            } else {
                label = "<html><center><b>" + b.getModel().getActionCommand() + "</b><br>" + "<font size=-1>" + "<i>" + KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font></html>";
            }
            b.setText(label);
        }
    }


    /**
     * Steps from newItem and wraps in either direction. Adding 3000 times the length keeps the
     * dividend non-negative, because Java's % takes the sign of the dividend. Example: 4
     * positions, newItem at index 1, numPositions -3 gives -2, then 11998 % 4 = 2. When newItem
     * matches no position, for example when it is still null, the count starts from index 0.
     */
    public void movePosition(int numPositions) {
        int currentPos = 0;
        int newPos = 0;
        boolean found = false;
        for (int i = 0; i < positions.length; i++) {
            if (positions[i].equals(newItem)) {
                currentPos = i;
                newPos = (currentPos + numPositions);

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
    // Variables declaration - do not modify                     
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JMenuItem clearAllMenuItem;
    private javax.swing.JMenuItem downMenuItem;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenuItem keyMenuItem;
    private javax.swing.JPopupMenu keyPopMenu;
    private javax.swing.JLabel nameLabel;
    /**
     * Holds every position button plus the UNKNOWN button, so at most one is selected. All the
     * selection and repaint logic walks this group.
     */
    private javax.swing.ButtonGroup positionButtonGroup;
    private javax.swing.JMenuItem upMenuItem;
    // End of variables declaration                   
}
