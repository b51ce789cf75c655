/*
 * Shows one band switch as a column of mutually exclusive toggle buttons, one per configured
 * position, and parses a lower and an upper frequency bound for each position from its
 * configuration string. A button click, a relative move through movePosition or a matching
 * frequency in freqChanged all go through setPosition. setPosition selects the button and fires a
 * SET_SWITCH action event through RotorUI. Device replies arrive through updateSwitch and
 * updateSwitchLocks and only change what is shown. Selecting a button triggers buttonStateChanged,
 * which colors it from SwitchUI's per-position color store. Hotkeys are registered and looked up
 * through KeyboardUDPMonitor, and the software-control and VFO flags are loaded from and saved to
 * SwitchUI's config manager.
 */
package com.lanlabex.gh_everyware.switchcontroller;

import com.lanlabex.gh_everyware.FocusReturnWindow;
import com.lanlabex.gh_everyware.KeyboardUDPMonitor;
import com.lanlabex.gh_everyware.RotorUI;

import java.awt.Color;
import java.awt.GridLayout;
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
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MediumBandSwitchControlPanel extends javax.swing.JPanel implements ISwitchControlPanel,IBandSwitch
{
    /**
     * The panel's text form is its switch name.
     */
    @Override
    public String toString() {
        return switchName;
    }
    /**
     * One-character separator that joins switch name and position in color-store keys and in the
     * SET_SWITCH event command.
     */
    private static final String US=(char)31+"";
    private String switchName;
    private String positions[];
    /**
     * Separator between the name, lower bound and upper bound inside each configured position
     * string.
     */
    public final static String GS=(char)29+"";
    
    /**
     * Lower and upper bounds keyed by position name. LinkedHashMap keeps configuration order, and
     * freqChanged relies on that order when it picks the first position whose range contains a
     * frequency. A duplicate name keeps one entry, which holds the bounds of its last occurrence.
     */
    private Map<String,Double> lower=Collections.synchronizedMap(new LinkedHashMap<String,Double>());
    private Map<String,Double> upper=Collections.synchronizedMap(new LinkedHashMap<String,Double>());
   
    /**
     * Shared SwitchUI instance that stores and returns per-position button colors.
     */
    private final SwitchUI sUI=SwitchUI.getInstance();
    /**
     * newItem is the position last chosen through setPosition or confirmed by updateSwitch, and
     * freqChanged and movePosition read it. volatile makes a write visible to reads on any thread.
     * updateItem records the last position passed to updateSwitch.
     */
    private volatile String newItem,updateItem;
    /**
     * Last status code passed to updateSwitch. 0 is the normal case, and getToolTip turns the code
     * into text.
     */
    private int status=0;
    private Color normalBG=new java.awt.Color(240, 240, 240);
    private String[] initialPositionsString;
    // These attributes hold the VFO related statuses of the configured switch
    private boolean vfoA=true,vfoB=true,softwareControl;
    
    private int controllingPhidgetSN;
    
    /**
     * Builds no components and leaves the name and positions null.
     */
    MediumBandSwitchControlPanel() {}
    
    /**
     * Each entry of pos must split on GS into a name and two numeric bounds. For example
     * "A"+GS+"1.0"+GS+"2.0" gives position A with range 1.0 to 2.0. An entry with fewer parts
     * throws ArrayIndexOutOfBoundsException, and a non-numeric bound throws NumberFormatException.
     */
    public MediumBandSwitchControlPanel(String name, String[] pos) 
    {
        this.initialPositionsString=pos;
        this.switchName = name;
        List<String> list=new ArrayList<String>(pos.length);
        for (int i=0;i<pos.length;i++)
        {
            String strs[]=pos[i].split(GS);
            list.add(strs[0]);
            lower.put(strs[0],Double.parseDouble(strs[1]));
            upper.put(strs[0],Double.parseDouble(strs[2]));
        }
      this.positions=new String[list.size()];
      this.positions = list.toArray(this.positions);
        // Runs after switchName is set, because it builds the title label from that name. It runs
        // before the loop, which fills the buttonsPanel and positionButtonGroup it creates.
        initComponents();
        // Replaces the GroupLayout from initComponents with a single column that has one row per
        // position.
        buttonsPanel.setLayout(new GridLayout( positions.length,1));  
        for (int i=0;i<this.positions.length;i++)
        {
            // Final copy of the loop index so that the color listeners below can capture it.
            final int btnColorIndex=i;
            JToggleButton b = new JToggleButton(this.positions[i],null);
            // The group keeps at most one position selected at a time.
            positionButtonGroup.add( b);
            b.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("connected.jpg")));
            b.setRolloverEnabled(false);
            
            // Switch Selectors
            buttonsPanel.add(b);
            
            // Hot Key Pop-up menu
            JPopupMenu pop=new JPopupMenu();
            // The hotkey item carries its position as its action command, so its handler binds the
            // next key pressed to exactly that position.
            JMenuItem keyItem = new JMenuItem("Assign hotkey for \""+this.positions[i]+"\"...");
            keyItem.setActionCommand(this.positions[i]);
            keyItem.addActionListener(new ActionListener() 
                {   @Override
                    public void actionPerformed(ActionEvent evt) 
                    { try {
                            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName,evt.getActionCommand().toString()));
                           } catch (IOException ex) { Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex); }
                    }});
            pop.add(keyItem);
            
            // Button Colors
            JMenu colorsMenu= new JMenu("Button Color for \""+this.positions[i]+"\"...");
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
            
            // Each color item stores or removes a color under switchName+US+position, the same key
            // getThisButton builds. It then recolors the selected button so that a change to that
            // button shows at once.
            itemDefault.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent evt) 
                {
                    // Remove the stored button color for the button position
                    sUI.removeButtonColors( switchName+US+positions[btnColorIndex]);
                    updateSelectedButtonColor();
                    
                }

            });

            itemGreen.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent evt) 
                {
                    // Store the button color for the button position
                    sUI.putButtonColors( switchName+US+positions[btnColorIndex],Color.GREEN);
                    updateSelectedButtonColor();
                }

            });
            
            itemRed.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent evt) 
                {
                    // Store the button color for the button position
                    sUI.putButtonColors( switchName+US+positions[btnColorIndex],Color.RED);
                    updateSelectedButtonColor();
                }
            });
            
            itemYellow.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent evt) 
                {
                    // Store the button color for the button position
                    sUI.putButtonColors( switchName+US+positions[btnColorIndex],Color.YELLOW);
                    updateSelectedButtonColor();
                }
            });
            
            itemCyan.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent evt) 
                {
                    // Store the button color for the button position
                    sUI.putButtonColors( switchName+US+positions[btnColorIndex],Color.CYAN);
                    updateSelectedButtonColor();
                }
            });
            
            itemOrange.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent evt) 
                {
                    // Store the button color for the button position
                    sUI.putButtonColors( switchName+US+positions[btnColorIndex],Color.ORANGE);
                    updateSelectedButtonColor();
                }
            });
            
            itemBlack.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent evt) 
                {
                    // Store the button color for the button position
                    sUI.putButtonColors( switchName+US+positions[btnColorIndex],Color.BLACK);
                    updateSelectedButtonColor();
                }
            });
            
            
            // The button's own menu is shown instead of the panel-wide keyPopMenu when the user
            // right-clicks on the button.
            b.setComponentPopupMenu(pop);
            
            b.setFont(new java.awt.Font("Tahoma", 0, 24));
            // The label is HTML showing the position and, when enabled, its hotkey. The action
            // command stays the bare position name, and every lookup in this class compares
            // against that name.
            b.setText( getButtonLabel(this.positions[i]));
            b.getModel().setActionCommand(this.positions[i]);
            // A click hands focus back through FocusReturnWindow; the other mouse events are
            // ignored.
            b.addMouseListener(new MouseListener(){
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
            
            // A press becomes a direct setPosition call with the position name, followed by a
            // request to KeyboardUDPMonitor to take back the logger focus.
            b.addActionListener( new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e) 
                { 
                    setPosition(e.getActionCommand());                   
                    KeyboardUDPMonitor.getInstance().requestLoggerFocus();
                }
            });
            // Every selection change recolors the buttons through buttonStateChanged.
            b.  addChangeListener(new ChangeListener()
            {
                @Override
                public void stateChanged(ChangeEvent evt)
                {
                   buttonStateChanged(evt);
                }
            });
        }
        // The persisted flags are read only after the checkboxes exist, and are then pushed into
        // them. This overrides the defaults set in initComponents. The VFO boxes are usable only
        // under software control.
        loadSettings();
        softwareCheckBox.setSelected(softwareControl);
        vfoACheckBox.setSelected(vfoA);
        vfoBCheckBox.setSelected(vfoB);
        vfoACheckBox.setEnabled(softwareControl);
        vfoBCheckBox.setEnabled(softwareControl);
     }
    
    @Override
    public void setControllingPhidgetSN(int serialNumber) {
        this.controllingPhidgetSN=serialNumber;
    }
    
    @Override
