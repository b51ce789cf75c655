/*
 * Builds a Swing panel for one named switch bank: a bold title above a column of toggle buttons,
 * one per position, each labelled with its assigned hotkey. Clicking a button does not change the
 * device directly; it turns the requested state into a SET_SWITCH command string and fires it
 * through RotorUI. The buttons' selection comes back through updateSwitch, which selects exactly
 * the listed positions and shows a nonzero response code as a red background and as tooltip text.
 * Hotkeys are assigned, cleared and looked up through the KeyboardUDPMonitor singleton, keyed by a
 * SwitchCommand of switch name and position.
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
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MediumBankControlPanel extends javax.swing.JPanel implements IBankSwitch
{
	/**
	 * Delimiter between the fields of the SET_SWITCH command string built by both setPosition
	 * methods.
	 */
	private static final String US = "\u001f";

	private String switchName;

	/**
	 * Position names from the constructor's entries; each is also its button's action command and
	 * the position part of every SwitchCommand key.
	 */
	private String[] positions;

	/**
	 * Splits each constructor entry; only the text before the first GS is kept as the position.
	 */
	public static final String GS = "\035";
	
	/**
	 * Last response code passed to updateSwitch; 0 is the normal state, and getToolTip turns 1 to
	 * 4 into messages.
	 */
	private int status = 0;
	private Color normalBG = new Color(240, 240, 240);
	
	
	ImageIcon selectedIcon = new ImageIcon(getClass().getResource("connected.png"));
	
	/**
	 * Buttons in the same order as positions, searched by action command.
	 */
	private ArrayList<AbstractButton> positionButtonList;
	private AbstractButton momentarySelected;

	private Color momentarySelectColor = new Color(150, 255, 150);
	private Color momentaryGreenColor = new Color(150, 255, 150);
	private Color momentaryRedColor = new Color(255, 150, 150);
	private Color momentaryBlueColor = new Color(184, 237, 255);
    private Color momentaryBlackColor = new Color(150,150,150);
	private Color buttonColor = Color.GREEN;
	
	private int controllingPhidgetSN;


    /**
     * When true, labels show only the position name even if a hotkey is set; showDropDownMenu sets
     * it.
     */
    private boolean hideHotkeyLabels;
	
	@Override
	public void setControllingPhidgetSN(int serialNumber) {
		controllingPhidgetSN = serialNumber;
	}
	
	@Override
	public int getControllingPhidgetSN() {
		return controllingPhidgetSN;
	}

    MediumBankControlPanel()
    {

    }

	@Override
	public String toString() {
		return switchName;
	}

	/**
	 * Example: the entry "North" + GS + "extra" gives the position "North". A null entry throws
	 * NullPointerException at split. switchName is assigned first because initComponents reads it
	 * for the title.
	 */
	public MediumBankControlPanel(String switchName, String[] pos)
	{
		this.switchName = switchName;
		positionButtonList = new ArrayList<>();
		
		List<String> list = new ArrayList<>(pos.length);
		
		//extract the "first column" of each position entry
		for(int i = 0; i < pos.length; i++)
		{
			String[] strs = pos[i].split(GS);
			list.add(strs[0]);
		}
		positions = new String[list.size()];
		positions = list.toArray(positions);
		

		// initComponents creates buttonsPanel, so the GridLayout that replaces its GroupLayout can
		// only be set afterwards. With no positions the grid gets zero rows, which GridLayout
		// accepts because the column count is 1.
		initComponents();
		buttonsPanel.setLayout(new GridLayout(positions.length, 1));
		
		for(int i = 0; i < positions.length; i++)
		{
	        final JToggleButton b = new JToggleButton(positions[i]);
	        positionButtonList.add(b);
        	b.setActionCommand(positions[i]);
			b.setRolloverEnabled(false);
			b.setBorder(BorderFactory.createEtchedBorder());
			buttonsPanel.add(b);
            JPopupMenu pop = new JPopupMenu();
            JMenuItem keyItem = new JMenuItem("Assign hotkey for \"" + positions[i] + "\"...");
            keyItem.setActionCommand(positions[i]);
            keyItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    try {
                        // The menu item's action command is the position, so the SwitchCommand
                        // pairs this switch with that button's position.
                        KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, evt.getActionCommand().toString()));
                    } catch (IOException ex) {
                        Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            pop.add(keyItem);
            b.setComponentPopupMenu(pop);

			b.setFont(new Font("Tahoma", 0, 24));
			// Only the visible text becomes HTML; the action commands stay the plain position,
			// which every lookup by action command relies on.
			b.setText(getButtonLabel(positions[i]));
			b.getModel().setActionCommand(positions[i]);
			b.addMouseListener(new MouseListener() {
				
				@Override
				public void mouseReleased(MouseEvent e) {
					
				}
				
				@Override
				public void mousePressed(MouseEvent e) {
					
				}
				
				@Override
				public void mouseExited(MouseEvent e) {
					
				}
				
				@Override
				public void mouseEntered(MouseEvent e) {
					
				}
				
				@Override
				public void mouseClicked(MouseEvent e) {
					FocusReturnWindow.FocusReturn();
				}
			});
			b.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// A JToggleButton has already flipped its selection when this runs, so
					// isSelected is the state the user asked for.
					setPosition(e.getActionCommand(), b.isSelected());
                    KeyboardUDPMonitor.getInstance().requestLoggerFocus();

				}
			});

			b.addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent evt) {
                    // Change events arrive for press, arm and select changes alike, so the colours
                    // are reapplied on each of them.
                    buttonStateChanged(evt);
                }
            });
		}
	}

    /**
     * Colours a button from its current state: a selected button takes RotorUI's switch colour as
     * background, with white text on black and black text otherwise. An unselected button gets the
     * light variant of that colour only if it is momentarySelected; otherwise it returns to the
     * plain look.
     */
    private void buttonStateChanged(ChangeEvent evt)
    {
        Color momentarySelectColor = momentaryGreenColor;

        buttonColor = RotorUI.getSwitchColor();

        if (buttonColor == Color.RED)
        {
            momentarySelectColor = momentaryRedColor;
        }
        else if (buttonColor == Color.CYAN)
        {
            momentarySelectColor = momentaryBlueColor;
        }
        else if (buttonColor == Color.BLACK)
        {
            momentarySelectColor = momentaryBlackColor;
        }

        final AbstractButton a = (AbstractButton) evt.getSource();

        if (a.isSelected())
        {
            a.setContentAreaFilled(false);
            a.setOpaque(true);
            a.setBackground(buttonColor);
            if (buttonColor == Color.BLACK)
            {
                a.setForeground(Color.WHITE);
            }
            else
            {
                a.setForeground(Color.BLACK);
            }
            a.setBorder(BorderFactory.createEtchedBorder());
        }
        else
        {
            if (a == momentarySelected)
            {
                a.setContentAreaFilled(false);
                a.setOpaque(true);
                a.setBackground(momentarySelectColor);
            }
            else
            {
                a.setContentAreaFilled(true);
                a.setOpaque(false);
                a.setForeground(Color.BLACK);
                a.setBackground(normalBG);
            }
        }
    }

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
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

        // The panel's own popup offers clearing every hotkey for this switch; each button has its
        // own popup for assigning one.
        setComponentPopupMenu(keyPopMenu);
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                formMouseEntered(evt);
            }
        });
        setLayout(new java.awt.BorderLayout());

        nameLabel.setFont(new java.awt.Font("Tahoma", 1, 24));
        nameLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        nameLabel.setText(switchName.split("\u001e")[0]);
        add(nameLabel, java.awt.BorderLayout.NORTH);

        javax.swing.GroupLayout buttonsPanelLayout = new javax.swing.GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 339, Short.MAX_VALUE)
        );

        add(buttonsPanel, java.awt.BorderLayout.CENTER);
    }

    private void formMouseEntered(java.awt.event.MouseEvent evt) {
        setToolTipText(getToolTip());
        // Button texts and the tooltip are refreshed on every mouse entry.
        updateKeystrokes();
    }

    private void clearAllMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // Both cycle commands are cleared along with every position, and the key map is saved
            // once after all removals.
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName,"CYCLE_FORWARD" ), true);
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName,"CYCLE_BACKWARD" ), true);
            for (int i = 0; i < positions.length; i++) {
                KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, positions[i]), true);
            }
            KeyboardUDPMonitor.getInstance().saveKeyMap();
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
	
	@Override
	public void updateSwitch(String names, int st, int remoteRSSI)
	{
		// Example: names "A,C" with st 0 selects A and C and deselects the rest; with st 3 the
		// selection is left as it was and the panel turns red.
		final String[] buttonNames = names.split(",");
		if(st != 0)
		{
			setBackground(Color.RED);
			repaint();
		}
		else
		{
			// The background is reset only when the code changes back to 0, so a red panel clears
			// on the first good update after an error.
			if(st != status)
			{
				this.setBackground(normalBG);
			}
			setSelectedButtons(buttonNames);
		}
		// Stored last so the next tooltip reports the newest code, while the comparison above
		// still sees the previous one.
		status = st;
	}

	
	@Override
	public void updateSwitchLocks(String[] position) {
		
	}

	/**
	 * Sends the opposite of the button's current selection, so each call asks for a toggle; the
	 * button itself is not changed here. An unknown position sends nothing.
	 */
	@Override
	public synchronized void setPosition(String position) {
		AbstractButton b = getButtonByActionCommand(position);
		if(b != null)
		{
			final boolean state = !b.isSelected();
			// Example: switch "Bank1", position "North" and an unselected button give
			// "SET_SWITCH", "Bank1", "North" and "true" joined by US.
			RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + position + US + state));
		}
	}

	/**
	 * Unlike the one-argument form, sends the state given by the caller, whatever the button
	 * currently shows.
	 */
	public synchronized void setPosition(String position, boolean on) {
	    System.out.println("set position: " + position + " " + on);
		AbstractButton b = getButtonByActionCommand(position);
		if(b != null)
		{
			final boolean state = on;
			RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + position + US + state));
		}
	}

	/**
	 * Returns the first button whose action command equals the argument, or null; with duplicate
	 * positions only the first button is ever found. A null argument throws NullPointerException.
	 */
	private AbstractButton getButtonByActionCommand(String actionCommand)
	{
		AbstractButton rVal = null;
		for(AbstractButton b : positionButtonList)
		{
			if(actionCommand.equals(b.getActionCommand()))
			{
				rVal = b;
				break;
			}
		}
		return rVal;
	}

	private String getButtonLabel(String position)
	{
        StringBuilder sb = new StringBuilder();
        String label;
        SwitchCommand command = new SwitchCommand(switchName, position);
        String keyString = KeyboardUDPMonitor.getInstance().getKey(command);

        // The key string is compared with "(None)" to mean no hotkey is assigned; otherwise the
        // key appears in small italics under the bold position name.
        if(!"(None)".equals(keyString) && !hideHotkeyLabels)
        {
            label = "<html><center><b>" + position + "</b><br><font size=-1><i>" + KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font></html>";
        }
        else
        {
            label = "<html><center><b>" + position + "</b><br></html>";
        }
		return label;
	}
	private String getToolTip()
	{
		// This default text covers any code without a case below; for example, status 7 gives
		// "Device responded with response code 7".
		String str = "Device responded with response code " + status;
		
		switch(status)
		{
			case 0:
                final StringBuilder sb = new StringBuilder();
                // In the normal state the tooltip lists the hotkeys of both cycle commands and
                // then of each position, one per line.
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
		}
		return str;
	}
	
	private void setSelectedButtons(String[] buttonNames)
	{
		// setSelected from code fires change events, so buttonStateChanged recolours the button,
		// but no action event, so no SET_SWITCH command is sent back.
		List<String> activeButtons = Arrays.asList(buttonNames);
		for(AbstractButton b : positionButtonList)
		{
			if(activeButtons.contains(b.getActionCommand()))
			{
				if(!b.isSelected())
				{
					b.setSelected(true);
				}
				continue;
			}
			if(b.isSelected())
			{
				b.setSelected(false);
			}
			
		}	
	}


    @Override
    public void showDropDownMenu(boolean selected)
    {
        // This only changes the flag. Labels change at the next mouse entry.
        hideHotkeyLabels = !selected;
    }

    private javax.swing.JMenuItem clearAllMenuItem;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JPopupMenu keyPopMenu;
    private javax.swing.JPanel buttonsPanel;

    @Override
    public String getSwitchName() {
        return switchName;
    }

    @Override
    public String [] getPositions() {
        return positions;
    }

    @Override
    public void movePosition(int numPositions) {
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

    /**
     * Rebuilds every button label from the current key map by the same rules as getButtonLabel,
     * taking the position from the model's action command.
     */
    @Override
    public void updateKeystrokes() {
        String label;
        for (AbstractButton b : positionButtonList) {
            SwitchCommand command = new SwitchCommand(switchName, b.getModel().getActionCommand());
            String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
            if("(None)".equals(keyString) || hideHotkeyLabels)
            {
                label = "<html><center><b>" + b.getModel().getActionCommand() + "</b><br></html>";
            }
            else
            {
                label = "<html><center><b>" + b.getModel().getActionCommand() + "</b><br><font size=-1><i>" + KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font></html>";
            }
            b.setText(label);
        }
    }

    @Override
    public void updateTornado(String[] headings, Integer status, Integer remoteRSSI, String position) {
    }
}
