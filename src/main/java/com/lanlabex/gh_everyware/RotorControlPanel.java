package com.lanlabex.gh_everyware;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * One panel per RotorModel. It is an ActionListener so that the model can notify it, and it keeps
 * its own listener list for the commands it sends out.
 */
public class RotorControlPanel extends javax.swing.JPanel implements IRotorControlPanel{
	/**
	 * Supplies the name, visibility, active flag and server address. compareTo delegates to it, so
	 * panels sort as their models do.
	 */
	RotorModel model;
    /**
     * Captured once in the constructor. getRotorLabelToolTip expects the shape name/ip:port and
     * falls back to the raw text otherwise.
     */
    private String ipAddress;
    /**
     * Last code given to setStatus. getRotorToolTip lists the turn hotkeys only while this is '0'.
     */
    private char currentState;
	/**
	 * Heading text as last formatted by setRotorDisplay, and null until then. setStatus displays
	 * it and getHeading parses it back into a number.
	 */
	private String currentHeading;
	/**
	 * Maps a preset name to a heading string, as given to setPresetModel. The text of each menu
	 * item is the lookup key.
	 */
	private Map presets;
	/**
	 * One-shot 500 ms timer that sets allowTurnButtons back to true after a TURN_CW or TURN_CCW
	 * hotkey.
	 */
	private Timer turnTimer;
	private Color turningBackgroundColor;
	
	/** A DecimalFormat for integer rotor headings */
	private static NumberFormat integerFormat = new DecimalFormat("000");
	/** A DecimalFormat for decimal rotor headings */
	private static NumberFormat tenthsFormat = new DecimalFormat("000.0");
	/** The current DecimalFormat */
	private NumberFormat format = integerFormat;
	
	/**
	 * Rotor RSSI in dBm, used in the heading tooltip. A value of 0 means no RSSI line is shown.
	 */
	private int rotorRemoteRSSI = 0;
	
	/** The type of rotor being controlled. */
	private int rotorType = NORMAL_ROTOR;
	
	/**
	 * False while the 500 ms turn hold-off runs. The field is volatile, so the write made by the
	 * Swing timer is seen by whichever thread calls rotorKeyCommandOccurred.
	 */
	private volatile boolean allowTurnButtons = true;
	
