/*
 * A Swing panel that shows one switch as a labelled column of large toggle buttons, one per
 * position, plus a hidden UNKNOWN button in the same group. Clicking a button, a hotkey command or
 * a relative move goes through setPosition, which selects the button and fires a SET_SWITCH action
 * event on RotorUI. Device reports come back through updateSwitch and updateSwitchLocks, which
 * reselect, tint or disable buttons. Each selection change runs buttonStateChanged, which paints
 * the selected button in its colour from SwitchUI and refreshes the hotkey text shown on every
 * button.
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
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LargeSwitchControlPanel extends javax.swing.JPanel implements ISwitchControlPanel {

    /**
     * Separator character used to join the switch name, the position and the command prefix in
     * event commands and in SwitchUI colour keys.
     */
    private static final String US = ((char)0x1F)+"";
    private String switchName;
    private String[] positions;
    /**
     * Separator inside each raw position string passed to the constructor; only the text before
     * the first one becomes the position name.
     */
    final public static String GS = ((char)0x1D)+"";
    private Map<String, Integer> startAz = Collections.synchronizedMap(new HashMap<String, Integer>());
    private Map<String, Integer> endAz = Collections.synchronizedMap(new HashMap<String, Integer>());
    private final SwitchUI sUI = SwitchUI.getInstance();
    /**
     * Last position requested through setPosition; movePosition counts its offset from here.
     */
    volatile private String newItem;
    volatile private String updateItem;
    /**
     * Last response code from updateSwitch; 0 is normal, and getToolTip turns other codes into
     * messages.
     */
    private int status = 0;
    private Color normalBG = new Color(240,240,240);
    private JToggleButton unknownButton;
    /**
     * Button that was selected when the switch went to UNKNOWN; buttonStateChanged keeps it tinted
     * until a real position is selected again.
     */
    private AbstractButton momentarySelected;
    private Color momentaryGreenColor = new Color(150, 255, 150);
    private Color momentaryRedColor = new Color(255, 150, 150);
    private Color momentaryBlueColor = new Color(184, 237, 255);
    private Color momentaryBlackColor = new Color(150, 150, 150);
    private Color buttonColor = Color.GREEN;
    private int controllingPhidgetSN;

    /**
     * Leaves the name, the positions and all components unset; only the two-argument constructor
     * builds the panel.
     */
    LargeSwitchControlPanel() {
    }

    @Override
    public void setControllingPhidgetSN(int serialNumber) {
        controllingPhidgetSN = serialNumber;
    }

    @Override
    public int getControllingPhidgetSN(){
        return controllingPhidgetSN;
    }

    @Override
    public String toString() {
        return switchName;
    }

    /**
     * Builds one toggle button per position, each with its own popup menu and listeners, then adds
     * the UNKNOWN button to the group without putting it on screen.
     */
    public LargeSwitchControlPanel(String switchName, String[] pos) {
        this.switchName = switchName;
        List<String> list = new ArrayList<String>(pos.length);
        // Keeps the part before the first GS, so an entry of "North", GS, "x" becomes the position
        // "North".
        for(int i = 0; i < pos.length; i++){
            String[] strs = pos[i].split(GS);
            list.add(strs[0]);
        }
        positions = new String[list.size()];
        positions = list.toArray(positions);
        initComponents();
        // One column with one row per position, so the buttons stack vertically and share the
        // height equally.
        buttonsPanel.setLayout(new GridLayout(positions.length, 1));
        for(int i = 0; i < positions.length; i++){
            // Copied into a final local so each anonymous colour listener below refers to its own
            // button's position.
            final int btnColorIndex = i;
            final JToggleButton b = new JToggleButton(positions[i], null);
            positionButtonGroup.add(b);
            b.setRolloverEnabled(false);
            buttonsPanel.add(b);
            // popup menus for the button
            JPopupMenu pop = new JPopupMenu();
            JMenuItem keyItem = new JMenuItem("Assign hotkey for \""+positions[i]+"\"...");
            keyItem.setActionCommand(positions[i]);
            keyItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    try {
                        // The menu item's action command holds the position, so the next key
                        // pressed is tied to this position on this switch.
                        KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, evt.getActionCommand().toString()));
                    } catch (IOException ex) {
                        Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            pop.add(keyItem);
            JMenu colorsMenu = new JMenu("Button Color for \""+positions[i]+"\"...");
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
            itemDefault.addActionListener(new ActionListener(){

                @Override
                public void actionPerformed(ActionEvent evt){
                    // Colours are stored in SwitchUI under the switch name, US and the position;
                    // removing the entry makes getThisButtonColor fall back to its own default.
                    sUI.removeButtonColors(switchName+US+positions[btnColorIndex]);
                    // Repaints at once, so a recoloured selected button shows its new colour
                    // without waiting for the next selection change.
                    updateSelectedButtonColor();
                }
            });
            itemGreen.addActionListener(new ActionListener(){

                @Override
                public void actionPerformed(ActionEvent evt){
                    sUI.putButtonColors(switchName+US+positions[btnColorIndex], Color.GREEN);
                    updateSelectedButtonColor();
                }
            });
            itemRed.addActionListener(new ActionListener(){

                @Override
                public void actionPerformed(ActionEvent evt){
                    sUI.putButtonColors(switchName+US+positions[btnColorIndex], Color.RED);
                    updateSelectedButtonColor();
                }
            });
            itemYellow.addActionListener(new ActionListener(){

                @Override
                public void actionPerformed(ActionEvent evt){
                    sUI.putButtonColors(switchName+US+positions[btnColorIndex], Color.YELLOW);
                    updateSelectedButtonColor();
                }
            });
            itemCyan.addActionListener(new ActionListener(){

                @Override
                public void actionPerformed(ActionEvent evt){
                    sUI.putButtonColors(switchName+US+positions[btnColorIndex], Color.CYAN);
                    updateSelectedButtonColor();
                }
            });
            itemOrange.addActionListener(new ActionListener(){

                @Override
                public void actionPerformed(ActionEvent evt){
                    sUI.putButtonColors(switchName+US+positions[btnColorIndex], Color.ORANGE);
                    updateSelectedButtonColor();
                }
            });
            itemBlack.addActionListener(new ActionListener(){

                @Override
                public void actionPerformed(ActionEvent evt){
                    sUI.putButtonColors(switchName+US+positions[btnColorIndex], Color.BLACK);
                    updateSelectedButtonColor();
                }
            });
            b.setComponentPopupMenu(pop);
            b.setFont(new java.awt.Font("Tahoma", 0, 36));
            // Replaces the plain text given at creation with the HTML label that can also show the
            // assigned hotkey.
            b.setText(getButtonLabel(positions[i]));
            // The model's action command is what setButton, keyMenuItemActionPerformed,
            // showButtonLocks and updateKeystrokes match against the position names.
            b.getModel().setActionCommand(positions[i]);
            b.addMouseListener(new java.awt.event.MouseListener() {

                public void mouseClicked(java.awt.event.MouseEvent e) {
                    // Any click gives focus back through FocusReturnWindow, so the panel does not
                    // keep keyboard focus.
                    FocusReturnWindow.FocusReturn();
                }

                public void mouseEntered(java.awt.event.MouseEvent e) {
                }

                public void mouseExited(java.awt.event.MouseEvent e) {
                }

                public void mousePressed(java.awt.event.MouseEvent e) {
                }

                public void mouseReleased(java.awt.event.MouseEvent e) {
                }
            }); b.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // The action command is the position name, so a click takes the same path as a
                    // hotkey: select the button and fire SET_SWITCH.
                    setPosition(e.getActionCommand());
                    KeyboardUDPMonitor.getInstance().requestLoggerFocus();
                }
            });
            b.addChangeListener(new ChangeListener(){

                @Override
                public void stateChanged(ChangeEvent evt){
                    // Change events fire for arming and pressing as well as selection;
                    // buttonStateChanged ignores those that leave the source unselected or
                    // disabled.
                    buttonStateChanged(evt);
                }
            });
        }
        // Never added to buttonsPanel; it sits in the group only so that every real position can
        // show as unselected when the state is unknown.
        unknownButton = new JToggleButton("UNKNOWN");
        unknownButton.addChangeListener(new ChangeListener(){

            @Override
            public void stateChanged(ChangeEvent evt){
                buttonStateChanged(evt);
            }
        });
        positionButtonGroup.add(unknownButton);
    }

    /**
     * Repaints the whole group after a selection: the selected button gets its stored colour, the
     * remembered last-known button gets a pale tint, and all others get the normal look.
     */
    private void buttonStateChanged(ChangeEvent evt) {
        Color momentarySelectColor = momentaryGreenColor;
        // The tint is picked by comparing against the Color constants by reference: RED gives
        // light red, CYAN light blue, BLACK grey, and anything else light green.
        buttonColor = RotorUI.getSwitchColor();
        if(buttonColor == Color.RED){
            momentarySelectColor = momentaryRedColor;
        }else if(buttonColor == Color.CYAN){
            momentarySelectColor = momentaryBlueColor;
        }else if(buttonColor == Color.BLACK){
            momentarySelectColor = momentaryBlackColor;
        }
        AbstractButton a = (AbstractButton)evt.getSource();
        if(a.isSelected() && a.isEnabled()){
            // momentarySelected survives while UNKNOWN is selected, so the last known
            // position keeps its tint. Selecting a real position clears it before the loop.
            if(a != unknownButton){
                momentarySelected = null;
            }
            Enumeration<AbstractButton> e = positionButtonGroup.getElements();
            while(e.hasMoreElements()){
                AbstractButton b = e.nextElement();
                if(b.isSelected()){
                    // Looks up the colour stored for the selected position; while UNKNOWN is
                    // selected getThisButton returns null, and the colour comes from whatever
                    // SwitchUI returns for that key.
                    buttonColor = sUI.getThisButtonColor(getThisButton());
                    b.setContentAreaFilled(false);
                    b.setOpaque(true);
                    b.setBackground(buttonColor);
                    // White text keeps the label readable on a black background.
                    if(buttonColor == Color.BLACK){
                        b.setForeground(Color.WHITE);
                    }else{
                        b.setForeground(Color.BLACK);
                    }
                }else{
                    if(b == momentarySelected){
                        b.setContentAreaFilled(false);
                        b.setOpaque(true);
                        b.setBackground(momentarySelectColor);
                    }else{
                        b.setContentAreaFilled(true);
                        b.setOpaque(false);
                        b.setForeground(Color.BLACK);
                        b.setBackground(normalBG);
                    }
                }
            }
        }
        // Runs for every change event, including ignored ones, so hotkey labels stay current after
        // key assignments.
        updateKeystrokes();
    }

    /** This method is called from within the constructor to
     * initialize the form.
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
        // Shows only the part of the switch name before the first U+001E character.
        nameLabel.setText(switchName.split("\u001e")[0]);
        add(nameLabel, java.awt.BorderLayout.NORTH);

        javax.swing.GroupLayout buttonsPanelLayout = new javax.swing.GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        // This GroupLayout is replaced by the GridLayout the constructor sets once initComponents
        // returns.
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 256, Short.MAX_VALUE)
        );

        add(buttonsPanel, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void keyMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_keyMenuItemActionPerformed
        try {
            javax.swing.ButtonModel selected = positionButtonGroup.getSelection();
            // Nothing to assign when no button is selected, or when UNKNOWN is selected, since its
            // model never gets an action command.
            if (selected == null || selected.getActionCommand() == null) {
                return;
            }
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, selected.getActionCommand().toString()));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_keyMenuItemActionPerformed

    private void upMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_upMenuItemActionPerformed
        try {
            // CYCLE_FORWARD and CYCLE_BACKWARD are command names that setPosition handles as
            // relative moves.
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, "CYCLE_FORWARD"));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_upMenuItemActionPerformed

    private void downMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_downMenuItemActionPerformed
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, "CYCLE_BACKWARD"));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_downMenuItemActionPerformed

    private void formMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_formMouseEntered
        // Rebuilt on each mouse entry, so it reflects the latest status and key assignments.
        this.setToolTipText(getToolTip());
    }//GEN-LAST:event_formMouseEntered

    private void clearAllMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearAllMenuItemActionPerformed
        // Removes the two cycle keys and every position key for this switch, then saves the key
        // map once at the end.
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
            setBackground(Color.RED);
            repaint();
        } else {
            if (st != status) {
                setBackground(normalBG);
            }
            setButton(position);
        }
        // Saved after the comparison above, so the next call can tell whether the device is
        // recovering from an error.
        status = st;
    }

    @Override
    public void updateSwitchLocks(String[] position){
        showButtonLocks(position);
    }

    @Override
    public synchronized void setPosition(String position) {
        if(position.equals("CYCLE_FORWARD")){
            String next = getNextButton();
            // No neighbour exists when UNKNOWN or nothing is selected, so the cycle command is
            // dropped without firing an event.
            if(next == null){
                return;
            }
            newItem = next;
            setButton(newItem);
            // The event command is SET_SWITCH, US, switch name, US, new position; ID 123456 is the
            // same for all three branches.
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + newItem));
        }else if(position.equals("CYCLE_BACKWARD")){
            String previous = getPreviousButton();
            if(previous == null){
                return;
            }
            newItem = previous;
            setButton(newItem);
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + newItem));
        }else{
            newItem = position;
            setButton(position);
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + position));
        }
    }

    private String getButtonLabel(String position) {
        StringBuilder rVal = new StringBuilder();
        SwitchCommand command = new SwitchCommand(switchName, position);
        String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
        String label;
        // getKey returns "(None)" when no key is assigned; the key line is shown only when a key
        // exists and RotorUI has hotkey display turned on.
        if(!"(None)".equals(keyString) && RotorUI.getInstance().getShowHotkeys()){
            label = "<html><center><b>" + position + "</b><br><font size=-1><i>" + KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font></html>";
        }else{
            label = "<html><center><b>" + position + "</b><br></html>";
        }
        return label;
    }

    private String getToolTip() {
        // Used for any status that has no case below, for example code 7 gives "Device responded
        // with response code 7".
        String str = "Device responded with response code " + status;
        switch (status) {
            case 0:
                // With a normal status the tooltip lists the cycle keys and then the key for each
                // position, one per line.
                StringBuilder sb = new StringBuilder();
                sb.append("<html>Cycle Forward: " + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName, "CYCLE_FORWARD")) + "<br>Cycle Back: " + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName, "CYCLE_BACKWARD")));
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
     * Re-enables every button, then disables and paints pink each unselected button whose command
     * equals a lock entry; entries equal to "OFF" in any case lock nothing, and the selected
     * button is never locked.
     */
    private void showButtonLocks(String[] locked) {
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while(e.hasMoreElements()){
            AbstractButton b = e.nextElement();
            // default unlocked colors
            b.setEnabled(true);
            // The selected button keeps the colour buttonStateChanged gave it.
            if(!b.isSelected()){
                b.setOpaque(false);
                b.setContentAreaFilled(true);
                b.setBackground(normalBG);
            }
            for(int i = 0; i < locked.length; i++){
                // lock is active and button matches
                if(!b.isSelected() && !locked[i].equalsIgnoreCase("OFF") && locked[i].equals(b.getModel().getActionCommand())){
                    b.setContentAreaFilled(false);
                    b.setOpaque(true);
                    b.setBackground(Color.PINK);
                    b.setEnabled(false);
                }
            }
        }
    }


    /**
     * UNKNOWN tints the currently selected real button grey, remembers it and then clicks the
     * hidden UNKNOWN button; any other name selects the matching button, and a name with no button
     * changes nothing.
     */
    private void setButton(String str) {
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        if("UNKNOWN".equals(str)){
            System.out.println("UNKNOWN BUTTON");
            while(e.hasMoreElements()){
                AbstractButton b = e.nextElement();
                if(b.isSelected() && b != unknownButton){
                    momentarySelected = b;
                    b.setContentAreaFilled(false);
                    b.setOpaque(true);
                    b.setBackground(momentaryBlackColor);
                }
            }
            // doClick selects UNKNOWN, which deselects the real button and triggers
            // buttonStateChanged; the UNKNOWN button has no action listener, so no SET_SWITCH
            // event is fired.
            unknownButton.doClick();
        }else{
            while (e.hasMoreElements()) {
                AbstractButton b = e.nextElement();
                if (str.equals(b.getModel().getActionCommand())) {
                    if (!b.isSelected()) {
                        // Selecting through the group deselects the previous button and triggers
                        // buttonStateChanged on the new one.
                        b.setSelected(true);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Returns the position after the selected one, wrapping at the end: with A, B and C and C
     * selected, (2 + 1) % 3 = 0 gives A. Returns null when nothing or UNKNOWN is selected.
     */
    private String getNextButton() {
        String rVal = null;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();
            if (!b.isSelected()) {
                continue;
            }
            String old = b.getActionCommand();
            for (int i = 0; i < positions.length; i++) {
                if (positions[i].equals(old)) {
                    rVal = positions[(i + 1) % positions.length];
                }
            }
            break;
        }
        return rVal;
    }

    private String getPreviousButton() {
        String rVal = null;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();
            if (!b.isSelected()) {
                continue;
            }
            String old = b.getActionCommand();
            for (int i = 0; i < positions.length; i++) {
                if (positions[i].equals(old)) {
                    // Adding the length before the modulo keeps the index non-negative: with A
                    // selected, (0 - 1 + 3) % 3 = 2 gives C.
                    rVal = positions[(i - 1 + positions.length) % positions.length];
                }
            }
            break;
        }
        return rVal;
    }

    /**
     * Builds the SwitchUI colour key (switch name, US, position) for the selected button, or null
     * when UNKNOWN or nothing is selected.
     */
    private String getThisButton() {
        String rVal = null;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();
            if (!b.isSelected()) {
                continue;
            }
            String old = b.getActionCommand();
            for (int i = 0; i < positions.length; i++) {
                if (positions[i].equals(old)) {
                    // For an index i inside the array, (i + length) % length is i itself, so this
                    // is the selected position.
                    rVal = switchName+US+positions[(i + positions.length) % positions.length];
                }
            }
            break;
        }
        return rVal;
    }

    @Override
    public void showDropDownMenu(boolean selected){
        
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
    public void updateKeystrokes(){
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while(e.hasMoreElements()){
            AbstractButton b = e.nextElement();
            SwitchCommand command = new SwitchCommand(switchName, b.getModel().getActionCommand());
            String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
            String label;
            if(!"(None)".equals(keyString) && RotorUI.getInstance().getShowHotkeys()){
                label = "<html><center><b>" + b.getModel().getActionCommand() + "</b><br><font size=-1><i>" + KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font></html>";
            }else{
                label = "<html><center><b>" + b.getModel().getActionCommand() + "</b><br></html>";
            }
            b.setText(label);
        }
    }

    @Override
    public void movePosition(int numPositions) {
        int newPos = 0;
        int currentPos = 0;
        boolean found = false;
        for (int i = 0; i < positions.length; i++) {
            if(positions[i].equals(newItem)){
                currentPos = i;
                newPos = currentPos+numPositions;
                // Adding 3000 times the length keeps the sum non-negative for backward moves: with
                // 4 positions, index 0 and -5, (12000 - 5) % 4 = 3.
                newPos = (3000*positions.length+newPos)%positions.length;
                setPosition(positions[newPos]);
                found = true;
                break;
            }
        }
        if(!found){
            // With 4 positions and an offset of 6, (12000 + 6) % 4 = 2, so the third position is
            // chosen.
            newPos = (3000*positions.length+numPositions)%positions.length;
            setPosition(positions[newPos]);
        }
    }

    @Override
    public void updateTornado(String[] headings, Integer status, Integer remoteRSSI, String position) {
    }

    /**
     * Repaints after a colour change: the selected button gets its stored colour and all others go
     * back to the normal look, which also removes the grey tint of the remembered button.
     */
    public void updateSelectedButtonColor(){
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while(e.hasMoreElements()){
            AbstractButton b = e.nextElement();
            if(b.isSelected()){
                buttonColor = sUI.getThisButtonColor(getThisButton());
                b.setContentAreaFilled(false);
                b.setOpaque(true);
                b.setBackground(buttonColor);
                if(buttonColor == Color.BLACK){
                    b.setForeground(Color.WHITE);
                }else{
                    b.setForeground(Color.BLACK);
                }
                // A real selection ends the unknown state, so the remembered button is forgotten;
                // while UNKNOWN is selected it is kept.
                if(b != unknownButton){
                    momentarySelected = null;
                }
            }else{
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
    private javax.swing.ButtonGroup positionButtonGroup;
    private javax.swing.JMenuItem upMenuItem;
    private javax.swing.JPanel buttonsPanel;
    // End of variables declaration//GEN-END:variables
}
