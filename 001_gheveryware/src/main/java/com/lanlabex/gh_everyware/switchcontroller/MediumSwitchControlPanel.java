/*
 * Shows one switch as a named column of toggle buttons, one per position, and turns clicks, hotkey
 * menus and device reports into button selection and colouring. The constructor builds the buttons
 * into one ButtonGroup. It also adds an UNKNOWN button to the group but not to the panel, so
 * selecting it clears every visible position. setPosition selects a button and fires a SET_SWITCH
 * action event through RotorUI. updateSwitch and updateSwitchLocks apply device reports: colour on
 * error, the reported position, and pink disabled locked positions. Any change to a selected,
 * enabled button makes buttonStateChanged repaint the whole group in RotorUI's current switch
 * colour.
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
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MediumSwitchControlPanel extends javax.swing.JPanel implements ISwitchControlPanel {
    /**
     * ASCII unit separator; it joins the fields of the SET_SWITCH command string built in
     * setPosition.
     */
    private static final String US = "\u001F";
	private String switchName;
	private String[] positions;
    /**
     * ASCII group separator (char 29); the constructor keeps only the text before the first one in
     * each position entry.
     */
    public static final String GS = ((char)29+"");
	private Map<String, Integer> startAz = Collections.synchronizedMap(new HashMap<String, Integer>());
	private Map<String, Integer> endAz = Collections.synchronizedMap(new HashMap<String, Integer>());
	/**
	 * newItem is the last position requested through setPosition, and movePosition steps from it;
	 * updateItem is the last position reported through updateSwitch.
	 */
	private volatile String newItem,  updateItem;
	// This is the last reported RSPStatus value
	private int status = 0;
	private Color normalBG = new Color(240, 240, 240);
	ImageIcon selectedIcon = new ImageIcon(this.getClass().getResource("connected.png"));
	private JToggleButton unknownButton;
	/**
	 * The position button that was selected when UNKNOWN was reported; buttonStateChanged keeps it
	 * tinted in a light shade until a real position is selected.
	 */
	private AbstractButton momentarySelected;
	/**
	 * The light shades mark momentarySelected, with the shade picked from the RotorUI switch
	 * colour; buttonColor is overwritten on every state change.
	 */
	private Color momentaryGreenColor = new Color(150, 255, 150), momentaryRedColor = new Color(255, 150, 150), momentaryBlueColor = new Color(184, 237, 255), momentaryBlackColor = new Color(150,150,150), buttonColor = Color.GREEN;
	private int controllingPhidgetSN;
	/**
	 * Set by showDropDownMenu; when true, getButtonLabel leaves out the hotkey line and a mouse
	 * entering the panel does not refresh labels.
	 */
	private boolean hideHotkeyLabels;
	/**
	 * Sets the serial number of the device controlling this switch.
	 * @param serialNumber
	 */
	public void setControllingPhidgetSN(int serialNumber) {
		controllingPhidgetSN = serialNumber;
	}

	/**
	 * Returns the serial number of the device controlling this switch.
	 * @return serial number
	 */
	public int getControllingPhidgetSN() {
		return controllingPhidgetSN;
	}


	@Override
	public String toString() {
		return switchName;
	}


	
		MediumSwitchControlPanel(){
	}
			
    /**
     * Each entry in pos may carry extra data after a GS; for example "Ant 1" + GS + "x" becomes
     * the position "Ant 1". GS is not a regex metacharacter, so split treats it literally.
     */
    public MediumSwitchControlPanel(String switchName, String[] pos) {
			this.switchName = switchName;
			List<String> list = new ArrayList<String>(pos.length);
			for (int i = 0; i < pos.length; i++){
				String strs [] = pos[i].split(GS);
				list.add(strs[0]);
			}
			positions = new String[list.size()];
			positions = list.toArray(positions);
			// Must run before the loop below, since it creates buttonsPanel and
			// positionButtonGroup.
			initComponents();

			// Replaces the GroupLayout set in initComponents with one full-width row per position.
			buttonsPanel.setLayout(new GridLayout(positions.length, 1));
			for (int i = 0; i < positions.length; i++){
				final JToggleButton b = new JToggleButton(positions[i]);
				positionButtonGroup.add(b);
				b.setRolloverEnabled(false);
				this.buttonsPanel.add(b);
				// Per-button menu whose action command carries the position name, so the listener
				// can register a hotkey for exactly this position.
				JPopupMenu pop = new JPopupMenu();
				JMenuItem keyItem = new JMenuItem("Assign hotkey for \"" + positions[i] + "\"...");
				keyItem.setActionCommand(positions[i]);
				keyItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent evt){
						try {
							KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, evt.getActionCommand().toString()));
						} catch (IOException ex) {
							Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
						}
					}
				});
				pop.add(keyItem);
				// A button's own popup takes precedence over the panel's keyPopMenu when
				// right-clicking that button.
				b.setComponentPopupMenu(pop);
				b.setFont(new Font("Tahoma", 0, 24));
				// The visible text becomes HTML, so the plain position name is kept as the model's
				// action command; setButton, showButtonLocks and the cycle lookups match on it.
				b.setText(getButtonLabel(positions[i]));
				b.getModel().setActionCommand(positions[i]);
				b.addMouseListener(new MouseListener(){
					public void mouseEntered(MouseEvent e){}
					public void mouseExited(MouseEvent e){}
					public void mousePressed(MouseEvent e){}
					public void mouseReleased(MouseEvent e){}
					public void mouseClicked(java.awt.event.MouseEvent e){
						FocusReturnWindow.FocusReturn();
					}
				});
				// A user click goes through setPosition, which sends the change on, then returns
				// focus through KeyboardUDPMonitor.
				b.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						MediumSwitchControlPanel.this.setPosition(e.getActionCommand());
						KeyboardUDPMonitor.getInstance().requestLoggerFocus();
					}
				});
				// ChangeEvents also fire for arm, press and rollover changes; buttonStateChanged
				// ignores any event whose source is not both selected and enabled.
				b.addChangeListener(new ChangeListener(){
					public void stateChanged(ChangeEvent evt){
						buttonStateChanged(evt);
					}
				});
			}
			// Its model has no action command, so setButton selects it by reference and
			// keyMenuItemActionPerformed ignores it.
			unknownButton = new JToggleButton("UNKNOWN");
			unknownButton.addChangeListener(new ChangeListener(){
					public void stateChanged(ChangeEvent evt){
						buttonStateChanged(evt);
					}
			});
			positionButtonGroup.add(unknownButton);
		}

		/**
		 * Colours are compared by reference, so only the exact Color.RED, CYAN and BLACK constants
		 * pick other shades; for example CYAN fills the selected button cyan and momentarySelected
		 * in (184,237,255), and any other colour falls back to the green shade.
		 */
		private void buttonStateChanged(ChangeEvent evt){
			Color momentarySelectColor = momentaryGreenColor;
			buttonColor = RotorUI.getSwitchColor();
			if (buttonColor == Color.RED) {
					momentarySelectColor = momentaryRedColor;
			} else if (buttonColor == Color.CYAN) {
					momentarySelectColor = momentaryBlueColor;
			} else if (buttonColor == Color.BLACK) {
					momentarySelectColor = momentaryBlackColor;
			}

			AbstractButton a = (AbstractButton)evt.getSource();
			if(a.isSelected() && a.isEnabled()){
				// Selecting a real position ends the momentary highlight; selecting unknownButton
				// keeps it so the previous position stays tinted.
				if(a != unknownButton) {
					momentarySelected = null;
				}
				Enumeration<AbstractButton> e = positionButtonGroup.getElements();
				while(e.hasMoreElements()){
					AbstractButton b = e.nextElement();
					if(b.isSelected()){
						b.setContentAreaFilled(false);
						b.setOpaque(true);
						b.setBackground(buttonColor);
						// White text keeps the label readable on a black fill.
						if(buttonColor == Color.BLACK){
							b.setForeground(Color.WHITE);
						} else {
							b.setForeground(Color.BLACK);
						}
						if(b != unknownButton) {
							momentarySelected = null;
						}
					} else if(b == momentarySelected){
						b.setContentAreaFilled(false);
						b.setOpaque(true);
						b.setBackground(momentarySelectColor);
					} else {
						b.setContentAreaFilled(true);
						b.setOpaque(false);
						b.setForeground(Color.BLACK);
						b.setBackground(normalBG);
					}
				}
			}
		}
    /** This method is called from within the constructor to
     * initialize the form.
     */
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

        // The panel menu acts on the whole switch: a key for the currently selected position, keys
        // for cycling forward and back, and clearing all keys.
        setComponentPopupMenu(keyPopMenu);
        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                formMouseEntered(evt);
            }
        });
        setLayout(new BorderLayout());

        nameLabel.setFont(new Font("Tahoma", 1, 24));
        nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
        nameLabel.setText(switchName.split("\u001e")[0]);
        add(nameLabel, BorderLayout.NORTH);

        // Provisional 400 by 339 sizing; the constructor swaps in a GridLayout once this returns.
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
     * Returns without registering when nothing is selected or when unknownButton is selected,
     * since its model action command is null.
     */
    private void keyMenuItemActionPerformed(ActionEvent evt) {
        try {
            ButtonModel sel = positionButtonGroup.getSelection();
            if (sel == null || sel.getActionCommand() == null) {
                return;
            }
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, sel.getActionCommand().toString()));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Registers a key for the pseudo-position CYCLE_FORWARD, which setPosition turns into a step
     * to the next position.
     */
    private void upMenuItemActionPerformed(ActionEvent evt) {
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, "CYCLE_FORWARD"));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same as the forward item, but with CYCLE_BACKWARD, which setPosition turns into a step to
     * the previous position.
     */
    private void downMenuItemActionPerformed(ActionEvent evt) {
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, "CYCLE_BACKWARD"));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The tooltip is rebuilt on each entry, so it reflects the current status and key map.
     */
    private void formMouseEntered(MouseEvent evt) {
        this.setToolTipText(this.getToolTip());
        if(!hideHotkeyLabels){
            this.updateKeystrokes();
        }
    }

    /**
     * Removes the two cycle keys and the key of every position, then saves the key map once after
     * all removals.
     */
    private void clearAllMenuItemActionPerformed(ActionEvent evt) {
        try {
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, "CYCLE_FORWARD"), true);
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, "CYCLE_BACKWARD"), true);
            for(int i = 0; i < positions.length; i++){
                KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, positions[i]), true);
            }
            KeyboardUDPMonitor.getInstance().saveKeyMap();
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    



	/**
	 * This gets called to change the reported switch status value.
	 * @param position - the name of the new position we are at.
	 * @param st - the status value of the switch
	 * @param remoteRSSI - the RSSI value measured by the switch (if this is a switch with an rssi)
	 */
	public void updateSwitch(String position, int st, int remoteRSSI){
		updateItem = position;
		if (st != 0) {
			this.setBackground(Color.RED);
			this.repaint();
		} else {
			// status is zero; if the previous status was not, the error has cleared.
			if (st != this.status) {
				this.setBackground(normalBG);
			}
			setButton(position);
		}
		// Stored after the comparison so the zero branch can tell that an earlier error has just
		// cleared.
		this.status = st;
    }

	public void updateSwitchLocks(String[] position) {
		showButtonLocks(position);
	}

	
	/**
	 * The button is selected before the event fires, so the panel shows the request at once.
	 * Cycling returns without firing when no position button is selected; an unmatched plain name
	 * still fires but selects nothing.
	 */
	public synchronized void setPosition(String position){
		System.out.println("set position: " + position);
		if(position.equals("CYCLE_FORWARD")){
			String next = getNextButton();
			if(next == null) {
				return;
			}
			newItem = next;
			setButton(newItem);
			RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + newItem));
		} else if(position.equals("CYCLE_BACKWARD")){
			String previous = getPreviousButton();
			if(previous == null) {
				return;
			}
			newItem = previous;
			setButton(newItem);
			RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + newItem));
		} else {
			newItem = position;
			setButton(position);
			RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + position));
		}
	}

	/**
	 * Builds a bold HTML label with the assigned key in small italics beneath it; a key of
	 * "(None)" or hidden labels give the name alone.
	 */
	private String getButtonLabel(String position){
		StringBuilder b = new StringBuilder();
		SwitchCommand command = new SwitchCommand(this.switchName, position);
		String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
		String label;
		if("(None)".equals(keyString) || hideHotkeyLabels){
			label = "<html><center><b>" + position + "</b><br></html>";
		}else{
			label = "<html><center><b>" + position + "</b><br><font size=-1><i>" + KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font></html>";
		}
		return label;
	}

	/**
	 * Status 1 to 4 give fixed error texts; 0 lists the cycle keys and every position's key; any
	 * other value gives the generic text, for example status 7 gives "...response code 7".
	 */
	private String getToolTip(){
		String str = "Device responded with response code " + this.status;
		switch (this.status){
			case 1: str = "ERROR response from device"; break;
			case 2: str = "INVALID COMMAND response from device"; break;
			case 3: str = "INVALID PARAMETER response from device"; break;
			case 4: str = "NO RESPONSE from device"; break;
			case 0:{
				StringBuilder sb = new StringBuilder();
				sb.append("<html>" + "Cycle Forward: " + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(this.switchName, "CYCLE_FORWARD")) + "<br>Cycle Back: " + KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(this.switchName, "CYCLE_BACKWARD")));
				for (int i = 0; i < this.positions.length; i++){
					SwitchCommand command = new SwitchCommand(this.switchName, this.positions[i]);
					sb.append("<br>" + positions[i] + ": " + KeyboardUDPMonitor.getInstance().getKey(command));
				}
				sb.append("</html>");
				str = sb.toString();
				break;
			}
		}
		return str;
	}

	/**
	 * Every button is first re-enabled, and unselected ones reset, so a lock lifted in a later
	 * call clears. Then any unselected button whose name matches an entry other than "OFF" (any
	 * case) turns pink and disabled; the selected button is never locked.
	 */
	private void showButtonLocks(String[] locked) {
		Enumeration<AbstractButton> e = positionButtonGroup.getElements();
		while(e.hasMoreElements()){
			AbstractButton b = e.nextElement();
			b.setEnabled(true);
			if(!b.isSelected()){
				b.setOpaque(false);
				b.setContentAreaFilled(true);
				b.setBackground(normalBG);
			}
			for (int i = 0; i < locked.length; i++) {
				if(!b.isSelected() && !locked[i].equalsIgnoreCase("OFF") && locked[i].equals(b.getModel().getActionCommand())){
					b.setContentAreaFilled(false);
					b.setOpaque(true);
					b.setBackground(Color.PINK);
					b.setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * For UNKNOWN, the currently selected position is remembered and shaded, then doClick selects
	 * unknownButton through the group. That triggers buttonStateChanged, which keeps the
	 * remembered button tinted. Other names select the matching button without firing action
	 * listeners, so no SET_SWITCH event is sent back out.
	 */
	private void setButton(String str){
		Enumeration<AbstractButton> e = positionButtonGroup.getElements();
		if("UNKNOWN".equals(str)){
			System.out.println("UNKNOWN BUTTON");
			while(e.hasMoreElements()){
				AbstractButton b = e.nextElement();
				if(b.isSelected() && b != unknownButton){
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
				if(str.equals(b.getModel().getActionCommand()) && !b.isSelected()){
					b.setSelected(true);
				}
			}
		}
	}

	/**
	 * Wraps past the end: with 3 positions and index 2 selected it returns positions[0]. It
	 * returns null when nothing is selected or the selected button's command is not a position.
	 */
	private String getNextButton(){
		String  rVal = null;
		Enumeration<AbstractButton> e = positionButtonGroup.getElements();
		while(e.hasMoreElements()){
			AbstractButton b = e.nextElement();
			if(!b.isSelected()){
				continue;
			}
			String old = b.getActionCommand();
			for(int i = 0; i < positions.length; i++){
				if(positions[i].equals(old)){
					rVal = positions[(i + 1) % positions.length];
				}
			}
			break;
		}
		return rVal;
	}
	
	/**
	 * Wraps past the start: with 3 positions and index 0 selected, (0 - 1 + 3) % 3 gives
	 * positions[2].
	 */
	private String getPreviousButton(){
		String rVal = null;
		Enumeration<AbstractButton> e = positionButtonGroup.getElements();
		while(e.hasMoreElements()){
			AbstractButton b = e.nextElement();
			if(!b.isSelected()){
				continue;
			}
			String old = b.getActionCommand();
			for(int i = 0; i < positions.length; i++){
				if(positions[i].equals(old)){
					rVal = positions[(i - 1 + positions.length) % positions.length];
				}
			}
			break;
		}
		return rVal;
	}

	/**
	 * Only stores the inverse flag; labels already built keep their text until the next mouse
	 * entry refreshes them.
	 */
	public void showDropDownMenu(boolean selected) {
		hideHotkeyLabels = !selected;
	}

	public String getSwitchName() {
		return switchName;
	}
	
	public String [] getPositions() {
		return positions;
	}

	/**
	 * No-ops: this panel has no image or beam to draw.
	 */
	public void setImage(Image read) {}
	public void resetImage() {}
	public void setBeamColor(Color color) {}

	/**
	 * Rebuilds every button label from the current key map in the same format as getButtonLabel,
	 * but regardless of hideHotkeyLabels.
	 */
	public void updateKeystrokes() {
		Enumeration<AbstractButton> e = positionButtonGroup.getElements();
		while(e.hasMoreElements()){
			AbstractButton b = e.nextElement();
			SwitchCommand command = new SwitchCommand(this.switchName, b.getModel().getActionCommand());
			String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
			String label;
			if("(None)".equals(keyString)){
				label = "<html><center><b>" + b.getModel().getActionCommand() + "</b><br></html>";
			}else{
				label = "<html><center><b>" + b.getModel().getActionCommand() + "</b><br><font size=-1><i>" + KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font></html>";
			}
			b.setText(label);
		}
	}

	/**
	 * Steps from newItem with wraparound; adding 3000 * length keeps the sum non-negative for
	 * steps as low as -3000 * length. Example: 4 positions, newItem at index 1, step -3 gives
	 * (12000 - 2) % 4 = 2.
	 */
	public void movePosition(int numPositions) {
		int newPos = 0, currentPos = 0;
		boolean found = false;

		for (int i = 0; i < positions.length; i++) {
			if (positions[i].equals(newItem)){
				currentPos = i;
				newPos = currentPos + numPositions;
				//hack to fix mod negative
				newPos = (3000 * positions.length + newPos) % positions.length;
				this.setPosition(positions[newPos]);
				found = true;
				break;
			}
		}
		// If no position has been requested yet, the step counts from index 0; for example step -1
		// with 4 positions gives index 3.
		if (!found) {
			newPos = (3000 * positions.length + numPositions) % positions.length;
			this.setPosition(positions[newPos]);
		}
	}

	/**
	 * This panel ignores these reports and returns immediately.
	 */
	public void updateTornado(String[] headings, Integer status, Integer remoteRSSI, String position) {
            return;
        }
	
    /**
     * Created in initComponents; positionButtonGroup also holds unknownButton besides the visible
     * position buttons.
     */
    private JMenuItem clearAllMenuItem;
    private JMenuItem downMenuItem;
    private JMenu jMenu1;
    private JMenuItem keyMenuItem;
    private JPopupMenu keyPopMenu;
    private JLabel nameLabel;
    private ButtonGroup positionButtonGroup;
    private JMenuItem upMenuItem;
    private JPanel buttonsPanel;
}
