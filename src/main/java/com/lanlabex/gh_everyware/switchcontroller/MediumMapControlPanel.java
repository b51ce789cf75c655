/*
 * Shows one switch as a map panel with a beam arc plus a column of toggle buttons, one per
 * configured position. The constructor splits each position record on GS into a name, heading,
 * bandwidth and bidirectional flag, and keeps the last three in maps keyed by name. Button clicks
 * and cycle commands go through setPosition, which selects the matching button and fires a
 * SET_SWITCH action event through RotorUI. Status reports arrive through updateSwitch, which
 * selects the button and redraws the arc from the maps. The right-click menu assigns hotkeys
 * through KeyboardUDPMonitor and stores image and beam color through the SwitchUI config manager.
 */
package com.lanlabex.gh_everyware.switchcontroller;

import com.lanlabex.gh_everyware.ImageFileFilter;
import com.lanlabex.gh_everyware.KeyboardUDPMonitor;
import com.lanlabex.gh_everyware.RotorUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.filechooser.FileFilter;

public class MediumMapControlPanel extends JPanel implements IMapControlPanel {

    /**
     * Field separator inside each position record passed to the constructor, e.g. "A" + GS + "90"
     * + GS + "45" + GS + "true".
     */
    public static final String GS = "\u001D";
    /**
     * Separates the parts of the command string fired by setPosition: "SET_SWITCH", the switch
     * name and the position name.
     */
    private static final String US = "\u001F";
    private final String switchName;
    private String[] positions;
    /**
     * Heading and bandwidth per position name, filled once in the constructor and read by
     * updateSwitch to draw the beam arc; a position reported there must be one of these names.
     */
    private Map<String, Integer> headingMap = Collections.synchronizedMap(new HashMap<String, Integer>()), bwMap = Collections.synchronizedMap(new HashMap<String, Integer>());
    private Map<String, Boolean> bidirMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
    /**
     * Last position requested through setPosition; movePosition counts its offset from this entry.
     */
    private volatile String newItem;
    /**
     * Last position reported through updateSwitch.
     */
    private volatile String updateItem;
    /**
     * Key selection manager whose selectionForKey always returns -1, so typing a key selects no
     * combo box item.
     */
    JComboBox.KeySelectionManager manager;
    private SwitchFrame parent;
    private String[] initialPositionsString;
    private int controllingPhidgetSN;
    private JMenuItem beamColorMenuItem;
    private JPanel buttonsPanel;
    private JMenuItem clearAllMenuItem;
    private JMenuItem clearBackMenuItem;
    private JMenuItem clearForwardMenuItem;
    private JMenuItem clearImageMenuItem;
    private JMenu clearMenu;
    private JMenuItem clearPositionMenuItem;
    private JMenuItem defaultImageMenuItem;
    private JMenuItem downMenuItem;
    private JMenuItem imageMenuItem;
    private JPanel jPanel1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JMenuItem keyMenuItem;
    private JPopupMenu keyPopMenu;
    private MapPanel mapPanel;
    private JLabel nameLabel;
    private ButtonGroup positionButtonGroup;
    private JMenuItem upMenuItem;

