/*
 * Shows a band switch as a column of toggle buttons, one per named position, each with an
 * inclusive frequency range, plus check boxes for software control and two VFOs. Button clicks,
 * hotkey commands, movePosition and freqChanged all lead to setPosition, which selects the
 * matching button and fires a "SET_SWITCH" action event through RotorUI carrying the switch name
 * and position joined by US. Device reports return through updateSwitch, which records the status
 * and selects the reported button, and through updateSwitchLocks, which disables locked positions.
 * newItem holds the last requested or reported position and is shared by these paths, while
 * per-position button colours live in SwitchUI and the check box flags in its config manager, both
 * keyed by switch name.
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
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SmallBandSwitchControlPanel extends JPanel implements ISwitchControlPanel, IBandSwitch {
	/**
	 * Joins the switch name with a position to form the colour key (see getThisButton) and the
	 * fields of the SET_SWITCH event command.
	 */
	private static final String US = "\u001f"; // unit separator

	private String switchName;
	/**
	 * Position names in input order; index order here defines the cycle order used by
	 * getNextButton, getPreviousButton and movePosition.
	 */
	private String[] positions;
	/**
	 * Separates the fields of each constructor entry: position name, lower bound, upper bound.
	 */
	public static final String GS = "\u001d";
	/**
	 * Bounds keyed by position name; insertion order is kept, so freqChanged tests bands in input
	 * order and acts on the first one that contains the frequency.
	 */
	private Map<String,Double> lower = Collections.synchronizedMap( new LinkedHashMap<String,Double>());
	private Map<String,Double> upper = Collections.synchronizedMap( new LinkedHashMap<String,Double>());
	private final SwitchUI sUI = SwitchUI.getInstance();
	/**
	 * Last position requested by setPosition or reported with status 0 by updateSwitch; volatile
	 * so a write on one thread is seen by reads on another.
	 */
	private volatile String newItem;
    private volatile String updateItem;
    /**
     * Last status code from updateSwitch: 0 means OK, and getToolTip turns 1 to 4 into fixed
     * messages.
     */
    private int status = 0;
    /**
     * Background restored to unselected buttons and to the panel once an error status clears.
     */
    private Color normalBG = new Color(240, 240, 240);
    /**
     * Kept exactly as passed in and returned by getInitialPositionString.
     */
    private String [] initialPositionsString;
    /**
     * These three flags start true but are replaced by loadSettings in the full constructor before
     * the check boxes are set from them.
     */
    private boolean vfoA = true;
    private boolean vfoB = true;
    private boolean softwareControl;

	/**
	 * Creates an empty panel: no components are built and no positions are parsed.
	 */
	SmallBandSwitchControlPanel() {}

	/** Set which Phidget that this switch item should be controlled by
	 *  @param SN serial number of the phidget controller to be controlled
	 */
	@Override
	public void setControllingPhidgetSN(int SN) {
		this.controllingPhidgetSN = SN;
	}

	/** Get which Phidget that this switch item should be 'assigned' to.
	 * @return serial number of the Phidget board that has this item 'assigned'
	 */
	@Override
	public int getControllingPhidgetSN() {
		return controllingPhidgetSN;
	}

	/**
	 * Lists and combo boxes that hold panels therefore show the switch name.
	 */
	public String toString() { return switchName; }

	/**
	 * Each entry must have at least three GS-separated fields with the second and third parseable
	 * as doubles, or this throws. Example: "20m" GS "14.0" GS "14.35" gives position "20m" with
	 * bounds 14.0 and 14.35. A repeated name is added to positions twice, but the maps keep only
	 * its last bounds.
	 */
	public  SmallBandSwitchControlPanel(String switchName, String [] pos) {
		this.initialPositionsString = pos;
		this.switchName = switchName;
		List<String> list = new ArrayList<String>(pos.length);
		for (int i = 0; i < pos.length; i++) {
			String [] strs = pos[i].split(GS);
			list.add(strs[0]);
			lower.put(strs[0], Double.parseDouble(strs[1]));
			upper.put(strs[0], Double.parseDouble(strs[2]));
		}

		this.positions = new String[list.size()];
		this.positions = list.toArray(this.positions);

		// Must run before the loop because it creates buttonsPanel, positionButtonGroup and the
		// check boxes; the name label it builds reads switchName, so that field is set first.
		initComponents();
		// Replaces the layout set in initComponents with one row per position.
		buttonsPanel.setLayout(new GridLayout(positions.length, 1));
		for (int i = 0; i < positions.length; i++) {
			// A final copy of the loop index so each colour listener addresses its own position.
			final int btnColorIndex = i;
			final JToggleButton b = new JToggleButton(positions[i], null);
			positionButtonGroup.add(b);
			b.setPressedIcon(new ImageIcon(getClass().getResource("connected.jpg")));
			b.setRolloverEnabled(false);
			buttonsPanel.add(b);
			JPopupMenu pop = new JPopupMenu();
			JMenuItem keyItem = new JMenuItem("Assign hotkey for \"" + positions[i] + "\"...");
			// The position travels in the action command, so the listener reads it back from the
			// event rather than from the loop.
			keyItem.setActionCommand(positions[i]);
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
			itemDefault.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// Drops the stored colour for this position's key, then recolours at once;
					// only the selected button is painted, so a change to another position shows
					// when that position is selected.
					sUI.removeButtonColors(switchName+US+positions[btnColorIndex]);
					updateSelectedButtonColor();
				}
			});
			itemGreen.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// Stores the chosen colour under switchName+US+position, the same key
					// getThisButton builds when the button is selected.
					sUI.putButtonColors(switchName+US+positions[btnColorIndex],Color.GREEN);
					updateSelectedButtonColor();
				}
			});
			itemRed.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					sUI.putButtonColors(switchName+US+positions[btnColorIndex],Color.RED);
					updateSelectedButtonColor();
				}
			});
			itemYellow.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					sUI.putButtonColors(switchName+US+positions[btnColorIndex],Color.YELLOW);
					updateSelectedButtonColor();
				}
			});
			itemCyan.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					sUI.putButtonColors(switchName+US+positions[btnColorIndex],Color.CYAN);
					updateSelectedButtonColor();
				}
			});
			itemOrange.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					sUI.putButtonColors(switchName+US+positions[btnColorIndex],Color.ORANGE);
					updateSelectedButtonColor();
				}
			});
			itemBlack.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					sUI.putButtonColors(switchName+US+positions[btnColorIndex],Color.BLACK);
					updateSelectedButtonColor();
				}
			});
			b.setComponentPopupMenu(pop);
			// Replaces the plain text with the HTML label, which may include the assigned hotkey.
			b.setText(getButtonLabel(positions[i]));			
			// The button text is HTML, so the plain position name is kept in the model's action
			// command; setButton, showButtonLocks and the cycle lookups all compare against it.
			b.getModel().setActionCommand(positions[i]);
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
				}});

			b.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// The event's action command is the model's, i.e. the plain position name.
					setPosition(e.getActionCommand());
					KeyboardUDPMonitor.getInstance().requestLoggerFocus();
				}
			});
			// Change events fire for arming, pressing and selection alike, so buttonStateChanged
			// runs often and repaints only for a selected, enabled source.
			b.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent evt) {
					buttonStateChanged(evt);
				}
			});
		}

		loadSettings();
		softwareCheckBox.setSelected(softwareControl);
		vfoACheckBox.setSelected(vfoA);
		vfoBCheckBox.setSelected(vfoB);
		vfoACheckBox.setEnabled(softwareControl);
		vfoBCheckBox.setEnabled(softwareControl);
	}


	/**
	 * Static, so shared by all panels; it is only a scratch value overwritten before each use.
	 */
	private static Color buttonColor = Color.GREEN;

	/**
	 * Paints the selected button with its stored colour and resets the others, then refreshes all
	 * labels. A disabled (locked) source leaves the colours unchanged.
	 */
	private void buttonStateChanged(ChangeEvent evt) {
		// The value read here is replaced in the loop whenever a selected button is found.
		buttonColor = RotorUI.getSwitchColor();
		AbstractButton a = (AbstractButton) evt.getSource();
		if (a.isSelected() && a.isEnabled()) {
			Enumeration<AbstractButton> e = positionButtonGroup.getElements();
			while (e.hasMoreElements()) {
				AbstractButton b = e.nextElement();
				if (b.isSelected()) {
						buttonColor=sUI.getThisButtonColor(getThisButton());
						b.setContentAreaFilled(false);
						b.setOpaque(true);
						b.setBackground(buttonColor);
						// A black background gets white text so the label stays readable.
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
		// Runs on every change event, even when no recolouring happened.
		updateKeystrokes();
	}

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Builds the panel popup, name label, button panel and the column of check boxes; the
        // constructor later replaces the button layout and the check box states.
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

        // This popup belongs to the panel; each position button carries its own popup from the
        // constructor.
        setComponentPopupMenu(keyPopMenu);
        // The tooltip is rebuilt on each mouse entry so it reflects the current status and
        // hotkeys.
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                formMouseEntered(evt);
            }
        });
        setLayout(new java.awt.BorderLayout());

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
            .addGap(0, 217, Short.MAX_VALUE)
        );

        add(buttonsPanel, java.awt.BorderLayout.CENTER);

        jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.Y_AXIS));

        // These initial selections are overwritten by the constructor from the loaded settings.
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
        vfoACheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                vfoACheckBoxActionPerformed(evt);
            }
        });
        jPanel1.add(vfoACheckBox);

        vfoBCheckBox.setSelected(true);
        vfoBCheckBox.setText("VFO-B/Radio 2");
        vfoBCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                vfoBCheckBoxActionPerformed(evt);
            }
        });
        jPanel1.add(vfoBCheckBox);

        add(jPanel1, java.awt.BorderLayout.SOUTH);
    }// </editor-fold>

    private void keyMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // Registers the position of the currently selected button, read from the group's
            // selected model.
            KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, this.positionButtonGroup.getSelection().getActionCommand().toString()));
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void upMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // The command string matches the CYCLE_FORWARD branch in setPosition.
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
        this.setToolTipText(getToolTip());
    }

    private void clearAllMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // Removes the two cycle keys and every position key, then saves the key map once; an
            // IOException skips the remaining steps and is logged.
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, "CYCLE_FORWARD"), true);
            KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, "CYCLE_BACKWARD"), true);
            for (int i = 0; i < positions.length; i++) {
                KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, positions[i]), true);
            }
            KeyboardUDPMonitor.getInstance().saveKeyMap();
        } catch (IOException ex) {
            Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void softwareCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
        setSoftwareControl(softwareCheckBox.isSelected());
        vfoACheckBox.setEnabled(softwareControl);
        vfoBCheckBox.setEnabled(softwareControl);
        // Persists all three flags, not only the one that changed.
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
	public void updateSwitch(String position, int st, int remoteRSSI) {
		updateKeystrokes();
		updateItem = position;
		if (st != 0) { // device reported an error
			setBackground(Color.RED);
			repaint();
		}
		else {
			if (st != status) setBackground(normalBG);
			setButton(position);
			newItem = position;

		}
		// Stored last so the comparison above sees the previous status.
		status = st;

	}
    @Override
	public void updateSwitchLocks(String [] positions) {
		showButtonLocks(positions);
	}

    @Override
	public synchronized void setPosition(String position) {

		if (position.equals("CYCLE_FORWARD")) {
			if (positionButtonGroup.getSelection()==null) return;
			newItem = getNextButton();
			setButton(newItem);
			// The event command is "SET_SWITCH", US, switch name, US, new position.
			RotorUI.getInstance().fireActionEvent(
					new ActionEvent(this, 123456, "SET_SWITCH"+US+this.switchName+US+newItem));
		} else if (position.equals("CYCLE_BACKWARD")) {
			if (positionButtonGroup.getSelection()==null) return;
			newItem = getPreviousButton();
			setButton(newItem);
			RotorUI.getInstance().fireActionEvent(
					new ActionEvent(this, 123456, "SET_SWITCH"+US+this.switchName+US+newItem));
		} else  {

			if (positionButtonGroup.getSelection()==null) return;		// avoid null pointer
			if (positionButtonGroup.getSelection().getActionCommand()==null) return;		// avoid null pointer

			newItem = position;
			setButton(position);
			RotorUI.getInstance().fireActionEvent(
					new ActionEvent(this, 123456, "SET_SWITCH"+US+this.switchName+US+position));
		}
	}

	/**
	 * Same label format as updateKeystrokes: the name alone when the key is "(None)" or hotkeys
	 * are hidden, otherwise the name plus the key in small italics.
	 */
	private String getButtonLabel(String position) {
		StringBuilder sb = new StringBuilder();

		SwitchCommand s = new SwitchCommand(this.switchName, position);
		String lab = KeyboardUDPMonitor.getInstance().getKey(s);
		if ("(None)".equals(lab) || !RotorUI.getInstance().getShowHotkeys()) {
			lab = "<html><center><b>" + position  + "</b><br></html>";
		} else {
			lab = "<html><center><b>" + position + "</b><br><font size=-2><i>" +
					KeyboardUDPMonitor.getInstance().getKey(s) + "</i></font></html>";
		}
		return lab;

	}

	/**
	 * Status 0 lists the cycle keys and each position's key; 1 to 4 give fixed messages; any other
	 * value keeps the generic text, e.g. 7 gives "Device responded with response code 7".
	 */
	private String getToolTip() {
		String str = "Device responded with response code " + status;
		switch (status) {
			case 0:
				StringBuilder sb = new StringBuilder();
				sb.append("<html>Cycle Forward: " +
					KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(this.switchName, "CYCLE_FORWARD")) +
					"<br>Cycle Back: " +
					KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(this.switchName, "CYCLE_BACKWARD")) );
				for (int i = 0; i < positions.length; i++) {
					SwitchCommand s = new SwitchCommand(this.switchName, positions[i]);
					sb.append("<br>" + positions[i]+ ": " + KeyboardUDPMonitor.getInstance().getKey(s));
				}
				sb.append("</html>");
				str =  sb.toString();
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
			}
		return str;
	}

    /**
     * Re-enables every button and resets unselected ones first, so positions missing from a later
     * list become unlocked again. Then each unselected button named in the list, other than any
     * "OFF" entry (any case), is painted pink and disabled; the selected button is never locked.
     */
    private void showButtonLocks(String [] locked) {
		Enumeration<AbstractButton> e = positionButtonGroup.getElements();
		while (e.hasMoreElements()) {
			AbstractButton b = e.nextElement();
			b.setEnabled(true);
			if (!b.isSelected()) {
				b.setOpaque(false);
				b.setContentAreaFilled(true);
				b.setBackground(normalBG);
			}
			for (int i = 0; i < locked.length; i++) {
				if (!b.isSelected()
						&& !locked[i].equalsIgnoreCase("OFF")
						&& locked[i].equals(b.getModel().getActionCommand())) {
					b.setContentAreaFilled(false);
					b.setOpaque(true);
					b.setBackground(Color.PINK);
					b.setEnabled(false);
				}
			}

		}
	}

	/**
	 * Selects the first button whose model action command equals str; the group deselects the
	 * previous one, and the change listener recolours. With no match nothing changes.
	 */
	private void setButton(String str) {

		Enumeration<AbstractButton> e = positionButtonGroup.getElements();
		while (e.hasMoreElements()) {
			AbstractButton b = e.nextElement();
			if (!str.equals(b.getModel().getActionCommand())) continue;
			if (!b.isSelected()) {
				b.setSelected(true);
			}
			break;
		}
	}

	/**
	 * Returns the position after the selected one, wrapping round. Example: three positions with
	 * index 2 selected gives (2+1)%3 = 0. Returns null when nothing is selected or the selected
	 * command is not in positions.
	 */
	private String getNextButton() {
        String rVal = null;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();
			if (!b.isSelected()) continue;
			String old = b.getActionCommand();
			for (int i = 0; i < positions.length; i++) {
				if (positions[i].equals(old)) {
					rVal = positions[(i+1)%positions.length];

				}
			}
			break;
        }
		return rVal;
	}

	/**
	 * Example: three positions with index 0 selected gives (0-1+3)%3 = 2, the last position.
	 */
	private String getPreviousButton() {
        String rVal = null;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();
			if (!b.isSelected()) continue;
			String old = b.getActionCommand();
			for (int i = 0; i < positions.length; i++) {
				if (positions[i].equals(old)) {
					rVal = positions[(i - 1 + positions.length)%positions.length];

				}
			}
			break;
        }
		return rVal;
	}

    /**
     * Builds the colour key switchName+US+position for the selected button; the modulo leaves the
     * index unchanged. Returns null when nothing is selected.
     */
    private String getThisButton() {
        String rVal = null;
        Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();
			if (!b.isSelected()) continue;
			String old = b.getActionCommand();
			for (int i = 0; i < positions.length; i++) {
				if (positions[i].equals(old)) {
					rVal = switchName + US + positions[(i + positions.length)%positions.length];

				}
			}
			break;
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
		// Returns the internal array itself, so changes by the caller alter this panel's
		// positions.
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

		Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();
			SwitchCommand s = new SwitchCommand(this.switchName, b.getModel().getActionCommand());
			String lab = KeyboardUDPMonitor.getInstance().getKey(s);
			if ("(None)".equals(lab) || !RotorUI.getInstance().getShowHotkeys()) {
				lab = "<html><center><b>" + b.getModel().getActionCommand()  + "</b><br></html>";
			} else {
					lab = "<html><center><b>" + b.getModel().getActionCommand() + "</b><br><font size=-2><i>" +
							KeyboardUDPMonitor.getInstance().getKey(s) + "</i></font></html>";
			}
			b.setText(lab);

        }
	}

	@Override
	public String[] getInitialPositionString() {
		return this.initialPositionsString;
	}

	@Override
	public void freqChanged(double freq) {
		Boolean inRange = false;

		if (this.newItem != null && lower.containsKey(this.newItem)) {
			// if current band still valid, disregard
			if (lower.get(this.newItem) <= freq && upper.get(this.newItem) >= freq) {
				inRange = true;
			}
		}
		for (String s : lower.keySet()) {
			double low = lower.get(s);
			if (low <= freq) {
				double high = upper.get(s);
				if (high >= freq) {
					if (!s.equals(this.newItem) || this.newItem == null) {
						if (!inRange) {
							if (newItem == null || !newItem.equalsIgnoreCase("OFF")) {
								System.out.println("Setting new position");
								setPosition(s);
							}
						}
					}
					// only the first matching band is considered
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
		return this.softwareControl;
	}

	@Override
	public void setSoftwareControl(boolean softwareControl) {
		// Also enables or disables the VFO check boxes to match.
		this.softwareControl = softwareControl;
		this.vfoACheckBox.setEnabled(this.softwareControl);
		this.vfoBCheckBox.setEnabled(this.softwareControl);
	}

	/**
	 * Reads the three flags for this switch name; the constructor calls it before setting the
	 * check boxes from the fields.
	 */
	private void loadSettings() {
		softwareControl = SwitchUI.getInstance().getConfigMgr().isSoftwareControl(switchName);
		vfoA = SwitchUI.getInstance().getConfigMgr().isVFOA(switchName);
		vfoB = SwitchUI.getInstance().getConfigMgr().isVFOB(switchName);
	}

	/**
	 * Writes all three flags under this switch name.
	 */
	private void saveSettings() {
		SwitchUI.getInstance().getConfigMgr().setSoftwareControl(switchName, softwareControl);
		SwitchUI.getInstance().getConfigMgr().setVFOA(switchName, vfoA);
		SwitchUI.getInstance().getConfigMgr().setVFOB(switchName, vfoB);
	}

	@Override
	public void movePosition(int i) {
		int newPos = 0;
		int currentPos = 0;
		// find current position
		boolean found = false;
		for (int index = 0; index < positions.length && !found; index++) {
			if (positions[index].equals(newItem)) {
				found = true;
				currentPos = index;
				newPos = currentPos + i;
				newPos = (3000*positions.length + newPos) % positions.length;

				// request new position
				this.setPosition(positions[newPos]);
			}
		}
		if (found == false) {
			newPos = (3000*positions.length + i) % positions.length;
			// request new position
			this.setPosition(positions[newPos]);
		}


	}

	@Override
	public void updateTornado(String [] switchInfo, Integer status, Integer RSSI, String functionName) {
		// No-op
	}


	/**
	 * Applies the same colouring as buttonStateChanged without checking the event source; the
	 * colour menu items call it so a new colour shows at once.
	 */
	public void updateSelectedButtonColor() {
		Enumeration<AbstractButton> e = positionButtonGroup.getElements();
        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();
			if (b.isSelected()) {
					 buttonColor=sUI.getThisButtonColor(getThisButton());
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
				b.setBackground(normalBG);
			}
        }
    }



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
    // End of variables declaration

	private int controllingPhidgetSN;

}