public int getControllingPhidgetSN() {
    return this.controllingPhidgetSN;
    }
    
    /**
     * Static, so one value is shared by every panel instance. It is overwritten with the selected
     * button's color whenever buttons are recolored.
     */
    private static Color buttonColor=Color.GREEN;
    
    /**
     * Recolors only when the event comes from a button that is now selected and enabled. This
     * skips other change events, such as the deselection of the previous button. The selected
     * button gets the stored color for its switch and position, with white text on black. Every
     * other button returns to the default look. Labels are refreshed in either case.
     */
    private void buttonStateChanged(ChangeEvent evt)
    {
        // Starts from RotorUI's switch color, which is replaced below once a selected button is
        // found.
        buttonColor=RotorUI.getSwitchColor();
        AbstractButton source=(AbstractButton)evt.getSource();
        if (source.isSelected() && source.isEnabled())
        {
            Enumeration<AbstractButton> e = positionButtonGroup.getElements();
            while( e.hasMoreElements())
            {
                AbstractButton b = e.nextElement();
                if( b.isSelected())
                {
                    // getThisButton always describes the selected button, so this lookup gives the
                    // selected button its own stored color.
                    buttonColor=sUI.getThisButtonColor(getThisButton());
                    b.setContentAreaFilled(false);
                    b.setOpaque(true);
                    b.setBackground(buttonColor);
                    if (buttonColor==Color.BLACK)
                        b.setForeground(Color.WHITE);
                        else  b.setForeground(Color.BLACK);
                } else
                {
                    b.setContentAreaFilled(true);
                    b.setOpaque(false);
                    b.setForeground(Color.BLACK);
                    b.setBackground(normalBG);                    
                }
            }
        }
        updateKeystrokes();
    }

    /**
     * Builds the panel-wide hotkey popup (select, cycle forward, cycle backward, clear all), the
     * title label, the button area and a column of three checkboxes. The checkbox states set here
     * are defaults that the constructor overwrites after loadSettings.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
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

        setComponentPopupMenu(keyPopMenu);
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                formMouseEntered(evt);
            }
        });
        setLayout(new java.awt.BorderLayout());

        nameLabel.setFont(new java.awt.Font("Tahoma", 1, 24));
        nameLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // The title shows only the part of the switch name before the first (char)30 character; a
        // name without that character is shown whole.
        nameLabel.setText(switchName.split((char)30+"")[0]);
        add(nameLabel, java.awt.BorderLayout.NORTH);

        javax.swing.GroupLayout buttonsPanelLayout = new javax.swing.GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 202, Short.MAX_VALUE)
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

        add(jPanel1, java.awt.BorderLayout.LINE_END);

    }//GEN-END:initComponents

    /**
     * Assigns a keystroke to current selection
     * @param evt 
     */
    private void keyMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_keyMenuItemActionPerformed
    { try {
               // Does nothing when no position is selected. Otherwise the next key pressed is
               // bound to the selected position.
               if (positionButtonGroup.getSelection()!=null)
               KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName,positionButtonGroup.getSelection().getActionCommand().toString()));
           } catch (IOException ex) { Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex); }
    }//GEN-LAST:event_keyMenuItemActionPerformed

    private void upMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_upMenuItemActionPerformed
    { 
        try { 
               // CYCLE_FORWARD and CYCLE_BACKWARD are the command strings setPosition tests for,
               // so a key bound here carries a step command rather than a position.
               KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName,"CYCLE_FORWARD"));
            } catch (IOException ex) { Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex); }
    }//GEN-LAST:event_upMenuItemActionPerformed

    private void downMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_downMenuItemActionPerformed
    { try {
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName,"CYCLE_BACKWARD"));
           } catch (IOException ex) { Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex); }
    }//GEN-LAST:event_downMenuItemActionPerformed

    private void formMouseEntered(MouseEvent evt)//GEN-FIRST:event_formMouseEntered
    {
        // The tooltip is rebuilt on each mouse entry, so it reflects the current status and
        // hotkeys.
        setToolTipText(this.getToolTip());
    }//GEN-LAST:event_formMouseEntered

    private void clearAllMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_clearAllMenuItemActionPerformed
    { try {
            // Removes both cycle keys and every position key for this switch, then saves the key
            // map once at the end.
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName,"CYCLE_FORWARD"),true);
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName,"CYCLE_BACKWARD"),true);
            for (int i=0;i<positions.length;i++)
                KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName,positions[i]),true);
             // Save the key map
            KeyboardUDPMonitor.getInstance().saveKeyMap();
           } catch (IOException ex) { Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex); }
    }//GEN-LAST:event_clearAllMenuItemActionPerformed

    private void softwareCheckBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_softwareCheckBoxActionPerformed
    {
        // setSoftwareControl already enables or disables the VFO boxes; all three flags are then
        // saved together.
        setSoftwareControl( softwareCheckBox.isSelected());
        vfoACheckBox.setEnabled(softwareControl);
        vfoBCheckBox.setEnabled(softwareControl);
        saveSettings();
    }//GEN-LAST:event_softwareCheckBoxActionPerformed

    private void vfoACheckBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_vfoACheckBoxActionPerformed
    {
        setVfoA(vfoACheckBox.isSelected());
        saveSettings();        
    }//GEN-LAST:event_vfoACheckBoxActionPerformed

    private void vfoBCheckBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_vfoBCheckBoxActionPerformed
    {
        setVfoB(vfoBCheckBox.isSelected());
        saveSettings ();
    }//GEN-LAST:event_vfoBCheckBoxActionPerformed

    /**
     * A nonzero status paints the whole panel red and leaves the selection alone. A zero status
     * restores the normal background only when the previous status was different. It then selects
     * the reported position and records it as newItem. In both cases hotkey labels are refreshed
     * first, and the status is stored for the tooltip. No SET_SWITCH event is fired here.
     */
    @Override
    public void updateSwitch(String position,int newStatus, int remoteRSSI)
    {
        // Let the graphical elements be updated
        updateKeystrokes();
        updateItem=position;
        if( newStatus!=0) { setBackground(Color.RED);
                            repaint();}
        else { 
               if (newStatus!=status)
               {setBackground( normalBG);
               }
               setButton( position);
               newItem=position;
             }
          status=newStatus;

    }
    
    /**
     * Only changes how buttons look and whether they are enabled; see showButtonLocks.
     */
    @Override
    public void updateSwitchLocks( String[] position)
    {
        showButtonLocks( position);
    }
    
    /**
     * Synchronized, so calls from different threads run one after another. CYCLE_FORWARD and
     * CYCLE_BACKWARD step from the selected button and return without effect when none is
     * selected. Any other string is taken as a position name, but only when some button is already
     * selected; with no selection nothing happens. Each path that acts updates newItem, selects
     * the button and fires SET_SWITCH+US+name+US+position through RotorUI.
     */
    @Override
    public synchronized void setPosition( String position)
    {
            if (position.equals("CYCLE_FORWARD"))
            {
               String next=getNextButton();
               if (next==null) return;
               newItem=next;
               setButton(newItem);
               RotorUI.getInstance().fireActionEvent(new ActionEvent( this,123456,"SET_SWITCH"+US+this.switchName+US+newItem));
            } 
       else if (position.equals("CYCLE_BACKWARD"))
            {
                String previous=getPreviousButton();
                if (previous==null) return;
                newItem=previous;
                setButton(newItem);
                RotorUI.getInstance().fireActionEvent(new ActionEvent( this,123456,"SET_SWITCH"+US+this.switchName+US+newItem));
            } else if (positionButtonGroup.getSelection()!=null && positionButtonGroup.getSelection().getActionCommand()!=null)
                   {
                     newItem=position;
                     setButton(position);
                     RotorUI.getInstance().fireActionEvent(new ActionEvent( this,123456,"SET_SWITCH"+US+this.switchName+US+position));
                   }       
    }
    
    
    /* The Label shown in the buttons either with the Hotkey Shortcuts or just the switch label
     */
    private String getButtonLabel(String position)
    {
        String label;
        StringBuilder sb=new StringBuilder();
        SwitchCommand command= new SwitchCommand(switchName,position);
        String keyString=KeyboardUDPMonitor.getInstance().getKey(command);
        // The hotkey line is left out when the monitor reports "(None)" for this position or when
        // RotorUI has hotkeys hidden.
        if ("(None)".equals(keyString) || !RotorUI.getInstance().getShowHotkeys())  // Do not show the hotkeys
            label= "<html><center><b>"+position+"</b><br></html>";
        else
            label="<html><center><b>"+position+"</b><br><font size=-1><i>"+KeyboardUDPMonitor.getInstance().getKey(command)+"</i></font></html>";
        return label;
    }
    /**
     * Codes 1 to 4 map to fixed error texts. Code 0 lists both cycle keys and each position's key
     * as HTML lines. Any other code shows the raw number.
     */
    private String getToolTip() {
        String tip="Device responded with response code "+status;
        switch (status)
        {
            case 4: tip="NO RESPONSE from device";break;
            case 3: tip="INVALID PARAMETER response from device";break;
            case 2: tip="INVALID COMMAND response from device";break;
            case 1: tip="ERROR response from device";break;
            case 0: StringBuilder sb=new StringBuilder();
                    sb.append("<html>Cycle Forward: "+KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName,"CYCLE_FORWARD")));
                    sb.append("<br>Cycle Back: "+KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName,"CYCLE_BACKWARD")));
                    for (int i=0; i<positions.length;i++) {
                        SwitchCommand command= new SwitchCommand(switchName,positions[i]);
                        sb.append("<br>"+positions[i]+": "+KeyboardUDPMonitor.getInstance().getKey( command));
                    }
                    sb.append("</html>");
                    tip=sb.toString();
                    break;
                         }
        return tip;
    }
    
    /**
     * First re-enables every button and resets each unselected one to the default look, which
     * clears earlier locks. Then any unselected button whose position equals an entry of locked is
     * painted pink and disabled. Entries equal to "OFF" in any letter case are ignored, and the
     * selected button is never locked. For example, locked {"B","off"} with A selected disables
     * only B.
     */
    private void showButtonLocks( String locked[] )
    {
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while( e.hasMoreElements())
        {
            AbstractButton b = e.nextElement();
            b.setEnabled(true);
            if( !b.isSelected())
            {
                b.setOpaque(false);
                b.setContentAreaFilled(true);
                b.setBackground(normalBG);                
            }
            
            // Test each button to see if we have a match for lock
            for (int i=0;i<locked.length;i++)
            {
                if( !b.isSelected() && !locked[i].equalsIgnoreCase("OFF") && locked[i].equals( b.getModel().getActionCommand()))
                {                
                    b.setContentAreaFilled(false);
                    b.setOpaque(true);
                    b.setBackground(Color.PINK);                
                    b.setEnabled(false);
                }
            }
        }
    }
    
    /**
     * Selects the first button whose action command equals command; with no match the selection
     * stays as it was. The group then deselects the previous button, and the change listeners
     * recolor the buttons.
     */
    private void setButton( String command)
    {        
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while( e.hasMoreElements())
        {
            AbstractButton b = e.nextElement();
            if( command.equals( b.getModel().getActionCommand()) )
            {
                // Change state on the button
                if( b.isSelected()==false)
                    b.setSelected( true);
               
                break;
            }
        }
    }
    
    /**
     * Finds the selected button and returns the position after it, wrapping at the end. With
     * positions A, B, C and C selected, i is 2 and (2+1)%3 gives A. Returns null when nothing is
     * selected.
     */
    private String getNextButton()
    {
        String rVal=null;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while( e.hasMoreElements())
        {
            AbstractButton b = e.nextElement();
            if( b.isSelected() == false)
                continue;
            String old=b.getActionCommand();
            for (int i=0;i<positions.length;i++)
            {
                if (positions[i].equals(old))
                    rVal=positions[ (i+1)%positions.length];
            }
          break;
        }
        return rVal;
    }
    
    /**
     * Mirrors getNextButton. With A selected, (0-1+3)%3 gives 2, so C is returned. Adding
     * positions.length keeps the index non-negative.
     */
    private String getPreviousButton()
    {
        String rVal=null;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while( e.hasMoreElements())
        {
            AbstractButton b = e.nextElement();
            if( b.isSelected() == false)
                continue;
            String old=b.getActionCommand();
            for (int i=0;i<positions.length;i++)
            {
                if (positions[i].equals(old))
                    rVal=positions[ (i-1+positions.length)%positions.length];
            }
          break;
        }
        return rVal;
    }
    /**
     * Returns the Full Qualified context-dependent Name of the Band selected
     * @return 
     */
    private String getThisButton()
    {
        // Builds the color-store key switchName+US+position for the selected button; the index
        // expression reduces to i itself. Returns null when no button is selected.
        String rVal=null;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while( e.hasMoreElements())
        {
            AbstractButton b = e.nextElement();
            if( b.isSelected() == false)
                continue;
            String old=b.getActionCommand();
            for (int i=0;i<positions.length;i++)
            {
                if (positions[i].equals(old))
                    rVal=this.switchName+US+positions[ (i+positions.length)%positions.length];
            }
          break;
        }
        return rVal;
    }
    @Override
    public void showDropDownMenu(boolean selected) {
    }