    /**
     * Each pos entry needs at least four GS-separated fields: "A"+GS+"90"+GS+"45"+GS+"true" gives
     * button "A", heading 90, bandwidth 45, bidirectional true. Fewer fields throw
     * ArrayIndexOutOfBoundsException and a non-integer heading or bandwidth throws
     * NumberFormatException; any flag text other than "true" (ignoring case) parses as false. A
     * repeated name yields two buttons, while its map entries hold the later record's values.
     */
    public MediumMapControlPanel(String switchName, String[] pos) {
        initialPositionsString = pos;
        manager = new JComboBox.KeySelectionManager() {
            @Override
            public int selectionForKey(char aKey, ComboBoxModel aModel) {
                return -1;
            }
        };
        this.switchName = switchName;
        List<String> list = new ArrayList<String>(pos.length);
        for (int i = 0; i < pos.length; i++) {
            String[] strs = pos[i].split(GS);
            list.add(strs[0]);
            headingMap.put(strs[0], Integer.parseInt(strs[1]));
            bwMap.put(strs[0], Integer.parseInt(strs[2]));
            bidirMap.put(strs[0], Boolean.parseBoolean(strs[3]));
        }
        positions = new String[list.size()];
        positions = list.toArray(positions);
        // initComponents creates buttonsPanel and positionButtonGroup, so it must run before the
        // button loop below.
        initComponents();
        // Replaces the null layout set in initComponents with a one-column grid holding one row
        // per position.
        buttonsPanel.setLayout(new GridLayout(positions.length, 1));
        for (int i = 0; i < positions.length; i++) {
            JToggleButton b;
            b = new JToggleButton(positions[i]);
            positionButtonGroup.add(b);
            buttonsPanel.add(b);
            // The action command carries the position name; setButton, getNextButton and
            // getPreviousButton match buttons by it.
            b.getModel().setActionCommand(positions[i]);
            b.setMinimumSize(new Dimension(50, 70));
            b.setFont(new Font("Tahoma", 0, 24));
            // A click hands the button's position name to setPosition, which fires the switch
            // command.
            b.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setPosition(e.getActionCommand());
                }
            });
        }
    }

    /**
     * @param serialNumber the controllingPhidgetSN to set
     */
    public void setControllingPhidgetSN(int serialNumber) {
        // Prints each change to standard output besides storing it.
        System.out.println("new SN = " + serialNumber);
        this.controllingPhidgetSN = serialNumber;
    }

    /**
     * @return the controllingPhidgetSN
     */
    public int getControllingPhidgetSN() {
        System.out.println("SN = " + controllingPhidgetSN);
        return controllingPhidgetSN;
    }

    /**
     * Builds the popup menu of hotkey, background image and beam color actions, and lays out the
     * name label on top, the map in the center and the position buttons at the bottom.
     */
    private void initComponents() {

        jSeparator1 = new JSeparator();
        clearBackMenuItem = new JMenuItem();
        clearForwardMenuItem = new JMenuItem();
        clearPositionMenuItem = new JMenuItem();
        keyPopMenu = new JPopupMenu();
        keyMenuItem = new JMenuItem();
        upMenuItem = new JMenuItem();
        downMenuItem = new JMenuItem();
        jSeparator2 = new JSeparator();
        imageMenuItem = new JMenuItem();
        defaultImageMenuItem = new JMenuItem();
        clearImageMenuItem = new JMenuItem();
        beamColorMenuItem = new JMenuItem();
        clearMenu = new JMenu();
        clearAllMenuItem = new JMenuItem();
        positionButtonGroup = new ButtonGroup();
        mapPanel = new MapPanel();
        jPanel1 = new JPanel();
        nameLabel = new JLabel();
        buttonsPanel = new JPanel();

    clearBackMenuItem.setText("Clear cycle back keystroke");
        clearBackMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                clearBackMenuItemActionPerformed(evt);
            }
        });

    clearForwardMenuItem.setText("Clear cycle forward keystroke");
        clearForwardMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                clearForwardMenuItemActionPerformed(evt);
            }
        });

    clearPositionMenuItem.setText("Clear keystroke for this position");
        clearPositionMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                clearPositionMenuItemActionPerformed(evt);
            }
        });

    keyMenuItem.setText("Assign hotkey for this position...");
        keyMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                keyMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(keyMenuItem);

    upMenuItem.setText("Assign hotkey to cycle forward...");
        upMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                upMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(upMenuItem);

    downMenuItem.setText("Assign hotkey to cycle backward...");
        downMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                downMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(downMenuItem);
        keyPopMenu.add(jSeparator2);

    imageMenuItem.setText("Set custom background image...");
        imageMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                imageMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(imageMenuItem);

    defaultImageMenuItem.setText("Set to default background");
        defaultImageMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                defaultImageMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(defaultImageMenuItem);

    clearImageMenuItem.setText("Remove background image...");
        clearImageMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                clearImageMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(clearImageMenuItem);

    beamColorMenuItem.setText("Set beam color...");
        beamColorMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                beamColorMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(beamColorMenuItem);

    clearMenu.setText("Clear keys");

    clearAllMenuItem.setText("Clear all hotkeys for this item");
        clearAllMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                clearAllMenuItemActionPerformed(evt);
            }
        });
        clearMenu.add(clearAllMenuItem);

        keyPopMenu.add(clearMenu);

        // The popup opens on the platform's popup trigger (usually right-click) anywhere on this
        // panel.
        setComponentPopupMenu(keyPopMenu);
        // Entering the panel rebuilds the tooltip, so the listed hotkeys follow bindings made
        // since the last visit.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                formMouseEntered(evt);
            }
        });
        setLayout(new BorderLayout());

        // The zero-to-unbounded gaps give the map panel a preferred size of 154 by 65 while
        // letting it stretch to fill the center area.
        GroupLayout mapPanelLayout = new GroupLayout(mapPanel);
        mapPanel.setLayout(mapPanelLayout);
        mapPanelLayout.setHorizontalGroup(
                mapPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 154, Short.MAX_VALUE)
        );
        mapPanelLayout.setVerticalGroup(
                mapPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 65, Short.MAX_VALUE)
        );

        add(mapPanel, BorderLayout.CENTER);

        nameLabel.setFont(new Font("Tahoma", 0, 24));
        nameLabel.setText(switchName.split("\u001E")[0]);
        jPanel1.add(nameLabel);

        add(jPanel1, BorderLayout.NORTH);

        // Placeholder layout; the constructor replaces it with a grid once the position count is
        // known.
        buttonsPanel.setLayout(null);
        add(buttonsPanel, BorderLayout.SOUTH);
    }

    /**
     * Passes KeyboardUDPMonitor.registerNext a command for the currently selected position; with
     * no button selected nothing is registered. An IOException is only logged.
     */
    private void keyMenuItemActionPerformed(ActionEvent evt) {
        try {
            if (positionButtonGroup.getSelection() != null) {
                KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, positionButtonGroup.getSelection().getActionCommand().toString()));
            }
        } catch (IOException ex) {
            Logger.getLogger(MediumMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Registers a hotkey for the CYCLE_FORWARD pseudo-position, which setPosition turns into a
     * step to the next button.
     */
    private void upMenuItemActionPerformed(ActionEvent evt) {
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, "CYCLE_FORWARD"));
        } catch (IOException ex) {
            Logger.getLogger(MediumMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Registers a hotkey for CYCLE_BACKWARD, which setPosition turns into a step to the previous
     * button.
     */
    private void downMenuItemActionPerformed(ActionEvent evt) {
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, "CYCLE_BACKWARD"));
        } catch (IOException ex) {
            Logger.getLogger(MediumMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void formMouseEntered(MouseEvent evt) {
        updateKeystrokes();
        setToolTipText(getToolTip());
    }

    private void clearPositionMenuItemActionPerformed(ActionEvent evt) {
    }

    private void clearForwardMenuItemActionPerformed(ActionEvent evt) {
    }

    private void clearBackMenuItemActionPerformed(ActionEvent evt) {
    }

    /**
     * Removes the bindings for both cycle commands and for each position, then saves the key map
     * once at the end. An IOException from any call skips the remaining removals and the save, and
     * is logged.
     */
    private void clearAllMenuItemActionPerformed(ActionEvent evt) {
        try {
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, "CYCLE_FORWARD"), true);
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, "CYCLE_BACKWARD"), true);
            for (int i = 0; i < positions.length; i++) {
                KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, positions[i]), true);
            }
            KeyboardUDPMonitor.getInstance().saveKeyMap();
        } catch (IOException ex) {
            Logger.getLogger(MediumMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The chosen file is decoded and shown at once and recorded as the last image. ImageIO.read
     * returns null for a format it cannot read, which passes null to setImage; the config keeps a
     * file URL only when decoding succeeded. Read errors appear in a message dialog.
     */
    private void imageMenuItemActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser(RotorUI.getInstance().getImageDirectory());
        FileFilter imageFileFilter = new ImageFileFilter();
        fc.setFileFilter(imageFileFilter);
        int option = fc.showDialog(this, "Set as background");

        if (option == JFileChooser.APPROVE_OPTION) {
            try {
                Image img = ImageIO.read(fc.getSelectedFile());
                setImage(img);
                SwitchUI.getInstance().setLastImage(fc.getSelectedFile());
                if (img != null) {
                    if (parent != null) {
                    }
                    URL url = fc.getSelectedFile().toURI().toURL();
                    SwitchUI.getInstance().getConfigMgr().setImage(switchName, url);
                }
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(this, ex.toString());
            }
        }
    }

    /**
     * Clears the shown image and sets the stored config entry for this switch to null.
     */
    private void clearImageMenuItemActionPerformed(ActionEvent evt) {
        setImage(null);
        SwitchUI.getInstance().getConfigMgr().setImage(switchName, null);
    }

    /**
     * The chooser starts from the current beam color and returns null on cancel, in which case
     * neither the map nor the config changes.
     */
    private void beamColorMenuItemActionPerformed(ActionEvent evt) {
        Color color = JColorChooser.showDialog(this, "Choose color for beam pattern:", mapPanel.getBeamColor());
        if (color != null) {
            mapPanel.setBeamColor(color);
            SwitchUI.getInstance().getConfigMgr().setColor(switchName, color);
        }
    }

    /**
     * The config manager supplies the default image for this switch, and the returned image is
     * displayed.
     */
    private void defaultImageMenuItemActionPerformed(ActionEvent evt) {
        Image img = SwitchUI.getInstance().getConfigMgr().setToDefaultImage(switchName);
        setImage(img);
    }

    /**
     * Applies a reported state: selects the reported button, sets the status and arc on the map
     * and shows the position name. It shares the panel's lock with setPosition, so a report and a
     * user command are never applied at the same time.
     */
    public synchronized void updateSwitch(final String position, int status, int remoteRSSI) {
        updateKeystrokes();
        updateItem = position;
        mapPanel.setStatus(status);
        setButton(position);
        mapPanel.setArc(headingMap.get(position), bwMap.get(position), bidirMap.get(position));
        mapPanel.setString(position);
    }

    /* does nothing in map control panel */
    public void updateSwitchLocks(String[] position) {
    }

    public void setParentFrame(SwitchFrame parent) {
        this.parent = parent;
    }

    @Override
    public String toString() {
        return switchName;
    }

    /**
     * Sends a switch command after moving the button selection. A plain position name is sent as
     * given even if no button matches it, in which case the selection stays as it was. The event
     * carries id 123456 and the command "SET_SWITCH" + US + switchName + US + position.
     */
    public synchronized void setPosition(String position) {
        // Cycling needs a selected button as its starting point, so a cycle request with nothing
        // selected is dropped without firing anything.
        if ((position.equals("CYCLE_FORWARD") || position.equals("CYCLE_BACKWARD")) && positionButtonGroup.getSelection() == null) {
            return;
        }
        if (position.equals("CYCLE_FORWARD")) {
            // The next name wraps from the last position to the first; the fired command carries
            // the resolved name, not CYCLE_FORWARD.
            newItem = getNextButton();
            setButton(newItem);
            RotorUI.getInstance().fireActionEvent(
                    new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + newItem));
        } else if (position.equals("CYCLE_BACKWARD")) {
            newItem = getPreviousButton();
            setButton(newItem);
            RotorUI.getInstance().fireActionEvent(
                    new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + newItem));
        } else {
            newItem = position;
            setButton(position);
            RotorUI.getInstance().fireActionEvent(
                    new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + position));
        }
    }

    public String getSwitchName() {
        return switchName;
    }

    /**
     * Builds an HTML tooltip listing whatever KeyboardUDPMonitor.getKey returns for both cycle
     * commands and then each position in button order.
     */
    private String getToolTip() {
        StringBuilder sb;
        sb = new StringBuilder();
        sb.append("<html><b>Hotkeys:</b><br>Cycle Forward: "
                + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName, "CYCLE_FORWARD"))
                + "<br>Cycle Back: " + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName, "CYCLE_BACKWARD")));

        for (int i = 0; i < positions.length; i++) {
            SwitchCommand command = new SwitchCommand(switchName, positions[i]);
            sb.append("<br>" + positions[i] + ": " + KeyboardUDPMonitor.getInstance().getKey(command));
        }
        sb.append("</html>");
        return sb.toString();
    }

    /**
     * Scans the group for the button whose action command equals str and selects it; the
     * ButtonGroup then clears the previous selection. No match leaves the selection unchanged.
     */
    private void setButton(String str) {
        javax.swing.AbstractButton b;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while (e.hasMoreElements()) {
            b = e.nextElement();
            if (str.equals(b.getModel().getActionCommand())) {
                // Selecting only when not already selected leaves the button state untouched for a
                // repeated report of the same position.
                if (!b.isSelected()) {
                    b.setSelected(true);
                }
                break;
            }
        }
    }

    /**
     * Finds the selected button, then its index in positions, and returns the following entry
     * modulo the length. With A, B, C and C selected: (2 + 1) % 3 = 0, so A. Returns null when no
     * button is selected or its name is not in positions; with repeated names the last match wins.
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
     * Mirrors getNextButton one step back. Adding the length keeps the remainder non-negative,
     * since Java's % takes the sign of the dividend: with A, B, C and A selected, (0 - 1 + 3) % 3
     * = 2, so C.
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
     * When selected, the position buttons are shown and the map's position text is hidden;
     * otherwise the buttons are hidden and the map shows the text.
     */
    public void showDropDownMenu(boolean selected) {
        buttonsPanel.setVisible(selected);
        mapPanel.showString(!selected);
    }

    public void setImage(Image image) {
        mapPanel.setImage(image);
    }

    public void resetImage() {
        mapPanel.resetImage();
    }

    public void setBeamColor(Color c) {
        mapPanel.setBeamColor(c);
    }

    /**
     * Returns the panel's own array, so reordering it changes cycling and tooltip order.
     */
    public String[] getPositions() {
        return positions;
    }

    /**
     * The unparsed records given to the constructor, still holding heading, bandwidth and flag
     * fields.
     */
    public String[] getInitialPositionString() {
        return initialPositionsString;
    }

    public void updateKeystrokes() {
    }

    /**
     * Moves relative to newItem by numPositions steps, positive or negative, and sends the result
     * through setPosition. Adding 3000 times the length keeps the sum non-negative for offsets
     * down to that size: with four positions, newItem at index 1 and numPositions -3, newPos = -2
     * and (12000 - 2) % 4 = 2. When newItem matches no position, such as before any setPosition
     * call, the move counts from index 0.
     */
    public void movePosition(int numPositions) {
        int newPos = 0, currentPos = 0;
        boolean found = false;
        for (int i = 0; i < positions.length; i++) {
            if (positions[i].equals(newItem)) {
                found = true;
                currentPos = i;
                newPos = currentPos + numPositions;
                newPos = (3000 * positions.length + newPos) % positions.length;
                setPosition(positions[newPos]);
                break;
            }
        }
        if (!found) {
            newPos = (3000 * positions.length + numPositions) % positions.length;
            setPosition(positions[newPos]);
        }
    }

    @Override
    public void updateTornado(String[] headings, Integer status, Integer remoteRSSI, String position) {
    }
}
