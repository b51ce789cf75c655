/*
 * Displays one switch as a titled column of toggle buttons, one per position, and turns clicks
 * into switch requests. The constructor keeps the text before the first GS in each position entry
 * and builds a button for it, with a hotkey popup menu, a click listener and a recoloring change
 * listener. A button click fires a US-separated SET_SWITCH action event through RotorUI.
 * updateSwitch later applies the device's reported positions and status to the buttons and
 * background. Hotkey text in labels and tooltips comes from KeyboardUDPMonitor and is refreshed
 * when the mouse enters the panel.
 */
package com.lanlabex.gh_everyware.switchcontroller;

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
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SmallBankControlPanel extends JPanel implements IBankSwitch {

    // control-character separators used in switch command strings
    private static final String US = "\u001f";
    private String switchName;
    /**
     * Position names with anything after GS removed; each one is also the action command of its
     * button.
     */
    private String[] positions;
    /**
     * Separator inside each position entry; only the text before the first GS becomes the position
     * name.
     */
    public static final String GS = "\u001d";

    /**
     * Last status code passed to updateSwitch; 0 means normal, and getToolTip has messages for 1
     * to 4.
     */
    private int status = 0;
    private Color normalBG = new Color(240, 240, 240);
    ImageIcon selectedIcon = new ImageIcon(getClass().getResource("connected.png"));
    private ArrayList<AbstractButton> positionButtonList;
    private AbstractButton momentarySelected;
    /**
     * Paler shades paired with the red, cyan and black switch colors, green being the default;
     * buttonStateChanged uses them for the momentary button when it is not selected.
     */
    private Color momentaryGreenColor = new Color(150, 255, 150);
    private Color momentaryRedColor = new Color(255, 150, 150);
    private Color momentaryBlueColor = new Color(184, 237, 255);
    private Color momentaryBlackColor = new Color(150, 150, 150);
    /**
     * Refreshed from RotorUI.getSwitchColor on every button state change, so a color change shows
     * on the next repaint of each button.
     */
    private Color buttonColor = Color.GREEN;
    private int controllingPhidgetSN;
    /**
     * Stays false until showDropDownMenu is called, so labels built in the constructor always
     * include assigned hotkeys.
     */
    private boolean hideHotkeyLabels;

    /**
     * Leaves the button list and positions null, so only the two-argument constructor yields a
     * panel whose methods can run.
     */
    SmallBankControlPanel() {
    }

    public void setControllingPhidgetSN(int serialNumber) {
        controllingPhidgetSN = serialNumber;
    }

    public int getControllingPhidgetSN() {
        return controllingPhidgetSN;
    }

    public String toString() {
        return switchName;
    }

    /**
     * pos entries such as "Ant1" + GS + "extra" become the position "Ant1"; an entry with no GS is
     * kept whole. initComponents must run before the loop because it creates buttonsPanel, and the
     * GridLayout set next replaces its GroupLayout with one row per position.
     */
    public SmallBankControlPanel(final String switchName, String[] pos) {
        this.switchName = switchName;
        positionButtonList = new ArrayList<AbstractButton>();
        List<String> list = new ArrayList<String>(pos.length);
        for (int i = 0; i < pos.length; i++) {

            // GS is a control character with no regex meaning, so split treats it literally.
            String strs[] = pos[i].split(GS);
            list.add(strs[0]);
        }
        positions = new String[list.size()];
        positions = list.toArray(positions);
        initComponents();
        buttonsPanel.setLayout(new GridLayout(positions.length, 1));
        for (int i = 0; i < positions.length; i++) {
            JToggleButton b;
            b = new JToggleButton(positions[i]);

            positionButtonList.add(b);
            // The action command stays the plain position name while the visible text becomes
            // HTML, so lookups and selection updates match on the name.
            b.setActionCommand(positions[i]);
            b.setRolloverEnabled(false);
            b.setBorder(BorderFactory.createEtchedBorder());
            buttonsPanel.add(b);
            JPopupMenu pop = new JPopupMenu();
            JMenuItem keyItem = new JMenuItem("Assign hotkey for \"" + positions[i] + "\"...");
            keyItem.setActionCommand(positions[i]);
            // Reads the position from the menu item's own action command, so each item registers
            // its own position.
            keyItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, evt.getActionCommand().toString()));
                    } catch (IOException ex) {
                        Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            pop.add(keyItem);
            b.setComponentPopupMenu(pop);
            b.setText(getButtonLabel(positions[i]));
            // Set on the model as well, since updateKeystrokes reads the position from the model.
            b.getModel().setActionCommand(positions[i]);
            b.addMouseListener(new MouseListener() {

                public void mouseClicked(MouseEvent e) {
                    FocusReturnWindow.FocusReturn();
                }

                public void mouseEntered(MouseEvent e) {
                }

                public void mouseExited(MouseEvent e) {
                }

                public void mousePressed(MouseEvent e) {
                }

                public void mouseReleased(MouseEvent e) {
                }
            });
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The toggle has already flipped when this runs, so isSelected gives the state
                    // the user is asking for.
                    setPosition(e.getActionCommand(), b.isSelected());
                    KeyboardUDPMonitor.getInstance().requestLoggerFocus();
                }
            });
            // Fires on every model change, including programmatic setSelected calls from
            // setSelectedButtons, so remote updates recolor the buttons too.
            b.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent evt) {
                    buttonStateChanged(evt);
                }
            });
        }
    }

    /**
     * Selected buttons take the current switch color, momentarySelected takes the paler matching
     * shade, and all others get the default look.
     */
    private void buttonStateChanged(ChangeEvent evt) {
        Color momentarySelectColor = momentaryGreenColor;
        buttonColor = RotorUI.getSwitchColor();

        // Compared by reference, so only the Color constants match; any other color, even with
        // equal values, keeps the green shade.
        if (buttonColor == Color.RED) {
            momentarySelectColor = momentaryRedColor;
        } else if (buttonColor == Color.CYAN) {
            momentarySelectColor = momentaryBlueColor;
        } else if (buttonColor == Color.BLACK) {
            momentarySelectColor = momentaryBlackColor;
        }
        AbstractButton button = (AbstractButton) evt.getSource();
        if (button.isSelected()) {
            button.setContentAreaFilled(false);
            button.setOpaque(true);
            button.setBackground(buttonColor);
            // White text keeps the label readable on a black background.
            if (buttonColor == Color.BLACK) {
                button.setForeground(Color.WHITE);
            } else {
                button.setForeground(Color.BLACK);
            }
            button.setBorder(BorderFactory.createEtchedBorder());
        } else if (button == momentarySelected) {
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

    /**
     * Builds the clear-hotkeys popup for the whole panel, the title label on top and buttonsPanel
     * in the center.
     */
    private void initComponents() {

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

        setComponentPopupMenu(keyPopMenu);
        addMouseListener(new MouseAdapter() {

            public void mouseEntered(MouseEvent evt) {
                formMouseEntered(evt);
            }
        });
        setLayout(new java.awt.BorderLayout());

        nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
        nameLabel.setText(switchName.split("\u001e")[0]);
        add(nameLabel, java.awt.BorderLayout.NORTH);

        javax.swing.GroupLayout buttonsPanelLayout = new javax.swing.GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
                buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 400, Short.MAX_VALUE));
        buttonsPanelLayout.setVerticalGroup(
                buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 286, Short.MAX_VALUE));


        add(buttonsPanel, java.awt.BorderLayout.CENTER);

    }

    /**
     * Rebuilt on each mouse entry so the tooltip reflects the latest status and key map; when
     * labels are hidden the button text is left as it was.
     */
    private void formMouseEntered(MouseEvent evt) {
        setToolTipText(getToolTip());
        if (!hideHotkeyLabels) {
            updateKeystrokes();
        }
    }

    /**
     * Removes the cycle-forward and cycle-backward keys and the key of every position, then saves
     * the key map once after all removals.
     */
    private void clearAllMenuItemActionPerformed(ActionEvent evt) {
        try {
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName,"CYCLE_FORWARD"), true);
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName,"CYCLE_BACKWARD"), true);
            for (int i = 0; i < positions.length; i++) {
                KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName,positions[i]), true);
            }

            KeyboardUDPMonitor.getInstance().saveKeyMap();
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * names is comma-separated, e.g. st 0 with "A,C" selects A and C and clears every other
     * button. A nonzero st paints the panel red and leaves the selection unchanged. The normal
     * background returns only when st goes back to 0 from a different code. remoteRSSI is not
     * used.
     */
    public void updateSwitch(String names, int st, int remoteRSSI) {
        String[] buttonNames = names.split(",");
        if (st != 0) {
            setBackground(Color.RED);
            repaint();
        } else {
            if (st != status) {
                setBackground(normalBG);
            }
            setSelectedButtons(buttonNames);
        }
        status = st;
    }

    public void updateSwitchLocks(String[] position) {
    }

    /**
     * Requests the opposite of the button's current selection, e.g. a selected "A" sends
     * "SET_SWITCH", name, "A", "false" joined by US; an unknown position sends nothing.
     */
    public synchronized void setPosition(String position) {

        AbstractButton b = getButtonByActionCommand(position);
        if (b != null) {
            boolean state = !b.isSelected();
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + position + US + state));
        }
    }

    /**
     * Sends the given state as is; the selection itself changes only through setSelectedButtons.
     */
    public synchronized void setPosition(String position, boolean on) {
        System.out.println("set position: "+position+" "+on);

        AbstractButton b = getButtonByActionCommand(position);
        if (b != null) {
            boolean state = on;
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + position + US  + state));
        }
    }

    /**
     * Linear search returning the first button whose action command equals the argument, or null
     * if there is none.
     */
    private AbstractButton getButtonByActionCommand(String actionCommand) {
        AbstractButton rVal = null;
        for (AbstractButton b : positionButtonList) {
            if (actionCommand.equals(b.getActionCommand())) {
                rVal = b;
                break;
            }
        }
        return rVal;
    }

    /**
     * Builds an HTML label with the bold position name and, under it, the assigned key in small
     * italics; "(None)" or hidden labels give the name alone.
     */
    private String getButtonLabel(String position) {
        String label;
        StringBuilder sb = new StringBuilder();
        SwitchCommand command = new SwitchCommand(switchName, position);
        String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
        if ("(None)".equals(keyString) || hideHotkeyLabels) {
            label = "<html><center><b>" + position + "</b><br></html>";
        } else {
            label = "<html><center><b>" + position + "</b><br><font size=-1><i>" + KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font></html>";
        }
        return label;
    }

    /**
     * Status 0 lists the cycle keys and every position's key; codes 1 to 4 have fixed messages,
     * and any other code keeps the "response code" text.
     */
    private String getToolTip() {
        String str = "Device responded with response code " + status;
        switch (status) {
            case 0:
                StringBuilder sb = new StringBuilder();
                sb.append("<html>Cycle Forward: " + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName,"CYCLE_FORWARD")) +
                        "<br>Cycle Back: " + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName,"CYCLE_BACKWARD")));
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
            case 4:
                str = "NO RESPONSE from device";
                break;
            case 2:
                str = "INVALID COMMAND response from device";
                break;
            case 3:
                str = "INVALID PARAMETER response from device";
                break;
        }
        return str;
    }

    /**
     * Matching is exact, so "A, C" selects A but not C, because the second name is " C" with a
     * leading space.
     */
    private void setSelectedButtons(String[] buttonNames) {
        List activeButtons = Arrays.asList(buttonNames);
        for (AbstractButton b : positionButtonList) {
            if (activeButtons.contains(b.getActionCommand())) {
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
     * Takes effect on the next mouse entry; labels already showing keys are not cleared here.
     */
    public void showDropDownMenu(boolean selected) {
        hideHotkeyLabels = !selected;
    }

    public String getSwitchName() {
        return switchName;
    }

    public String[] getPositions() {
        return positions;
    }
    private JPanel buttonsPanel;
    private JMenuItem clearAllMenuItem;
    private JPopupMenu keyPopMenu;
    private JLabel nameLabel;
    private ButtonGroup positionButtonGroup;

    /**
     * The image and beam-color methods have empty bodies, so calls to them leave this panel
     * unchanged.
     */
    public void setImage(Image read) {
    }

    public void resetImage() {
    }

    public void setBeamColor(Color color) {
    }

    /**
     * Same label format as getButtonLabel but ignores hideHotkeyLabels, so callers that must
     * respect hidden labels check the flag first, as formMouseEntered does.
     */
    public void updateKeystrokes() {
        for (AbstractButton b : positionButtonList) {
            SwitchCommand command = new SwitchCommand(switchName, b.getModel().getActionCommand());
            String label;
            String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
            if ("(None)".equals(keyString)) {
                label = "<html><center><b>" + b.getModel().getActionCommand() + "</b><br></html>";
            } else {
                label = "<html><center><b>" + b.getModel().getActionCommand() + "</b><br><font size=-1><i>" + KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font></html>";
            }
            b.setText(label);

        }
    }

    /**
     * Empty body: moving by a number of positions, and tornado updates below, have no effect on
     * this panel.
     */
    public void movePosition(int numPositions) {

    }

    public void updateTornado(String[] headings, Integer status, Integer remoteRSSI, String position) {
    }
}
