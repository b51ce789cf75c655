/*
 * A Swing panel that shows one named switch as a single column of large toggle buttons, one per
 * position, with the switch name above them. Clicking a button does not drive hardware directly:
 * setPosition wraps the request in a "SET_SWITCH" action event and fires it through RotorUI. The
 * device's reported state comes back through updateSwitch, which selects exactly the listed
 * buttons. Each selection change recolors that button from RotorUI's current switch color. Hotkey
 * text on the buttons and in the tooltip is read from KeyboardUDPMonitor and refreshed when the
 * mouse enters the panel.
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
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LargeBankControlPanel extends javax.swing.JPanel implements
		IBankSwitch {
	/**
	 * Separates the fields of the command string built in setPosition, giving "SET_SWITCH", US,
	 * name, US, position, US, "true" or "false".
	 */
	private static final String US = "\u001F"; // unit separator

	private String switchName; // member variable to store the name of the
	// fictitious Bank Switch to be used by this UI
	// e.g. 'Soundbank' or '3 bank switch'
	private String[] positions; // member variable to store the names of the
	// possible "positions" for this UI
	public static final String GS = "\u001D"; // group separator
	// (GS)
	private int status = 0;
	private Color normalBG = new Color(240, 240, 240);
	ImageIcon selectedIcon = new ImageIcon(getClass()
			.getResource("connected.png"));
	/**
	 * Buttons in the same order as positions, searched by action command in
	 * getButtonByActionCommand.
	 */
	private ArrayList<AbstractButton> positionButtonList;
	private AbstractButton momentarySelected;
	private Color momentaryGreenColor = new Color(150, 255, 150);
	private Color momentaryRedColor = new Color(255, 150, 150);
	private Color momentaryBlueColor = new Color(184, 237, 255);
	private Color momentaryBlackColor = new Color(150, 150, 150);
	/**
	 * Reloaded from RotorUI on every button state change, so a color change shows on the next
	 * change event.
	 */
	private Color buttonColor = Color.GREEN;
	private int controllingPhidgetSN;
	/**
	 * Set by showDropDownMenu; when true, new labels omit the hotkey and hovering does not refresh
	 * them.
	 */
	private boolean hideHotkeyLabels;
	private javax.swing.JPanel buttonsPanel;
	private javax.swing.JMenuItem clearAllMenuItem;
	private javax.swing.JPopupMenu keyPopMenu;
	private javax.swing.JLabel nameLabel;
	private javax.swing.ButtonGroup positionButtonGroup;

	LargeBankControlPanel() {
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
		return switchName;
	}

	/**
	 * switchName must be set before initComponents, which reads it for the title label.
	 * buttonsPanel exists only after initComponents, so the layout and button steps must come
	 * after that call.
	 */
	public LargeBankControlPanel(String switchName, String[] positionEntries) {

		this.switchName = switchName;
		positionButtonList = new ArrayList<>();

		List<String> list = new ArrayList<>(positionEntries.length);

		for (int i = 0; i < positionEntries.length; i++) {
			// An entry with no GS splits into itself, so for example "Bank A" stays "Bank A" and
			// "Bank A" GS "x" becomes "Bank A".
			String str[] = positionEntries[i].split(GS);
			list.add(str[0]);
		}
		positions = new String[list.size()];

		positions = list.toArray(positions);

		initComponents(); // Call the NetBeans-generated method

		// Replaces the GroupLayout set in initComponents, so 4 positions give a 4-row, 1-column
		// grid of equal cells.
		buttonsPanel.setLayout(new GridLayout(positions.length, 1)); // one column, one row per position

		// Add all possible "tap selector" buttons as JToggleButtons contained
		// within the buttonsPanel
		for (int i = 0; i < positions.length; i++) {
			JToggleButton b = new JToggleButton(positions[i]);
			positionButtonList.add(b);

			b.setActionCommand(positions[i]);

			b.setRolloverEnabled(false);
			b.setBorder(javax.swing.BorderFactory.createEtchedBorder());
			buttonsPanel.add(b); // Add this button to the JPanel contained in
									// the GUI

			// this popup is for setting the menu for each button
			JPopupMenu pop = new JPopupMenu();
			// The menu item carries its position as its action command, so the listener reads it
			// from the event instead of from the loop variable.
			JMenuItem keyItem = new JMenuItem("Assign hotkey for \""
					+ positions[i] + "\"...");
			keyItem.setActionCommand(positions[i]);
			keyItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					try {
						// Hands a command naming this switch and the chosen position to the
						// monitor's registerNext; an IOException is only logged.
						KeyboardUDPMonitor.getInstance()
								.registerNext(
										new SwitchCommand(switchName, evt
												.getActionCommand().toString()));
					} catch (IOException ex) {
						Logger.getLogger(SmallMapControlPanel.class.getName())
								.log(Level.SEVERE, null, ex);
					}
				}
			});
			pop.add(keyItem); // add menu item to the popup
			b.setComponentPopupMenu(pop); // add popup to UI button

			b.setFont(new java.awt.Font("Tahoma", 0, 36));
			// The label is HTML with the position in bold and, unless hidden or "(None)", the
			// hotkey in small italics below it.
			b.setText(getButtonLabel(positions[i]));

			b.getModel().setActionCommand(positions[i]); // Set this button's
															// action command
															// to the
															// appropriate
															// "tap position"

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

			// By the time this runs the toggle has already flipped, so b.isSelected() is the state
			// being requested, not the old one.
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setPosition(e.getActionCommand(), b.isSelected());
					KeyboardUDPMonitor.getInstance().requestLoggerFocus();
				}
			});

			// Fires for every model change, including programmatic setSelected from updateSwitch,
			// so device-driven selections recolor too.
			b.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent evt) {
					buttonStateChanged(evt);
				}
			});
		}
	}

	/**
	 * The comparisons use ==, so only the Color constants themselves select the red, blue or black
	 * pastel. Any other color falls back to the green pastel for the momentary case.
	 */
	private void buttonStateChanged(ChangeEvent evt) {
		Color momentarySelectColor = momentaryGreenColor;
		buttonColor = RotorUI.getSwitchColor();
		if (buttonColor == Color.RED) // RED & BLUE become more pastel
		{
			momentarySelectColor = momentaryRedColor;
		} else if (buttonColor == Color.CYAN) {
			momentarySelectColor = momentaryBlueColor;
		} else if (buttonColor == Color.BLACK) {
			momentarySelectColor = momentaryBlackColor;
		}

		AbstractButton button = (AbstractButton) evt.getSource();
		// A selected button is filled with the full switch color. Text turns white only on black
		// so it stays readable.
		if (button.isSelected()) {
			button.setContentAreaFilled(false);
			button.setOpaque(true);
			button.setBackground(buttonColor);
			if (buttonColor == Color.BLACK) {
				button.setForeground(Color.WHITE);
			} else {
				button.setForeground(Color.BLACK);
			}
			button.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		}

		else if (button == momentarySelected) {
			button.setContentAreaFilled(false);
			button.setOpaque(true);
			button.setBackground(momentarySelectColor); // pastel shade that
															// appears when
															// holding a
															// momentary switch
		} else // NOT a momentary Button
		{
			button.setContentAreaFilled(true);
			button.setOpaque(false);
			button.setForeground(Color.BLACK);
			button.setBackground(normalBG);
		}
	}

	private void initComponents() {
		this.keyPopMenu = new javax.swing.JPopupMenu();
		this.clearAllMenuItem = new javax.swing.JMenuItem();
		this.positionButtonGroup = new javax.swing.ButtonGroup();
		this.nameLabel = new javax.swing.JLabel();
		this.buttonsPanel = new javax.swing.JPanel();

		this.clearAllMenuItem.setText("Clear all hotkeys for this item");
		this.clearAllMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				LargeBankControlPanel.this.clearAllMenuItemActionPerformed(evt);
			}
		});
		this.keyPopMenu.add(this.clearAllMenuItem);

		// The panel's own popup offers only clearing of every hotkey for this switch; position
		// buttons carry their own assign popups.
		setComponentPopupMenu(this.keyPopMenu);
		addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseEntered(java.awt.event.MouseEvent evt) {
				LargeBankControlPanel.this.formMouseEntered(evt);
			}
		});
		setLayout(new java.awt.BorderLayout());

		this.nameLabel.setFont(new java.awt.Font("Tahoma", 1, 36));
		this.nameLabel.setHorizontalAlignment(0);
		this.nameLabel.setText(this.switchName.split("\u001e")[0]); // text before the record separator
		add(this.nameLabel, "North");

		GroupLayout buttonsPanelLayout = new GroupLayout(this.buttonsPanel);
		this.buttonsPanel.setLayout(buttonsPanelLayout);
		// A placeholder layout with a 400 by 256 preferred size; the constructor replaces it with
		// a GridLayout.
		buttonsPanelLayout.setHorizontalGroup(buttonsPanelLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGap(0, 400, 32767));

		buttonsPanelLayout
				.setVerticalGroup(buttonsPanelLayout.createParallelGroup(
						GroupLayout.Alignment.LEADING).addGap(0, 256, 32767));

		add(this.buttonsPanel, "Center");
	}

	/**
	 * Rebuilds the tooltip and button labels on each hover, so hotkeys assigned meanwhile become
	 * visible.
	 */
	private void formMouseEntered(MouseEvent evt) {
		setToolTipText(getToolTip());
		if (!this.hideHotkeyLabels)
			updateKeystrokes();
	}

	/**
	 * Removes both cycle hotkeys and every position's hotkey, then saves the key map once. An
	 * IOException stops the loop, and the save is skipped.
	 */
	private void clearAllMenuItemActionPerformed(ActionEvent evt) {
		try {
			KeyboardUDPMonitor.getInstance().removeKey(
					new SwitchCommand(this.switchName, "CYCLE_FORWARD"),
					true);
			KeyboardUDPMonitor.getInstance().removeKey(
					new SwitchCommand(this.switchName, "CYCLE_BACKWARD"),
					true);
			for (int i = 0; i < this.positions.length; i++)
				KeyboardUDPMonitor.getInstance().removeKey(
						new SwitchCommand(this.switchName, this.positions[i]),
						true);
			KeyboardUDPMonitor.getInstance().saveKeyMap();
		} catch (IOException ex) {
			Logger.getLogger(SmallMapControlPanel.class.getName()).log(
					Level.SEVERE, null, ex);
		}
	}

	/**
	 * names is comma-separated, for example "A,C" selects A and C and deselects every other
	 * button. A nonzero status only paints the panel red and leaves the selection untouched. The
	 * first zero status after a nonzero one restores the normal background.
	 */
	public void updateSwitch(String names, int newStatus, int remoteRSSI) {
		// parse out list of active positions
		String buttonNames[] = names.split(",");

		if (newStatus != 0) {
			setBackground(Color.RED);
			repaint();
		} else {

			if (newStatus != this.status) // reset the color only if the status
											// was an error before
				setBackground(this.normalBG);

			setSelectedButtons(buttonNames);
		}
		this.status = newStatus;
	}

	@Override
	public void updateSwitchLocks(String positions[]) {

	}

	/**
	 * Requests the opposite of the button's current selection. An unknown position fires nothing.
	 */
	public synchronized void setPosition(String position) {

		AbstractButton b = getButtonByActionCommand(position);
		if (b != null) {
			boolean state = !b.isSelected();
			RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456,
					"SET_SWITCH" + US + this.switchName + US + position + US + state));
		}
	}

	/**
	 * Requests the explicit state given. Like the one-argument form, it fires only when the
	 * position has a button.
	 */
	public synchronized void setPosition(String position, boolean on) {
		System.out.println("set position: " + position + " " + on);
		AbstractButton b = getButtonByActionCommand(position);
		if (b != null) {
			boolean state = on;
			RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456,
					"SET_SWITCH" + US + this.switchName + US + position + US + state));
		}
	}

	/**
	 * Returns the first button whose action command equals the argument, or null. The argument
	 * must not be null because equals is called on it.
	 */
	private AbstractButton getButtonByActionCommand(String actionCommand) {
		AbstractButton rVal = null;
		for (AbstractButton b : this.positionButtonList) {
			if (actionCommand.equals(b.getActionCommand())) {
				rVal = b;
				break;
			}
		}
		return rVal;
	}

	/**
	 * "(None)" from the monitor means no hotkey, so only the bold position name is shown.
	 */
	private String getButtonLabel(String position) {
		StringBuilder sb = new StringBuilder();
		SwitchCommand command = new SwitchCommand(this.switchName, position);
		String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
		String label;
		if ("(None)".equals(keyString) || this.hideHotkeyLabels)
			label = "<html><center>" + "<b>" + position + "</b><br></html>";
		else
			label = "<html><center>"
					+ "<b>"
					+ position
					+ "</b><br>"
					+ "<font size=-1><i>"
					+ KeyboardUDPMonitor.getInstance().getKey(command)
					+ "</i></font>" + "</html>";
		return label;
	}

	/**
	 * Status 0 lists the cycle forward and back keys and then each position's key. Codes 1 to 4
	 * get fixed messages, and any other code keeps the default text with the number.
	 */
	private String getToolTip() {
		String str = "Device responded with response code " + this.status;
		// 0 = good, 1 = error, 2 = invalid command, 3 = invalid parameter, 4 = no response
		switch (this.status) {
		case 0:
			StringBuilder sb = new StringBuilder();
			sb.append("<html>"
					+ "Cycle Forward: "
					+ KeyboardUDPMonitor.getInstance().getKey(
							new SwitchCommand(this.switchName,
									"CYCLE_FORWARD")) + "<br>"
					+ "Cycle Back: "
					+ KeyboardUDPMonitor.getInstance().getKey(
							new SwitchCommand(this.switchName,
									"CYCLE_BACKWARD")));
			for (int i = 0; i < this.positions.length; i++) {
				SwitchCommand command = new SwitchCommand(this.switchName,
						this.positions[i]);
				sb.append("<br>" + this.positions[i] + ": "
						+ KeyboardUDPMonitor.getInstance().getKey(command));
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

	/**
	 * setSelected is called only when the state differs. Swing does not fire an ActionEvent for
	 * it, so applying device state does not send a new SET_SWITCH.
	 */
	private void setSelectedButtons(String[] buttonNames) {

		List<String> activeButtons = Arrays.asList(buttonNames);

		for (AbstractButton b : this.positionButtonList) {
			if (activeButtons.contains(b.getActionCommand())) {
				if (!b.isSelected())
					b.setSelected(true);
			} else {
				if (b.isSelected())
					b.setSelected(false);
			}
		}
	}

	/**
	 * Changes only the flag; labels already built keep their text until they are next rebuilt.
	 */
	public void showDropDownMenu(boolean selected) {
		this.hideHotkeyLabels = !selected;
	}

	public String getSwitchName() {
		return this.switchName;
	}

	public String[] getPositions() {
		return this.positions;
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
	 * Unlike getButtonLabel, this ignores hideHotkeyLabels; formMouseEntered checks the flag
	 * before calling it.
	 */
	@Override
	public void updateKeystrokes() {
		Enumeration<AbstractButton> e = Collections.enumeration(this.positionButtonList);
		while (e.hasMoreElements()) {
			AbstractButton b = e.nextElement();
			SwitchCommand command = new SwitchCommand(this.switchName, b
					.getModel().getActionCommand());
			String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
			String label;
			if ("(None)".equals(keyString)) {
				label = "<html><center>" + "<b>" + b.getModel().getActionCommand()
						+ "</b><br></html>";
			} else {
				label = "<html><center>"
						+ "<b>"
						+ b.getModel().getActionCommand()
						+ "</b><br>"
						+ "<font size=-1><i>"
						+ KeyboardUDPMonitor.getInstance().getKey(command)
						+ "</i></font>" + "</html>";
			}
			b.setText(label);
		}

	}

	@Override
	public void movePosition(int numPositions) {
	}

	@Override
	public void updateTornado(String[] phidgetSerialNumber, Integer value1, Integer value2,
			String position) {

	}

}
