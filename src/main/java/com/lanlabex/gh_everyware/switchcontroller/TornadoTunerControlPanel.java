/*
 * A Swing panel for one tuner switch. It shows a title and one row per rotor at the top, a toggle
 * button for each band position in the middle, and software/VFO check boxes at the bottom.
 * Position requests come from button clicks, hotkeys (through setPosition or movePosition) and
 * radio frequencies (through freqChanged). Each request selects the matching button locally and
 * fires a SET_TORNADO action event through RotorUI. Device reports come back through updateTornado
 * and updateSwitch, which set the error colour, reselect the reported button and pass headings to
 * the rotor panels. Hotkey labels and tooltips are read from KeyboardUDPMonitor, and the three
 * control flags are loaded from and saved to SwitchUI's config manager, keyed by switch name.
 */
package com.lanlabex.gh_everyware.switchcontroller;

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
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TornadoTunerControlPanel extends JPanel implements ISwitchControlPanel, IBandSwitch {
    /**
     * Separator placed between the command word, switchName and the argument in each action-event
     * command this panel fires.
     */
    private static final String US = "\u001f";
    private String switchName;
    /**
     * Position labels in display order. Their order drives cycling, movePosition indexing and the
     * order of tooltip entries. getPositions and getInitialPositionString return this same array.
     */
    private String[] positions;
    /**
     * One rotor panel per rotor name, in constructor order; updateTornado gives heading index i to
     * the panel at index i.
     */
    List<TornadoTunerRotorPanel> rotorPanels;
    public static  final String GS = "\035";
    private Map<String, Integer> startAz = Collections.synchronizedMap(new HashMap<>());
    private Map<String, Integer> endAz = Collections.synchronizedMap(new HashMap<>());
    /**
     * Last position this panel asked for, written by setPosition. movePosition counts from it, and
     * freqChanged compares against it so the same band is not sent again.
     */
    private volatile String newItem;
    private volatile String updateItem;
    /**
     * Last status code from updateSwitch. getToolTip builds the hotkey list only for 0, gives
     * fixed texts for 1 to 4 and otherwise shows the raw code.
     */
    private int status = 0; //0 or 9 == NORMAL; any other code == ERROR
    private Color normalBG = new Color(240, 240, 240);
    ImageIcon selectedIcon = new javax.swing.ImageIcon(getClass()
            .getResource("connected.png"));
    /**
     * Group member that is never added to a panel. Selecting it clears every visible position
     * button, which is how an unknown device position is shown.
     */
    private JToggleButton unknownButton;
    /**
     * Button that was selected when the device last reported UNKNOWN. It keeps a lighter highlight
     * until a real position is selected again.
     */
    private AbstractButton momentarySelected;
    private Color momentarySelectColor = new Color(150, 255, 150);
    /**
     * Kept for the getter; this class does not otherwise read it.
     */
    private int controllingPhidgetSN;
    private boolean vfoA = true;
    private boolean vfoB = true;
    private boolean softwareControl;
    /**
     * Lower band edge per position, parsed from the constructor arguments. Together with upper it
     * forms the inclusive range that freqChanged tests.
     */
    private Map<String, Double> lower = Collections.synchronizedMap(new HashMap<>());
    private Map<String, Double> upper = Collections.synchronizedMap(new HashMap<>());
    private String[] initialPositionsString;

    /**
     * Creates no components because initComponents is not called, so the component fields stay
     * null and only fields with initializers are set.
     */
    TornadoTunerControlPanel() {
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
     * Returns the full name, while the title label shows only the text before the first separator
     * that initComponents splits on.
     */
    @Override public String toString() {
        return switchName;
    }

    /**
     * lowerFreqs and upperFreqs must run parallel to positions and hold decimal text; a shorter
     * array or an unparsable entry throws here. rotors must not be empty, because initComponents
     * sizes the rotor panel from the first rotor panel.
     */
    public TornadoTunerControlPanel(String switchName, String[] rotors, String[] positions, String[] lowerFreqs, String[] upperFreqs) {
        this.switchName = switchName;
        this.positions = positions;
        initialPositionsString = positions;
        rotorPanels = new ArrayList<>(rotors.length);
        // Rotor panels must exist before initComponents runs, since it reads rotorPanels to size
        // rotorsPanel. Each panel gets this tuner as its parent.
        for (int i = 0; i < rotors.length; i++) {
            TornadoTunerRotorPanel p = new TornadoTunerRotorPanel();
            p.setParentTuner(this);
            p.setName(rotors[i]);
            rotorPanels.add(p);
        }
        initComponents();
        // These grid layouts replace the GroupLayouts installed by initComponents; the extra row
        // in rotorsPanel holds nameLabel above the rotors.
        rotorsPanel.setLayout(new GridLayout(rotors.length + 1, 1));
        buttonsPanel.setLayout(new GridLayout(positions.length, 1));

        rotorsPanel.add(nameLabel);
        for (TornadoTunerRotorPanel p : rotorPanels) {
            rotorsPanel.add(p);
        }
        for (int i = 0; i < positions.length; i++) {
            lower.put(positions[i], Double.parseDouble(lowerFreqs[i]));
            upper.put(positions[i], Double.parseDouble(upperFreqs[i]));
            JToggleButton b = new JToggleButton(positions[i]);
            positionButtonGroup.add(b);
            b.setRolloverEnabled(false);
            buttonsPanel.add(b);
            // Per-button popup that arms KeyboardUDPMonitor so the next keystroke becomes the
            // hotkey for this position. The item's action command carries the position into the
            // listener.
            JPopupMenu pop = new JPopupMenu();
            JMenuItem keyItem = new JMenuItem("Assign hotkey for \"" + positions[i] + "\"...");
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
            b.setComponentPopupMenu(pop);
            b.setFont(new java.awt.Font("Tahoma", 0, 24));
            // Replaces the plain text with HTML that adds the assigned hotkey under the name,
            // unless the monitor reports (None).
            b.setText(getButtonLabel(positions[i]));
            // The model's action command is the key that setButton, keyMenuItemActionPerformed and
            // updateKeystrokes use to match a button to its position.
            b.getModel().setActionCommand(positions[i]);
            b.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // A click both selects the button and sends the request; setButton then finds
                    // the button already selected and leaves it.
                    setPosition(e.getActionCommand());
                }
            });
            // Change events also fire for pressed, armed and rollover changes, so recolouring and
            // the settings reload run often, not only on selection.
            b.addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent evt) {
                    buttonStateChanged(evt);
                }
            });
        }
        // No action command is set on this button's model, so keyMenuItemActionPerformed ignores
        // it. While it is selected, getNextButton and getPreviousButton see its text UNKNOWN and
        // find no matching position.
        unknownButton = new JToggleButton("UNKNOWN");
        unknownButton.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent evt) {
                buttonStateChanged(evt);
            }
        });
        positionButtonGroup.add(unknownButton);        
        // Stored settings override the defaults set in initComponents. setSelected fires no action
        // event, so this does not write them back.
        loadSettings();
        softwareCheckBox.setSelected(softwareControl);
        vfoACheckBox.setSelected(vfoA);
        vfoBCheckBox.setSelected(vfoB);
        vfoACheckBox.setEnabled(softwareControl);
        vfoBCheckBox.setEnabled(softwareControl);
    }

    /**
     * Whenever any button turns selected, recolours every group member: green for the selected
     * one, momentarySelectColor for momentarySelected and the default colour for the rest.
     */
    private void buttonStateChanged(ChangeEvent evt) {
        AbstractButton source = (AbstractButton) evt.getSource();
        if (source.isSelected()) {
            // A real position clears the remembered previous button. When UNKNOWN is the source
            // the button is kept, so setButton's highlight survives this pass. Example: with A
            // selected and the device reporting UNKNOWN, A gets the light colour and keeps it
            // until some position is selected.
            if (source != unknownButton) {
                momentarySelected = null;
            }
            Enumeration<AbstractButton> e = positionButtonGroup.getElements();
            while (e.hasMoreElements()) {
                AbstractButton b = e.nextElement();
                if (b.isSelected()) {
                    b.setContentAreaFilled(false);
                    b.setOpaque(true);
                    b.setBackground(Color.GREEN);
                } else if (b == momentarySelected) {
                    b.setContentAreaFilled(false);
                    b.setOpaque(true);
                    b.setBackground(momentarySelectColor);
                } else {
                    b.setContentAreaFilled(true);
                    b.setOpaque(false);
                    b.setBackground(normalBG);
                }
            }
        }
        // Runs on every change event, selected or not, so the check boxes follow the config
        // manager's stored values.
        loadSettings();
        softwareCheckBox.setSelected(softwareControl);
        vfoACheckBox.setSelected(vfoA);
        vfoBCheckBox.setSelected(vfoB);                
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        keyPopMenu = new javax.swing.JPopupMenu();
        keyMenuItem = new javax.swing.JMenuItem();
        upMenuItem = new javax.swing.JMenuItem();
        downMenuItem = new javax.swing.JMenuItem();
        jMenu1 = new javax.swing.JMenu();
        clearAllMenuItem = new javax.swing.JMenuItem();
        positionButtonGroup = new javax.swing.ButtonGroup();
        nameLabel = new javax.swing.JLabel();
        rotorsPanel = new javax.swing.JPanel();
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

        nameLabel.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        nameLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Uses switchName, so the constructor must assign it before calling initComponents; only
        // the text before the first separator is shown.
        nameLabel.setText(switchName.split("\u001e")[0]);

        // Panel-wide popup for hotkeys on the selected position and on cycling; the position
        // buttons carry their own popups.
        setComponentPopupMenu(keyPopMenu);
        // Entering the panel refreshes the tooltip and the button labels, so hotkeys assigned in
        // the meantime appear.
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                formMouseEntered(evt);
            }
        });
        setLayout(new java.awt.BorderLayout());

        // Height is the rotor count times the first rotor panel's preferred height; an empty
        // rotorPanels throws here.
        rotorsPanel.setPreferredSize(new java.awt.Dimension(rotorsPanel.getWidth(), rotorPanels.size() * rotorPanels.get(0).getPreferredSize().height));

        javax.swing.GroupLayout rotorsPanelLayout = new javax.swing.GroupLayout(rotorsPanel);
        rotorsPanel.setLayout(rotorsPanelLayout);
        rotorsPanelLayout.setHorizontalGroup(
            rotorsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        rotorsPanelLayout.setVerticalGroup(
            rotorsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 10, Short.MAX_VALUE)
        );

        add(rotorsPanel, java.awt.BorderLayout.NORTH);

        javax.swing.GroupLayout buttonsPanelLayout = new javax.swing.GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 289, Short.MAX_VALUE)
        );

        add(buttonsPanel, java.awt.BorderLayout.CENTER);

        jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.Y_AXIS));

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
        vfoACheckBox.setEnabled(false);
        vfoACheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                vfoACheckBoxActionPerformed(evt);
            }
        });
        jPanel1.add(vfoACheckBox);

        vfoBCheckBox.setSelected(true);
        vfoBCheckBox.setText("VFO-B/Radio 2");
        vfoBCheckBox.setEnabled(false);
        vfoBCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                vfoBCheckBoxActionPerformed(evt);
            }
        });
        jPanel1.add(vfoBCheckBox);

        add(jPanel1, java.awt.BorderLayout.PAGE_END);
    }// </editor-fold>                        

    private void keyMenuItemActionPerformed(java.awt.event.ActionEvent evt) {                                            
        try {
            // Uses the group's selection. With nothing selected, or with UNKNOWN selected (its
            // model has no action command), nothing is registered.
            ButtonModel sel = positionButtonGroup.getSelection();
            if (sel == null || sel.getActionCommand() == null) {
                return;
            }
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, sel.getActionCommand().toString()));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }

    }                                           

    private void upMenuItemActionPerformed(java.awt.event.ActionEvent evt) {                                           
        try {
            // Registers the next keystroke to send CYCLE_FORWARD, which setPosition resolves to
            // the next position.
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, "CYCLE_FORWARD"));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }                                          

    private void downMenuItemActionPerformed(java.awt.event.ActionEvent evt) {                                             
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, "CYCLE_BACKWARD"));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }                                            

    private void formMouseEntered(java.awt.event.MouseEvent evt) {                                  
        setToolTipText(getToolTip());
        updateKeystrokes();
    }                                 

    private void clearAllMenuItemActionPerformed(java.awt.event.ActionEvent evt) {                                                 
        try {
            //remove every hotkey assigned to this switch
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, "CYCLE_FORWARD"), true);
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, "CYCLE_BACKWARD"), true);
            for (int i = 0; i < positions.length; i++) {
                KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, positions[i]), true);
            }
            // Persists the key map once, after all removals.
            KeyboardUDPMonitor.getInstance().saveKeyMap();
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }                                                

    private void softwareCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {                                                 
        // setSoftwareControl already updates the VFO boxes; all three flags are then saved
        // together.
        setSoftwareControl(softwareCheckBox.isSelected());
        vfoACheckBox.setEnabled(softwareControl);
        vfoBCheckBox.setEnabled(softwareControl);
        saveSettings();
    }                                                

    private void vfoACheckBoxActionPerformed(java.awt.event.ActionEvent evt) {                                             
        setVfoA(vfoACheckBox.isSelected());
        saveSettings();
    }                                            

    private void vfoBCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {                                             
        setVfoB(vfoBCheckBox.isSelected());
        saveSettings();
    }                                            

    @Override
    public void updateSwitch(String position, int st,int remoteRSSI) {
        updateItem = position;
        // Codes other than 0 and 9 mark an error: the background turns red and the reported
        // position is not applied.
        if (st != 0 && st != 9) {
            setBackground(Color.RED);
            repaint();
        } else {
            // Restores the normal colour only when the status changed; for example, 2 followed by
            // 0 clears the red. status is updated last, so this comparison sees the previous code.
            if (st != status) {
                setBackground(normalBG);
            }
            setButton(position);

        }
        status = st;
    }

    @Override
    public void updateSwitchLocks(String[] position) {
    }

    @Override
    public synchronized void setPosition(String position) {
        System.out.println("set position: " + position);
        if (position.equals("CYCLE_FORWARD")) {
            String next = getNextButton();
            if (next == null) {
                return;
            }
            newItem = next;
            setButton(newItem);
            // The fired command is SET_TORNADO, switchName and the position joined by US; for
            // switch S and position B it reads SET_TORNADO, US, S, US, B.
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456,
                    "SET_TORNADO" + US + switchName + US + newItem));

        } else if (position.equals("CYCLE_BACKWARD")) {
            String previous = getPreviousButton();
            if (previous == null) {
                return;
            }
            newItem = previous;
            setButton(newItem);
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456,
                    "SET_TORNADO" + US + switchName + US + newItem));

        } else {
            newItem = position;
            setButton(position);
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456,
                    "SET_TORNADO" + US + switchName + US + position));

        }
    }

    /**
     * Same label format as updateKeystrokes, built at construction. (None) from the monitor means
     * no hotkey and gives a one-line label.
     */
    private String getButtonLabel(String position) {
        StringBuilder sb = new StringBuilder();
        SwitchCommand command = new SwitchCommand(switchName, position);
        String label;
        String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
        if ("(None)".equals(keyString)) {
            label = "<html><center><b>" + position + "</b><br></html>";
        } else {
            label = "<html><center><b>" + position + "</b><br>"
                    + "<font size=-1><i>" + KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font>"
                    + "</html>";
        }
        return label;
    }
    
    private String getToolTip(){
        // Only status 0 lists the cycle keys and each position's hotkey. Codes 1 to 4 get fixed
        // texts, and any other code, including the normal 9, keeps this generic text with the
        // number.
        String tip = "Device responded with response code " + status;
        switch (status) {
            case 0:
                StringBuilder sb = new StringBuilder();
                sb.append("<html>Cycle Forward: " + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName, "CYCLE_FORWARD"))
                        + "<br>Cycle Back: "
                        + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName, "CYCLE_BACKWARD")));
                for (int i = 0; i < positions.length; i++) {
                    SwitchCommand command = new SwitchCommand(switchName, positions[i]);
                    sb.append("<br>" + positions[i] + ": " + KeyboardUDPMonitor.getInstance().getKey(command));
                }
                sb.append("</html>");
                tip = sb.toString();
                break;
            case 1: tip = "ERROR response from device" ;break;
            case 2: tip = "INVALID COMMAND response from device" ;break;
            case 3: tip  = "INVALID PARAMETER response from device" ;break;
            case 4: tip = "NO RESPONSE from device" ;break;
        }
        return tip;
    }

    /**
     * UNKNOWN first marks the currently selected real button as momentarySelected and lights it,
     * then clicks the hidden button so the group deselects everything visible; buttonStateChanged
     * keeps that highlight. Any other name selects the matching button unless it is already
     * selected. A name that matches no button changes nothing.
     */
    private void setButton(String button) {
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        if ("UNKNOWN".equals(button)) {
            System.out.println("UNKNOWN BUTTON");
            while (e.hasMoreElements()) {
                AbstractButton b = e.nextElement();
                if (b.isSelected() && b != unknownButton) {
                    momentarySelected = b;
                    b.setContentAreaFilled(false);
                    b.setOpaque(true);
                    b.setBackground(momentarySelectColor);
                }
            }
            unknownButton.doClick();
        } else {
            while (e.hasMoreElements()) {
                AbstractButton b = e.nextElement();
                if (button.equals(b.getModel().getActionCommand()) && !b.isSelected()) {
                    b.setSelected(true);
                }
            }
        }

    }

    /**
     * Wraps around: with positions A, B, C and C selected, (2 + 1) % 3 = 0 gives A. Returns null
     * when nothing is selected or when the selected button's command is not a position, such as
     * UNKNOWN.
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
     * Adding positions.length keeps the dividend non-negative: with A selected, (-1 + 0 + 3) % 3 =
     * 2 gives C.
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
                        rVal = positions[(-1 + i + positions.length) % positions.length];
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
    public void updateKeystrokes() {
        // Rebuilds every group member's label from the monitor's current key for that member's
        // command, in the same format as getButtonLabel.
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();
            SwitchCommand command = new SwitchCommand(switchName, b.getModel().getActionCommand());
            String label;
            String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
            if ("(None)".equals(keyString)) {
                label = "<html><center><b>" + b.getModel().getActionCommand() + "</b><br></html>";
            } else {
                label = "<html><center><b>" + b.getModel().getActionCommand() + "</b><br>"
                        + "<font size=-1><i>" + KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font>"
                        + "</html>";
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
            if (positions[i].equals(newItem)) {
                currentPos = i;
                newPos = currentPos + numPositions;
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

    @Override
    public void updateTornado(String[] headings, Integer status, Integer remoteRSSI ,String position) {
        updateSwitch(position, status, remoteRSSI);
        for (int i = 0; i < headings.length; i++) {
            rotorPanels.get(i).setDisplay(headings[i]);
        }
    }

    @Override
    public void setSoftwareControl(boolean softwareControl) {
        this.softwareControl = softwareControl;
        vfoACheckBox.setEnabled(softwareControl);
        vfoBCheckBox.setEnabled(softwareControl);
    }

    /**
     * Reads the stored flags for this switch name into the fields only; callers update the check
     * boxes themselves.
     */
    private void loadSettings() {
        softwareControl = SwitchUI.getInstance().getConfigMgr().isSoftwareControl(switchName);
        vfoA = SwitchUI.getInstance().getConfigMgr().isVFOA(switchName);
        vfoB = SwitchUI.getInstance().getConfigMgr().isVFOB(switchName);
    }

    /**
     * Writes all three flags together, so each check box handler persists the complete state.
     */
    private void saveSettings() {
        SwitchUI.getInstance().getConfigMgr().setSoftwareControl(switchName, softwareControl);
        SwitchUI.getInstance().getConfigMgr().setVFOA(switchName, vfoA);
        SwitchUI.getInstance().getConfigMgr().setVFOB(switchName, vfoB);
    }

    @Override
    public boolean isVfoA() {
        return vfoA;
    }

    @Override
    public void setVfoA(boolean vfoA) {
        this.vfoA = vfoA;
        // Keeps the box in step when the flag is set from outside. setSelected fires no action
        // event, so this does not reach saveSettings.
        vfoACheckBox.setSelected(vfoA);
    }

    @Override
    public boolean isVfoB() {
        return vfoB;
    }

    @Override
    public void setVfoB(boolean vfoB) {
        // Same as setVfoA: the box follows the field without triggering
        // vfoBCheckBoxActionPerformed.
        this.vfoB = vfoB;
        vfoBCheckBox.setSelected(vfoB);
    }

    @Override
    public boolean isSoftwareControl() {
        return softwareControl; 
    }

    @Override
    public void freqChanged(double freq) {
        for (String s : lower.keySet()) {
            double low = lower.get(s);
            if (low <= freq) {
                double high = upper.get(s);
                if (high >= freq) {
                    if(!s.equals(newItem) || newItem == null){
                        System.out.println("Setting new position");
                        setPosition(s);
                    }
                    break;
                }
            }
        }
    }
    
    @Override
    public String[] getInitialPositionString() {
            // Returns the same array reference the constructor received as positions.
            return initialPositionsString;
    }

    void doCalibration(String rotorName) {
        // Asks for confirmation with this panel as dialog parent. Only Yes fires TORNADO_CAL with
        // switchName and rotorName joined by US; otherwise nothing is sent.
        int option = JOptionPane.showConfirmDialog(this, "Do you want to calibrate this device?", "Calibrate?", JOptionPane.YES_NO_OPTION);
        if(option == JOptionPane.YES_OPTION){
            RotorUI.getInstance().fireActionEvent( new ActionEvent(this, 123456,
                     "TORNADO_CAL" + US + switchName + US + rotorName));        
        }
    }
// Variables declaration                     
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JMenuItem clearAllMenuItem;
    private javax.swing.JMenuItem downMenuItem;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JMenuItem keyMenuItem;
    private javax.swing.JPopupMenu keyPopMenu;
    private javax.swing.JLabel nameLabel;
    /**
     * Holds every position button and the hidden UNKNOWN button, so at most one of them is
     * selected at a time.
     */
    private javax.swing.ButtonGroup positionButtonGroup;
    private javax.swing.JPanel rotorsPanel;
    private javax.swing.JCheckBox softwareCheckBox;
    private javax.swing.JMenuItem upMenuItem;
    private javax.swing.JCheckBox vfoACheckBox;
    private javax.swing.JCheckBox vfoBCheckBox;
    // End of variables declaration                   
}
