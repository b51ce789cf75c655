/*
 * Shows one switch as a column of toggle buttons, one per position, under a label with the switch
 * name, and relays position changes to the rest of the program. A click or hotkey goes through
 * setPosition, which selects the matching button and fires a SET_SWITCH action event on RotorUI
 * carrying the switch name and position. Device reports come back through updateSwitch and
 * updateSwitchLocks, which highlight the reported position, tint the panel on error, or disable
 * locked positions. All buttons share one ButtonGroup with a hidden UNKNOWN button, and a change
 * listener on each repaints the group's backgrounds from the per-position colors kept in SwitchUI.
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
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MediumSwitchControlPanel extends JPanel implements ISwitchControlPanel {

    /**
     * Unit separator that joins the switch name and a position, both in the SwitchUI color keys
     * and in the SET_SWITCH command string.
     */
    private static final String US = "\u001F";
    private String switchName;
    /**
     * Bare position names in constructor order; this order sets both the button order and the
     * cycling order.
     */
    private String[] positions;
    /**
     * Group separator; in each constructor entry, everything from the first GS onward is dropped.
     */
    public static final String GS = "\u001D";
    private Map<String, Integer> startAz = Collections.synchronizedMap(new HashMap<String, Integer>());
    private Map<String, Integer> endAz = Collections.synchronizedMap(new HashMap<String, Integer>());
    private final SwitchUI sUI = SwitchUI.getInstance();
    /**
     * Last position requested through setPosition; movePosition counts its offset from here.
     */
    private volatile String newItem;
    private volatile String updateItem;
    /**
     * Last state passed to updateSwitch; 0 is normal, and getToolTip maps 1 to 4 to device
     * response messages.
     */
    private int status = 0;
    private Color normalBG = new Color(240, 240, 240);
    ImageIcon selectedIcon = new ImageIcon(getClass().getResource("connected.png"));
    /**
     * Member of the button group but never added to buttonsPanel, so selecting it deselects every
     * visible position button.
     */
    private JToggleButton unknownButton;
    /**
     * The button that was selected when an UNKNOWN report arrived; it keeps a momentary tint until
     * a real position is selected again.
     */
    private AbstractButton momentarySelected;
    /**
     * Momentary tints; buttonStateChanged picks one of these to match RotorUI's switch color.
     */
    private Color momentaryGreenColor = new Color(150, 255, 150);
    private Color momentaryRedColor = new Color(255, 150, 150);
    private Color momentaryBlueColor = new Color(184, 237, 255);
    private Color momentaryBlackColor = new Color(150, 150, 150);
    private Color buttonColor = Color.GREEN;
    private int controllingPhidgetSN;

    /**
     * Leaves every field unset and does not run initComponents, so no label or buttons exist.
     */
    MediumSwitchControlPanel(){
    }

    @Override
    public void setControllingPhidgetSN(int serialNumber){
        controllingPhidgetSN = serialNumber;
    }

    @Override
    public int getControllingPhidgetSN(){
        return controllingPhidgetSN;
    }

    @Override
    public String toString(){
        return switchName;
    }

    /**
     * For example, the entry "North"+GS+"x" becomes the position "North". initComponents must run
     * before the loop because it creates buttonsPanel and positionButtonGroup. Each button gets
     * its own popup menu for its hotkey and color.
     */
    public MediumSwitchControlPanel(final String switchName, String[] pos) {
            this.switchName = switchName;
            // each entry may carry extra fields after GS; only the position name is kept
            List<String> list = new ArrayList<String>(pos.length);
            for(int i=0;i<pos.length;i++){
                String[] strs = pos[i].split(GS);
                list.add(strs[0]);
            }
            positions = new String[list.size()];
            positions = list.toArray(positions);
            initComponents();
            // Replaces the GroupLayout set in initComponents with one grid row per position.
            buttonsPanel.setLayout(new GridLayout(positions.length, 1));
            for(int i=0;i<positions.length;i++){
                // Copy of the loop index so the color listeners below can read it.
                final int btnColorIndex = i;
                final JToggleButton b = new JToggleButton(positions[i], null);
                positionButtonGroup.add(b);
                b.setRolloverEnabled(false);
                buttonsPanel.add(b);
                JPopupMenu pop = new JPopupMenu();
                JMenuItem keyItem = new JMenuItem("Assign hotkey for \"" + positions[i] + "\"...");
                // The action command carries this position, so the hotkey is registered for this
                // button rather than for the current selection.
                keyItem.setActionCommand(positions[i]);
                keyItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        try {
                            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, evt.getActionCommand().toString()));
                        } catch (IOException ex) {
                            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        }
                        });
                    pop.add(keyItem);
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
                                // Removes the stored color for this position so SwitchUI's own
                                // fallback applies, then repaints the selected button.
                                sUI.removeButtonColors(switchName+US+positions[btnColorIndex]);
                                updateSelectedButtonColor();
                        }
                    });
                    itemGreen.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                                // The key switchName+US+position matches what getThisButton
                                // builds, so updateSelectedButtonColor reads this color back when
                                // this position is selected.
                                sUI.putButtonColors(switchName+US+positions[btnColorIndex], Color.GREEN);
                                updateSelectedButtonColor();
                        }
                    });
                    itemRed.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                                sUI.putButtonColors(switchName+US+positions[btnColorIndex], Color.RED);
                                updateSelectedButtonColor();
                        }
                    });
                    itemYellow.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                                sUI.putButtonColors(switchName+US+positions[btnColorIndex], Color.YELLOW);
                                updateSelectedButtonColor();
                        }
                    });
                    itemCyan.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                                sUI.putButtonColors(switchName+US+positions[btnColorIndex], Color.CYAN);
                                updateSelectedButtonColor();
                        }
                    });
                    itemOrange.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                                sUI.putButtonColors(switchName+US+positions[btnColorIndex], Color.ORANGE);
                                updateSelectedButtonColor();
                        }
                    });
                    itemBlack.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                                sUI.putButtonColors(switchName+US+positions[btnColorIndex], Color.BLACK);
                                updateSelectedButtonColor();
                        }
                    });

                b.setComponentPopupMenu(pop);
                b.setFont(new java.awt.Font("Tahoma", 0, 24));
                // Replaces the plain text with the HTML label, which may include the hotkey.
                b.setText(getButtonLabel(positions[i]));
                // The model keeps the bare position name because the visible text is HTML;
                // setButton, showButtonLocks and the cycle lookups match on this command.
                b.getModel().setActionCommand(positions[i]);
                b.addMouseListener(new MouseListener(){
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        FocusReturnWindow.FocusReturn();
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
                    public void mouseReleased(MouseEvent e) {
                    }
                });
                // Runs on user clicks but not on setSelected, so programmatic selection from a
                // device report does not send another SET_SWITCH.
                b.addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent e) {
                        setPosition(e.getActionCommand());
                        KeyboardUDPMonitor.getInstance().requestLoggerFocus();
                    }
                });
                // Change events also fire for pressed, armed and rollover changes, so the repaint
                // runs often.
                b.addChangeListener(new ChangeListener(){
                    @Override
                    public void stateChanged(ChangeEvent evt) {
                        buttonStateChanged(evt);
                    }
                });
            }
            // Has no action command on its model, so the selection checks in
            // keyMenuItemActionPerformed and the cycle lookups do not treat it as a position.
            unknownButton = new JToggleButton("UNKNOWN");
            unknownButton.addChangeListener(new ChangeListener(){
                @Override
                public void stateChanged(ChangeEvent evt) {
                    buttonStateChanged(evt);
                }
            });
            positionButtonGroup.add(unknownButton);
        }
        
    /**
     * Picks the momentary tint from RotorUI's switch color by identity with the Color constants;
     * any other color keeps green. The group is repainted only when the source has become selected
     * and is enabled, but the labels are refreshed on every event.
     */
    private void buttonStateChanged(ChangeEvent evt){
        
        Color momentarySelectColor = momentaryGreenColor;
        // === START switch color support ===
        buttonColor = RotorUI.getSwitchColor();
        if (buttonColor == Color.RED)
            momentarySelectColor = momentaryRedColor;
        else if (buttonColor == Color.CYAN)
            momentarySelectColor = momentaryBlueColor;
        else if (buttonColor == Color.BLACK)
            momentarySelectColor = momentaryBlackColor;
        // === END switch color support ===
        AbstractButton source = (AbstractButton)evt.getSource();
        if(source.isSelected()&&source.isEnabled()){                    
            // Selecting a real position ends the momentary highlight; selecting unknownButton
            // keeps it so the tint can be painted.
            if(source != unknownButton)
                momentarySelected = null;
            // === START switch color support ===
            // to reset the background colors
            Enumeration<AbstractButton> e = positionButtonGroup.getElements();
            while(e.hasMoreElements()){
                AbstractButton b = e.nextElement();
                if(b.isSelected()){
                    // getThisButton reads the group's single selection, which is b inside this
                    // branch.
                    buttonColor = sUI.getThisButtonColor(getThisButton());
                    b.setContentAreaFilled(false);
                    b.setOpaque(true);
                    b.setBackground(buttonColor);
                    // "Black Inverted" needs white text to stay readable.
                    if(buttonColor == Color.BLACK)
                        b.setForeground(Color.WHITE);
                    else
                        b.setForeground(Color.BLACK);
                } else if(b == momentarySelected) {
                    b.setContentAreaFilled(false);
                    b.setOpaque(true);
                    b.setBackground(momentarySelectColor);
                } else {
                    b.setContentAreaFilled(true);
                    b.setOpaque(false);
                    b.setForeground(Color.BLACK);
                    b.setBackground(normalBG);
                }
            } // === END switch color support ===
        }
        updateKeystrokes();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        keyPopMenu = new JPopupMenu();
        keyMenuItem = new JMenuItem();
        upMenuItem = new JMenuItem();
        downMenuItem = new JMenuItem();
        jMenu1 = new JMenu();
        clearAllMenuItem = new JMenuItem();
        positionButtonGroup = new ButtonGroup();
        nameLabel = new JLabel();
        buttonsPanel = new JPanel();

        keyMenuItem.setText("Assign keystroke for this position...");
        keyMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                keyMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(keyMenuItem);

        upMenuItem.setText("Assign keystroke to cycle forward...");
        upMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                upMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(upMenuItem);

        downMenuItem.setText("Assign keystroke to cycle backward...");
        downMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                downMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(downMenuItem);

        jMenu1.setText("Clear keys");

        clearAllMenuItem.setText("Clear all hotkeys for this item");
        clearAllMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearAllMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(clearAllMenuItem);

        keyPopMenu.add(jMenu1);

        setComponentPopupMenu(keyPopMenu);
        // Rebuilds the tooltip on each entry so it shows the current status and hotkeys.
        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                formMouseEntered(evt);
            }
        });
        setLayout(new BorderLayout());

        nameLabel.setFont(new java.awt.Font("Tahoma", 1, 24));
        nameLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Shows only the text before the first record separator, or the whole name if there is
        // none; the full name stays in switchName for commands.
        nameLabel.setText(switchName.split("\u001E")[0]);
        add(nameLabel, BorderLayout.NORTH);

        // Placeholder layout with a 400 by 339 default size; the constructor replaces it with a
        // GridLayout.
        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 339, Short.MAX_VALUE)
        );

        add(buttonsPanel, BorderLayout.CENTER);
    }

    /**
     * Returns without registering when nothing is selected or when unknownButton, whose command is
     * null, holds the selection.
     */
    private void keyMenuItemActionPerformed(ActionEvent evt) {
        try {
            ButtonModel selection = positionButtonGroup.getSelection();
            if(selection == null || selection.getActionCommand() == null)
                return;
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, selection.getActionCommand().toString()));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * "CYCLE_FORWARD" is the token setPosition turns into the next position.
     */
    private void upMenuItemActionPerformed(ActionEvent evt) {
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, "CYCLE_FORWARD"));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void downMenuItemActionPerformed(ActionEvent evt) {
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, "CYCLE_BACKWARD"));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void formMouseEntered(MouseEvent evt) {
        this.setToolTipText(getToolTip());
    }

    /**
     * Removes both cycle bindings and each position binding, then saves the key map once at the
     * end.
     */
    private void clearAllMenuItemActionPerformed(ActionEvent evt) {
        try {
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, "CYCLE_FORWARD"), true);
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, "CYCLE_BACKWARD"), true);
            for(int i=0;i<positions.length;i++){
                KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, positions[i]), true);
            }
            KeyboardUDPMonitor.getInstance().saveKeyMap();
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * A nonzero state tints the whole panel red and leaves the selection alone. A zero state
     * restores the normal background only when the previous state was nonzero, then selects the
     * reported position. For example, state 4 followed by 0 goes red, then normal. status is
     * stored last so the next call compares against this one.
     */
    @Override
    public void updateSwitch(String position, int state, int remoteRSSI) {
        
        updateKeystrokes();
        
        updateItem = position;
        if(state != 0){
            this.setBackground(Color.RED);
            this.repaint();
        } else {
            if(state!= status)
                this.setBackground(normalBG);

            setButton(position);

        }
        status = state;
    }
        
    @Override
    public void updateSwitchLocks(String[] position){
        showButtonLocks(position);
    }
    /**
     * Synchronized so newItem and the selection change together. The cycle tokens become the
     * neighbor of the current selection; when no visible position is selected the lookup is null
     * and nothing is sent. Any other string is sent as given, even one that matches no button.
     */
    @Override
    synchronized public void setPosition(String position){
        System.out.println("set position: "+position);
        if(position.equals("CYCLE_FORWARD")){ //cycle forward
            newItem = getNextButton();
            if(newItem == null)
                return;
            setButton(newItem);
            // The event carries "SET_SWITCH", the switch name and the position joined by US, with
            // id 123456.
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this,123456,"SET_SWITCH"+US+switchName+US+newItem));
        }else if(position.equals("CYCLE_BACKWARD")){ //cycle backward
            newItem = getPreviousButton();
            if(newItem == null)
                return;
            setButton(newItem);
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this,123456,"SET_SWITCH"+US+switchName+US+newItem));        
        }else{ //button name sent
            newItem = position;
            setButton(position);
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this,123456,"SET_SWITCH"+US+switchName+US+position));        
        }
        
    }
    /**
     * Second line holds the hotkey in small italics only when a key is bound (not "(None)") and
     * RotorUI shows hotkeys; otherwise it is an empty line, so every label has the same height.
     * updateKeystrokes builds the same label.
     */
    private String getButtonLabel(String position){
        String label;
        StringBuilder sb = new StringBuilder();
        SwitchCommand command = new SwitchCommand(switchName, position);
        String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
        if("(None)".equals(keyString) || !RotorUI.getInstance().getShowHotkeys() )
        { 
            label = "<html><center><b>" + position + "</b>" + "<br>" +
            "</html>";
        } else {
        label = "<html><center><b>" + position + "</b>" + "<br><font size=-1><i>" 
                + KeyboardUDPMonitor.getInstance().getKey(command) + 
                "</i></font></html>";
        }
        return label;
    }
    /**
     * Status 0 lists the bindings for both cycle commands and each position; 1 to 4 give fixed
     * messages; any other value keeps the generic text with the code.
     */
    private String getToolTip(){
        String tip =  "Device responded with response code " + status;
        switch(status){
            case 0: 
                StringBuilder sb = new StringBuilder();
                sb.append("<html>Cycle Forward: " + KeyboardUDPMonitor.getInstance()
                        .getKey(new SwitchCommand(switchName, "CYCLE_FORWARD")) + "<br>");
                sb.append("Cycle Back: " + KeyboardUDPMonitor.getInstance().getKey(
                        new SwitchCommand(switchName, "CYCLE_BACKWARD")));
                    
                for(int i=0;i<positions.length;i++){
                   SwitchCommand command = new SwitchCommand(switchName, positions[i]);
                   sb.append("<br>"+ positions[i] + ": " 
                           + KeyboardUDPMonitor.getInstance().getKey(command));
                }
                sb.append("</html>");
                tip =  sb.toString();
                break;
            case 1:
                tip =  "ERROR response from device";
                break;
            case 2:
                tip =  "INVALID COMMAND response from device";
                break;
            case 3:
                tip =  "INVALID PARAMETER response from device";
                break;
            case 4:
                tip =  "NO RESPONSE from device";
                break;
        }
        
        return tip;
    }
    /**
     * Re-enables every button and resets each unselected one to the normal background before
     * applying the locks. An entry locks an unselected button whose command equals it, turning it
     * pink and disabled; "OFF" in any case locks nothing. The selected button is never locked.
     */
    private void showButtonLocks(String[] locked){
        
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while(e.hasMoreElements()){
            AbstractButton b = e.nextElement();
            b.setEnabled(true);
            if(!b.isSelected()){  //don't disturb button that is down

	             b.setOpaque(false);
                b.setContentAreaFilled(true);
                b.setBackground(normalBG);
            }
            
            for(int i=0;i<locked.length;i++){
                if(!b.isSelected() && !locked[i].equalsIgnoreCase("OFF") && locked[i].equals(b.getModel().getActionCommand()) ){
	                    b.setContentAreaFilled(false);
	                    b.setOpaque(true);
	                    b.setBackground(Color.PINK);
	                    b.setEnabled(false);
                }
            }
            
        }
    }
        
    /**
     * "UNKNOWN" tints the currently selected position, records it in momentarySelected, then
     * clicks unknownButton so the group drops the visible selection. Any other name selects the
     * matching button, and the group deselects the rest; a name with no match leaves the selection
     * as it was.
     */
    private void setButton(String position){
        
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        if("UNKNOWN".equals(position)){
            System.out.println("UNKNOWN BUTTON");
            while(e.hasMoreElements()){
                AbstractButton b = e.nextElement();
                if(b.isSelected() && b!=unknownButton){
                    momentarySelected = b;
                    b.setContentAreaFilled(false);
               b.setOpaque(true);
                    b.setBackground(momentaryBlackColor);
                }
            }
            unknownButton.doClick();
         } else {   
                while(e.hasMoreElements()){
                    AbstractButton b = e.nextElement();
                    if(position.equals(b.getModel().getActionCommand()) && !b.isSelected()){
                        b.setSelected(true);
                    }
                 }
           }
    }
    /**
     * Finds the selected button and returns the position after it, wrapping around. With positions
     * A, B, C and C selected, the result is A. It stops at the first selected button and returns
     * null when that button is not a position.
     */
    private String getNextButton(){ //for rotation
        String rVal = null;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while(e.hasMoreElements()){
            AbstractButton b = e.nextElement();
            if(!b.isSelected())
                continue;
            String old = b.getActionCommand();
            for(int i=0;i<positions.length;i++){
                if(positions[i].equals(old)){
                    rVal = positions[(i+1)%positions.length];
                }
            }
            break;
        }
        return rVal;
    }    
    /**
     * Adding the length keeps the index non-negative: with A, B, C and A selected, (0-1+3)%3 = 2
     * gives C.
     */
    private String getPreviousButton(){ //for rotation
        String rVal = null;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while(e.hasMoreElements()){
            AbstractButton b = e.nextElement();
            if(!b.isSelected())
                continue;
            String old = b.getActionCommand();
            for(int i=0;i<positions.length;i++){
                if(positions[i].equals(old)){
                    rVal = positions[(i-1+positions.length)%positions.length];
                }
            }
            break;
        }
        return rVal;
    }

        /**
         * Builds the SwitchUI color key for the selected position; the modulo leaves i unchanged
         * since 0 <= i < length. Returns null when no position is selected.
         */
        private String getThisButton(){ //for current
        String rVal = null;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while(e.hasMoreElements()){
            AbstractButton b = e.nextElement();
            if(!b.isSelected())
                continue;
            String old = b.getActionCommand();
            for(int i=0;i<positions.length;i++){
                if(positions[i].equals(old)){
                    rVal = switchName +US+positions[(i+positions.length)%positions.length];
                }
            }
            break;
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
        // Returns the internal array itself, not a copy.
        return positions;
    }

    @Override
    public void setImage(Image image) {
    }
    @Override
    public void resetImage() {
    }

    @Override
    public void setBeamColor(Color color){
    }

    /**
     * Relabels every button in the group from its model command, using the same hotkey rule as
     * getButtonLabel.
     */
    @Override
    public void updateKeystrokes() {
        
            Enumeration<AbstractButton> e = positionButtonGroup.getElements();
            while(e.hasMoreElements()){
                AbstractButton b = e.nextElement();
                SwitchCommand command = new SwitchCommand(switchName, b.getModel().getActionCommand());
                String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
                String label;
                if("(None)".equals(keyString) || !RotorUI.getInstance().getShowHotkeys() )
                { 
                    label = "<html><center><b>" + b.getModel().getActionCommand() + "</b>" + "<br>" +
                    "</html>";
                } else {
                    label = "<html><center><b>" + b.getModel().getActionCommand() + "</b>" + "<br><font size=-1><i>" 
                            + KeyboardUDPMonitor.getInstance().getKey(command) + 
                            "</i></font></html>";
                }
                b.setText(label);
            }
    }

    /**
     * Moves relative to newItem, or relative to index 0 when newItem is not a position (for
     * example before the first setPosition). With 4 positions, newItem at index 1 and a move of
     * -3: newPos = -2, and (12000-2)%4 = 2. With no positions, the modulo throws
     * ArithmeticException.
     */
    @Override
    public void movePosition(int numPositions) {
            int newPos = 0;
            int currentPos = 0;
            boolean found = false;
            // the large multiple of the length keeps the index non-negative for backward moves
            for(int i=0;i<positions.length;i++){
                if(positions[i].equals(newItem)){
                    currentPos = i;
                    newPos = currentPos + numPositions;
                    newPos = ((3000*positions.length)+newPos)%positions.length;
                    setPosition(positions[newPos]);
                    found = true;
                    break;
                }
            }
            if(!found){
                    newPos = ((3000*positions.length)+numPositions)%positions.length;
                    setPosition(positions[newPos]);
            }
    }
    @Override
    public void updateTornado(String[] headings, Integer status, Integer remoteRSSI, String position) {
    }

    /**
     * Repaints the selected button with its stored color and resets all the others; unlike
     * buttonStateChanged, it paints no momentary tint. The color menu items call it after changing
     * a color.
     */
    public void updateSelectedButtonColor() {
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while(e.hasMoreElements()){
            AbstractButton b = e.nextElement();
            if(b.isSelected()){
                buttonColor = sUI.getThisButtonColor(getThisButton());
                b.setContentAreaFilled(false);
                b.setOpaque(true);
                b.setBackground(buttonColor);
                if(buttonColor == Color.BLACK)
                    b.setForeground(Color.WHITE);
                else
                    b.setForeground(Color.BLACK);
                if(b != unknownButton)
                    momentarySelected = null;
            } else {
                b.setContentAreaFilled(true);
                b.setOpaque(false);
                b.setForeground(Color.BLACK);
                b.setBackground(normalBG);
            }
        }
    }

    /**
     * Created in initComponents.
     */
    private JMenuItem clearAllMenuItem;
    private JMenuItem downMenuItem;
    private JMenu jMenu1;
    private JMenuItem keyMenuItem;
    private JPopupMenu keyPopMenu;
    private JLabel nameLabel;
    private JPanel buttonsPanel;
    /**
     * Holds each position button plus unknownButton, so at most one is selected at a time.
     */
    private ButtonGroup positionButtonGroup;
    private JMenuItem upMenuItem;
}
