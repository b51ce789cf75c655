/*
 * Shows a band switch as a column of large, mutually exclusive toggle buttons, one per position,
 * with a "Software Control" checkbox and two VFO checkboxes underneath. The constructor splits
 * each position string into a name and a lower and upper frequency limit, then builds the buttons
 * with right-click menus for hotkeys and selected-button colors, then loads the saved checkbox
 * settings. Button clicks, cycle hotkeys, movePosition and freqChanged all end in setPosition,
 * which selects a button and fires a SET_SWITCH action event through RotorUI. Device replies
 * arrive through updateSwitch and updateSwitchLocks, which only change the display and never fire
 * a command. The field newItem holds the last requested or reported position and is shared by
 * setPosition, freqChanged and movePosition.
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
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *
 * Custom control that represents the band switch
 */
public class LargeBandSwitchControlPanel extends javax.swing.JPanel implements ISwitchControlPanel, IBandSwitch {

    /**
     * Joins the switch name and a position both in the SET_SWITCH command text and in the keys
     * under which SwitchUI stores per-button colors.
     */
    private static final String US = "\u001f";  //Characters used to separate substrings in commands (ASCII 31/Unit Separator)

    /**
     * Used to build every SwitchCommand and config lookup for this panel; the name label shows
     * only the part before the first ASCII 30 character.
     */
    private String switchName;
    /**
     * Order matters: cycling and movePosition step through this array and wrap at its ends, and
     * the buttons are added in the same order.
     */
    private String[] positions;  //Allowed values for the switch position
    /**
     * Separates the name, lower limit and upper limit inside each position string given to the
     * constructor.
     */
    public static final String GS = "\u001d";

    /**
     * Both maps are keyed by position name and keep insertion order, so freqChanged tests the
     * ranges in constructor order and the first range that contains the frequency wins.
     */
    private Map<String, Double> lower = Collections.synchronizedMap(new LinkedHashMap<String, Double>());
    private Map<String, Double> upper = Collections.synchronizedMap(new LinkedHashMap<String, Double>());

    /**
     * Holds the per-button color choices, keyed by switchName + US + position.
     */
    private final SwitchUI sUI = SwitchUI.getInstance();
    /**
     * Last position sent by setPosition, or reported by updateSwitch with status 0; it is null
     * until either happens, and freqChanged and movePosition both start from it.
     */
    private volatile String newItem;

    @SuppressWarnings("unused")
    private volatile String updateItem;
    /**
     * Last status code from the device: 0 means a normal reply, and getToolTip has messages for 1
     * to 4; updateSwitch compares each new code against this one.
     */
    private int status = 0;
    /**
     * Background restored on unselected buttons and on the panel once an error status clears.
     */
    private Color normalBG = new Color(240, 240, 240);
    /**
     * The raw, unparsed position strings, handed back by getInitialPositionString.
     */
    private String[] initialPositionsString;
    
    /**
     * Defaults only; loadSettings overwrites vfoA, vfoB and softwareControl from the config
     * manager inside the constructor.
     */
    private boolean vfoA = true;
    private boolean vfoB = true;
    /**
     * Also decides whether the two VFO checkboxes can be clicked.
     */
    private boolean softwareControl;
    /**
     * Only stored and returned by this class.
     */
    private int controllingPhidgetSN;
    /**
     * Static, so every instance shares it; it is overwritten each time a selected button is
     * painted.
     */
    private static Color buttonColor = Color.GREEN;

    @Override
    public void setControllingPhidgetSN(int serialNumber) {
        this.controllingPhidgetSN = serialNumber;
    }

    @Override
    public int getControllingPhidgetSN() {
        return this.controllingPhidgetSN;
    }

    /**
     * Override of toString to return the name of this switch.
     *
     * @return The name of this switch
     */
    @Override
    public String toString() {
        return this.switchName;
    }

    /**
     * Parses no positions and builds no components, so switchName, positions and all Swing fields
     * stay null on an instance made this way.
     */
    LargeBandSwitchControlPanel() {
    }