	/** Creates new form RotorControlPanel */
    public RotorControlPanel(RotorModel model) {
    	Logging.Start(this.getClass().getName());
    	ipAddress = model.getServerAddress();
    	turningBackgroundColor = new Color(60,60,60);
    	// The listener list is assigned before any listener is added, so addActionListener,
    	// removeActionListener and fireActionEvent all work on this instance.
    	listenerList = new EventListenerList();
    	this.model = model;
        // The name must be set before initComponents, because the rotor label text is cut from
        // getName(). model must already be assigned too, since initComponents reads
        // model.isActive().
        setName(model.getName());
        setVisible(model.isVisible());
    	// From here on the model's notifications arrive in actionPerformed below.
    	model.addActionListener(this);
        initComponents();
        // The label tooltip is built once from ipAddress and is not rebuilt later.
        rotorLabel.setToolTipText(getRotorLabelToolTip());
        // An accepted hotkey turn clears allowTurnButtons and restarts this timer. The timer fires
        // 500 ms later and sets the flag again.
        turnTimer = new Timer(500, new ActionListener(){

			public void actionPerformed(ActionEvent evt) {
				allowTurnButtons = true;
			}});
        turnTimer.setRepeats(false);
        // A double left click on the heading display opens the options menu. Single clicks are
        // handled in rotorTextFieldMouseReleased.
        MouseListener popupListener = new MouseAdapter() {
        	public void mouseClicked(MouseEvent e) {
        		if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() > 1){
        			optionsPopupMenu.show(e.getComponent(), e.getX(), e.getY()); 
        		}
        	}
        };
        rotorTextField.addMouseListener(popupListener);
        ((JSpinner.DefaultEditor)manualSpinner.getEditor()).getTextField().addKeyListener(new KeyAdapter() {
        	public void keyTyped(KeyEvent e){
        		if(e.getKeyChar() == KeyEvent.VK_ENTER){
        			manTurnButton.grabFocus();
        			manTurnButton.doClick();
        		}
        	}
        });
        // Puts the stack hotkey on stackMatchWidget, so it must run after initComponents has
        // created the widget.
        keyboardUpdate();
    }
    
    /**
     * Dispatches a hotkey command word for this rotor. The PRESET words only step the spinner and
     * send nothing. The EXECUTE words click the buttons, so they run the same handlers as the
     * mouse. TURN_CW and TURN_CCW send a direct turn command, and any other word is ignored.
     */
    public void rotorKeyCommandOccurred(RotorKeyCommand cmd){
    		if("PRESET_TURN_CW".equals(cmd.getCommand())){
    			manualSpinner.setValue(manualSpinner.getNextValue());
    		}else if("PRESET_TURN_CCW".equals(cmd.getCommand())){
    			manualSpinner.setValue(manualSpinner.getPreviousValue());
    		}else if("EXECUTE_TURN".equals(cmd.getCommand())){
    			manTurnButton.doClick();
    		}else if("EXECUTE_STOP".equals(cmd.getCommand())){
    			manStopButton.doClick();
    		}else if("TURN_CCW".equals(cmd.getCommand())){
    			// Hold-off: an accepted key event sends the command and starts the timer, and
    			// later events are dropped until the timer fires. Example: with key repeat every
    			// 30 ms held for one second, commands go out at about 0 ms and 510 ms only.
    			if(allowTurnButtons){
    				turnTimer.restart();
    				allowTurnButtons = false;
    				fireActionEvent(new ActionEvent(this,847838,
    						"TURN"+"\u001f"+getName()+"\u001f"+"CCW"));
    			}
    		}else if("TURN_CW".equals(cmd.getCommand())){
    			if(allowTurnButtons){
    				turnTimer.restart();
    				allowTurnButtons = false;
    				fireActionEvent(new ActionEvent(this,847838,
							"TURN"+"\u001f"+getName()+"\u001f"+"CW"));
    			}
    		}
    	}

	/**
	 * The value is only stored. It appears the next time the heading tooltip is built on mouse
	 * entry.
	 */
	public void setRemoteRSSI(int rssi) {
		this.rotorRemoteRSSI  = rssi;
		
	}
    
    /**
     * Follows the same path as clicking the turn button, so the current spinner value is sent.
     */
    public void forceTurn(){
    	manTurnButton.doClick();
    }
    
    public void forceStop(){
    	manStopButton.doClick();
    }
    /**
     * Creates the widgets, wires each listener to a named handler and lays out one row. The row
     * holds the check box, name label, stack widget, heading, spinner, turn and stop buttons, and
     * finally the colour indicator, which a stretchable gap pushes to the right edge.
     */
    private void initComponents() {
        ccwLabel = new JLabel();
        cwLabel = new JLabel();
        bandMenu = new JPopupMenu();
        optionsPopupMenu = new JPopupMenu();
        tenthsCheckBox = new JCheckBoxMenuItem();
        stackPopupMenu = new JPopupMenu();
        keyHookMenuItem = new JMenuItem();
        manualPopupMenu = new JPopupMenu();
        ccwKeystrokeMenuItem = new JMenuItem();
        cwKeystrokeMenuItem = new JMenuItem();
        turnPopupMenu = new JPopupMenu();
        turnPresetKeystrokeMenuItem = new JMenuItem();
        turnCCWKeystrokeMenuItem = new JMenuItem();
        turnCWKeystrokeMenuItem = new JMenuItem();
        stopPopupMenu = new JPopupMenu();
        stopKeystrokeMenuItem = new JMenuItem();
        presetsMenu = new JPopupMenu();
        manualSpinner = new JSpinner();
        manTurnButton = new JButton();
        manStopButton = new JButton();
        rotorLabel = new JLabel();
        rotorTextField = new JLabel();
        controlCheckBox = new JCheckBox();
        stackMatchWidget = new StackItem();
        colorIndicator = new javax.swing.JPanel();

        ccwLabel.setFont(new Font("Tahoma", 1, 30)); // NOI18N
        // The arrow labels start in the panel background colour. setStatus colours one of them red
        // while turning and restores the background colour afterwards.
        ccwLabel.setForeground(UIManager.getDefaults().getColor("Panel.background"));
        ccwLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        ccwLabel.setText("<");
        ccwLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

        cwLabel.setFont(new Font("Tahoma", 1, 30)); // NOI18N
        cwLabel.setForeground(UIManager.getDefaults().getColor("Panel.background"));
        cwLabel.setText(">");
        cwLabel.setHorizontalTextPosition(SwingConstants.LEFT);

        tenthsCheckBox.setText("Show tenths (if available)");
        tenthsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tenthsCheckBoxActionPerformed(evt);
            }
        });
        optionsPopupMenu.add(tenthsCheckBox);

        keyHookMenuItem.setText("Assign Hotkey...");
        keyHookMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                keyHookMenuItemActionPerformed(evt);
            }
        });
        stackPopupMenu.add(keyHookMenuItem);

        ccwKeystrokeMenuItem.setText("Assign preset CCW hotkey...");
        ccwKeystrokeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ccwKeystrokeMenuItemActionPerformed(evt);
            }
        });
        manualPopupMenu.add(ccwKeystrokeMenuItem);

        cwKeystrokeMenuItem.setText("Assign preset CW hotkey...");
        cwKeystrokeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cwKeystrokeMenuItemActionPerformed(evt);
            }
        });
        manualPopupMenu.add(cwKeystrokeMenuItem);

        turnPresetKeystrokeMenuItem.setText("Assign hotkey to turn rotor to preset heading...");
        turnPresetKeystrokeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                turnPresetKeystrokeMenuItemActionPerformed(evt);
            }
        });
        turnPopupMenu.add(turnPresetKeystrokeMenuItem);

        turnCCWKeystrokeMenuItem.setText("Set hotkey to turn rotor CCW...");
        turnCCWKeystrokeMenuItem.setActionCommand("Assign hotkey to turn rotor CCW...");
        turnCCWKeystrokeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                turnCCWKeystrokeMenuItemActionPerformed(evt);
            }
        });
        turnPopupMenu.add(turnCCWKeystrokeMenuItem);

        turnCWKeystrokeMenuItem.setText("Set hotkey to turn rotor CW...");
        turnCWKeystrokeMenuItem.setActionCommand("Assign hotkey to turn rotor CW...");
        turnCWKeystrokeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                turnCWKeystrokeMenuItemActionPerformed(evt);
            }
        });
        turnPopupMenu.add(turnCWKeystrokeMenuItem);

        stopKeystrokeMenuItem.setText("Assign hotkey to stop rotor...");
        stopKeystrokeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                stopKeystrokeMenuItemActionPerformed(evt);
            }
        });
        stopPopupMenu.add(stopKeystrokeMenuItem);

        manualSpinner.setFont(new Font("Arial", 0, 10)); // NOI18N
        // The spinner model supplies the next and previous values that the PRESET_TURN hotkeys
        // step through.
        manualSpinner.setModel(new IntegerRotorSpinnerModel());
        manualSpinner.setToolTipText("Preset heading");
        // The right-click hotkey menus are attached here. enableTurnButtons(false) detaches them,
        // and enableTurnButtons(true) puts them back.
        manualSpinner.setComponentPopupMenu(manualPopupMenu);
        manualSpinner.setPreferredSize(new Dimension(100, 20));
        manualSpinner.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                manualSpinnerMouseEntered(evt);
            }
        });

        manTurnButton.setIcon(new ImageIcon(getClass().getResource("rotate_icon.jpg"))); // NOI18N
        manTurnButton.setToolTipText("Turn to preset");
        manTurnButton.setComponentPopupMenu(turnPopupMenu);
        manTurnButton.setMinimumSize(new Dimension(10, 9));
        manTurnButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                manTurnButtonMouseClicked(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                manTurnButtonMouseEntered(evt);
            }
        });
        manTurnButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                manTurnButtonActionPerformed(evt);
            }
        });

        manStopButton.setIcon(new ImageIcon(getClass().getResource("stop_icon.jpg"))); // NOI18N
        manStopButton.setToolTipText("Stop");
        manStopButton.setComponentPopupMenu(stopPopupMenu);
        manStopButton.setMinimumSize(new Dimension(10, 9));
        manStopButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                manStopButtonMouseClicked(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                manStopButtonMouseEntered(evt);
            }
        });
        manStopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                manStopButtonActionPerformed(evt);
            }
        });

        rotorLabel.setText(getName().split("\u001e")[0]);
        rotorLabel.setComponentPopupMenu(presetsMenu);
        rotorLabel.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                rotorLabelMouseReleased(evt);
            }
        });

        rotorTextField.setBackground(Color.black);
        rotorTextField.setFont(new Font("Arial", 1, 12)); // NOI18N
        rotorTextField.setForeground(new Color(255, 255, 51));
        rotorTextField.setHorizontalAlignment(SwingConstants.CENTER);
        rotorTextField.setText("--");
        rotorTextField.setOpaque(true);
        rotorTextField.setPreferredSize(new Dimension(8, 23));
        rotorTextField.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                rotorTextFieldMouseEntered(evt);
            }

            public void mouseReleased(MouseEvent evt) {
                rotorTextFieldMouseReleased(evt);
            }
        });

        // Starts from the model's active flag. controlCheckBoxActionPerformed writes the user's
        // later changes back to the model.
        controlCheckBox.setSelected(model.isActive());
        controlCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        controlCheckBox.setMargin(new Insets(0, 0, 0, 0));
        controlCheckBox.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                controlCheckBoxMouseClicked(evt);
            }
        });
        controlCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                controlCheckBoxActionPerformed(evt);
            }
        });

        // The tooltip is also recomputed on every mouse entry, because status, RSSI and hotkeys
        // change over time.
        stackMatchWidget.setToolTipText(getStackToolTip());
        stackMatchWidget.setComponentPopupMenu(stackPopupMenu);
        stackMatchWidget.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                stackMatchWidgetMouseEntered(evt);
            }

            public void mouseReleased(MouseEvent evt) {
                stackMatchWidgetMouseReleased(evt);
            }
        });

        // The stack widget is 22 pixels wide and stretches vertically. The colour indicator below
        // is set up the same way at 12 pixels wide.
        GroupLayout stackMatchWidgetLayout = new GroupLayout(stackMatchWidget);
        stackMatchWidget.setLayout(stackMatchWidgetLayout);
        stackMatchWidgetLayout.setHorizontalGroup(
            stackMatchWidgetLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 22, Short.MAX_VALUE)
        );
        stackMatchWidgetLayout.setVerticalGroup(
            stackMatchWidgetLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 0, Short.MAX_VALUE)
        );

        GroupLayout colorIndicatorLayout = new GroupLayout(colorIndicator);
        colorIndicator.setLayout(colorIndicatorLayout);
        colorIndicatorLayout.setHorizontalGroup(
            colorIndicatorLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 12, Short.MAX_VALUE)
        );
        colorIndicatorLayout.setVerticalGroup(
            colorIndicatorLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 0, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Fixed widths in pixels are: label 95, heading 42, spinner 51 and each button 35. The gap
        // before colorIndicator absorbs all spare width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(controlCheckBox)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(rotorLabel, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(stackMatchWidget, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(rotorTextField, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(manualSpinner, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(manTurnButton, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(manStopButton, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(colorIndicator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(2, 2, 2))
        );
        // The stack widget spans the full height. The other controls share a baseline at 21 to 23
        // pixels, and the colour indicator fills the height below a 1 pixel top gap.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(stackMatchWidget, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                    .add(GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(1, 1, 1)
                        .add(colorIndicator, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(controlCheckBox, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .add(rotorLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                        .add(rotorTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(manualSpinner, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                        .add(manTurnButton, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                        .add(manStopButton, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)))
                .add(0, 0, Short.MAX_VALUE))
        );
    }

    /**
     * The change applies only to later setRotorDisplay calls. The heading already on screen keeps
     * its old text until the next update arrives.
     */
    private void tenthsCheckBoxActionPerformed(ActionEvent evt) {
    	if(tenthsCheckBox.isSelected()){
    		format = tenthsFormat;
    	}else{
    		format = integerFormat;
    	}
    }

    private void controlCheckBoxActionPerformed(ActionEvent evt) {
    	if(controlCheckBox.isSelected()){
    		model.setActive(true);
    	}else{
    		model.setActive(false);
    	}
    }

    private void manStopButtonActionPerformed(ActionEvent evt) {
    	fireActionEvent(new ActionEvent(this, 384435, "STOP"+"\u001f"+getName()));
    	KeyboardUDPMonitor.getInstance().requestLoggerFocus();
    }

	/**
	 * Gives the monitor a RotorKeyCommand pairing this panel's name with PRESET_TURN_CCW.
	 * getManSpinnerToolTip looks up the same pair, and rotorKeyCommandOccurred handles that word.
	 * An IOException is only logged.
	 */
	private void ccwKeystrokeMenuItemActionPerformed(ActionEvent evt) {
		try {
			KeyboardUDPMonitor.getInstance().registerNext(new RotorKeyCommand(getName(), "PRESET_TURN_CCW"));
		} catch (IOException ex) {
			Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Same as the CCW item, but for the PRESET_TURN_CW word.
	 */
	private void cwKeystrokeMenuItemActionPerformed(ActionEvent evt) {
		try {
			KeyboardUDPMonitor.getInstance().registerNext(new RotorKeyCommand(getName(), "PRESET_TURN_CW"));
		} catch (IOException ex) {
			Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Same pattern for EXECUTE_TURN, which rotorKeyCommandOccurred maps to a click on the turn
	 * button.
	 */
	private void turnPresetKeystrokeMenuItemActionPerformed(ActionEvent evt) {
		try {
			KeyboardUDPMonitor.getInstance().registerNext(new RotorKeyCommand(getName(), "EXECUTE_TURN"));
		} catch (IOException ex) {
			Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Same pattern for EXECUTE_STOP, which maps to a click on the stop button.
	 */
	private void stopKeystrokeMenuItemActionPerformed(ActionEvent evt) {
		try {
			KeyboardUDPMonitor.getInstance().registerNext(new RotorKeyCommand(getName(), "EXECUTE_STOP"));
		} catch (IOException ex) {
			Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Shows the current stop hotkey. When getStopToolTip returns null because the button is
	 * disabled, the tooltip is removed.
	 */
	private void manStopButtonMouseEntered(MouseEvent evt) {
		manStopButton.setToolTipText(getStopToolTip());
	}

	private void manualSpinnerMouseEntered(MouseEvent evt) {
		manualSpinner.setToolTipText(getManSpinnerToolTip());
	}

	private void rotorTextFieldMouseEntered(MouseEvent evt) {
		rotorTextField.setToolTipText(getRotorToolTip());
	}

	/**
	 * Same pattern for TURN_CCW, the hotkey word that is subject to the 500 ms hold-off.
	 */
	private void turnCCWKeystrokeMenuItemActionPerformed(ActionEvent evt) {
		try {
			KeyboardUDPMonitor.getInstance().registerNext(new RotorKeyCommand(getName(), "TURN_CCW"));
		} catch (IOException ex) {
			Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Same pattern for TURN_CW.
	 */
	private void turnCWKeystrokeMenuItemActionPerformed(ActionEvent evt) {
		try {
			KeyboardUDPMonitor.getInstance().registerNext(new RotorKeyCommand(getName(), "TURN_CW"));
		} catch (IOException ex) {
			Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Only single-click releases count. The left button opens the presets menu, the right button
	 * opens the options menu, and any other button does nothing.
	 */
	private void rotorLabelMouseReleased(MouseEvent evt) {
		if(evt.getClickCount() == 1){
			if(evt.getButton() == MouseEvent.BUTTON1)
				presetsMenu.show(evt.getComponent(), evt.getX(), evt.getY());
			else if(evt.getButton() == MouseEvent.BUTTON3){
    			optionsPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
			}
		}
	}

	/**
	 * Follows the same rule as the name label. Double clicks open the options menu through the
	 * listener added in the constructor instead.
	 */
	private void rotorTextFieldMouseReleased(MouseEvent evt) {
    	if(evt.getClickCount() == 1){
    		if(evt.getButton() == MouseEvent.BUTTON1){
    			presetsMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    		}else if(evt.getButton() == MouseEvent.BUTTON3){
    			optionsPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    		}
    	}
	}

	private void stackMatchWidgetMouseEntered(MouseEvent evt) {
		stackMatchWidget.setToolTipText(getStackToolTip());
	}

	private void stackMatchWidgetMouseReleased(MouseEvent evt) {
        	if((stackMatchWidget.getStatus() == 0) && 
        			stackMatchWidget.isEnabled()){
        		fireActionEvent(new ActionEvent(this,3842975,
        				"SET_STACK"+"\u001f"+getName()+
        				"\u001f"+!stackMatchWidget.getState()));
        	}
        	FocusReturnWindow.FocusReturn();
	}

	private void manStopButtonMouseClicked(MouseEvent evt) {
        	FocusReturnWindow.FocusReturn();
	}

	private void manTurnButtonActionPerformed(ActionEvent evt) {
		Number n = (Number)manualSpinner.getValue();
		double heading = n.doubleValue();
		
        fireActionEvent(new ActionEvent(this,3842975,
        		"TURN"+"\u001f"+getName()+
        		"\u001f"+heading));
        KeyboardUDPMonitor.getInstance().requestLoggerFocus();
	}

	private void manTurnButtonMouseEntered(MouseEvent evt) {
		manTurnButton.setToolTipText(getManTurnToolTip());
	}

	private void manTurnButtonMouseClicked(MouseEvent evt) {
        FocusReturnWindow.FocusReturn();
	}

	private void controlCheckBoxMouseClicked(MouseEvent evt) {
        FocusReturnWindow.FocusReturn();
	}

	/**
	 * Registers under the bare panel name rather than a RotorKeyCommand. getStackToolTip and
	 * keyboardUpdate read that same key.
	 */
	private void keyHookMenuItemActionPerformed(ActionEvent evt) {
		try {
			KeyboardUDPMonitor.getInstance().registerNext(getName());
		} catch (IOException ex) {
			Logger.getLogger(RotorControlPanel.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

    /**
     * Listeners are stored as pairs of the ActionListener class and the listener.
     */
    public void addActionListener(ActionListener listener){
    		listenerList.add(ActionListener.class, listener);
    }
    public void removeActionListener(ActionListener listener){
    	listenerList.remove(ActionListener.class, listener);
    }
    
    /**
     * Calls each registered ActionListener synchronously on the calling thread, in registration
     * order. The array holds a class at each even index and its listener at the following odd
     * index.
     */
    public void fireActionEvent(ActionEvent evt){
    	
    	Object[] listeners = listenerList.getListenerList();
        for (int i = 0; i < listeners.length; i+=2) {
            if (listeners[i] == ActionListener.class) {
            	((ActionListener)listeners[i+1]).actionPerformed(evt);
            }
	    }    
    }

	public void spinnerUp() {
		
	}

	public void spinnerDown() {
		
	}

	/**
	 * Sets the spinner value only. Nothing is sent until a turn is triggered.
	 */
	public void setSpinner(int heading) {
		manualSpinner.setValue(heading);
	}

	/**
	 * Last parsed heading number, written only by setRotorDisplay.
	 */
	private double heading;
	
	/**
	 * Parses, formats and shows the heading. Example: 45.67 shows as 046 with the integer format
	 * and as 045.7 with tenths. Text that is not a number prints a stack trace and leaves both the
	 * display and currentHeading unchanged.
	 */
	public void setRotorDisplay(String str) {
		try{
			heading = Double.parseDouble(str);
			currentHeading = format.format(heading);
			rotorTextField.setText(currentHeading);

		}catch(NumberFormatException nfe){ nfe.printStackTrace();}
	}
	
	/**
	 * Returns null, and so no tooltip, while the widget is disabled. Status 0 gives the stack
	 * hotkey and RSSI, status 4 a not-responding message, and any other status its number.
	 */
	private String getStackToolTip() {
		String str = null;
		if(stackMatchWidget.isEnabled()){
			if(stackMatchWidget.getStatus() == 0){
				str = "<html>Hotkey: "+KeyboardUDPMonitor.getInstance().getKey(getName())+"<br>RSSI: "+stackMatchWidget.getRemoteRSSI()+" dBm</html>";
			}else{
				switch(stackMatchWidget.getStatus()){
					case 4:
						str = "Stack match not responding";
						break;
					default:
						str = "Error state:"+stackMatchWidget.getStatus();
				}
			}
		}
		return str;
	}

	public void setStackMatch(boolean stack, int state, int remoteRSSI) {
		stackMatchWidget.setState(stack, state, remoteRSSI,"");
	}

	/**
	 * MODEL_UPDATE re-reads the name and visibility. The name label and its location tooltip are
	 * not rebuilt here; presetsMenu changes only through setPresetModel.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if(command.equals("MODEL_UPDATE")){
			setName(model.getName());
	        setVisible(model.isVisible());
		}
		else if(command.startsWith("PRESETS_UPDATE")){
			String[] data = command.split("\u001f");
			Vector vect = new Vector();
			for(int i=1; i < data.length; i++){
				vect.add(data[i]);
			}
		}

	}
	
	public String getIPAddress(){
		return ipAddress;
	}

	public RotorModel getModel() {
		return model;
	}

	public String toString(){
		return getName();
	}

	public void setBandModel(String[] bands) {
		
	}
	
	/**
	 * Keeps the map for later lookups and rebuilds presetsMenu in the order of presetNames,
	 * skipping null names. Each item's text must be a key of presets for
	 * presetsPopupItemActionPerformed to find its heading.
	 */
	public void setPresetModel(Map presets, Vector<String> presetNames) {
		this.presets = presets;
		presetsMenu.removeAll();
		Set keys = presets.keySet();
		keys.iterator();
		for(int i=0; i < presetNames.size(); i++){
			String str = presetNames.get(i);
			if(str != null){
				JMenuItem item = new JMenuItem(str);
				item.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent evt) {
						presetsPopupItemActionPerformed(evt);
					}});
				presetsMenu.add(item);
			}
		}
	}

	/**
	 * Applies b to the panel and to its descendants down to four levels; anything deeper keeps its
	 * state. Popup menus are not children, so they are untouched. Disabling also blanks the
	 * heading text.
	 */
	public void enableChildren(boolean b) {
		if(b == false){
			rotorTextField.setText("");
		}
		setEnabled(b);
        java.awt.Component[] comps = getComponents();
        for(int i=0; i < comps.length; i++){
        	comps[i].setEnabled(b);
        	if(comps[i] instanceof Container){
        		Container c = (Container)comps[i];
        		Component[] comps2 = c.getComponents();
        		for(int j=0; j < comps2.length; j++){
        			comps2[j].setEnabled(b);
        			if(comps2[j] instanceof Container){
        				Container c2 = (Container)comps2[j];
        				Component[] comps3 = c2.getComponents();
        				for(int k=0; k < comps3.length; k++){
        					comps3[k].setEnabled(b);
        					if(comps3[k] instanceof Container){
        						Container c3 = (Container)comps3[k];
        						Component[] comps4 = c3.getComponents();
        						for(int m=0; m < comps4.length; m++){
        							comps4[m].setEnabled(b);
        						}
        					}
        				}
        			}
        		}
        	}
        }
	}
	
	/**
	 * Change the enabled status of the Man Spin and Man Turn buttons, if they have 
	 * changed, and attach or detach the hotkey popup menus.
	 */
	private void enableTurnButtons(boolean b){
		// The XOR is true only when b differs from the current state, so setEnabled runs only on a
		// real change.
		if(b ^ manTurnButton.isEnabled()){
			manTurnButton.setEnabled(b);
		}
		if(b ^ manualSpinner.isEnabled()){
			manualSpinner.setEnabled(b);
		}
		// The stop button's menu follows the turn state rather than the stop state. In status '3',
		// for example, the stop button stays enabled but loses its right-click menu.
		if(b){
			manualSpinner.setComponentPopupMenu(manualPopupMenu);
			manTurnButton.setComponentPopupMenu(turnPopupMenu);
			manStopButton.setComponentPopupMenu(stopPopupMenu);
		}else{
			manualSpinner.setComponentPopupMenu(null);
			manTurnButton.setComponentPopupMenu(null);
			manStopButton.setComponentPopupMenu(null);
		}
	}
	
	private void enableStopButtons(boolean b){
		if(b ^ manStopButton.isEnabled()){
			manStopButton.setEnabled(b);
		}
	}
	
	/**
	 * The check box is cleared whenever its enabled state changes, in either direction. When
	 * nothing changes, it keeps its selection.
	 */
	private void enableCheckBox(boolean b){
		if(b ^ controlCheckBox.isEnabled()){
			controlCheckBox.setEnabled(b);
			controlCheckBox.setSelected(false);
		}
	}

	/**
	 * Status codes: '0' and '9' normal, '1' offline, '2' stopped, '3' turning CW, '4' turning CCW,
	 * '5' not responding, '6' read only, '7' fixed and '8' cloned. rotorType becomes FIXED_ROTOR
	 * in '7' and '8' and returns to NORMAL_ROTOR only in '0' and '9'. An unknown code is stored in
	 * currentState and changes nothing else.
	 */
	public void setStatus(char status) {
		currentState = status;
		switch(status){
			// These two codes reset the colour but leave the heading text, the tooltip and the
			// arrow labels as they were.
			case '0':
			case '9':
				rotorType = NORMAL_ROTOR;
				enableCheckBox(true);
				enableStopButtons(true);
				enableTurnButtons(true);
				rotorTextField.setForeground(new Color(255, 255, 51));
				break;
			case '1':
				enableStopButtons(false);
				enableTurnButtons(false);
				ccwLabel.setForeground(UIManager.getDefaults().getColor("Panel.background"));
				cwLabel.setForeground(UIManager.getDefaults().getColor("Panel.background"));
				rotorTextField.setForeground(Color.RED);
				// The offline display shows the last heading above a small OFFLINE line.
				rotorTextField.setText("<html><center><font size=+2>"+currentHeading+"</font> <br> <font size=-4>OFFLINE</font></center></html>");
				rotorTextField.setToolTipText("Offline");
				break;
			case '2':
				enableStopButtons(true);
				enableTurnButtons(true);
				enableCheckBox(true);
				ccwLabel.setForeground(UIManager.getDefaults().getColor("Panel.background"));
				cwLabel.setForeground(UIManager.getDefaults().getColor("Panel.background"));
				rotorTextField.setForeground(Color.CYAN);
				rotorTextField.setText(currentHeading);
				rotorTextField.setToolTipText("Stopped");
				break;
			case '3':
				enableStopButtons(true);
				enableTurnButtons(false);
				enableCheckBox(true);
				cwLabel.setForeground(Color.RED);
				ccwLabel.setForeground(UIManager.getDefaults().getColor("Panel.background"));
				rotorTextField.setForeground(Color.YELLOW);
				rotorTextField.setText(currentHeading);
				rotorTextField.setToolTipText("Turning CW");
				break;
			case '4':
				enableStopButtons(true);
				enableTurnButtons(false);
				enableCheckBox(true);
				cwLabel.setForeground(UIManager.getDefaults().getColor("Panel.background"));
				ccwLabel.setForeground(Color.RED);
				rotorTextField.setForeground(Color.YELLOW);
				rotorTextField.setText(currentHeading);
				rotorTextField.setToolTipText("Turning CCW");
				break;
			// The heading text is left as it was; only its colour and tooltip change.
			case '5':
				enableStopButtons(false);
				enableTurnButtons(false);
				enableCheckBox(false);
				rotorTextField.setForeground(Color.RED);
				rotorTextField.setToolTipText("Rotor not responding");
				break;
			case '6':
				enableStopButtons(false);
				enableTurnButtons(false);
				enableCheckBox(false);
				rotorTextField.setForeground(Color.YELLOW);
				rotorTextField.setText(currentHeading);
				rotorTextField.setToolTipText("Rotor is Read Only");
				break;
			case '7':
				enableStopButtons(false);
				enableTurnButtons(false);
				enableCheckBox(false);
				rotorTextField.setForeground(Color.LIGHT_GRAY);
				// getHeading truncates currentHeading and gives -1 when none has been shown.
				// Values above 360 are shown as "---".
				if(getHeading() <= 360){
					rotorTextField.setText(currentHeading);
				}else{
					rotorTextField.setText("---");
				}
				rotorType = FIXED_ROTOR;
				break;
			case '8':
				enableStopButtons(true);
				enableTurnButtons(true);
				enableCheckBox(false);
				rotorTextField.setForeground(Color.CYAN);
				rotorTextField.setText(currentHeading);
				rotorTextField.setToolTipText("Cloned Rotor");
				rotorType = FIXED_ROTOR;
				break;
			default:
				break;
		}
	}
	
	public void presetsPopupItemActionPerformed(ActionEvent evt) {
		Object obj = evt.getSource();
		double heading;
		if(obj instanceof JMenuItem){
			JMenuItem item = (JMenuItem)obj;
			String headingString = (String)presets.get(item.getText());
			heading = Double.parseDouble(headingString);
	        fireActionEvent(new ActionEvent(this, 3842975,
	        		"TURN" +"\u001f"+getName()+
	        		"\u001f"+heading));
		}
		FocusReturnWindow.FocusReturn();
	}
	
	/**
	 * Sends the same TURN command, but chosen by preset name. A name that is not in presets sends
	 * nothing.
	 */
	public void presetItemSelected(String presetName){
		String headingString = (String)presets.get(presetName);
		if(headingString != null){
			double heading = Double.parseDouble(headingString);
			fireActionEvent(new ActionEvent(this, 3842975,
					"TURN" + "\u001f"+getName()+
					"\u001f"+heading));
		}
		
	}

	/**
	 * The BAND_CHANGED command carries only the item text, with no rotor name.
	 */
	public void bandPopupItemActionPerformed(ActionEvent evt) {
		Object obj = evt.getSource();
		if(obj instanceof JMenuItem){
			JMenuItem item = (JMenuItem)obj;
	        fireActionEvent(new ActionEvent(this, 3843729,
	        		"BAND_CHANGED" +"\u001f"+item.getText()));
		}
	}

	/**
	 * Builds a release event with click count 2 and no button. stackMatchWidgetMouseReleased reads
	 * neither value, so this behaves exactly like a user toggle.
	 */
	public void doClickStackItem() {
		stackMatchWidgetMouseReleased(new MouseEvent(this,0,0,0,0,0,2,false));
	}

	/**
	 * The argument is handed on unchanged, so ordering is whatever the model defines.
	 */
	public int compareTo(Object o) {
		return model.compareTo(o);
	}

	public PresetEntryFrame getPresetEntryFrame() {
		return null;
	}

	public int getRotorType() {
		return rotorType;
	}

	/**
	 * Returns null while the button is disabled, which removes the tooltip. Otherwise it lists the
	 * turn-to-preset, CCW and CW hotkeys.
	 */
	private String getManTurnToolTip() {
		String str = null;
		if(manTurnButton.isEnabled()){
			str = "<html>Turn to preset hotkey: "+KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(getName(), "EXECUTE_TURN"))+
			"<br>Turn CCW hotkey: "+KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(getName(), "TURN_CCW"))+
			"<br>Turn CW hotkey: "+KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(getName(), "TURN_CW"));
		}
		return str;
	}
	
	private String getStopToolTip() {
		String str = null;
		if(manStopButton.isEnabled()){
			str = "<html>Stop<br>Hotkey: "+KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(getName(), "EXECUTE_STOP"))+"</html>";
		}
		return str;
	}
	
	private String getManSpinnerToolTip() {
		String str = null;
		if(manualSpinner.isEnabled()){
			str = "<html>Preset heading <br>Hotkey Spin CCW: "+KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(getName(), "PRESET_TURN_CCW"))
					+"<br>Hotkey Spin CW: "+KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(getName(), "PRESET_TURN_CW"))+"</html>";
		}
		return str;
	}
	
	/**
	 * Lists the turn hotkeys only for a normal rotor in state '0', adding RSSI when it is
	 * non-zero. Otherwise it reuses the tooltip that setStatus put on the display.
	 */
	private String getRotorToolTip() {
		String str;
		if(rotorType == NORMAL_ROTOR && currentState == '0'){
			str = "<html>Turn CCW hotkey: "+KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(getName(), "TURN_CCW"))+
			"<br>Turn CW hotkey: "+KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(getName(), "TURN_CW"));
			if(rotorRemoteRSSI != 0){
					str += "<br>RSSI: "+rotorRemoteRSSI+" dBm";
			}
			str += "</html>";
		}else{
			str = rotorTextField.getToolTipText();
		}
		return str;
	}
	
	/**
	 * Splits ipAddress on / and then on :, so name/ip:port gives Server name, IP ip and Port port.
	 * Any failure, including a null address or a missing part, returns ipAddress as it is.
	 */
	private String getRotorLabelToolTip() {
		try{
			String[] str = ipAddress.split("/");
			String domainName = str[0];
			String numericIP = str[1].split(":")[0]; 
			String port = str[1].split(":")[1];
			return "<html><b>Rotor Location:</b><br>Server: "+domainName+"<br>IP Addr: "+numericIP+"<br>Port: "+port;
		}catch(Exception e){
			return ipAddress;
		}
	}

	public String getShortName() {
		return getName().split("\u001e")[0];
	}

	/**
	 * The parsed value is truncated toward zero, so 359.9 gives 359 and 005 gives 5.
	 */
	public int getHeading() {
		int rVal = -1;
		if(currentHeading != null){
			try{
				double h = Double.parseDouble(currentHeading);
				rVal = (int)h;
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
		return rVal;
	}

	/**
	 * Reads the hotkey bound to the bare panel name and shows it on the stack widget. Call it
	 * again after bindings change so the display stays current.
	 */
	public void keyboardUpdate() {
		
		String str = KeyboardUDPMonitor.getInstance().getKey(getName());
		stackMatchWidget.setKeystrokeString(str);
	}

	public void setColor(Color color) {
		colorIndicator.setBackground(color);
	}

    // Variables declaration - do not modify
    private JLabel ccwLabel;
    private JLabel cwLabel;
    private JPopupMenu bandMenu;
    private JPopupMenu optionsPopupMenu;
    private JCheckBoxMenuItem tenthsCheckBox;
    private JPanel colorIndicator;
    private JPopupMenu stackPopupMenu;
    private JMenuItem keyHookMenuItem;
    private JPopupMenu manualPopupMenu;
    private JMenuItem ccwKeystrokeMenuItem;
    private JMenuItem cwKeystrokeMenuItem;
    private JPopupMenu turnPopupMenu;
    private JMenuItem turnPresetKeystrokeMenuItem;
    private JMenuItem turnCCWKeystrokeMenuItem;
    private JMenuItem turnCWKeystrokeMenuItem;
    private JPopupMenu stopPopupMenu;
    private JMenuItem stopKeystrokeMenuItem;
    private JPopupMenu presetsMenu;
    private JSpinner manualSpinner;
    private JButton manTurnButton;
    private JButton manStopButton;
    private JLabel rotorLabel;
    /**
     * Heading display, coloured and given its tooltip by setStatus.
     */
    private JLabel rotorTextField;
    private JCheckBox controlCheckBox;
    /**
     * Its status and enabled state decide whether a release sends SET_STACK and what its tooltip
     * says.
     */
    private StackItem stackMatchWidget;
    // End of variables declaration

}
