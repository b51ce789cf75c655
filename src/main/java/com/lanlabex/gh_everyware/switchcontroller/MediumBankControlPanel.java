/*
 * Shows one switch as a panel holding a column of toggle buttons, one for each position, and
 * relays the operator's clicks to RotorUI as SET_SWITCH action events. The constructor turns the
 * raw position entries into buttons, and gives each button a right-click menu for assigning a
 * hotkey and picking a highlight color. Device feedback comes back through updateSwitch, which
 * selects or deselects buttons. Each of those changes fires the change listener, which recolors
 * the button from the colors that SwitchUI stores under the key switchName + US + position. The
 * button labels and the tooltip are rebuilt from the hotkeys held by KeyboardUDPMonitor, and the
 * status field decides both the panel background and the tooltip text.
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MediumBankControlPanel extends javax.swing.JPanel implements IBankSwitch {

    /**
     * Separator placed between the switch name and the position in color keys, and between the
     * fields of the SET_SWITCH command string.
     */
    private static final String US = "\u001F";
    private String switchName;
    /**
     * Position names with any GS suffix removed; the index order matches positionButtonList and
     * the grid rows, top to bottom.
     */
    private String[] positions;
    /**
     * In each constructor entry, everything from the first GS onward is dropped before the entry
     * becomes a position name.
     */
    public static final String GS = "\u001D";
    /**
     * Last status passed to updateSwitch. A value of 0 is normal; any other value turns the panel
     * red, and values 1 to 4 get their own tooltip messages.
     */
    private int status = 0;
    private Color normalBG = new Color(240, 240, 240);
    ImageIcon selectedIcon = new ImageIcon(getClass().getResource("connected.png"));
    private ArrayList<AbstractButton> positionButtonList;
    /**
     * Compared in buttonStateChanged to decide whether an unselected button gets the momentary
     * tint instead of the plain background.
     */
    private AbstractButton momentarySelected;
    private Color momentarySelectColor = new Color(150, 255, 150);
    private Color momentaryGreenColor = new Color(150, 255, 150);
    private Color momentaryRedColor = new Color(255, 150, 150);
    private Color momentaryBlueColor = new Color(184, 237, 255);
    private Color momentaryBlackColor = new Color(150, 150, 150);
    /**
     * Shared holder of per-button colors, keyed by switchName + US + position name.
     */
    private final SwitchUI sUI = SwitchUI.getInstance();
    /**
     * Scratch value that buttonStateChanged and updateSelectedButtonColor overwrite; it holds
     * whichever color they resolved last.
     */
    private Color buttonColor = Color.GREEN;
    /**
     * Only stored and returned by the two methods below.
     */
    private int controllingPhidgetSN;

    /**
     * Only the two-argument constructor sets switchName, positions and positionButtonList, which
     * the other methods read.
     */
    MediumBankControlPanel() {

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
        // Returns the full switchName, including any part after the separator that the name label
        // hides.
        return switchName;
    }

    /**
     * switchName must be assigned before initComponents runs, because initComponents reads it for
     * the name label.
     */
    public MediumBankControlPanel(String switchName, String[] pos) {
        this.switchName = switchName;
        positionButtonList = new ArrayList<AbstractButton>();

        // Example: pos {"Ant1" + GS + "x", "Ant2"} gives positions {"Ant1", "Ant2"}; an entry with
        // no GS is kept whole.
        List<String> list = new ArrayList<String>(pos.length);
        for (int i = 0; i < pos.length; i++) {
            String[] strs = pos[i].split(GS);
            list.add(strs[0]);
        }
        positions = new String[list.size()];
        positions = list.toArray(positions);

        initComponents();

        // Replaces the GroupLayout set up in initComponents with one column and one row for each
        // position; with no positions the row count is 0, which GridLayout accepts because the
        // column count is 1.
        buttonsPanel.setLayout(new GridLayout(positions.length, 1));
        for (int i = 0; i < positions.length; i++) {
            // Copied into a final local so that each anonymous color listener captures this
            // iteration's index.
            final int btnColorIndex = i;
            final javax.swing.JToggleButton button = new javax.swing.JToggleButton(positions[i]);
            positionButtonList.add(button);
            // The action command stays the plain position name while the visible text becomes
            // HTML, so lookups by position still work after the label changes.
            button.setActionCommand(positions[i]);
            button.setRolloverEnabled(false);
            button.setBorder(BorderFactory.createEtchedBorder());
            buttonsPanel.add(button);

            //MAKE POPUP MENU...
            JPopupMenu pop = new JPopupMenu();
            //Keyboard item...
            JMenuItem keyItem = new JMenuItem("Assign hotkey for \"" + positions[i] + "\"...");
            keyItem.setActionCommand(positions[i]);
            keyItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        // Hands registerNext a command for this switch and the menu item's
                        // position; an IOException is logged and not rethrown.
                        KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, evt.getActionCommand().toString()));
                    } catch (IOException ex) {
                        Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            pop.add(keyItem);

            //Button color items...
            JMenu colorsMenu = new JMenu("Button Color for \"" + positions[i] + "\"...");

            // Seven color choices; every one except Default stores a fixed Color for this
            // position.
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
                public void actionPerformed(ActionEvent evt) {
                    // Default deletes this position's stored color; updateSelectedButtonColor then
                    // repaints every button so a selected button shows the change at once.
                    sUI.removeButtonColors(switchName + US + positions[btnColorIndex]);
                    updateSelectedButtonColor();
                }
            });

            itemGreen.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Each color item saves its color under the same key that buttonStateChanged
                    // and updateSelectedButtonColor later read.
                    sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.GREEN);
                    updateSelectedButtonColor();
                }
            });
            itemRed.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.RED);
                    updateSelectedButtonColor();
                }
            });
            itemYellow.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.YELLOW);
                    updateSelectedButtonColor();
                }
            });
            itemCyan.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.CYAN);
                    updateSelectedButtonColor();
                }
            });
            itemOrange.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.ORANGE);
                    updateSelectedButtonColor();
                }
            });
            itemBlack.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.BLACK);
                    updateSelectedButtonColor();
                }
            });

            //Show it...
            button.setComponentPopupMenu(pop);

            // Font style 0 is plain; size 24 matches the name label.
            button.setFont(new java.awt.Font("Tahoma", 0, 24));
            // Swaps the plain constructor text for the HTML label, which can show the assigned
            // hotkey on a second line.
            button.setText(getButtonLabel(positions[i]));
            // updateKeystrokes reads the position back from the model's action command, so the
            // model must carry it.
            button.getModel().setActionCommand(positions[i]);
            button.addMouseListener(new java.awt.event.MouseListener() {

                public void mouseClicked(java.awt.event.MouseEvent e) {
                    // Every click, whether left or right, calls FocusReturnWindow.FocusReturn; the
                    // other mouse callbacks do nothing.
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
            button.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // By the time actionPerformed runs, the toggle button has already flipped, so
                    // isSelected is the state being requested. The shown state is later set from
                    // device feedback by updateSwitch.
                    setPosition(e.getActionCommand(), button.isSelected());
                    KeyboardUDPMonitor.getInstance().requestLoggerFocus();
                }
            });

            // Button models fire change events on selection and also on pressed and armed changes,
            // so the recoloring runs several times during one click.
            button.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent evt) {
                    buttonStateChanged(evt);
                }
            });
        }
    }

    /**
     * Recolors the button that fired the event according to its selection state, then refreshes
     * the labels of all buttons.
     */
    private void buttonStateChanged(ChangeEvent evt) {

        // This local hides the field of the same name; the tint is picked again on each call and
        // the field stays as it is.
        Color momentarySelectColor = momentaryGreenColor;

        // The tint follows RotorUI's current switch color by identity with the Color constants:
        // RED gives the red tint, CYAN the blue, BLACK the gray, and anything else the green.
        buttonColor = RotorUI.getSwitchColor();
        if (buttonColor == Color.RED) {
            momentarySelectColor = momentaryRedColor;
        } else if (buttonColor == Color.CYAN) {
            momentarySelectColor = momentaryBlueColor;
        } else if (buttonColor == Color.BLACK) {
            momentarySelectColor = momentaryBlackColor;
        }

        AbstractButton button = (AbstractButton) evt.getSource();
        if (button.isSelected()) {

            // A selected button takes its own stored color, replacing the RotorUI color read
            // above.
            buttonColor = sUI.getThisButtonColor(switchName + US + button.getActionCommand());

            // With content-area filling off and opaque on, the background color is painted instead
            // of the look-and-feel's normal button fill.
            button.setContentAreaFilled(false);
            button.setOpaque(true);
            button.setBackground(buttonColor);

            // Black backgrounds get white text so the label stays readable.
            if (buttonColor == Color.BLACK) {
                button.setForeground(Color.WHITE);
            } else {
                button.setForeground(Color.BLACK);
            }

            button.setBorder(BorderFactory.createEtchedBorder());
        } else {
            // An unselected button shows the momentary tint only if it is momentarySelected;
            // otherwise it goes back to the default look.
            if (button == momentarySelected) {
                button.setContentAreaFilled(false);
                button.setOpaque(true);
                button.setBackground(momentarySelectColor);
            } else {
                button.setContentAreaFilled(true);
                button.setOpaque(false);
                button.setForeground(Color.BLACK);
                button.setBackground(normalBG);
            }
        }

        // Rebuilds every button's label, not just this one's, so hotkey text stays current.
        updateKeystrokes();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        keyPopMenu = new javax.swing.JPopupMenu();
        clearAllMenuItem = new javax.swing.JMenuItem();
        nameLabel = new javax.swing.JLabel();
        buttonsPanel = new javax.swing.JPanel();

        clearAllMenuItem.setText("Clear all hotkeys for this item");
        clearAllMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearAllMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(clearAllMenuItem);

        // The panel's own right-click menu has one item, which clears every hotkey of this switch.
        setComponentPopupMenu(keyPopMenu);
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                formMouseEntered(evt);
            }
        });
        setLayout(new java.awt.BorderLayout());

        nameLabel.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        nameLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Shows only the part of switchName before the first separator character; a name without
        // that character is shown whole.
        nameLabel.setText(switchName.split("\u001e")[0]);
        add(nameLabel, java.awt.BorderLayout.NORTH);

        javax.swing.GroupLayout buttonsPanelLayout = new javax.swing.GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        // These fixed gaps apply only until the constructor replaces this layout with a
        // GridLayout.
        buttonsPanelLayout.setHorizontalGroup(
                buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE)
        );
        buttonsPanelLayout.setVerticalGroup(
                buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 339, Short.MAX_VALUE)
        );

        add(buttonsPanel, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void formMouseEntered(MouseEvent evt) {//GEN-FIRST:event_formMouseEntered
        // The tooltip is rebuilt on each mouse entry, so it shows the current status and hotkeys.
        this.setToolTipText(getToolTip());
    }//GEN-LAST:event_formMouseEntered

    /**
     * Removes the CYCLE_FORWARD and CYCLE_BACKWARD hotkeys and each position's hotkey, then saves
     * the key map once after all the removals.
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

    /**
     * names is a comma-separated list of active positions. For example, "Ant1,Ant3" with status 0
     * selects those two buttons and deselects the rest. A nonzero status paints the panel red and
     * leaves the selection untouched.
     */
    public void updateSwitch(String names, int newStatus, int remoteRSSI) {

        updateKeystrokes();

        String[] buttonNames = names.split(",");
        if (newStatus != 0) {
            setBackground(Color.RED);
            repaint();
        } else {
            // The background is reset only when the status returns to 0 from a nonzero value, so
            // an unchanged 0 status doesn't repaint it.
            if (newStatus != status) {
                setBackground(normalBG);
            }
            setSelectedButtons(buttonNames);
        }
        // Stored last, so the comparison above sees the previous status.
        status = newStatus;
    }

    @Override
    public void updateSwitchLocks(String[] position) {
        //Do nothing
    }

    /**
     * Asks for the opposite of the button's current selection; a position with no matching button
     * sends nothing. Example: a selected "Ant1" on switch "SW" sends "SET_SWITCH" + US + "SW" + US
     * + "Ant1" + US + "false".
     */
    public synchronized void setPosition(String position) {
        AbstractButton button = getButtonByActionCommand(position);
        if (button != null) {
            boolean state = !button.isSelected();
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + position + US + state));
        }
    }

    /**
     * Same event as the one-argument overload, but it sends the given state instead of toggling;
     * it also prints the request to standard output.
     */
    public synchronized void setPosition(String position, boolean on) {
        System.out.println("set position: " + position + " " + on);
        AbstractButton button = getButtonByActionCommand(position);
        if (button != null) {
            boolean state = on;
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + position + US + state));
        }
    }

    /**
     * Linear search that returns the first button whose action command equals the argument, or
     * null; the argument must not be null because equals is called on it.
     */
    private AbstractButton getButtonByActionCommand(String actionCommand) {
        AbstractButton rVal = null;
        for (AbstractButton button : positionButtonList) {
            if (actionCommand.equals(button.getActionCommand())) {
                rVal = button;
                break;
            }
        }
        return rVal;
    }

    /**
     * Builds a two-line HTML label with the position in bold. The hotkey appears in small italics
     * only when a key is assigned (the key string isn't "(None)") and RotorUI has hotkey display
     * turned on.
     */
    private String getButtonLabel(String position) {

        StringBuilder sb = new StringBuilder();
        SwitchCommand command = new SwitchCommand(switchName, position);
        String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
        String label;
        if (!"(None)".equals(keyString) && RotorUI.getInstance().getShowHotkeys()) {
            label = ("<html><center><b>" + position + "</b><br><font size=-1><i>" + KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font></html>");
        } else {
            label = ("<html><center><b>" + position + "</b><br></html>");
        }
        return label;
    }

    /**
     * Status 0 gives an HTML list of the cycle hotkeys and each position's hotkey; statuses 1 to 4
     * give fixed messages; any other value falls back to the generic response-code text.
     */
    private String getToolTip() {
        String str = "Device responded with response code " + status;
        switch (status) {
            case 0: {
                StringBuilder sb = new StringBuilder();
                sb.append("<html>Cycle Forward: " + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName, "CYCLE_FORWARD")) + "<br>Cycle Back: " + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName, "CYCLE_BACKWARD")));
                for (int i = 0; i < positions.length; i++) {
                    SwitchCommand command = new SwitchCommand(switchName, positions[i]);
                    sb.append("<br>" + positions[i] + ": " + KeyboardUDPMonitor.getInstance().getKey(command));
                }
                sb.append("</html>");
                str = sb.toString();
                break;
            }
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
     * Matches names exactly against action commands, ignoring names with no button. setSelected is
     * called only for buttons whose state differs, and each such call fires the change listener,
     * which recolors that button.
     */
    private void setSelectedButtons(String[] buttonNames) {
        List<String> activeButtons = Arrays.asList(buttonNames);
        for (AbstractButton button : positionButtonList) {
            if (activeButtons.contains(button.getActionCommand())) {
                if (!button.isSelected()) {
                    button.setSelected(true);
                }
            } else {
                if (button.isSelected()) {
                    button.setSelected(false);
                }
            }
        }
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

    public void setImage(Image i) {
        //Do nothing
    }

    public void resetImage() {
        //Do nothing
    }

    public void setBeamColor(Color color) {
        //Do nothing
    }

    /**
     * Does the same label logic as getButtonLabel for every button, taking each position from the
     * button model's action command.
     */
    @Override
    public void updateKeystrokes() {
        for (AbstractButton button : positionButtonList) {
            SwitchCommand command = new SwitchCommand(switchName, button.getModel().getActionCommand());
            String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
            String label;
            if (!"(None)".equals(keyString) && RotorUI.getInstance().getShowHotkeys()) {
                label = ("<html><center><b>" + button.getModel().getActionCommand() + "</b><br><font size=-1><i>" + KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font></html>");
            } else {
                label = ("<html><center><b>" + button.getModel().getActionCommand() + "</b><br></html>");
            }
            button.setText(label);
        }
    }

    public void movePosition(int numPositions) {
    }

    public void updateTornado(String[] headings, Integer status, Integer remoteRSSI, String position) {
        //Do nothing
    }

    /**
     * Applies stored colors to selected buttons and the default look to unselected ones, for all
     * buttons at once. Unlike buttonStateChanged, it never uses the momentary tint and leaves
     * borders untouched.
     */
    public void updateSelectedButtonColor() {
        for (AbstractButton button : positionButtonList) {
            if (button.isSelected()) {

                buttonColor = sUI.getThisButtonColor(switchName + US + button.getActionCommand());

                button.setContentAreaFilled(false);
                button.setOpaque(true);
                button.setBackground(buttonColor);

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
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JMenuItem clearAllMenuItem;
    private javax.swing.JPopupMenu keyPopMenu;
    private javax.swing.JLabel nameLabel;
    // End of variables declaration//GEN-END:variables
}