    /**
     * Creates new form LargeBandSwitchControlPanel
     *
     * @param switchName The "unique" identifier of the switch (currently just
     * the name of the switch)
     * @param pos an array of strings, each an allowed position for the switch
     */
    public LargeBandSwitchControlPanel(String switchName, String[] pos) {
        this.switchName = switchName;
        this.initialPositionsString = pos;

        // Each entry must be name GS lower GS upper; for example "20m", GS, "14.0", GS, "14.35"
        // gives position 20m with the range 14.0 to 14.35 inclusive. A missing field throws
        // ArrayIndexOutOfBoundsException, and a non-numeric limit throws NumberFormatException.
        // When a name appears twice, the list holds it twice but the maps keep only the last
        // range.
        List<String> list = new ArrayList<String>(pos.length);
        for (int i = 0; i < pos.length; i++) {
            String strs[] = pos[i].split(GS);

            list.add(strs[0]);
            lower.put(strs[0], Double.parseDouble(strs[1]));
            upper.put(strs[0], Double.parseDouble(strs[2]));
        }

        // An array of the right size lets toArray fill that array rather than allocate a new one.
        this.positions = new String[list.size()];
        this.positions = list.toArray(this.positions);

        // Has to run after switchName is set, because it reads the name for the label, and before
        // the loop, because it creates buttonsPanel and positionButtonGroup.
        initComponents();

        // Replaces the placeholder layout set in initComponents with one column that has a row per
        // position.
        buttonsPanel.setLayout(new GridLayout(this.positions.length, 1));

        /*
         * Dynamically create a set of JToggleButtons representing the allowed
         * switch positions (each button will do a mutually exclusive selection)
         */
        for (int i = 0; i < positions.length; i++) {
            // Final copy of the loop index, captured by the color listeners to find this button's
            // position.
            final int btnColorIndex = i;

            JToggleButton b = new JToggleButton(positions[i], null);

            // Membership in the group makes selecting one button deselect the others.
            positionButtonGroup.add(b);
            // The image is loaded from this class's package on the classpath.
            b.setPressedIcon(new ImageIcon(getClass().getResource("connected.jpg")));
            b.setRolloverEnabled(false);
            buttonsPanel.add(b);  //Add the band button to the buttons panel

            JPopupMenu pop = new JPopupMenu();  //Pop-up menu that appears when right clicking on a band

            //Adds the "Assign hotkey for..." menu item
            JMenuItem keyItem = new JMenuItem("Assign hotkey for \"" + positions[i] + "\"...");
            // The action command carries the position name into the listener, which wraps it in a
            // SwitchCommand for KeyboardUDPMonitor.registerNext.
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

            /*
             * Create a menu that allows the user to choose the color shown
             * for this position's button when it is selected
             */
            JMenu colorsMenu = new JMenu("Button Color for \"" + positions[i] + "\"...");

            //Adds the "Default" menu item
            JMenuItem itemDefault = new JMenuItem("Default");

            //Adds the "Green" menu item
            JMenuItem itemGreen = new JMenuItem("Green");

            //Adds the "Red" menu item
            JMenuItem itemRed = new JMenuItem("Red");

            //Adds the "Yellow" menu item
            JMenuItem itemYellow = new JMenuItem("Yellow");

            //Adds the "Cyan" menu item
            JMenuItem itemCyan = new JMenuItem("Cyan");

            //Adds the "Orange" menu item
            JMenuItem itemOrange = new JMenuItem("Orange");

            //Adds the "Black" menu item
            JMenuItem itemBlack = new JMenuItem("Black Inverted");

            // Order of the items in the color submenu as the user sees it.
            colorsMenu.add(itemDefault);
            colorsMenu.add(itemGreen);
            colorsMenu.add(itemRed);
            colorsMenu.add(itemYellow);
            colorsMenu.add(itemCyan);
            colorsMenu.add(itemOrange);
            colorsMenu.add(itemBlack);
            pop.add(colorsMenu);

            //Adds Default item for default button color
            itemDefault.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    // Uses the same switchName + US + position key that getThisButton builds, so
                    // that removing the entry here is seen by the color lookup during painting.
                    sUI.removeButtonColors(switchName + US + positions[btnColorIndex]);
                    updateSelectedButtonColor();
                }

            });
            
            //Adds Green item for green button color
            itemGreen.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    // The color is stored first and then updateSelectedButtonColor repaints at
                    // once, so the user does not have to reselect the button to see the change.
                    sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.GREEN);
                    updateSelectedButtonColor();
                }

            });
            
            //Adds Red item for red button color
            itemRed.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.RED);
                    updateSelectedButtonColor();
                }

            });
            
            //Adds Yellow item for yellow button color
            itemYellow.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.YELLOW);
                    updateSelectedButtonColor();
                }

            });
            
            //Adds Cyan item for cyan button color
            itemCyan.addActionListener(new ActionListener() {

               @Override
                public void actionPerformed(ActionEvent evt) {
                    sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.CYAN);
                    updateSelectedButtonColor();
                }

            });
            
            //Adds Orange item for orange button color
            itemOrange.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.ORANGE);
                    updateSelectedButtonColor();
                }

            });
            
            //Adds Black item for black (inverted) button color
            itemBlack.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    // Painting code gives a Color.BLACK background white text, which is where the
                    // "Inverted" wording comes from.
                    sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.BLACK);
                    updateSelectedButtonColor();
                }

            });

            b.setComponentPopupMenu(pop);
            b.setFont(new Font("Tahoma", Font.PLAIN, 36));
            // This first label is soon rebuilt by updateKeystrokes on every change of button
            // state.
            b.setText(getButtonLabel(positions[i]));
            // setButton, showButtonLocks and updateKeystrokes find buttons by the model's action
            // command, and ButtonGroup.getSelection returns this model.
            b.getModel().setActionCommand(positions[i]);

            // Prevents the toggle button from stealing focus from other operations
            b.setRequestFocusEnabled(false);

            // Only mouseClicked does anything, calling FocusReturnWindow.FocusReturn after each
            // click on the button.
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

            // By the time this runs the click has already selected the button, so setPosition
            // reaches its branch for a named position and fires SET_SWITCH.
            b.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    setPosition(e.getActionCommand());
                    KeyboardUDPMonitor.getInstance().requestLoggerFocus();
                }
            });

            // A ChangeEvent fires for any change in the model (armed, pressed, selected), so
            // buttonStateChanged runs several times per click and filters the events itself.
            b.addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent evt) {
                    buttonStateChanged(evt);
                }

            });

        }

        // Runs after initComponents has ticked all three boxes; the loaded values are then pushed
        // into the boxes, and the VFO boxes are enabled only under software control.
        this.loadSettings();
        this.softwareCheckBox.setSelected(softwareControl);
        this.vfoACheckBox.setSelected(vfoA);
        this.vfoBCheckBox.setSelected(vfoB);
        vfoACheckBox.setEnabled(softwareControl);
        vfoBCheckBox.setEnabled(softwareControl);
    }

    /**
     * Called when one of the button's state is changed. If the source button
     * is selected and enabled, the selected button is painted in its assigned
     * color and all other buttons are reset to the normal look.
     *
     * @param evt The ChangeEvent representing the state change of the button
     */
    private void buttonStateChanged(ChangeEvent evt) {
        // Starts from RotorUI's switch color; when a button is selected, the loop below replaces
        // that with the stored color for the selected button.
        buttonColor = RotorUI.getSwitchColor();
        AbstractButton a = (AbstractButton) evt.getSource();
       
        // Events from deselected or disabled (locked) buttons cause no repaint, but the labels are
        // still rebuilt below.
        if (a.isSelected() && a.isEnabled()) {
            Enumeration<AbstractButton> e = positionButtonGroup.getElements();

            while (e.hasMoreElements()) {
                AbstractButton b = e.nextElement();
                
                if (b.isSelected()) {
                    // getThisButton gives the color key of the currently selected position.
                    buttonColor = sUI.getThisButtonColor(getThisButton());
                    b.setContentAreaFilled(false);
                    b.setOpaque(true);
                    b.setBackground(buttonColor);
                    // A Color.BLACK background gets white text so the label stays readable; every
                    // other color uses black text.
                    if(buttonColor == Color.BLACK){
                        b.setForeground(Color.WHITE);
                    }
                    else{
                        b.setForeground(Color.BLACK);
                    }
                    
                } else {
                    b.setContentAreaFilled(true);
                    b.setOpaque(false);
                    b.setForeground(Color.BLACK);
                    b.setBackground(normalBG);
                }
            }
        }

        // Runs for every change event, whether or not anything was repainted, so the hotkey text
        // in the labels follows the key map.
        updateKeystrokes();
    }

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

        // This menu belongs to the panel itself; each position button has its own popup, built in
        // the constructor.
        setComponentPopupMenu(keyPopMenu);
        // The tooltip is rebuilt on each mouse entry, so it always shows the current status and
        // key assignments.
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                formMouseEntered(evt);
            }
        });
        setLayout(new java.awt.BorderLayout());

        nameLabel.setFont(new java.awt.Font("Tahoma", 1, 36));
        nameLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Only the part of the name before the record separator (ASCII 30) is shown
        nameLabel.setText(switchName.split("\u001e")[0]);
        add(nameLabel, java.awt.BorderLayout.NORTH);

        // Placeholder size of 400 by 187; the constructor replaces this layout with a one-column
        // GridLayout.
        javax.swing.GroupLayout buttonsPanelLayout = new javax.swing.GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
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

        // Ticked here only as a starting state; the constructor then applies the loaded settings.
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
     * Assigns a hotkey to the selected position only; with no button selected the menu item does
     * nothing.
     */
    private void keyMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_keyMenuItemActionPerformed
        try {
            if (positionButtonGroup.getSelection() != null) {
                KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, positionButtonGroup.getSelection().getActionCommand().toString()));
            }
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_keyMenuItemActionPerformed

    private void upMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_upMenuItemActionPerformed
        try {
            // "CYCLE_FORWARD" has to match the literal that setPosition tests for.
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
        this.setToolTipText(getToolTip());
    }//GEN-LAST:event_formMouseEntered

    /**
     * Removes the two cycle keys and each position's key, then saves the key map once after all
     * the removals.
     */
    private void clearAllMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearAllMenuItemActionPerformed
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

    /**
     * setSoftwareControl already sets whether the VFO boxes are enabled; saveSettings writes all
     * three settings, not only this one.
     */
    private void softwareCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_softwareCheckBoxActionPerformed
        this.setSoftwareControl(softwareCheckBox.isSelected());
        vfoACheckBox.setEnabled(softwareControl);
        vfoBCheckBox.setEnabled(softwareControl);
        
        saveSettings();
    }//GEN-LAST:event_softwareCheckBoxActionPerformed

    /**
     * Stores the VFO-A choice and writes all three settings back to the config manager.
     */
    private void vfoACheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_vfoACheckBoxActionPerformed
        this.setVfoA(vfoACheckBox.isSelected());
        
        saveSettings();
    }//GEN-LAST:event_vfoACheckBoxActionPerformed

    private void vfoBCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_vfoBCheckBoxActionPerformed
        this.setVfoB(vfoBCheckBox.isSelected());
        
        saveSettings();
    }//GEN-LAST:event_vfoBCheckBoxActionPerformed

    @Override
    public void updateSwitch(String position, int st, int remoteRSSI) {
        updateKeystrokes();
        updateItem = position;
        if (st != 0) {
            this.setBackground(Color.RED);
            this.repaint();
        } else {
            if (st != status) {
                this.setBackground(normalBG);
            }
            this.setButton(position);
            newItem = position;
        }
        status = st;
    }

    @Override
    public void updateSwitchLocks(String[] position) {
        this.showButtonLocks(position);
    }

    @Override
    public synchronized void setPosition(String position) {
        if (position.equals("CYCLE_FORWARD")) {
            String next = this.getNextButton();
            // getNextButton returns null when nothing is selected, so cycling does nothing until a
            // position is known.
            if (next == null) {
                return;
            }
            newItem = next;
            this.setButton(newItem);
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + this.switchName + US + newItem));

        } else if (position.equals("CYCLE_BACKWARD")) {
            String previous = this.getPreviousButton();
            if (previous == null) {
                return;
            }
            newItem = previous;
            this.setButton(newItem);
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + this.switchName + US + newItem));
        } else if (positionButtonGroup.getSelection() != null) {
            if (positionButtonGroup.getSelection().getActionCommand() != null) {
                newItem = position;
                this.setButton(position);
                RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + this.switchName + US + position));
            }
        }
    }

    /**
     * Gets the text for a button (its label).
     * @param position the text to use for the button label
     */
    private String getButtonLabel(String position) {
        // Returns HTML with the position in bold. The assigned key appears below it in small
        // italics only when a key exists (getKey does not return "(None)") and RotorUI has hotkey
        // display turned on. updateKeystrokes builds the same markup.
        String label;
        StringBuilder b = new StringBuilder();
        SwitchCommand command = new SwitchCommand(switchName, position);
        String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
        if ("(None)".equals(keyString)) {
            label = "<html><center><b>" + position + "</b><br>"
                    + "</html>";
        } else if (RotorUI.getInstance().getShowHotkeys()) {
            label = "<html><center><b>" + position + "</b>"
                    + "<br>"
                    + "<font size=-1>"
                    + "<i>"
                    + KeyboardUDPMonitor.getInstance().getKey(command)
                    + "</i>"
                    + "</font>"
                    + "</html>";
        } else {
            label = "<html><center><b>" + position + "</b>"
                    + "<br>"
                    + "</html>";
        }

        return label;
    }

    /**
     * Status 0 gives an HTML list of the two cycle keys followed by the key for each position, in
     * array order. Codes 1 to 4 get fixed messages, and any other code keeps the default text; for
     * example, status 7 shows "Device responded with response code 7".
     */
    private String getToolTip() {
        String str = "Device responded with response code " + status;

        switch (status) {
            case 0:                
                StringBuilder sb = new StringBuilder();
                sb.append("<html>Cycle Forward: " + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName, "CYCLE_FORWARD"))
                        + "<br>Cycle Back: " + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName, "CYCLE_BACKWARD")));
                for (int i = 0; i < this.positions.length; i++) {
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
     * Each call first enables every button and resets the unselected ones, so locks from the
     * previous call are cleared and an empty array unlocks everything. An unselected button whose
     * command matches a locked entry then turns pink and is disabled. Entries equal to "OFF" in
     * any case are ignored, and the selected button is never locked. For example, {"40m","OFF"}
     * locks only 40m, unless 40m is the selected button.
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
                if (!b.isSelected() && !locked[i].equalsIgnoreCase("OFF")) {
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

    /**
     * Selects the first button whose command matches. Because the button is in the group, the
     * others are deselected and the change listener repaints. An unknown name, or a button that is
     * already selected, changes nothing.
     */
    private void setButton(String str) {
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();

        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();

            if (str.equals(b.getModel().getActionCommand())) {
                if (b.isSelected()) {

                } else {
                    b.setSelected(true);
                }
                break;
            }
        }
    }

    /**
     * Returns the position after the selected one and wraps at the end: with 4 positions, index 3
     * gives (3+1)%4 = 0. Returns null when no button is selected.
     */
    private String getNextButton() {

        String rVal = null;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        String old;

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
     * Adding positions.length keeps the index non-negative: with 4 positions, index 0 gives
     * (0-1+4)%4 = 3. Returns null when no button is selected.
     */
    private String getPreviousButton() {

        String rVal = null;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        String old;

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
     * Builds the color key switchName + US + selected position, which matches the keys written by
     * the color menus; the modulo reduces to i itself. Returns null when no button is selected.
     */
    private String getThisButton() {

        String rVal = null;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        String old;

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

    public void showDropDownMenu(boolean val) {
    }

    public String getSwitchName() {
        return this.switchName;
    }

    public String[] getPositions() {
        return this.positions;
    }

    public void setImage(Image read) {
    }

    public void resetImage() {
    }

    public void setBeamColor(Color color) {
    }

    /**
     * Rebuilds every button label from its action command and the current key map, in the same
     * three forms as getButtonLabel. It is called on each change of button state and on each
     * updateSwitch, so keys that are newly assigned or cleared show up.
     */
    public void updateKeystrokes() {
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();

        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();
            SwitchCommand command = new SwitchCommand(switchName, b.getModel().getActionCommand());
            String label;

            String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
            if ("(None)".equals(keyString)) {
                label = "<html><center><b>" + b.getModel().getActionCommand() + "</b><br>"
                        + "</html>";
            } else if (RotorUI.getInstance().getShowHotkeys()) {
                label = "<html><center><b>" + b.getModel().getActionCommand() + "</b>"
                        + "<br>"
                        + "<font size=-1>"
                        + "<i>"
                        + KeyboardUDPMonitor.getInstance().getKey(command)
                        + "</i>"
                        + "</font>"
                        + "</html>";
            } else {
                label = "<html><center><b>" + b.getModel().getActionCommand() + "</b>"
                        + "<br>"
                        + "</html>";
            }

            b.setText(label);
        }
    }

    public String[] getInitialPositionString() {
        return this.initialPositionsString;
    }

    /**
     * 
     * @param freq double containing frequency used to select the band
     */
    public void freqChanged(double freq) {

        // First checks whether freq lies inside the range of the current newItem, limits
        // inclusive. It then scans the ranges in constructor order and stops at the first range
        // that contains freq. It switches to that position unless that position is already
        // current, the current range still contains freq (overlapping ranges), or the current
        // position is "OFF" in any case.
        Boolean inRange = false;;

        if ((newItem != null) && lower.containsKey(newItem)
                && (lower.get(newItem) <= freq)
                && (upper.get(newItem) >= freq)) {  //Checks if the frequency falls within the upper/lower limits of the current position

            inRange = true;

        }

        // Example: with 20m at 14.0 to 14.35 and 17m at 18.068 to 18.168, newItem "20m" and freq
        // 18.1, inRange is false; the scan reaches 17m and calls setPosition("17m"). A frequency
        // outside every range changes nothing.
        for (String s : lower.keySet()) {
            if (lower.get(s) <= freq) {
                if (upper.get(s) >= freq) {

                    if ((s.equals(newItem) && (newItem != null))
                            || inRange
                            || (newItem != null && newItem.equalsIgnoreCase("OFF"))) {

                    } else {
                        System.out.println("Setting new position");
                        setPosition(s);
                    }

                    break;

                }
            }
        }

    }

    public boolean isVfoA() {
        return vfoA;
    }

    public void setVfoA(boolean vfoA) {
        this.vfoA = vfoA;
    }

    public boolean isVfoB() {
        return vfoB;
    }

    public void setVfoB(boolean vfoB) {
        this.vfoB = vfoB;
    }

    public boolean isSoftwareControl() {
        return softwareControl;
    }

    public void setSoftwareControl(boolean softwareControl) {
        this.softwareControl = softwareControl;
        vfoACheckBox.setEnabled(softwareControl);
        vfoBCheckBox.setEnabled(softwareControl);
    }

    /**
     * Loads the "Software Control" and VFO radio button settings.
     */
    private void loadSettings() {
        // Each setting is read per switch, keyed by switchName.
        this.softwareControl = SwitchUI.getInstance().getConfigMgr().isSoftwareControl(switchName);
        this.vfoA = SwitchUI.getInstance().getConfigMgr().isVFOA(switchName);
        this.vfoB = SwitchUI.getInstance().getConfigMgr().isVFOB(switchName);
    }

    /**
     * Saves the "Software Control" and VFO radio button settings.
     */
    private void saveSettings() {
        // Writes all three settings each time, whichever one changed.
        SwitchUI.getInstance().getConfigMgr().setSoftwareControl(switchName, softwareControl);
        SwitchUI.getInstance().getConfigMgr().setVFOA(switchName, vfoA);
        SwitchUI.getInstance().getConfigMgr().setVFOB(switchName, vfoB);
    }

    @Override
    public void movePosition(int numPositions) {
        int newPos = 0;
        int currentPos = 0;
        boolean found = false;

        for (int i = 0; i < positions.length; i++) {
            if (positions[i].equals(this.newItem)) {
                //Found item
                currentPos = i;
                newPos = currentPos + numPositions;
                newPos = (3000 * (positions.length) + newPos) % positions.length;
                this.setPosition(positions[newPos]);
                found = true;
                break;
            }
        }

        // When newItem is null or not a known position, the move counts from index 0; for example,
        // +2 selects positions[2].
        if (!found) {
            //Unknown current item: move relative to the start of the list
            newPos = (3000 * (positions.length) + numPositions) % positions.length;
            this.setPosition(positions[newPos]);
        }

    }

    @Override
    public void updateTornado(String[] headings, Integer status, Integer remoteRSSI, String position) {
    }
    
    /**
     * Paints the selected button in its stored color and resets the others; unlike
     * buttonStateChanged, it needs no event source, so the color menus can call it directly.
     */
    public void updateSelectedButtonColor(){
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();

        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();
            
            if (b.isSelected()) {
                buttonColor = sUI.getThisButtonColor(getThisButton());
                b.setContentAreaFilled(false);
                b.setOpaque(true);
                b.setBackground(buttonColor);
                if(buttonColor == Color.BLACK){
                    b.setForeground(Color.WHITE);
                }
                else{
                    b.setForeground(Color.BLACK);
                }
                
            } 
            else {
                b.setContentAreaFilled(true);
                b.setOpaque(false);
                b.setForeground(Color.BLACK);
                b.setBackground(normalBG);
            }
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JMenuItem clearAllMenuItem;
    private javax.swing.JMenuItem downMenuItem;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JMenuItem keyMenuItem;
    private javax.swing.JPopupMenu keyPopMenu;
    private javax.swing.JLabel nameLabel;
    /**
     * Holds the position buttons in the order the constructor added them, which is the same order
     * as positions.
     */
    private javax.swing.ButtonGroup positionButtonGroup;
    private javax.swing.JCheckBox softwareCheckBox;
    private javax.swing.JMenuItem upMenuItem;
    private javax.swing.JCheckBox vfoACheckBox;
    private javax.swing.JCheckBox vfoBCheckBox;
    // End of variables declaration//GEN-END:variables

}
