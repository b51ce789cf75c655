/*
 * Shows one band switch as a column of toggle buttons, one per named position, and keeps the
 * selection in step with the device, the user and the radio frequency. Each position entry carries
 * a lower and an upper frequency limit. freqChanged picks the position whose range holds a
 * frequency. Button clicks, cycle hotkeys, movePosition and freqChanged all go through
 * setPosition, which selects the button through setButton and sends a SET_SWITCH event to RotorUI.
 * Device replies arrive through updateSwitch and updateSwitchLocks, which recolor the panel and
 * the buttons. Hotkeys are registered with and read from KeyboardUDPMonitor, and the
 * software-control and VFO flags are loaded from and saved to the SwitchUI config manager.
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
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SmallBandSwitchControlPanel extends JPanel implements ISwitchControlPanel, IBandSwitch {
	/**
	 * Separates the three fields of the SET_SWITCH command string: the literal SET_SWITCH, the
	 * switch name and the position.
	 */
	private static final String US = "\u001F";
	private String switchName;

	private String[] positions;
	/**
	 * Separates the name, lower limit and upper limit inside each position entry given to the
	 * constructor.
	 */
	public static final String GS = "\u001D";
	/**
	 * Maps each position name to its lower limit. Insertion order is kept, so freqChanged scans
	 * positions in constructor order and the first matching range wins when ranges overlap.
	 */
	private Map<String, Double> lower = Collections.synchronizedMap(new LinkedHashMap<String, Double>());
	private Map<String, Double> upper = Collections.synchronizedMap(new LinkedHashMap<String, Double>());

	/**
	 * Position most recently requested through setPosition. freqChanged and movePosition treat it
	 * as the current position; it is null until the first request.
	 */
	private volatile String newItem;
	/**
	 * Position last reported by the device through updateSwitch.
	 */
	private volatile String updateItem;
	/**
	 * Last status code passed to updateSwitch. 0 is normal, and getToolTip turns codes 1 to 4 into
	 * messages.
	 */
	private int status = 0;
	/**
	 * Look of unselected buttons, and the panel background restored when a nonzero status returns
	 * to 0.
	 */
	private Color normalBG = new Color(240, 240, 240);

	/**
	 * The raw entries exactly as passed in, handed back by getInitialPositionString.
	 */
	private String[] initialPositionsString;
	/**
	 * Both VFO flags start true and are overwritten by loadSettings in the constructor.
	 */
	private boolean vfoA = true;
	private boolean vfoB = true;
	private boolean softwareControl;
	private int controllingPhidgetSN;
	/**
	 * When true, button labels leave out the hotkey name; showDropDownMenu sets it to the inverse
	 * of its argument.
	 */
	private boolean hideHotkeyLabels;

	/**
	 * Static, so it is shared by every panel; it is refreshed from RotorUI on each button state
	 * change.
	 */
	private static Color buttonColor = Color.GREEN;
	private JPanel buttonsPanel;
	private JMenuItem clearAllMenuItem;
	private JMenuItem downMenuItem;
	private JMenu jMenu1;
	private JPanel jPanel1;
	private JMenuItem keyMenuItem;
	private JPopupMenu keyPopMenu;
	private JLabel nameLabel;
	private ButtonGroup positionButtonGroup;
	private JCheckBox softwareCheckBox;
	private JMenuItem upMenuItem;
	private JCheckBox vfoACheckBox;
	private JCheckBox vfoBCheckBox;

	/**
	 * Do not use.
	 */
	SmallBandSwitchControlPanel() {
	}

	@Override
	public void setControllingPhidgetSN(int serialNumber) {
		this.controllingPhidgetSN = serialNumber;
	}

	@Override
	public int getControllingPhidgetSN() {
		return this.controllingPhidgetSN;
	}

	@Override
	public String toString() {
		return this.switchName;
	}

	/**
	 * Creates the panel for the given switch and its band positions.
	 */
	public SmallBandSwitchControlPanel(String switchName, String[] pos) {
		this.initialPositionsString = pos;

		this.switchName = switchName;
		// Parses the entries in order. For "20m" GS "14.0" GS "14.35", strs is
		// {"20m","14.0","14.35"}: the name goes into positions and the numbers become its limits.
		// A short entry or a non-numeric limit throws here. A repeated name appears twice in
		// positions, but the maps keep only the last entry's limits.
		List<String> list = new ArrayList<>(pos.length);

		// each entry is: name GS lower limit GS upper limit
		for (int i = 0; i < pos.length; i++) {
			String[] strs = pos[i].split(GS);
			list.add(strs[0]);
			this.lower.put(strs[0], Double.parseDouble(strs[1]));
			this.upper.put(strs[0], Double.parseDouble(strs[2]));

		}
		this.positions = new String[list.size()];
		this.positions = list.toArray(positions);
		// Must run before the loop, because it creates buttonsPanel and positionButtonGroup.
		initComponents();
		// Replaces the placeholder layout set in initComponents with one column and one row per
		// position.
		this.buttonsPanel.setLayout(new GridLayout(this.positions.length, 1));
		for (int i = 0; i < this.positions.length; i++) {
			JToggleButton b = new JToggleButton(this.positions[i], null);
			// The group keeps at most one button selected at a time.
			this.positionButtonGroup.add(b);
			b.setPressedIcon(new ImageIcon(getClass().getResource("connected.jpg")));
			b.setRolloverEnabled(false);
			this.buttonsPanel.add(b);

			// This per-button popup shows over the button instead of the panel popup, and assigns
			// a hotkey to this button's own position rather than to the selected one.
			JPopupMenu pop = new JPopupMenu();
			JMenuItem keyItem = new JMenuItem("Assign hotkey for \"" + this.positions[i] + "\"...");
			// The action command carries the position name into the shared listener code.
			keyItem.setActionCommand(this.positions[i]);
			keyItem.addActionListener(new ActionListener() {
				/**
				 * Assign the next key pressed to be this command.
				 *
				 * @param evt the action event
				 */
				@Override
				public void actionPerformed(ActionEvent evt) {
					try {
						KeyboardUDPMonitor.getInstance()
								.registerNext(new SwitchCommand(SmallBandSwitchControlPanel.this.switchName, evt.getActionCommand().toString()));
					} catch (IOException ex) {
						Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
					}
				}
			});
			pop.add(keyItem);
			b.setComponentPopupMenu(pop);
			b.setText(getButtonLabel(this.positions[i]));
			// The model's action command is the key that setButton, showButtonLocks,
			// updateKeystrokes and the selection-based handlers use to identify the button.
			b.getModel().setActionCommand(this.positions[i]);
			b.addMouseListener(new MouseListener() {
				@Override
				public void mouseClicked(MouseEvent e) {
					FocusReturnWindow.FocusReturn();
				}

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

			// On a user click the group selection is already set, so setPosition takes its
			// plain-name branch and sends SET_SWITCH.
			b.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setPosition(e.getActionCommand());
					KeyboardUDPMonitor.getInstance().requestLoggerFocus();
				}
			});
			// Fires for every state change, including selections made by setButton, so the colors
			// follow device updates too.
			b.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent evt) {
					buttonStateChanged(evt);
				}
			});
		}
		// Runs after initComponents, which ticks all three boxes; the loaded values then overwrite
		// those defaults.
		loadSettings();
		this.softwareCheckBox.setSelected(this.softwareControl);
		this.vfoACheckBox.setSelected(this.vfoA);
		this.vfoBCheckBox.setSelected(this.vfoB);
		this.vfoACheckBox.setEnabled(this.softwareControl);
		this.vfoBCheckBox.setEnabled(this.softwareControl);
	}

	/**
	 * Acts only when the changed button is selected and enabled, then repaints every button in the
	 * group. The selected button is filled with the current switch color from RotorUI, with white
	 * text on black and black text otherwise. Every other button goes back to the normal look.
	 */
	private void buttonStateChanged(ChangeEvent evt) {
		buttonColor = RotorUI.getSwitchColor();
		AbstractButton a = (AbstractButton) evt.getSource();
		if (a.isSelected() && a.isEnabled()) {
			Enumeration<AbstractButton> e = this.positionButtonGroup.getElements();
			while (e.hasMoreElements()) {
				AbstractButton b = e.nextElement();
				if (b.isSelected()) {
					b.setContentAreaFilled(false);
					b.setOpaque(true);
					b.setBackground(buttonColor);
					if (buttonColor == Color.BLACK) {
						b.setForeground(Color.WHITE);
					} else {
						b.setForeground(Color.BLACK);
					}
				} else {
					b.setContentAreaFilled(true);
					b.setOpaque(false);
					b.setForeground(Color.BLACK);
					b.setBackground(this.normalBG);
				}
			}
		}
	}

    /**
     * Builds the panel with the name label on top, the button area in the center and a column of
     * three checkboxes at the bottom. It also adds a panel-wide popup for assigning keys to the
     * selected position or the cycle commands, and for clearing them. All checkboxes start
     * selected.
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
        jPanel1 = new JPanel();
        softwareCheckBox = new JCheckBox();
        vfoACheckBox = new JCheckBox();
        vfoBCheckBox = new JCheckBox();

        keyMenuItem.setText("Assign keystroke for this position...");
        keyMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                keyMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(keyMenuItem);

        upMenuItem.setText("Assign keystroke to cycle forward...");
        upMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                upMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(upMenuItem);

        downMenuItem.setText("Assign keystroke to cycle backward...");
        downMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                downMenuItemActionPerformed(evt);
            }
        });
        keyPopMenu.add(downMenuItem);

        jMenu1.setText("Clear keys");

        clearAllMenuItem.setText("Clear all hotkeys for this item");
        clearAllMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                clearAllMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(clearAllMenuItem);

        keyPopMenu.add(jMenu1);

        // This popup covers the panel background; each button later gets its own popup.
        setComponentPopupMenu(keyPopMenu);
        // Entering the panel refreshes the tooltip and, unless hidden, the hotkey labels.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                formMouseEntered(evt);
            }
        });
        setLayout(new BorderLayout());

        nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
        nameLabel.setText(this.switchName.split("\u001e")[0]);
        add(nameLabel, BorderLayout.NORTH);

        // Placeholder sizing that the constructor replaces with a GridLayout.
        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 217, Short.MAX_VALUE)
        );

        add(buttonsPanel, BorderLayout.CENTER);

        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.Y_AXIS));

        softwareCheckBox.setSelected(true);
        softwareCheckBox.setText("Software Control");
        softwareCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                softwareCheckBoxActionPerformed(evt);
            }
        });
        jPanel1.add(softwareCheckBox);

        vfoACheckBox.setSelected(true);
        vfoACheckBox.setText("VFO-A/Radio 1");
        vfoACheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                vfoACheckBoxActionPerformed(evt);
            }
        });
        jPanel1.add(vfoACheckBox);

        vfoBCheckBox.setSelected(true);
        vfoBCheckBox.setText("VFO-B/Radio 2");
        vfoBCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                vfoBCheckBoxActionPerformed(evt);
            }
        });
        jPanel1.add(vfoBCheckBox);

        add(jPanel1, BorderLayout.SOUTH);
    }

    /**
     * Binds the next key pressed to whichever position is selected; it does nothing if no button
     * is selected.
     */
    private void keyMenuItemActionPerformed(ActionEvent evt) {
        try {
            if (this.positionButtonGroup.getSelection() == null) {
                return;
            }
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(this.switchName, this.positionButtonGroup.getSelection().getActionCommand().toString()));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * CYCLE_FORWARD and CYCLE_BACKWARD are pseudo-positions that setPosition recognizes by name.
     */
    private void upMenuItemActionPerformed(ActionEvent evt) {
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(this.switchName, "CYCLE_FORWARD"));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void downMenuItemActionPerformed(ActionEvent evt) {
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(this.switchName, "CYCLE_BACKWARD"));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The tooltip is rebuilt on each entry, so it reflects the current status and key map.
     */
    private void formMouseEntered(MouseEvent evt) {
        setToolTipText(getToolTip());
        if (!this.hideHotkeyLabels) {
            updateKeystrokes();
        }
    }

    /**
     * Removes the two cycle keys and each position's key, then saves the key map once at the end.
     */
    private void clearAllMenuItemActionPerformed(ActionEvent evt) {
        try {
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(this.switchName, "CYCLE_FORWARD"), true);
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(this.switchName, "CYCLE_BACKWARD"), true);
            for (int i = 0; i < this.positions.length; i++) {
                KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(this.switchName, this.positions[i]), true);
            }
            KeyboardUDPMonitor.getInstance().saveKeyMap();
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The VFO boxes are usable only under software control; each change is saved at once.
     */
    private void softwareCheckBoxActionPerformed(ActionEvent evt) {
        setSoftwareControl(this.softwareCheckBox.isSelected());
        this.vfoACheckBox.setEnabled(this.softwareControl);
        this.vfoBCheckBox.setEnabled(this.softwareControl);
        saveSettings();
    }

    private void vfoACheckBoxActionPerformed(ActionEvent evt) {
        setVfoA(this.vfoACheckBox.isSelected());
        saveSettings();
    }

    private void vfoBCheckBoxActionPerformed(ActionEvent evt) {
        setVfoB(this.vfoBCheckBox.isSelected());
        saveSettings();
    }

    /**
     * A nonzero status paints the panel red and leaves the selection alone. A zero status restores
     * the background only when the previous status was nonzero, then selects the reported position
     * without sending SET_SWITCH. For example, statuses 4 then 0 give a red panel, then the normal
     * background with the reported button selected.
     */
    @Override
    public void updateSwitch(String position, int st, int remoteRSSI) {
		this.updateItem = position;
		if (st != 0) {
			setBackground(Color.RED);
			repaint();
		} else {
			if (st != this.status) {
				setBackground(this.normalBG);
			}
			setButton(position);
		}
		this.status = st;
    }

    @Override
    public void updateSwitchLocks(String[] positions) {
        showButtonLocks(positions);
    }

    /**
     * Synchronized so that concurrent callers update newItem and the selection one at a time. The
     * cycle commands step from the selected button with wraparound and return silently when
     * nothing is selected. Any other name is acted on only when the group already has a selection
     * with an action command.
     */
    @Override
    public synchronized void setPosition(String position) {
        if (position.equals("CYCLE_FORWARD")) {
			String next = getNextButton();
			if (next == null) {
				return;
			}
			this.newItem = next;
			setButton(this.newItem);
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + this.switchName + US + this.newItem));
        } else if (position.equals("CYCLE_BACKWARD")) {
			String previous = getPreviousButton();
			if (previous == null) {
				return;
			}
			this.newItem = previous;
			setButton(this.newItem);
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + this.switchName + US + this.newItem));
        } else if (this.positionButtonGroup.getSelection() != null && this.positionButtonGroup.getSelection().getActionCommand()!=null) {
			this.newItem = position;
			setButton(position);
            RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + this.switchName + US + position));
        }
    }

    /**
     * Builds the HTML label used at construction. A key string of "(None)", or hidden labels,
     * gives the bold name alone. Otherwise the key name appears under it in small italics.
     */
    private String getButtonLabel(String position) {
        StringBuilder results = new StringBuilder();
        SwitchCommand command = new SwitchCommand(this.switchName, position);
        String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
        String label;
        if ("(None)".equals(keyString) || this.hideHotkeyLabels) {
            label = "<html><center><b>" + position + "</b><br></html>";
        } else {
            label = "<html><center><b>" + position + "</b><br><font size=-2><i>" + KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font></html>";
        }
        return label;
    }

    /**
     * For status 0 it lists the cycle keys and then each position's key, one per HTML line. Codes
     * 1 to 4 map to fixed messages. Any other code keeps the generic text with the number.
     */
    private String getToolTip() {
		String str = "Device responded with response code " + this.status;
		switch (this.status) {
			case 0: {
				StringBuilder sb = new StringBuilder();
				sb.append("<html>Cycle Forward: "+KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName, "CYCLE_FORWARD"))+
						"<br>Cycle Back: "+KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(switchName, "CYCLE_BACKWARD")));
				for (int i = 0; i < this.positions.length; i++) {
					SwitchCommand command = new SwitchCommand(SmallBandSwitchControlPanel.this.switchName, this.positions[i]);
					sb.append("<br>" + this.positions[i] + ": " + KeyboardUDPMonitor.getInstance().getKey(command));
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
     * First re-enables every button and resets the look of the unselected ones. It then disables
     * any unselected button whose action command equals a locked entry and paints it pink. "OFF"
     * in any case is never treated as a lock, and the selected button is never disabled. With
     * {"40m","OFF"} and 20m selected, only 40m is locked.
     */
    private void showButtonLocks(String[] locked) {
        Enumeration<AbstractButton> e = this.positionButtonGroup.getElements();
        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();
            b.setEnabled(true);
            if (!b.isSelected()) {
                b.setOpaque(false);
                b.setContentAreaFilled(true);
                b.setBackground(this.normalBG);
            }
            for (int i = 0; i < locked.length; i++) {
                if (!b.isSelected() && !locked[i].equalsIgnoreCase("OFF") && locked[i].equals(b.getModel().getActionCommand())) {
                    b.setContentAreaFilled(false);
                    b.setOpaque(true);
                    b.setBackground(Color.PINK);
                    b.setEnabled(false);
                }
            }
        };
    }

    /**
     * Set the button to the text, but don't trigger the selection change action.
     * @param str  the button name.
     */
    private void setButton(String str) {
        Enumeration<AbstractButton> e = this.positionButtonGroup.getElements();
		while (e.hasMoreElements()) {
			AbstractButton b = e.nextElement();
			if (str.equals(b.getModel().getActionCommand())) {
				if (!b.isSelected()) {
					// Selecting through the model fires the change listener (colors) but not the
					// action listeners, so no SET_SWITCH is sent. An unknown name leaves the
					// selection as it was.
					b.setSelected(true);
				}
				break;
			};
		}
    }

    /**
     * Returns the position after the selected one, wrapping at the end, or null when nothing is
     * selected. With {160m, 80m, 40m} and 40m selected: index 2, (2+1)%3 = 0, giving 160m.
     */
    private String getNextButton() {
        String rVal = null;
        String old;
        Enumeration<AbstractButton> e = this.positionButtonGroup.getElements();
		while (e.hasMoreElements()) {
			AbstractButton b = e.nextElement();
			if (!b.isSelected()) {
				continue;
			}
			old = b.getActionCommand();
			for (int i = 0; i < this.positions.length; i++) {
				if (this.positions[i].equals(old)) {
					rVal = this.positions[(i + 1) % this.positions.length];
				}
			}
			break;
		};
        return rVal;
    }

    /**
     * Mirror of getNextButton. Adding the length keeps the index nonnegative: with 160m selected,
     * (0-1+3)%3 = 2, giving 40m.
     */
    private String getPreviousButton() {
        String rVal = null;
        String old;
        Enumeration<AbstractButton> e = this.positionButtonGroup.getElements();
		while (e.hasMoreElements()) {
			AbstractButton b = e.nextElement();
			if (!b.isSelected()) {
				continue;
			}
			old = b.getActionCommand();
			for (int i = 0; i < this.positions.length; i++) {
				if (this.positions[i].equals(old)) {
					rVal = this.positions[(i - 1 + this.positions.length) % this.positions.length];
				}
			}
			break;
		};
        return rVal;
    }

    @Override
    public void showDropDownMenu(boolean selected) {
        // Passing false hides key names; getButtonLabel and formMouseEntered read the flag.
        this.hideHotkeyLabels = !selected;
    }

    @Override
    public String getSwitchName() {
        return this.switchName;
    }

    @Override
    public String[] getPositions() {
        return this.positions;
    }

    /**
     * The three image and beam methods below are empty for this panel.
     */
    @Override
    public void setImage(Image read) {
        //ignore
    }

    @Override
    public void resetImage() {
        //ignore
    }

    @Override
    public void setBeamColor(Color color) {

    }

    /**
     * Rebuilds every button label from the current key map. Unlike getButtonLabel, it does not
     * check hideHotkeyLabels itself.
     */
    @Override
    public void updateKeystrokes() {
        Enumeration<AbstractButton> e = this.positionButtonGroup.getElements();
		while (e.hasMoreElements()) {
			AbstractButton b = e.nextElement();
			String label;
			SwitchCommand command = new SwitchCommand(this.switchName, b.getModel().getActionCommand());
			String keyString = KeyboardUDPMonitor.getInstance().getKey(command);

			if ("(None)".equals(keyString)) {
				label = "<html><center><b>" + b.getModel().getActionCommand() + "</b><br></html>";
			} else {
				label = "<html><center><b>" + b.getModel().getActionCommand() + "</b><br><font size=-2><i>" + KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font></html>";
			}
			b.setText(label);
		};
    }

	@Override
	public String[] getInitialPositionString() {
		return this.initialPositionsString;
	}


	/**
	 * Set the current position based on the frequency and the limits of the
	 * range associated to an option.  If we are already in that range, then do
	 * nothing.
	 * @param freq the current frequency.
	 */
	@Override
	public void freqChanged(double freq) {
		// inRange is true when the last requested position's own range already holds freq; in that
		// case nothing changes, even if an earlier range also matches.
		Boolean inRange =false;
		if (this.newItem != null && this.lower.get(this.newItem)<=freq && this.upper.get(this.newItem)>=freq) {
			inRange=true;
			}

		// Scans in constructor order and stops at the first range holding freq. For example, with
		// 160m at 1.8–2.0, 80m at 3.5–4.0, newItem 80m and freq 1.9, 160m matches, differs from
		// newItem and is not in range, so setPosition("160m") runs.
		for (String s : this.lower.keySet()) {
			double low = this.lower.get(s);
			if (low<= freq) {
				double high = this.upper.get(s);
				if (high>= freq) {
					if (!s.equals(this.newItem) || this.newItem==null) {
						if (!inRange) {
							System.out.println("Setting new position");
							setPosition(s);
						}
					}
					break;
				}
			}
		}
	}


	@Override
	public boolean isVfoA() {
		return vfoA;
	}

	@Override
	public void setVfoA(boolean vfoA) {
		this.vfoA = vfoA;
	}

	@Override
	public boolean isVfoB() {
		return vfoB;
	}

	@Override
	public void setVfoB(boolean vfoB) {
		this.vfoB = vfoB;
	}

	@Override
	public boolean isSoftwareControl() {
		return softwareControl;
	}

	/**
	 * Enable/disable controls for software control of the switch.
	 * @param softwareControl
	 */
	@Override
	public void setSoftwareControl(boolean softwareControl) {
		this.softwareControl = softwareControl;
		this.vfoACheckBox.setEnabled(this.softwareControl);
		this.vfoBCheckBox.setEnabled(this.softwareControl);
	}

	/**
	 * Reads all three flags for this switch name; the constructor then pushes them into the
	 * checkboxes.
	 */
	private void loadSettings() {
		this.softwareControl = SwitchUI.getInstance().getConfigMgr().isSoftwareControl(this.switchName);
		this.vfoA = SwitchUI.getInstance().getConfigMgr().isVFOA(this.switchName);
		this.vfoB = SwitchUI.getInstance().getConfigMgr().isVFOB(this.switchName);
	}

	/**
	 * Writes all three flags on every change, not just the one that changed.
	 */
	private void saveSettings() {
		SwitchUI.getInstance().getConfigMgr().setSoftwareControl(this.switchName, this.softwareControl);
		SwitchUI.getInstance().getConfigMgr().setVFOA(this.switchName, this.vfoA);
		SwitchUI.getInstance().getConfigMgr().setVFOB(this.switchName, this.vfoB);
	}

	@Override
	public void updateTornado(String[] headings, Integer status, Integer remoteRSSI, String position) {
		// ignore
	}

	/**
	 * Moves numPositions steps from newItem with wraparound. If newItem matches no position, it
	 * counts from index 0.
	 */
	@Override
	public void movePosition(int numPositions) {
		int newPos;
		int currentPos = 0;
		boolean found = false;
		for (int i = 0; i < this.positions.length; i++) {
			if (this.positions[i].equals(this.newItem)) {
				currentPos = i;
				newPos = currentPos + numPositions;
				// Java's % keeps the sign of the left operand, so 3000 lengths are added first.
				// With 3 positions, index 0 and a step of -4: (9000-4)%3 = 2. This holds for steps
				// down to -3000 times the length.
				newPos = (3000 * this.positions.length + newPos) % this.positions.length;
				setPosition(this.positions[newPos]);
				found = true;
				break;
			}
		}
		if (!found) {
				newPos = (3000 * this.positions.length + currentPos + numPositions) % this.positions.length;
				setPosition(this.positions[newPos]);

		}
	}

}
