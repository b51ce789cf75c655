/*
 * Swing panel that draws a switch's positions as beam sectors on a map, lets the user pick one by
 * clicking a sector, cycling with the arrow buttons or pressing a hotkey, and sends the choice out
 * as a SET_SWITCH action event through RotorUI. The constructor parses each position descriptor
 * into heading, beamwidth and bidirectional maps. A hidden combo box holds the current selection.
 * setPosition drives outgoing changes on the event thread, while updateSwitch applies incoming
 * status and redraws the arc. The newItem and updateItem fields mark selections the panel made
 * itself, so the combo listener does not send a second command for them.
 */
package com.lanlabex.gh_everyware.switchcontroller;

import com.lanlabex.gh_everyware.CommPortDialog;
import com.lanlabex.gh_everyware.FocusReturnWindow;
import com.lanlabex.gh_everyware.ImageFileFilter;
import com.lanlabex.gh_everyware.KeyboardUDPMonitor;
import com.lanlabex.gh_everyware.RotorUI;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ComboBoxModel;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Implements IMapControlPanel, so owners can drive it through updateSwitch, setPosition,
 * movePosition and the image and color setters. The map and the arrow buttons are what the user
 * sees; the combo box is only the holder of the selected position.
 */
public class MapControlPanel extends javax.swing.JPanel implements IMapControlPanel {

    /**
     * Separates the fields inside one position descriptor as parsed in the constructor; it is
     * public so code elsewhere can build descriptors in the same format.
     */
    public static final String GS = "\035";
    /**
     * Separates the three parts of the SET_SWITCH command string: the verb, the switch name and
     * the position name.
     */
    private static final String US = "\037";
    private final String switchName;
    private String[] positions;
    /**
     * Position name to centre heading in degrees, where 0 is the top of the map and angles grow
     * clockwise, as mapPanelMouseReleased computes them. The maps are filled once in the
     * constructor and only read afterwards.
     */
    private Map<String, Integer> headingMap = Collections.synchronizedMap(new HashMap<String, Integer>());
    private Map<String, Integer> bwMap = Collections.synchronizedMap(new HashMap<String, Integer>());
    private Map<String, Boolean> bidirMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
    /**
     * Echo markers: setPosition stores its target in newItem and updateSwitch stores the reported
     * position in updateItem before changing the combo, so the combo listener can tell those
     * changes apart from others and skip re-sending them.
     */
    private volatile String newItem, updateItem;
    /**
     * Installed on the combo box in initComponents so that typed characters never move the
     * selection.
     */
    JComboBox.KeySelectionManager manager;
    private SwitchFrame parent;
    private String[] initialPositionsString;
    /**
     * Name of the position whose beamwidth is over 180 degrees, or null if there is none; if
     * several qualify, the last one parsed wins. It is chosen by clicks near the centre and by
     * clicks that fall outside every sector.
     */
    private String omniPosition;
    /**
     * Last position chosen through this panel, which returnToStickyPosition sends again.
     * updateSwitch does not change it, so a position reported from outside is not remembered here.
     */
    private String stickyPosition;
    private int controllingPhidgetSN;

    /**
     * Creates new form MapControlPanel
     */
    public MapControlPanel(String switchName, String[] pos) {
        initialPositionsString = pos;
        omniPosition = null;
        manager = new JComboBox.KeySelectionManager() {

            @Override
            public int selectionForKey(char aKey, ComboBoxModel aModel) {
                // Typed keys never change the selection
                return -1;
            }
        };
        this.switchName = switchName;
        // Each descriptor must split on GS into at least four fields: name, heading, beamwidth and
        // a boolean bidirectional flag. For example "East", "90", "60", "false" gives a sector
        // from 60 to 120 degrees. Fewer fields throw ArrayIndexOutOfBoundsException, and a
        // non-integer heading or width throws NumberFormatException. A duplicate name keeps both
        // list entries, but its map values come from the later one.
        List<String> list = new ArrayList<String>(pos.length);
        for (int i = 0; i < pos.length; i++) {
            String[] strs = pos[i].split(GS);
            list.add(strs[0]);
            headingMap.put(strs[0], Integer.parseInt(strs[1]));
            bwMap.put(strs[0], Integer.parseInt(strs[2]));
            bidirMap.put(strs[0], Boolean.parseBoolean(strs[3]));
            int bw = Integer.parseInt(strs[2]);
            // Any beamwidth above 180 is treated as the omnidirectional position rather than a
            // sector.
            if (bw > 180) {
                omniPosition = strs[0];
            }
        }

        // positions must be filled before initComponents, because the combo box model is built
        // from this array.
        positions = new String[list.size()];
        positions = list.toArray(positions);
        // updateKeystrokes reads the combo selection and the buttons, so it can only run after
        // initComponents has created them.
        initComponents();
        updateKeystrokes();
        // The combo box stays hidden; the map and the arrow buttons stand in for it, and it only
        // holds the selection.
        positionsComboBox.setVisible(false);
        hiddenFeatures();
    }

