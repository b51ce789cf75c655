/*
 * Builds a Swing card for one bank switch, with a vertical stack of toggle buttons, one per
 * position. Each position name is the part of its input string before the GS separator. A user
 * click becomes a SET_SWITCH action event sent through RotorUI. A later updateSwitch call with the
 * reported active positions is what sets the buttons' selection to match. Button colors are stored
 * in SwitchUI under the key switchName + US + position, and hotkeys in KeyboardUDPMonitor under a
 * SwitchCommand. Every change in a button's state recolors that button and rebuilds the labels of
 * all the buttons.
 */
package com.lanlabex.gh_everyware.switchcontroller;

import com.lanlabex.gh_everyware.CommPortDialog;
import com.lanlabex.gh_everyware.FocusReturnWindow;
import com.lanlabex.gh_everyware.KeyboardUDPMonitor;
import com.lanlabex.gh_everyware.RotorUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SmallBankControlPanel extends JPanel implements IBankSwitch {

    /**
     * Besides separating the fields of a SET_SWITCH command, this character joins switch name and
     * position into the key for per-button colors in SwitchUI.
     */
    private static final String US = "\u001f";   //this separates key and state name passed to RotorUI when the button is pressed.
    private String switchName;
    /**
     * Holds only the text before the first GS in each constructor entry, in input order, and
     * matches the button order in positionButtonList.
     */
    private String[] positions;
    // generic packet fields
    public final static String GS = "\u001D";		//This Character ASCII \x1D (group Seperator) is used to separate the remote name from its positions, and the individual positions from one another
    /**
     * Holds the last status code given to updateSwitch; 0 means a good reply, and getToolTip turns
     * 1 to 4 into fixed messages.
     */
    private int status = 0;
    /**
     * This background goes back on unselected buttons and on the panel once an error status
     * clears.
     */
    private Color normalBG = new Color(240, 240, 240);
    // these are for Icon buttons, don't use them for now, but leave in the code, in case we want to use this class differently
    ImageIcon selectedIcon = new ImageIcon(getClass().getResource("connected.png"));
    /**
     * Has one toggle button per entry of positions, in the same order; lookups go by action
     * command, which equals the position text.
     */
    private ArrayList<AbstractButton> positionButtonList;
    private AbstractButton momentarySelected;
    /**
     * RotorUI's switch color picks which of these pale colors a deselected button shows when it is
     * momentarySelected; green is the default.
     */
    private Color momentaryGreenColor = new Color(150, 255, 150);
    private Color momentaryRedColor = new Color(255, 150, 150);
    private Color momentaryBlueColor = new Color(184, 237, 255);
    private Color momentaryBlackColor = new Color(150, 150, 150);
    private final SwitchUI sUI = SwitchUI.getInstance();
    /**
     * Scratch value that buttonStateChanged and updateSelectedButtonColor overwrite before each
     * use.
     */
    private Color buttonColor = Color.GREEN;
    
    /**
     * Only stored and returned here.
     */
    private int controllingPhidgetSN;
    /**
     * The constructor loop overwrites this field for each button, so it ends up as the last
     * position's button; setPTTLockSwitch clicks it.
     */
    private AbstractButton theMagicButton;


    /**
     * Sets no fields and builds no components, so switchName, positions and the button list stay
     * null.
     */
    SmallBankControlPanel() {
    }

    public void setControllingPhidgetSN(int serialNumber) {
        this.controllingPhidgetSN = serialNumber;
    }

    public int getControllingPhidgetSN() {
        return controllingPhidgetSN;
    }

    public String toString() {
        return switchName;
    }

    /**
     * Each entry of pos may carry extra GS-separated fields; for example "Beam" + GS + "x" yields
     * the position "Beam".
     */
    public SmallBankControlPanel(String switchName, String[] pos) {
        this.switchName = switchName;
        positionButtonList = new ArrayList<AbstractButton>();
        List<String> list = new ArrayList<String>(pos.length);
        for (int i = 0; i < pos.length; i++) {
            String[] strs = pos[i].split(GS);
            list.add(strs[0]);
        }
        positions = new String[list.size()];
        positions = list.toArray(positions);

        // Registers this panel with CommPortDialog once for every position whose name contains
        // "PTT LOCK", ignoring case, so two such positions register it twice.
        for (String s : list) {
            if (s.toUpperCase().contains("PTT LOCK")) {
                CommPortDialog.addPTTLockSwitch(this);
            }
        }

        // initComponents has to run first because it creates buttonsPanel; the GridLayout then
        // replaces the GroupLayout set there and gives each position its own full-width row.
        initComponents();
        buttonsPanel.setLayout(new GridLayout(positions.length, 1));

        for (int i = 0; i < positions.length; i++) {
            // A final copy of the loop index lets the color menu listeners reach the right
            // position after the loop is over.
            final int btnColorIndex = i;
            final JToggleButton b = new JToggleButton(positions[i]);
            positionButtonList.add(b);
            // The action command is the raw position text, while the visible text becomes an HTML
            // label; lookups and SET_SWITCH commands use the command.
            b.setActionCommand(positions[i]);
            b.setRolloverEnabled(false);
            b.setBorder(BorderFactory.createEtchedBorder());
            this.buttonsPanel.add(b);
            theMagicButton = b;

            //add popup menu stuff
            JPopupMenu pop = new JPopupMenu();
            JMenuItem keyItem = new JMenuItem("Assign hotkey for \"" + positions[i] + "\"...");
            keyItem.setActionCommand(positions[i]);
            // Passes the clicked item's action command, which is this button's position, to
            // KeyboardUDPMonitor so that the next key it captures is bound to that SwitchCommand;
            // an IOException is only logged.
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

            //Create JMenu for button colors.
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

            // "Default" removes the stored color, and every other item stores a fixed Color; each
            // one then recolors the selected buttons at once instead of waiting for a state
            // change.
            itemDefault.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    sUI.removeButtonColors(switchName + US + positions[btnColorIndex]);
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

            // The menu calls this "Black Inverted" because a selected button whose stored color is
            // Color.BLACK is drawn with white text.
            itemBlack.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.BLACK);
                    updateSelectedButtonColor();
                }
            });

            //add popup menu stuff
            b.setComponentPopupMenu(pop);
            // getButtonLabel builds the initial text, which is the position in bold and, below it,
            // the hotkey if one is set.
            b.setText(getButtonLabel(positions[i]));
            b.getModel().setActionCommand(positions[i]);

            // Only a click does anything here: it calls FocusReturnWindow.FocusReturn.
            b.addMouseListener(new MouseListener() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    FocusReturnWindow.FocusReturn();
                } // if user has the dialog up and clicks, bring the focus back to map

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
            // Once a click has toggled the button, isSelected already holds the new state, and
            // that state goes into the SET_SWITCH request. The button keeps that state until
            // updateSwitch sets the selection to match the reported positions.
            b.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    setPosition(e.getActionCommand(), b.isSelected());
                    KeyboardUDPMonitor.getInstance().requestLoggerFocus();
                }
            });

            // Fires on any model change, such as pressed, armed or selected, so the colors are
            // applied again each time.
            b.addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent evt) {
                    buttonStateChanged(evt);
                }
            });
        }
    }

    /**
     * The Color checks compare references, so only the exact Color.RED, CYAN or BLACK constants
     * from RotorUI pick another momentary color. A selected button gets its stored SwitchUI color,
     * except that a "PTT LOCK" label always turns magenta. A deselected button goes back to normal
     * unless it is momentarySelected.
     */
    private void buttonStateChanged(ChangeEvent evt) {
        Color momentarySelectColor = momentaryGreenColor;
        buttonColor = RotorUI.getSwitchColor();

        if (buttonColor == Color.RED) {
            momentarySelectColor = momentaryRedColor;
        } else if (buttonColor == Color.CYAN) {
            momentarySelectColor = momentaryBlueColor;
        } else if (buttonColor == Color.BLACK) {
            momentarySelectColor = momentaryBlackColor;
        }

        AbstractButton a = (AbstractButton) (evt.getSource());
        if (a.isSelected()) {
            buttonColor = sUI.getThisButtonColor(switchName + US + a.getActionCommand()); //Grab button color

            // Turning off content-area fill and making the button opaque lets the plain background
            // color show instead of the look-and-feel's painted face.
            a.setContentAreaFilled(false);
            a.setOpaque(true);

            // The check reads the HTML label, which holds the position text, so the same
            // case-insensitive test as in the constructor still works.
            if (a.getText().toUpperCase().contains("PTT LOCK")) {
                a.setBackground(Color.MAGENTA);
            } else {
                a.setBackground(buttonColor);
            }

            if (buttonColor == Color.BLACK) {
                a.setForeground(Color.WHITE);
            } else {
                a.setForeground(Color.BLACK);
            }
            a.setBorder(BorderFactory.createEtchedBorder());
        } else {
            if (a == momentarySelected) {
                a.setContentAreaFilled(false);
                a.setOpaque(true);
                a.setBackground(momentarySelectColor);
            } else {
                a.setContentAreaFilled(true);
                a.setOpaque(false);
                a.setForeground(Color.BLACK);
                a.setBackground(normalBG);
            }
        }
        // Rebuilds the labels of all buttons, not only the source, each time any button changes
        // state.
        updateKeystrokes();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {
        // nameLabel relies on switchName, so this only works when called from the two-argument
        // constructor after switchName is set.
        keyPopMenu = new JPopupMenu();
        clearAllMenuItem = new JMenuItem();
        positionButtonGroup = new ButtonGroup();
        nameLabel = new JLabel();
        buttonsPanel = new JPanel();

        clearAllMenuItem.setText("Clear all hotkeys for this item");
        clearAllMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearAllMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(clearAllMenuItem);

        // Right-clicking the panel outside a button opens a menu whose one item clears every
        // hotkey for this switch.
        setComponentPopupMenu(keyPopMenu);
        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                formMouseEntered(evt);
            }
        });
        setLayout(new BorderLayout());

        nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
        nameLabel.setText(switchName.split("\u001e")[0]);
        add(nameLabel, BorderLayout.NORTH);

        // The constructor replaces this layout with a GridLayout right after this method returns.
        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
                buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE));
        buttonsPanelLayout.setVerticalGroup(
                buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 286, Short.MAX_VALUE));

        add(buttonsPanel, BorderLayout.CENTER);
    }// </editor-fold>                        

    private void formMouseEntered(MouseEvent evt) {                                  
        // The tooltip is rebuilt on each mouse entry, so it shows the current status and hotkeys.
        setToolTipText(getToolTip());
    }                                 

    private void clearAllMenuItemActionPerformed(ActionEvent evt) {                                                 
        // Removes the two cycle commands and every position's binding, then writes the key map
        // once after all the removals; an IOException stops the rest and is logged.
        try {
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, "CYCLE_FORWARD"),true);
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, "CYCLE_BACKWARD"),true);
            for (int i = 0; i < positions.length; i++) {
                KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, positions[i]),true);
            }
            KeyboardUDPMonitor.getInstance().saveKeyMap();
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }                                                

    /**
     * names is a comma-separated list of active positions. For example, with names "A,C" and st 0,
     * buttons A and C become selected and all others deselected. A nonzero st turns the panel red
     * and leaves the buttons as they were.
     */
    @Override
    public void updateSwitch(String names, int st,int remoteRSSI) {
        updateKeystrokes();
        String[] buttonNames = names.split(",");

        if (st != 0) {
            // something went wrong, set the card to red to indicate the error
            setBackground(Color.RED);
            repaint();
            // set status so when we change it the next time, we can restore the background color.
        } else {
            // Resets the background only when the status goes from nonzero back to 0, which undoes
            // the red from an earlier error.
            if(st != status){
                setBackground(normalBG);
            }
            setSelectedButtons(buttonNames);
        }
        // Stored in both branches, so the tooltip and the next comparison see the latest code.
        status = st;
    }

    /**
     * we never expect to get a lock status for a small bank card
     * @param position
     */
    @Override
    public void updateSwitchLocks(String[] position) {
    }

    /**
     * doClick toggles the last-built button and fires its action listener, which sends a
     * SET_SWITCH for that button. A second SET_SWITCH then goes out for positions[0] with the
     * given state; the position argument is not read.
     */
    public synchronized void setPTTLockSwitch(String position, boolean state) {
        theMagicButton.doClick();
        RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + positions[0] + US + state));
        System.out.println("set switch from Com Port " + switchName + " " + positions[0] + " " + state);
    }

    /**
     * Asks for the opposite of the button's current selection without changing the button itself;
     * a position with no button sends nothing.
     */
    @Override
    public synchronized void setPosition(String position) {
        AbstractButton b = getButtonByActionCommand(position);
        if (b != null) {
            boolean state = !b.isSelected();
            // The command string is "SET_SWITCH", the switch name, the position and "true" or
            // "false", joined by US.
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + position + US + state));
        }
    }

    /**
     * Works like the one-argument version but sends the given state, so a click's new selection
     * goes through unchanged.
     */
    public synchronized void setPosition(String position, boolean on) {
        System.out.println("set position: " + position + " " + on);
        AbstractButton b = getButtonByActionCommand(position);

        if (b != null) {
            boolean state = on;
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + position + US + state));
        }
    }

    private AbstractButton getButtonByActionCommand(String actionCommand) {
        // Linear search by exact, case-sensitive action command that returns the first match, or
        // null if none matches.
        AbstractButton rVal = null;

        for (AbstractButton b : positionButtonList) {
            if (actionCommand.equals(b.getActionCommand())) {
                rVal = b;
                break;
            }
        }
        return rVal;
    }

    private String getButtonLabel(String position) {
        StringBuilder sb = new StringBuilder();

        SwitchCommand command = new SwitchCommand(switchName, position);
        String keyString = KeyboardUDPMonitor.getInstance().getKey(command);

        String label;
        // KeyboardUDPMonitor returns "(None)" when nothing is bound; in that case, or when RotorUI
        // hides hotkeys, only the bold position is shown.
        if ("(None)".equals(keyString) || !RotorUI.getInstance().getShowHotkeys()) {
            label = "<html><center><b>"
                    + position + "</b><br>"
                    + "</html>";
        } else {
            label = "<html><center><b>"
                    + position + "</b><br><font size=-1><i>"
                    + KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font></html>";
        }
        return label;
    }

    // this will be used when the button does not respond
    private String getToolTip() {
        // With status 0 it lists the hotkeys for both cycle commands and for each position; for a
        // nonzero status it describes the device reply.
        String str;

        switch (status) {
            case 0:
                // DO WE WANT TO DO THIS?
                // MAYBE A POPUP WITH TEXTAREAS SHOWING THE ACTIONS AND THEIR MAPPINGS? LIKE A HELP OVERLAY?
                StringBuilder sb = new StringBuilder();
                sb.append("<html>Cycle Forward: " + KeyboardUDPMonitor.getInstance().getKey(
                        new SwitchCommand(switchName, "CYCLE_FORWARD")) +
                        "<br>Cycle Back: " + KeyboardUDPMonitor.getInstance().getKey(
                        new SwitchCommand(switchName, "CYCLE_BACKWARD")));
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
            // Any other code, negative ones included, is shown as a number, for example "Device
            // responded with response code 7".
            default:
                str = "Device responded with response code " + status;
                break;
        }

        return str;
    }

    private void setSelectedButtons(String[] buttonNames) {
        // Matching is exact and case-sensitive, names that match no button are ignored, and
        // duplicates make no difference.
        List<String> activeButtons = Arrays.asList(buttonNames);

        for (AbstractButton b : positionButtonList) {
            if (activeButtons.contains(b.getActionCommand())) {
                // Each change of selection fires the change listener, which recolors the button
                // and rebuilds the labels.
                if (!b.isSelected()) {
                    b.setSelected(true);
                }
            } else {
                if (b.isSelected()) {
                    b.setSelected(false);
                }
            }
        }
    }

    /**
     * Does nothing for this card.
     */
    @Override
    public void showDropDownMenu(boolean selected) {
        //doesn't implement for this card
    }

    /**
     * @return the switchName
     */
    @Override
    public String getSwitchName() {
        return switchName;
    }

    /**
     * @return the positions
     */
    @Override
    public String[] getPositions() {
        // Returns the field itself, so a caller that changes the array changes this panel's
        // positions.
        return positions;
    }

    /**
     * Does nothing here, like resetImage and setBeamColor.
     */
    @Override
    public void setImage(Image read) {
        //this card doesn't have a graphical representation - gets ignored.
    }

    @Override
    public void resetImage() {
        //this card doesn't have a graphical representation - gets ignored.
    }

    @Override
    public void setBeamColor(Color color) {
        //this card doesn't have a graphical representation - gets ignored.
    }

    @Override
    public void updateKeystrokes() {
        // Builds each label from the model's action command, the raw position, the same way
        // getButtonLabel does, so labels follow new hotkeys and the show-hotkeys setting.
        for (AbstractButton b : positionButtonList) {
            SwitchCommand command = new SwitchCommand(switchName, b.getModel().getActionCommand());
            String keyString = KeyboardUDPMonitor.getInstance().getKey(command);

            String label;
            if ("(None)".equals(keyString) || !RotorUI.getInstance().getShowHotkeys()) {
                label = "<html><center><b>"
                        + b.getModel().getActionCommand() + "</b><br>"
                        + "</html>";
            } else {
                label = "<html><center><b>"
                        + b.getModel().getActionCommand() + "</b><br><font size=-1><i>"
                        + KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font></html>";
            }

            b.setText(label);
        }
    }

    /**
     * This card has no movement, so this does nothing, as does updateTornado.
     */
    @Override
    public void movePosition(int numPositions) {
    }

    @Override
    public void updateTornado(String[] headings, Integer status, Integer remoteRSSI, String position) {

    }

    // Variables declaration - do not modify                     
    private JPanel buttonsPanel;
    private JMenuItem clearAllMenuItem;
    private JPopupMenu keyPopMenu;
    private JLabel nameLabel;
    private ButtonGroup positionButtonGroup;
    // End of variables declaration 

    /**
     * Call this if you want to update a selected button's color. This gets
     * called when a color gets changed as it needs to be applied immediately.
     */
    public void updateSelectedButtonColor() {
        // Applies the same coloring as the selected branch of buttonStateChanged to every button
        // at once. Unselected buttons always return to normalBG here, even one that is
        // momentarySelected.
        for (AbstractButton b : positionButtonList) {
            if (b.isSelected()) {
                buttonColor = sUI.getThisButtonColor(switchName + US + b.getActionCommand()); //Grab button color
                b.setContentAreaFilled(false);
                b.setOpaque(true);
                if (b.getText().toUpperCase().contains("PTT LOCK")) {
                    b.setBackground(Color.MAGENTA);
                } else {
                    b.setBackground(buttonColor);
                }
                if (buttonColor == Color.BLACK) {
                    b.setForeground(Color.WHITE);
                } else {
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

}