//GEN-BEGIN:variables
    // Variables declaration - do not modify
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JMenuItem clearAllMenuItem;
    private javax.swing.JMenuItem downMenuItem;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JMenuItem keyMenuItem;
    private javax.swing.JPopupMenu keyPopMenu;
    private javax.swing.JLabel nameLabel;
    private javax.swing.ButtonGroup positionButtonGroup;
    private javax.swing.JCheckBox softwareCheckBox;
    private javax.swing.JMenuItem upMenuItem;
    private javax.swing.JCheckBox vfoACheckBox;
    private javax.swing.JCheckBox vfoBCheckBox;
    // End of variables declaration//GEN-END:variables

@Override
public String getSwitchName() {
    return this.switchName;
    }

@Override
public String[] getPositions() {
    return this.positions;
    }

@Override
public void setImage(java.awt.Image read) {
}

@Override
public void resetImage() {
    // Do nothing as no image for this switchType
}

@Override
public void setBeamColor(java.awt.Color beamColor) {
    // Do nothing as no image for this beam
    
}

 /**
  * Rebuilds every button label the same way getButtonLabel does. A newly assigned hotkey or a
  * change to RotorUI's show-hotkeys setting becomes visible on the next selection change or status
  * update.
  */
 @Override
 public void updateKeystrokes() {
     Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while( e.hasMoreElements())
        {
            AbstractButton b = e.nextElement();

        SwitchCommand command= new SwitchCommand(switchName,b.getModel().getActionCommand());
        String keyString=KeyboardUDPMonitor.getInstance().getKey(command);
        String label;

        if ("(None)".equals(keyString) || !RotorUI.getInstance().getShowHotkeys())  // Do not show the hotkeys
            label= "<html><center><b>"+b.getModel().getActionCommand()+"</b><br></html>";
        else
            label="<html><center><b>"+b.getModel().getActionCommand()+"</b><br><font size=-1><i>"+KeyboardUDPMonitor.getInstance().getKey(command)+"</i></font></html>";
        b.setText(label);
 
        }
 }

    /**
     * Returns the unparsed configuration strings exactly as given to the constructor.
     */
    @Override
    public String[] getInitialPositionString() {
       return this.initialPositionsString;
    }

    /**
     * Moves the switch only when the current position's range does not contain freq. It scans
     * positions in configuration order and stops at the first whose bounds contain freq, with both
     * bounds inclusive. For example, with A 1.0-2.0, B 3.0-4.0, newItem A and freq 3.5, A is
     * passed over because 2.0 < 3.5, and B triggers setPosition("B"). Nothing moves while newItem
     * is OFF in any letter case, or when no range contains freq.
     */
    @Override
    public void freqChanged(double freq) {
       Boolean inRange=false;
        if (newItem!=null && lower.containsKey(newItem))
            if ((lower.get(newItem)<=freq) && (upper.get(newItem)>=freq))
            {
                inRange=true;
            }
       for (String s: lower.keySet())
       {
            double low=lower.get(s); 
           if (low <=freq)
           {
             double high=upper.get(s); 
             if (high >=freq)
             { if ((!s.equals(newItem)) || (newItem==null))
               {
                
                if ((!inRange) && (newItem==null || !newItem.equalsIgnoreCase("OFF")))
                { System.out.println("Setting new position");
                setPosition(s); 
                }
             }
             // The scan stops at the first containing range even when that range is the current
             // position, so later overlapping ranges are never chosen.
             break;  
           }
           }
       }   
    }

    @Override
    public boolean isVfoA() {
        return this.vfoA;
    }

    @Override
    public void setVfoA(boolean vfoA) {
        // Also syncs the checkbox. The flag is not persisted here; only the checkbox handlers call
        // saveSettings.
        this.vfoA = vfoA;
        vfoACheckBox.setSelected(vfoA);
        }

    @Override
    public boolean isVfoB() {
        return this.vfoB;
    }

    @Override
    public void setVfoB(boolean vfoB) {
        this.vfoB = vfoB;
        vfoBCheckBox.setSelected(vfoB);
  }

    @Override
    public boolean isSoftwareControl() {
        return softwareControl;
    }

    @Override
    public void setSoftwareControl(boolean softwareControl) {
        // Enables the VFO boxes only in software-control mode. The software checkbox itself is not
        // updated here.
        this.softwareControl = softwareControl;    
        vfoACheckBox.setEnabled(softwareControl);
        vfoBCheckBox.setEnabled(softwareControl);
    }

    /**
     * Reads the three flags for this switch name from the config manager; only the constructor
     * calls it.
     */
    private void loadSettings() {
        this.softwareControl=SwitchUI.getInstance().getConfigMgr().isSoftwareControl(switchName);
        this.vfoA=SwitchUI.getInstance().getConfigMgr().isVFOA(switchName);
        this.vfoB=SwitchUI.getInstance().getConfigMgr().isVFOB(switchName);
    }
    
    /**
     * Writes all three flags back under the switch name, whichever one changed.
     */
    private void saveSettings() {
        SwitchUI.getInstance().getConfigMgr().setSoftwareControl(switchName,softwareControl);
        SwitchUI.getInstance().getConfigMgr().setVFOA(switchName,isVfoA());
        SwitchUI.getInstance().getConfigMgr().setVFOB(switchName,isVfoB());
    }

    /**
     * Moves numPositions steps from newItem, wrapping in either direction. Adding
     * positions.length*3000 keeps the sum non-negative for moves down to -3000 times the position
     * count. With A, B, C, newItem B and numPositions -2, (9000-1)%3 gives 2, so C. If newItem is
     * not a configured position, counting starts at index 0: 4 gives (9000+4)%3 = 1, so B. The
     * result still goes through setPosition and its selection rule.
     */
    @Override
    public void movePosition(int numPositions) {
       int newPos=0,currentPos=0;
       boolean found=false;
       for (int i=0;i<positions.length;i++)
       {
           if (positions[i].equals(newItem))
           {
               currentPos=i;
               // Add in-once enough positions to ensure we do not get a negative number
               newPos=currentPos+numPositions;
               newPos=(positions.length*3000+newPos)%positions.length;   
               setPosition(positions[newPos]);
               found=true;
               break;
           }
       }
       if (!found)
       { // We did not find the positon in the list...so start counting from zero.
           newPos=(positions.length*3000+numPositions)%positions.length;
               setPosition(positions[newPos]);
       }
    }

    @Override
    public void updateTornado(String[] headings, Integer status,Integer remoteRSSI,String position) {
    }

    /**
     * Updates the color of the selected button
     * 
     */
    public void updateSelectedButtonColor() {
        // Same coloring as buttonStateChanged, but without the check on the event source. The
        // color menu handlers call it to apply a newly stored color to the selected button at
        // once.
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while( e.hasMoreElements())
        {
            AbstractButton b = e.nextElement();
            if( b.isSelected())
            {
                buttonColor=sUI.getThisButtonColor(getThisButton());
                b.setContentAreaFilled(false);
                b.setOpaque(true);
                b.setBackground(buttonColor);
                if (buttonColor==Color.BLACK)
                    b.setForeground(Color.WHITE);
                    else { b.setForeground(Color.BLACK);}
                
            } else
            {
                b.setContentAreaFilled(true);
                b.setOpaque(false);
                b.setForeground(Color.BLACK);
                b.setBackground(normalBG);                
            }
        }
           
    }
}