    /**
     * Shows the Sticky toggle only when a file named w2fu.txt exists in the user directory, as
     * RotorUI.getUserDirectory reports it. The check runs once, at construction time.
     */
    public void hiddenFeatures() {
        File f = new File(RotorUI.getUserDirectory() + "w2fu.txt");
        if (f.exists()) {
            stickyJToggle.setVisible(true);
        } else {
            stickyJToggle.setVisible(false);
        }
    }

    @Override
    public void setControllingPhidgetSN(int serialNumber) {
        controllingPhidgetSN = serialNumber;
    }

    @Override
    public int getControllingPhidgetSN() {
        return controllingPhidgetSN;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jSeparator1 = new javax.swing.JSeparator();
        clearBackMenuItem = new javax.swing.JMenuItem();
        clearForwardMenuItem = new javax.swing.JMenuItem();
        clearPositionMenuItem = new javax.swing.JMenuItem();
        keyPopMenu = new javax.swing.JPopupMenu();
        keyMenuItem = new javax.swing.JMenuItem();
        upMenuItem2 = new javax.swing.JMenuItem();
        downMenuItem2 = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        imageMenuItem = new javax.swing.JMenuItem();
        defaultImageMenuItem = new javax.swing.JMenuItem();
        clearImageMenuItem = new javax.swing.JMenuItem();
        beamColorMenuItem = new javax.swing.JMenuItem();
        resetBeamColorMenuItem = new javax.swing.JMenuItem();
        clearMenu = new javax.swing.JMenu();
        clearAllMenuItem = new javax.swing.JMenuItem();
        upPopupMenu = new javax.swing.JPopupMenu();
        upMenuItem = new javax.swing.JMenuItem();
        downPopupMenu = new javax.swing.JPopupMenu();
        downMenuItem = new javax.swing.JMenuItem();
        mapPanel = new com.lanlabex.gh_everyware.switchcontroller.MapPanel();
        positionLabel = new javax.swing.JLabel();
        positionsComboBox = new javax.swing.JComboBox();
        jPanel1 = new javax.swing.JPanel();
        nameLabel = new javax.swing.JLabel();
        bottomPanel = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        backButton = new javax.swing.JButton();
        stickyJToggle = new javax.swing.JToggleButton();
        forwardButton = new javax.swing.JButton();

        clearBackMenuItem.setText("Clear cycle back keystroke");
        clearBackMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearBackMenuItemActionPerformed(evt);
            }
        });

        clearForwardMenuItem.setText("Clear cycle forward keystroke");
        clearForwardMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearForwardMenuItemActionPerformed(evt);
            }
        });

        clearPositionMenuItem.setText("Clear keystroke for this position");
        clearPositionMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearPositionMenuItemActionPerformed(evt);
            }
        });

        keyMenuItem.setText("Assign hotkey for current position...");
        keyMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                keyMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(keyMenuItem);

        upMenuItem2.setText("Assign hotkey to cycle forward...");
        upMenuItem2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                upMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(upMenuItem2);

        downMenuItem2.setText("Assign hotkey to cycle backward...");
        downMenuItem2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                downMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(downMenuItem2);
        keyPopMenu.add(jSeparator2);

        imageMenuItem.setText("Set custom background image...");
        imageMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                imageMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(imageMenuItem);

        defaultImageMenuItem.setText("Set to default background");
        defaultImageMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                defaultImageMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(defaultImageMenuItem);

        clearImageMenuItem.setText("Remove background image...");
        clearImageMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearImageMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(clearImageMenuItem);

        beamColorMenuItem.setText("Set beam color...");
        beamColorMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                beamColorMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(beamColorMenuItem);

        resetBeamColorMenuItem.setText("Reset beam color");
        resetBeamColorMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetBeamColorMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(resetBeamColorMenuItem);
        resetBeamColorMenuItem.getAccessibleContext().setAccessibleName("resetBeamColorMenuItem");
        resetBeamColorMenuItem.getAccessibleContext().setAccessibleDescription("");

        clearMenu.setText("Clear keys");

        clearAllMenuItem.setText("Clear all hotkeys for this item");
        clearAllMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearAllMenuItemActionPerformed(evt);
            }
        });
        clearMenu.add(clearAllMenuItem);

        keyPopMenu.add(clearMenu);

        upMenuItem.setText("Assign hotkey to cycle forward...");
        upMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                upMenuItemActionPerformed(evt);
            }
        });
        upPopupMenu.add(upMenuItem);

        downMenuItem.setText("Assign hotkey to cycle backward...");
        downMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                downMenuItemActionPerformed(evt);
            }
        });
        downPopupMenu.add(downMenuItem);

        // Right-clicking the panel outside the map opens the same hotkey, image and color menu
        // that mapPanelMouseReleased shows for right clicks on the map.
        setComponentPopupMenu(keyPopMenu);
        // The tooltip is rebuilt each time the mouse enters, so it always lists the current hotkey
        // assignments.
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                formMouseEntered(evt);
            }
        });
        setLayout(new java.awt.BorderLayout());

        mapPanel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                mapPanelMouseReleased(evt);
            }
        });

        positionLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);

        // The model wraps the positions array, so the combo indexes match the array order that
        // movePosition uses.
        positionsComboBox.setModel(new javax.swing.DefaultComboBoxModel(positions));
        positionsComboBox.setKeySelectionManager(manager);
        positionsComboBox.setMinimumSize(new java.awt.Dimension(80, 18));
        positionsComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                positionsComboBoxItemStateChanged(evt);
            }
        });

        javax.swing.GroupLayout mapPanelLayout = new javax.swing.GroupLayout(mapPanel);
        mapPanel.setLayout(mapPanelLayout);
        mapPanelLayout.setHorizontalGroup(
            mapPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mapPanelLayout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addComponent(positionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 106, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(149, Short.MAX_VALUE))
            .addGroup(mapPanelLayout.createSequentialGroup()
                .addGap(79, 79, 79)
                .addComponent(positionsComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        mapPanelLayout.setVerticalGroup(
            mapPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mapPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(positionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 88, Short.MAX_VALUE)
                .addComponent(positionsComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        add(mapPanel, java.awt.BorderLayout.CENTER);

        jPanel1.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N

        nameLabel.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
        // Shows only the part of the switch name before the first \036 control character; the full
        // name is still used in commands and config keys.
        nameLabel.setText(switchName.split("\036")[0]);
        jPanel1.add(nameLabel);

        add(jPanel1, java.awt.BorderLayout.NORTH);

        bottomPanel.setLayout(new java.awt.GridLayout(1, 0));

        jPanel3.setLayout(new java.awt.GridLayout(1, 0));

        backButton.setText("<<");
        // Right-clicking the back button offers only the cycle-backward hotkey assignment; the
        // forward button gets the matching forward menu below.
        backButton.setComponentPopupMenu(downPopupMenu);
        backButton.setMinimumSize(new java.awt.Dimension(25, 23));
        backButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backButtonActionPerformed(evt);
            }
        });
        jPanel3.add(backButton);

        stickyJToggle.setText("Sticky");
        stickyJToggle.setMinimumSize(new java.awt.Dimension(25, 23));
        stickyJToggle.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stickyJToggleActionPerformed(evt);
            }
        });
        jPanel3.add(stickyJToggle);

        forwardButton.setText(">>");
        forwardButton.setComponentPopupMenu(upPopupMenu);
        forwardButton.setMinimumSize(new java.awt.Dimension(25, 23));
        forwardButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                forwardButtonActionPerformed(evt);
            }
        });
        jPanel3.add(forwardButton);

        bottomPanel.add(jPanel3);

        add(bottomPanel, java.awt.BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    private void keyMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_keyMenuItemActionPerformed
        try {
            // Asks KeyboardUDPMonitor to bind the next key it receives to selecting the currently
            // shown position of this switch.
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, positionsComboBox.getSelectedItem().toString()));
        } catch (IOException ex) {
            Logger.getLogger(MapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_keyMenuItemActionPerformed

    private void upMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_upMenuItemActionPerformed
        try {
            // Uses the pseudo-position CYCLE_FORWARD, which setPosition turns into a step to the
            // next combo entry.
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, "CYCLE_FORWARD"));
        } catch (IOException ex) {
            Logger.getLogger(MapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_upMenuItemActionPerformed

    private void downMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_downMenuItemActionPerformed
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, "CYCLE_BACKWARD"));
        } catch (IOException ex) {
            Logger.getLogger(MapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_downMenuItemActionPerformed

    private void formMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_formMouseEntered
        // Sets the tooltip to an HTML list of the forward, back and per-position hotkeys.
        setToolTipText(getToolTip());
    }//GEN-LAST:event_formMouseEntered

    private void positionsComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_positionsComboBoxItemStateChanged
        // An item change also produces a DESELECTED event for the old item; only the SELECTED one
        // is handled.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            String newPosition = positionsComboBox.getSelectedItem().toString();
            positionsComboBox.repaint();
            updateKeystrokes();
            // Skips the send when this selection was made by setPosition, which sends its own
            // command, or by updateSwitch, which reports a position the switch already has.
            // Otherwise it sends SET_SWITCH, remembers the sticky position and clears newItem.
            if (!evt.getItem().equals(newItem) && !evt.getItem().equals(updateItem)) {
                RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + newPosition));
                mapPanel.setStickyHeading(headingMap.get(newPosition));
                stickyPosition = newPosition;
                newItem = "";
            }
        }
    }//GEN-LAST:event_positionsComboBoxItemStateChanged

    private void clearPositionMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearPositionMenuItemActionPerformed
        // Not yet implemented.
    }//GEN-LAST:event_clearPositionMenuItemActionPerformed

    private void clearForwardMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearForwardMenuItemActionPerformed
    }//GEN-LAST:event_clearForwardMenuItemActionPerformed

    private void clearBackMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearBackMenuItemActionPerformed
    }//GEN-LAST:event_clearBackMenuItemActionPerformed

    private void clearAllMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearAllMenuItemActionPerformed

        try {
            // Removes the cycle hotkeys and every position hotkey for this switch, then saves the
            // key map once at the end instead of after each removal.
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, "CYCLE_FORWARD"), true);
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, "CYCLE_BACKWARD"), true);
            for (int i = 0; i < positions.length; i++) {
                KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, positions[i]), true);
            }
            KeyboardUDPMonitor.getInstance().saveKeyMap();
        } catch (IOException ex) {
            Logger.getLogger(MapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_clearAllMenuItemActionPerformed

    private void imageMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_imageMenuItemActionPerformed
        RotorUI.getInstance();
        JFileChooser fc = new JFileChooser(RotorUI.getImageDirectory());
        FileFilter imageFileFilter = new ImageFileFilter();
        fc.setFileFilter(imageFileFilter);

        int option = fc.showDialog(this, "Set as background");
        if (option == JFileChooser.APPROVE_OPTION) {
            try {
                // ImageIO.read returns null when no installed reader can decode the file;
                // setImage(null) then clears the background, and the config is not updated.
                Image img = ImageIO.read(fc.getSelectedFile());
                setImage(img);
                SwitchUI.getInstance().setLastImage(fc.getSelectedFile());
                // The chosen file is stored as a URL in the config under this switch's name only
                // when it decoded into an image.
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
    }//GEN-LAST:event_imageMenuItemActionPerformed

    private void clearImageMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearImageMenuItemActionPerformed
        // Clears both the displayed image and the stored config entry, so the image does not
        // return on the next load.
        setImage(null);
        SwitchUI.getInstance().getConfigMgr().setImage(switchName, null);

    }//GEN-LAST:event_clearImageMenuItemActionPerformed

    private void beamColorMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_beamColorMenuItemActionPerformed
        // JColorChooser returns null when the dialog is cancelled, which leaves the color and the
        // config unchanged.
        Color color = JColorChooser.showDialog(this, "Choose color for beam pattern:", mapPanel.getBeamColor());
        if (color != null) {
            mapPanel.setBeamColor(color);
            SwitchUI.getInstance().getConfigMgr().setColor(switchName, color);
        }
    }//GEN-LAST:event_beamColorMenuItemActionPerformed

    private void defaultImageMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_defaultImageMenuItemActionPerformed
        // The config manager both resets the stored image and returns the default image, which is
        // then displayed.
        Image img = SwitchUI.getInstance().getConfigMgr().setToDefaultImage(switchName);
        setImage(img);

    }//GEN-LAST:event_defaultImageMenuItemActionPerformed

    private void forwardButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_forwardButtonActionPerformed
        // Cycling goes through setPosition, so the wrap-around and the command send are handled
        // there.
        setPosition("CYCLE_FORWARD");
        FocusReturnWindow.FocusReturn();
    }//GEN-LAST:event_forwardButtonActionPerformed

    private void backButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_backButtonActionPerformed
        setPosition("CYCLE_BACKWARD");
        FocusReturnWindow.FocusReturn();
    }//GEN-LAST:event_backButtonActionPerformed

    private void mapPanelMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mapPanelMouseReleased
        // BUTTON3 is normally the right button; it opens the menu, and any other button selects a
        // position.
        if (evt.getButton() != MouseEvent.BUTTON3) {
            int centerX = mapPanel.getWidth() / 2;
            int centerY = mapPanel.getHeight() / 2;
            // Distance in pixels from the click to the centre of the map panel.
            double dxFromCenter = Math.sqrt(Math.pow(centerX - evt.getX(), 2) + Math.pow(centerY - evt.getY(), 2));
            // The smaller of the panel's width and height sets the size of the central omni zone.
            int minDimension = mapPanel.getHeight() > mapPanel.getWidth() ? mapPanel.getWidth() : mapPanel.getHeight();
            // Clicks within 15 percent of the smaller side from the centre choose the omni
            // position. On a 200 by 300 panel that radius is 30 pixels.
            if (omniPosition != null && dxFromCenter < (.15 * minDimension)) {
                setPosition(omniPosition);
                return;
            }
            // Screen y grows downward, so atan2 gives -90 for straight up. Adding 90 below puts 0
            // at the top, 90 at the right, 180 at the bottom and 270 at the left.
            double theta = Math.atan2(evt.getY() - centerY, evt.getX() - centerX);
            // A click up and to the left gives atan2 of -135, plus 90 gives -45, and the wrap
            // below turns that into 315.
            double degrees = Math.toDegrees(theta) + 90;
            if (degrees < 0) {
                degrees = degrees + 360;
            }
            // Click angle shifted by a full turn, for sectors that wrap past 0/360
            double degreesHigh = degrees + 360;
            // Used when a sector starts below 0. With heading 0 and width 60 the sector is -30 to
            // 30, and a click at 345 matches through 345 - 360 = -15.
            double degreesLow = degrees - 360;
            boolean found = false;
            // The omni position is skipped here because it was handled by the centre test and
            // serves as the fallback. The iteration order of a HashMap is not defined, so when
            // sectors overlap, whichever key comes first wins.
            for (String key : headingMap.keySet()) {
                if (key.equals(omniPosition)) {
                    continue;
                }
                int bw = bwMap.get(key).intValue();
                // bw / 2 is integer division, so an odd width such as 45 spans 22 degrees on each
                // side. The bounds are strict, so a click exactly on a boundary matches neither
                // neighbour.
                int lower = headingMap.get(key) - bw / 2;
                int upper = headingMap.get(key) + bw / 2;
                // A sector that lies inside 0 to 360 is tested against the raw angle only.
                if (lower >= 0 && upper <= 360) {
                    if (degrees < upper && degrees > lower) {
                        found = true;
                        setPosition(key);
                        KeyboardUDPMonitor.getInstance().requestLoggerFocus();
                    }
                } else if (lower < 0) {
                    if (degrees < upper && degrees > lower) {
                        found = true;
                        setPosition(key);
                        KeyboardUDPMonitor.getInstance().requestLoggerFocus();
                    } else if (degreesLow < upper && degreesLow > lower) {
                        found = true;
                        setPosition(key);
                        KeyboardUDPMonitor.getInstance().requestLoggerFocus();
                    }
                } else {
                    // A sector that ends above 360 is tested against both the raw angle and the
                    // angle plus 360. With heading 350 and width 40 the sector is 330 to 370, and
                    // a click at 5 matches through 365.
                    if (degrees < upper && degrees > lower) {
                        found = true;
                        setPosition(key);
                        KeyboardUDPMonitor.getInstance().requestLoggerFocus();
                    } else if (degreesHigh < upper && degreesHigh > lower) {
                        found = true;
                        setPosition(key);
                        KeyboardUDPMonitor.getInstance().requestLoggerFocus();
                    }
                }
                // Stops at the first sector that matches, so only one SET_SWITCH is sent per
                // click.
                if (found) {
                    break;
                }
            }
            // Clicks that fall in no sector choose the omni position when there is one; otherwise
            // the click does nothing.
            if (!found) {
                if (omniPosition != null) {
                    setPosition(omniPosition);
                    KeyboardUDPMonitor.getInstance().requestLoggerFocus();
                }
            }
        } else {  // if right click
            // The menu label names the position currently selected so the user can see which one
            // the hotkey will bind to.
            keyMenuItem.setText("Assign hotkey for current position: " + positionsComboBox.getSelectedItem().toString());
            keyPopMenu.show(evt.getComponent(), evt.getX(), evt.getY());
        }
        FocusReturnWindow.FocusReturn();
    }//GEN-LAST:event_mapPanelMouseReleased

    private void resetBeamColorMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_resetBeamColorMenuItemActionPerformed
        mapPanel.setBeamColor(null);
        SwitchUI.getInstance().getConfigMgr().setColor(switchName, null);
    }//GEN-LAST:event_resetBeamColorMenuItemActionPerformed

    private void stickyJToggleActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_stickyJToggleActionPerformed
        // When selected, the panel is registered with CommPortDialog and the map is put into
        // sticky mode; when deselected, both are undone.
        if (stickyJToggle.isSelected()) {
            CommPortDialog.addStickyWidget(this);
            mapPanel.setStickyMode(true);
        } else {
            CommPortDialog.removeStickyWidget(this);
            mapPanel.setStickyMode(false);
        }
    }//GEN-LAST:event_stickyJToggleActionPerformed

    public void returnToStickyPosition() {
        // Sends the last position chosen through this panel again, but only while the panel is
        // visible and after at least one position has been chosen.
        if (isVisible() && stickyPosition != null) {
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + stickyPosition));
        }
    }

    @Override
    public void updateSwitch(String position, int status, int remoteRSSI) {
        updateKeystrokes();
        // Marks the reported position so the combo listener does not send it back out as a new
        // command.
        updateItem = position;
        mapPanel.setStatus(status);
        // Changes the combo only when the reported position differs from the current selection;
        // the unchanged case fires no item event.
        if (!positionsComboBox.getSelectedItem().equals(position)) {
            positionsComboBox.setSelectedItem(position);
            positionsComboBox.repaint();
        }
        // UNKNOWN has no entry in the heading maps, so no arc is drawn for it; the text is still
        // shown.
        if (!"UNKNOWN".equals(position)) {
            mapPanel.setArc(headingMap.get(position), bwMap.get(position), bidirMap.get(position));
        }
        mapPanel.setString(position);

    }

    @Override
    public void updateSwitchLocks(String[] position) {
    }

    public void setParentFrame(SwitchFrame parent) {
        this.parent = parent;
    }

    @Override
    public String toString() {
        return switchName;
    }

    @Override
    public void setPosition(final String position) {
        final MapControlPanel me = this;
        // All combo changes run on the Swing event thread, so this can be called from other
        // threads, such as the hotkey path. The work runs later, not before the call returns.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (position.equals("CYCLE_FORWARD")) {
                    // Wraps at the end: with 4 items and index 3 selected, 3 + 1 = 4 and 4 % 4 =
                    // 0. If nothing is selected, the index -1 becomes 0.
                    int newIndex = positionsComboBox.getSelectedIndex() + 1;
                    newIndex %= positionsComboBox.getItemCount();
                    // newItem is set before the selection changes so the item listener sees its
                    // own change and skips sending; this branch then sends the command itself.
                    me.newItem = (String) positionsComboBox.getItemAt(newIndex);
                    positionsComboBox.setSelectedIndex(newIndex);
                    RotorUI.getInstance().fireActionEvent(new ActionEvent(me, 123456, "SET_SWITCH" + US + me.switchName + US + positionsComboBox.getItemAt(newIndex)));
                    mapPanel.setStickyHeading(headingMap.get(positionsComboBox.getItemAt(newIndex)));
                    stickyPosition = positionsComboBox.getItemAt(newIndex).toString();
                } else if (position.equals("CYCLE_BACKWARD")) {
                    int newIndex = positionsComboBox.getSelectedIndex() - 1;
                    // Wraps at the start: going back from index 0 gives -1, which becomes the last
                    // index.
                    if (newIndex < 0) {
                        newIndex = positionsComboBox.getItemCount() - 1;
                    }
                    me.newItem = (String) positionsComboBox.getItemAt(newIndex);
                    positionsComboBox.setSelectedIndex(newIndex);
                    RotorUI.getInstance().fireActionEvent(new ActionEvent(me, 123456, "SET_SWITCH" + US + me.switchName + US + positionsComboBox.getItemAt(newIndex)));
                    mapPanel.setStickyHeading(headingMap.get(positionsComboBox.getItemAt(newIndex)));
                    stickyPosition = positionsComboBox.getItemAt(newIndex).toString();
                } else if (!positionsComboBox.getSelectedItem().equals(position)) {
                    me.newItem = position;
                    positionsComboBox.setSelectedItem(position);
                    RotorUI.getInstance().fireActionEvent(new ActionEvent(me, 123456, "SET_SWITCH" + US + me.switchName + US + position));
                    mapPanel.setStickyHeading(headingMap.get(position));
                    stickyPosition = position;
                }
            }
        });
    }

    @Override
    public String getSwitchName() {
        return switchName;
    }

    private String getBackKeystroke() {
        String str = KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName, "CYCLE_BACKWARD"));
        // KeyboardUDPMonitor reports an unbound command as "(None)"; mapping that to an empty
        // string makes an unbound back button read "<<" instead of showing the placeholder.
        if ("(None)".equals(str)) {
            return "";
        } else {
            return str;
        }
    }

    private String getForwardKeystroke() {
        // With a forward hotkey of F5 the button reads ">F5>"; with none it reads ">>".
        String str = KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName, "CYCLE_FORWARD"));
        if ("(None)".equals(str)) {
            return "";
        } else {
            return str;
        }
    }

    private String getKeystroke(String position) {
        // Gives the hotkey for one position of this switch, or an empty string when none is bound.
        String str = KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName, position));
        if ("(None)".equals(str)) {
            return "";
        } else {
            return str;
        }
    }

    private String getToolTip() {
        StringBuilder sb = new StringBuilder();
        // Unlike the button labels, the tooltip shows the raw getKey result, including "(None)"
        // for unbound entries.
        sb.append("<html><b>Hotkeys:</b><br>"
                + "Cycle Forward: " + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName, "CYCLE_FORWARD"))
                + "<br>Cycle Back: " + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName, "CYCLE_BACKWARD")));
        for (int i = 0; i < positions.length; i++) {
            SwitchCommand command = new SwitchCommand(switchName, positions[i]);
            sb.append("<br>" + positions[i] + ": " + KeyboardUDPMonitor.getInstance().getKey(command));
        }
        sb.append("</html>");
        return sb.toString();
    }

    @Override
    public void showDropDownMenu(boolean selected) {
        // Selected shows the arrow-button row and hides the position text on the map; not selected
        // does the reverse.
        bottomPanel.setVisible(selected);
        mapPanel.showString(!selected);
    }

    @Override
    public void setImage(Image image) {
        mapPanel.setImage(image);
    }

    @Override
    public void resetImage() {
        mapPanel.resetImage();
    }

    @Override
    public void setBeamColor(Color c) {
        mapPanel.setBeamColor(c);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton backButton;
    private javax.swing.JMenuItem beamColorMenuItem;
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JMenuItem clearAllMenuItem;
    private javax.swing.JMenuItem clearBackMenuItem;
    private javax.swing.JMenuItem clearForwardMenuItem;
    private javax.swing.JMenuItem clearImageMenuItem;
    private javax.swing.JMenu clearMenu;
    private javax.swing.JMenuItem clearPositionMenuItem;
    private javax.swing.JMenuItem defaultImageMenuItem;
    private javax.swing.JMenuItem downMenuItem;
    private javax.swing.JMenuItem downMenuItem2;
    private javax.swing.JPopupMenu downPopupMenu;
    private javax.swing.JButton forwardButton;
    private javax.swing.JMenuItem imageMenuItem;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JMenuItem keyMenuItem;
    private javax.swing.JPopupMenu keyPopMenu;
    private com.lanlabex.gh_everyware.switchcontroller.MapPanel mapPanel;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JLabel positionLabel;
    private javax.swing.JComboBox positionsComboBox;
    private javax.swing.JMenuItem resetBeamColorMenuItem;
    private javax.swing.JToggleButton stickyJToggle;
    private javax.swing.JMenuItem upMenuItem;
    private javax.swing.JMenuItem upMenuItem2;
    private javax.swing.JPopupMenu upPopupMenu;
    // End of variables declaration//GEN-END:variables

    @Override
    public void updateTornado(String[] headings, Integer status, Integer remoteRSSI, String position) {
    }

    @Override
    public String[] getPositions() {
        return positions;
    }

    @Override
    public String[] getInitialPositionString() {
        return initialPositionsString;
    }

    @Override
    public void updateKeystrokes() {
        // The label above the map shows the hotkey bound to the selected position. Refreshed here,
        // the label and buttons follow both selection changes and new hotkey assignments.
        positionLabel.setText(getKeystroke(positionsComboBox.getSelectedItem().toString()));
        backButton.setText("<" + getBackKeystroke() + "<");
        forwardButton.setText(">" + getForwardKeystroke() + ">");
    }

    @Override
    public void movePosition(int numPositions) {
        int newPos = 0;
        int currentPos = 0;
        boolean found = false;
        // Finds the selected position in the array by name, then moves numPositions steps with
        // wrap-around in either direction.
        for (int i = 0; i < positions.length; i++) {
            if (positions[i].equals(positionsComboBox.getSelectedItem())) {
                currentPos = i;
                newPos = currentPos + numPositions;
                // Adding length × 3000 keeps the sum non-negative before the modulo, for steps
                // down to -3000 times the length. With 5 positions, current index 1 and a step of
                // -3: -2 + 15000 = 14998, and 14998 % 5 = 3.
                newPos = (positions.length * 3000 + newPos) % positions.length;
                setPosition(positions[newPos]);
                found = true;
                break;
            }
        }
        // When the selection matches no position, such as UNKNOWN, the step is counted from index
        // 0, so a step of 1 selects the second entry.
        if (!found) {
            newPos = (positions.length * 3000 + numPositions) % positions.length;
            setPosition(positions[newPos]);
        }
    }
}
