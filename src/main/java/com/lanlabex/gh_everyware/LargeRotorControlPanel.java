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
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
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

import org.jdesktop.layout.GroupLayout;

/**
 * Registered with its RotorModel as a listener in the constructor, so the model's commands arrive
 * in actionPerformed. Outgoing commands go to this panel's own listener list through
 * fireActionEvent.
 */
public class LargeRotorControlPanel extends JPanel implements IRotorControlPanel {
    /**
     * Source of the panel's name, visibility, active flag and server address; the control check
     * box writes the active flag back through setActive.
     */
    RotorModel model;
    
    /**
     * Read once from the model in the constructor and parsed by getRotorLabelToolTip, which
     * expects the form name/ip:port.
     */
    private String ipAddress;
    /**
     * Last status character given to setStatus; it is the char zero value until the first call.
     * getRotorToolTip shows its click hint only while this is '0'.
     */
    private char currentState;
    /**
     * Heading text as last formatted by setRotorDisplay, null until the first parsable heading.
     * With the tenths format it carries a decimal, e.g. "045.5", which getHeading and the jog
     * handlers parse back into a number.
     */
    private String currentHeading;
    /**
     * Maps preset name to heading text; set by setPresetModel and null before that, so preset
     * lookups need that call first.
     */
    private Map presets;
    /**
     * One-shot 500 ms timer (repeats is turned off in the constructor) that reopens
     * allowTurnButtons after a TURN_CW or TURN_CCW hotkey.
     */
    private javax.swing.Timer turnTimer;
    /**
     * Fires 1 s after the latest jog press; its handler ends the jog burst and clicks Turn, and it
     * stops itself, so each burst sends one turn.
     */
    private Timer jogTimer;
    private Color turningBackgroundColor;
    
    /**
     * Shared by every panel; "000" pads to three whole digits and rounds half to even, so 45.2
     * gives "045" and 44.5 gives "044".
     */
    private static NumberFormat integerFormat = new DecimalFormat("000");
    /**
     * Keeps one decimal: 45.46 gives "045.5".
     */
    private static NumberFormat tenthsFormat = new DecimalFormat("000.0");
    
    /**
     * Chosen by the tenths menu item; only headings passed to setRotorDisplay after the switch use
     * the new format.
     */
    private NumberFormat format = integerFormat;
        
    /**
     * Set only by setRemoteRSSI; 0 means no value, and getRotorToolTip then leaves the RSSI line
     * out.
     */
    private int rotorRemoteRSSI = 0;    // the rotor signal strength
    /**
     * Set by setStatus: '0' makes it NORMAL_ROTOR, '7' and '8' make it FIXED_ROTOR, and other
     * states keep the last value.
     */
    private int rotorType = NORMAL_ROTOR;
    /**
     * Cleared for 500 ms after a TURN_CW or TURN_CCW hotkey, so repeated key events inside that
     * window are dropped instead of sending more TURN commands.
     */
    private volatile boolean allowTurnButtons = true;
    /**
     * True while a jog burst is in progress. The first jog of a burst seeds the spinner from the
     * last heading shown, and later jogs step on from the spinner.
     */
    private volatile boolean allowAnotherJog = false;
    
    /**
     * Preset window built with this panel as its argument; showPresetsMenu shows it, and
     * setPresetModel passes it the preset names.
     */
    private PresetEntryFrame presetEntryFrame;

    /**
     * Order matters here: the model and name must be set before initComponents, which reads
     * model.isActive() and getName(); ipAddress must be set before the label tooltip is built; and
     * keyboardUpdate needs the stack widget that initComponents creates.
     */
    public LargeRotorControlPanel(RotorModel model) {
        Logging.Start(this.getClass().getName());
        presetEntryFrame = new PresetEntryFrame(this);
        ipAddress = model.getServerAddress();
        turningBackgroundColor  = new Color(60,60,60);
        // Replaces the listener list that JComponent already holds; addActionListener,
        // removeActionListener and fireActionEvent all work on this list.
        listenerList = new javax.swing.event.EventListenerList();
        this.model = model;
        setName(model.getName());
        setVisible(model.isVisible());
        model.addActionListener(this);
        initComponents();
        rotorLabel.setToolTipText(getRotorLabelToolTip());
        
        // Swing timers run their handlers on the event thread, the same thread as the button
        // handlers that share these flags.
        turnTimer = new javax.swing.Timer(500, new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                allowTurnButtons = true;
                }});
        
        jogTimer = new Timer(1000, new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // Cleared before the click, so the next jog press starts a new burst from the
                // displayed heading.
                allowAnotherJog = false;
                // doClick runs manTurnButtonActionPerformed, which sends TURN with the spinner
                // value the jog presses built up.
                manTurnButton.doClick();
                jogTimer.stop();
                }});
        
        turnTimer.setRepeats(false);
        ((JSpinner.DefaultEditor)manualSpinner.getEditor()).getTextField().addKeyListener(new KeyAdapter() {

            // Enter in the spinner's text field moves focus to Turn and clicks it, so typing a
            // heading and pressing Enter turns the rotor.
            public void keyTyped(KeyEvent e) {
                if (e.getKeyChar() == '\n') {
                    manTurnButton.grabFocus();
                    manTurnButton.doClick();
                    }}});
        // show the hotkey assigned to this rotor
        keyboardUpdate();
        }

    public PresetEntryFrame getPresetEntryFrame(){
            return presetEntryFrame;
        }
    
    public String getShortName() {
        return getName().split("\u001e")[0];
        }

    /**
     * Truncates toward zero, so "123.7" gives 123. It returns -1 when no heading has arrived or
     * the text does not parse; in the second case it also prints a stack trace.
     */
    public int getHeading() {
        int rVal = -1;
        if (currentHeading != null) {
            try {
                double h = Double.parseDouble(currentHeading);
                rVal = (int) h;
                }
            catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                }
            }
        return rVal;
        }
    
    /**
     * Shortens key names for button captions through case-sensitive replacements applied in turn:
     * "CTRL+SHIFT+NumPad5" becomes "Ct+Sh+Num5", and "NumPadDecimal" becomes "NumDec".
     */
    private String SimplerString(String text) {
        String ctrl = text.replace("CTRL", "Ct");
        String shift = ctrl.replace("SHIFT", "Sh");
        String alt = shift.replace("ALT", "Al");
        String numPad = alt.replace("NumPad", "Num");
        String win = numPad.replace("WIN", "Wi");
        return win.replace("Decimal", "Dec");
        }

    /**
     * Adds the assigned hotkey in italics under the jog CCW, jog CW and Stop captions, but only
     * when a key is assigned (the monitor's text is not "None") and the UI's show-hotkeys option
     * is on; otherwise only the caption is shown. setStatus calls this at its end.
     */
    private void updateButtonLabels() {
        String keyString = KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(getName(), "JOG_CCW"));
        String ccws = SimplerString(keyString);
        if(!"None".equals(keyString) && RotorUI.getInstance().getShowHotkeys())
        jogCCWjButton.setText("<html><center><b>&Lt&Lt</b><br><font size=-0><i>" + ccws + "</i></font></html>");
        else
        jogCCWjButton.setText("<html><center><b>&Lt&Lt</b><br></html>");
        
        keyString = KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(getName(), "JOG_CW"));
        String cws = SimplerString(keyString);
        if(!"None".equals(keyString) && RotorUI.getInstance().getShowHotkeys())
        jogCWjButton.setText("<html><center><b>&gt&gt</b><br><font size=-0><i>" + cws + "</i></font></html>");
        else
        jogCWjButton.setText("<html><center><b>&gt&gt</b><br></html>");
        
        keyString = KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(getName(), "EXECUTE_STOP"));
        String stop = SimplerString(keyString);
        if(!"None".equals(keyString) && RotorUI.getInstance().getShowHotkeys())
        manStopButton.setText("<html><center><b>Stop</b><br><font size=-0><i>" + stop + "</i></font></html>");
        else
        manStopButton.setText("<html><center><b>Stop</b><br></html>");
        }
    
    public int getRotorType() {
        return rotorType;
        }
        
    /**
     * Maps hotkey command names to the same actions as the controls. Commands that click a button
     * do nothing while that button is disabled, because a disabled default button model ignores
     * the press. TURN_CW and TURN_CCW bypass the buttons and are limited only by allowTurnButtons.
     */
    public void rotorKeyCommandOccurred(RotorKeyCommand cmd) {
        if("PRESET_TURN_CW".equals(cmd.getCommand()))
            manualSpinner.setValue(manualSpinner.getNextValue());
        else if("PRESET_TURN_CCW".equals(cmd.getCommand()))
            manualSpinner.setValue(manualSpinner.getPreviousValue());
        else if("EXECUTE_TURN".equals(cmd.getCommand()))
            manTurnButton.doClick();
        else if("EXECUTE_STOP".equals(cmd.getCommand()))
            manStopButton.doClick();
        else if("JOG_CCW".equals(cmd.getCommand()))
            jogCCWjButton.doClick();
        else if("JOG_CW".equals(cmd.getCommand()))
            jogCWjButton.doClick();
        else if("TURN_CCW".equals(cmd.getCommand()) && allowTurnButtons) {
            // The timer is restarted before the flag is cleared, so the window is always a full
            // 500 ms from this key event.
            turnTimer.restart();
            allowTurnButtons = false;
            // The third field is a direction word here, while the Turn button sends a numeric
            // heading in the same place, so listeners must handle both forms of TURN.
            fireActionEvent(new ActionEvent(this, 847838, "TURN\u001f" + getName() + "\u001f" + "CCW"));
            }
        else if("TURN_CW".equals(cmd.getCommand()) && allowTurnButtons) {
            turnTimer.restart();
            allowTurnButtons = false;
            fireActionEvent(new ActionEvent(this, 847838, "TURN\u001f" + getName() + "\u001f" + "CW"));
            }
        }

    /**
     * Only stored; the value appears in the display's tooltip through getRotorToolTip.
     */
    public void setRemoteRSSI(int rotorRemoteRSSI) {
        this.rotorRemoteRSSI = rotorRemoteRSSI;
        }

        
    /**
     * Builds every widget, its popup menu and listeners, then lays out the single row. Popups are
     * attached with setComponentPopupMenu so a right click opens them; enableTurnButtons detaches
     * and reattaches three of them.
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
        stopPopupMenu = new JPopupMenu();
        stopKeystrokeMenuItem = new JMenuItem();
        presetsMenu = new JPopupMenu();
        jogCCWPopupMenu = new JPopupMenu();
        jogCCWKeystrokeMenuItem = new JMenuItem();
        jogCWPopupMenu = new JPopupMenu();
        jogCWKeystrokeMenuItem = new JMenuItem();
        manualSpinner = new JSpinner();
        manTurnButton = new JButton();
        manStopButton = new JButton();
        rotorLabel = new JLabel();
        rotorTextField = new JLabel();
        controlCheckBox = new JCheckBox();
        stackMatchWidget = new StackItem();
        colorIndicator = new JPanel();
        jogCWjButton = new JButton();
        jogCCWjButton = new JButton();

        // Starts in the panel's background colour; setStatus paints the CCW or CW label red while
        // turning in that direction and resets it otherwise.
        ccwLabel.setFont(new Font("Tahoma", 1, 30));
        ccwLabel.setForeground(UIManager.getDefaults().getColor("Panel.background"));
        ccwLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        ccwLabel.setText("<");
        ccwLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

        cwLabel.setFont(new Font("Tahoma", 1, 30));
        cwLabel.setForeground(UIManager.getDefaults().getColor("Panel.background"));
        cwLabel.setText(">");
        cwLabel.setHorizontalTextPosition(SwingConstants.LEFT);

        // Right-clicking the name or the heading display opens this menu.
        tenthsCheckBox.setText("Show tenths (if available)");
        tenthsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tenthsCheckBoxActionPerformed(evt);
            }
        });

        optionsPopupMenu.add(tenthsCheckBox);

        // Assigns the hotkey for the stack item, registered under the plain panel name rather than
        // a RotorKeyCommand.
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

        stopKeystrokeMenuItem.setText("Assign hotkey to stop rotor...");
        stopKeystrokeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                stopKeystrokeMenuItemActionPerformed(evt);
            }
        });

        stopPopupMenu.add(stopKeystrokeMenuItem);

        jogCCWKeystrokeMenuItem.setText("Assign Hotkey to JOG CCW...");
        jogCCWKeystrokeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jogCCWKeystrokeMenuItemActionPerformed(evt);
            }
        });

        jogCCWPopupMenu.add(jogCCWKeystrokeMenuItem);

        jogCWKeystrokeMenuItem.setText("Assign Hotkey to JOG CW...");
        jogCWKeystrokeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jogCWKeystrokeMenuItemActionPerformed(evt);
            }
        });

        jogCWPopupMenu.add(jogCWKeystrokeMenuItem);

        manualSpinner.setFont(new Font("Arial", 0, 36));
        // The spinner's steps come from this model; the jog handlers and spinnerUp/spinnerDown all
        // move by its next and previous values.
        manualSpinner.setModel(new IntegerRotorSpinnerModel());
        manualSpinner.setComponentPopupMenu(manualPopupMenu);
        manualSpinner.setPreferredSize(new Dimension(100, 20));
        manTurnButton.setFont(new Font("Tahoma", 1, 14));
        manTurnButton.setText("Turn");
        manTurnButton.setToolTipText("Turn to preset");
        manTurnButton.setComponentPopupMenu(turnPopupMenu);
        manTurnButton.setMinimumSize(new Dimension(10, 9));
        // Both listeners run on a mouse click: the mouse one returns focus, and the action one
        // sends the command. doClick from hotkeys fires only the action listener.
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

        manStopButton.setFont(new Font("Tahoma", 1, 18));
        manStopButton.setText("Stop");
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

        rotorLabel.setFont(new Font("Tahoma", 0, 36));
        rotorLabel.setText(getName().split("\u001e")[0]);
        rotorLabel.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                rotorLabelMouseReleased(evt);
            }
        });

        // A label used as the heading display; it must be opaque for the black background to
        // paint. It shows "--" until the first heading or status text.
        rotorTextField.setBackground(Color.black);
        rotorTextField.setFont(new Font("Arial", 1, 48));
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

        // Starts from the model's active flag; later changes made by the user go back to the model
        // through controlCheckBoxActionPerformed.
        controlCheckBox.setSelected(model.isActive() );
        controlCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        controlCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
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

        // Computed once here and recomputed on each mouse entry, since the hotkey, status and RSSI
        // can change.
        stackMatchWidget.setToolTipText(getStackToolTip());
        stackMatchWidget.setComponentPopupMenu(stackPopupMenu);
        stackMatchWidget.setFont(new Font("Tahoma", 1, 14));
        stackMatchWidget.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                stackMatchWidgetMouseEntered(evt);
            }

            public void mouseReleased(MouseEvent evt) {
                stackMatchWidgetMouseReleased(evt);
            }
        });

        // The stack widget takes 83 px of preferred width and can shrink to 0.
        org.jdesktop.layout.GroupLayout stackMatchWidgetLayout = new org.jdesktop.layout.GroupLayout(stackMatchWidget);
        stackMatchWidget.setLayout(stackMatchWidgetLayout);
        stackMatchWidgetLayout.setHorizontalGroup(
            stackMatchWidgetLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 83, Short.MAX_VALUE)
        );
        stackMatchWidgetLayout.setVerticalGroup(
            stackMatchWidgetLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 0, Short.MAX_VALUE)
        );

        // A 7 px colour strip whose background setColor sets; vertically it fills the whole panel
        // height.
        org.jdesktop.layout.GroupLayout colorIndicatorLayout = new org.jdesktop.layout.GroupLayout(colorIndicator);
        colorIndicator.setLayout(colorIndicatorLayout);
        colorIndicatorLayout.setHorizontalGroup(
            colorIndicatorLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 7, Short.MAX_VALUE)
        );
        colorIndicatorLayout.setVerticalGroup(
            colorIndicatorLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 0, Short.MAX_VALUE)
        );

        jogCWjButton.setFont(new Font("Tahoma", 1, 24));
        jogCWjButton.setText(">>");
        jogCWjButton.setToolTipText("Jog CW");
        jogCWjButton.setComponentPopupMenu(jogCWPopupMenu);
        jogCWjButton.setMinimumSize(new Dimension(10, 9));
        jogCWjButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jogCWjButtonMouseClicked(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                jogCWjButtonMouseEntered(evt);
            }
        });
        jogCWjButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jogCWjButtonActionPerformed(evt);
            }
        });

        jogCCWjButton.setFont(new Font("Tahoma", 1, 24));
        jogCCWjButton.setText("<<");
        jogCCWjButton.setToolTipText("Jog CCW");
        jogCCWjButton.setComponentPopupMenu(jogCCWPopupMenu);
        jogCCWjButton.setMinimumSize(new Dimension(10, 9));
        jogCCWjButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jogCCWjButtonMouseClicked(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                jogCCWjButtonMouseEntered(evt);
            }
        });
        jogCCWjButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jogCCWjButtonActionPerformed(evt);
            }
        });

        // One row, left to right: check box, rotor name, stack widget, heading display, then
        // spinner above Turn, colour strip, jog CCW, jog CW and Stop. The gap between the two jog
        // buttons is the only one allowed to grow, so it absorbs any extra width.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(controlCheckBox, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(rotorLabel, GroupLayout.PREFERRED_SIZE, 199, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
            .add(stackMatchWidget, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
            .add(rotorTextField, GroupLayout.PREFERRED_SIZE, 149, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                .add(manualSpinner, GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE)
                .add(manTurnButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
            .add(colorIndicator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
            .add(jogCCWjButton, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jogCWjButton, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
            .add(18, 18, 18)
            .add(manStopButton, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
            .addContainerGap())
        );
        // Vertically the spinner is fixed at 40 px with Turn stretching below it, while the jog,
        // Stop and display components stretch to the row height.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(colorIndicator, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
            .add(org.jdesktop.layout.GroupLayout.LEADING, stackMatchWidget, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
            .add(controlCheckBox, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
            .add(rotorLabel, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)))
            .add(0, 19, Short.MAX_VALUE))
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(org.jdesktop.layout.GroupLayout.TRAILING, manStopButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jogCWjButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jogCCWjButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(layout.createSequentialGroup()
                    .add(4, 4, 4)
                    .add(manualSpinner, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(manTurnButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .add(rotorTextField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
            );
        jogCWjButton.getAccessibleContext().setAccessibleDescription("Jog CW");
    }
    
    /**
     * Positions the preset window over this panel and keeps it above other windows.
     */
    private void showPresetsMenu(MouseEvent evt) {
        presetEntryFrame.setLocationRelativeTo(this);
        presetEntryFrame.setAlwaysOnTop(true);
        presetEntryFrame.setVisible(true);
    }
    
    /**
     * Only switches the formatter; the text on screen changes at the next setRotorDisplay call.
     */
    private void tenthsCheckBoxActionPerformed(ActionEvent evt) {
        if(tenthsCheckBox.isSelected())
            format = LargeRotorControlPanel.tenthsFormat;
        else
            format = LargeRotorControlPanel.integerFormat;
        }

    /**
     * Runs only on user action events; enableCheckBox's setSelected(false) does not fire an action
     * event, so it does not reach the model.
     */
    private void controlCheckBoxActionPerformed(ActionEvent evt) {
        if(controlCheckBox.isSelected())
            model.setActive(true);
        else
            model.setActive(false);
        }
    
    private void manStopButtonActionPerformed(ActionEvent evt) {
        // Command is STOP followed by the panel name.
        fireActionEvent(new ActionEvent(this, 384435, "STOP\u001f" + getName()));
        }

    private void manTurnButtonActionPerformed(ActionEvent evt) {
        Number n = (Number)manualSpinner.getValue();
        double heading = n.doubleValue();
        fireActionEvent(new ActionEvent(this, 3842975, "TURN\u001f" + getName() + "\u001f" + heading));
        }
    
    private void keyHookMenuItemActionPerformed(ActionEvent evt) {
        try {
            // The next key the monitor sees becomes this panel's stack hotkey; an IOException is
            // only logged.
            KeyboardUDPMonitor.getInstance().registerNext(getName());
            }
        catch (IOException ex) {
            Logger.getLogger(LargeRotorControlPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    private void stackMatchWidgetMouseEntered(MouseEvent evt) {
        stackMatchWidget.setToolTipText(getStackToolTip());
        }

    /**
     * Each assign-hotkey item binds the next key to a RotorKeyCommand whose command name must
     * match a branch of rotorKeyCommandOccurred, here PRESET_TURN_CCW; failures are only logged.
     */
    private void ccwKeystrokeMenuItemActionPerformed(ActionEvent evt) {
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new RotorKeyCommand(getName(), "PRESET_TURN_CCW"));
            }
        catch (IOException ex) {
            Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    private void cwKeystrokeMenuItemActionPerformed(ActionEvent evt) {
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new RotorKeyCommand(getName(), "PRESET_TURN_CW"));
            }
        catch (IOException ex) {
            Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    /**
     * EXECUTE_TURN bound here clicks Turn, so it sends the spinner's current value.
     */
    private void turnPresetKeystrokeMenuItemActionPerformed(ActionEvent evt) {
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new RotorKeyCommand(getName(), "EXECUTE_TURN"));
            }
        catch (IOException ex) {
            Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    private void stopKeystrokeMenuItemActionPerformed(ActionEvent evt) {
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new RotorKeyCommand(getName(), "EXECUTE_STOP"));
            }
        catch (IOException ex) {
            Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    private void manStopButtonMouseEntered(MouseEvent evt) {
        manStopButton.setToolTipText(getStopToolTip());
        }

    private void manTurnButtonMouseEntered(MouseEvent evt) {
        manTurnButton.setToolTipText(getManTurnToolTip());
        }

    /**
     * A single left click opens the preset window and a single right click opens the tenths menu;
     * double clicks are ignored, and so is every click while enablePresetMenu is false.
     */
    private void rotorLabelMouseReleased(MouseEvent evt) {
        if(enablePresetMenu && evt.getClickCount() == 1) {
            if(evt.getButton() == MouseEvent.BUTTON1)
                showPresetsMenu(evt);
            else if(evt.getButton() == MouseEvent.BUTTON3)
                optionsPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
            }
        }

    /**
     * Same click rules as the rotor name label, so both targets behave alike.
     */
    private void rotorTextFieldMouseReleased(MouseEvent evt) {
        if(enablePresetMenu && evt.getClickCount() == 1) {
            if(evt.getButton() == MouseEvent.BUTTON1)
                showPresetsMenu(evt);
            else if(evt.getButton() == MouseEvent.BUTTON3)
                optionsPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
            }
        }

    /**
     * Sends SET_STACK only while the widget is enabled with status 0, carrying the negated state,
     * so a widget in state true asks for "false". Focus is returned whether or not the command is
     * sent.
     */
    private void stackMatchWidgetMouseReleased(MouseEvent evt) {
        if(stackMatchWidget.getStatus() == 0 && stackMatchWidget.isEnabled())
            fireActionEvent(new ActionEvent(this, 3842975, "SET_STACK\u001f" + getName() + "\u001f" + !stackMatchWidget.getState()));
        FocusReturnWindow.FocusReturn();
        }

    private void controlCheckBoxMouseClicked(MouseEvent evt) {
        FocusReturnWindow.FocusReturn();
        }

    private void manTurnButtonMouseClicked(MouseEvent evt) {
        FocusReturnWindow.FocusReturn();
        }

    private void manStopButtonMouseClicked(MouseEvent evt) {
        FocusReturnWindow.FocusReturn();
        }

    private void jogCWjButtonMouseClicked(MouseEvent evt) {
        FocusReturnWindow.FocusReturn();
        }

    private void jogCWjButtonMouseEntered(MouseEvent evt) {
        jogCWjButton.setToolTipText(getJogCWToolTip());
        }

    /**
     * A burst starts from the last heading shown, not from the display, which may hold the offline
     * text. Before any heading has arrived, a jog does nothing.
     */
    private void jogCWjButtonActionPerformed(ActionEvent evt) {
        if(currentHeading == null)
            return;
        // Example: currentHeading "045" and a stale spinner at 200; the first press resets the
        // spinner to 45.0 and then takes one step clockwise, and the next press within 1 s steps
        // from the spinner again.
        if(!allowAnotherJog)
            manualSpinner.setValue(Double.parseDouble(currentHeading));
        allowAnotherJog = true;
        Number n = (Number)manualSpinner.getNextValue();
        manualSpinner.setValue(n);
        // Each press pushes the automatic Turn back to 1 s after the latest press.
        jogTimer.restart();
        }

    private void jogCCWjButtonMouseClicked(MouseEvent evt) {
        FocusReturnWindow.FocusReturn();
        }

    private void jogCCWjButtonMouseEntered(MouseEvent evt) {
        jogCCWjButton.setToolTipText(getJogCCWToolTip());
        }

    /**
     * Mirror of the clockwise jog, stepping with the spinner's previous value instead.
     */
    private void jogCCWjButtonActionPerformed(ActionEvent evt) {
        if(currentHeading == null)
            return;
        if(!allowAnotherJog)
            manualSpinner.setValue(Double.parseDouble(currentHeading));
        allowAnotherJog = true;
        Number n = (Number)manualSpinner.getPreviousValue();
        manualSpinner.setValue(n);
        jogTimer.restart();
        }

    private void rotorTextFieldMouseEntered(MouseEvent evt) {
        rotorTextField.setToolTipText(getRotorToolTip());
        }

    private void jogCWKeystrokeMenuItemActionPerformed(ActionEvent evt) {
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new RotorKeyCommand(getName(), "JOG_CW"));
            }
        catch (IOException ex) {
            Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    private void jogCCWKeystrokeMenuItemActionPerformed(ActionEvent evt) {
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new RotorKeyCommand(getName(), "JOG_CCW"));
            }
        catch (IOException ex) {
            Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    /**
     * Listeners added here receive every command this panel sends.
     */
    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
        }

    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
        }

    /**
     * The array alternates class and listener, hence the step of 2. Walking it forward calls
     * listeners in the order they were added, synchronously on the calling thread.
     */
    public void fireActionEvent(ActionEvent evt) {
        Object[] listeners = listenerList.getListenerList();
        for(int i = 0; i< listeners.length; i+=2) {
            if(listeners[i]==ActionListener.class)
                ((ActionListener)listeners[i+1]).actionPerformed(evt);
            }
        }

    /**
     * Parses, formats and stores the heading, then shows it, replacing any status text such as the
     * offline message. Example: "45.46" shows "045", or "045.5" with tenths. Unparsable text
     * prints a stack trace and leaves both currentHeading and the display unchanged.
     */
    public void setRotorDisplay(String headingText) {
        try {
            double heading = Double.parseDouble(headingText);
            currentHeading = format.format(heading);
            rotorTextField.setText(currentHeading);
            }
        catch(NumberFormatException nfe) {
            nfe.printStackTrace();
            }
        }
    
    /**
     * Goes through doClick, so nothing is sent while Turn is disabled.
     */
    public void forceTurn() {
        manTurnButton.doClick();
        }

    public void forceStop() {
        manStopButton.doClick();
        }
    
    /**
     * Uses the spinner model's next value; the step and any limits are the model's.
     */
    public void spinnerUp() {
        manualSpinner.setValue(manualSpinner.getModel().getNextValue());
        }
    
    public void spinnerDown() {
        manualSpinner.setValue(manualSpinner.getModel().getPreviousValue());
        }
    
    /**
     * Sets the spinner value only; nothing is sent until Turn is clicked.
     */
    public void setSpinner(int heading) {
        manualSpinner.setValue(heading);
        }
    
    /**
     * Returns null while the widget is disabled, so no tooltip shows. Status 0 gives hotkey and
     * RSSI, 4 gives the not-responding text, and any other status gives "Error state:" followed by
     * the number.
     */
    private String getStackToolTip() {
        if(stackMatchWidget.isEnabled()) {
            String tip;
            if(stackMatchWidget.getStatus() == 0)
                tip = "<html>Hotkey: " + KeyboardUDPMonitor.getInstance().getKey(getName()) + "<br>RSSI: " + stackMatchWidget.getRemoteRSSI() + " dBm</html>";
                
            else
                switch(stackMatchWidget.getStatus()) {
                    case 4:
                        tip = "Stack match not responding";
                        break;
                    default:
                        tip = "Error state:" + stackMatchWidget.getStatus();
                    }
            return tip;
            }
        else
            return null;
        }

    /**
     * Passes the current stack hotkey along, so the widget shows the latest assignment.
     */
    public void setStackMatch(boolean b, int status, int remoteRSSI) {
        stackMatchWidget.setState(b, status, remoteRSSI, KeyboardUDPMonitor.getInstance().getKey(getName()));
        }

    /**
     * On MODEL_UPDATE the panel takes the model's current name and visibility.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if(command.equals("MODEL_UPDATE")) {
            setName(model.getName());
            setVisible(model.isVisible());
            }
        else if(command.startsWith("PRESETS_UPDATE")) {
            String data[] = command.split("\u001f");
            Vector vect = new Vector();
            for(int i = 1 ; i < data.length; i++)
                vect.add(data[i]);
            }
        }

    public String getIPAddress() {
        return ipAddress;
        }

    public RotorModel getModel() {
        return model;
        }
    
    public String toString() {
        return this.getName();
        }

    public void setBandModel(String[] bands) {
        }

    /**
     * Stores the name-to-heading map and rebuilds presetsMenu in presetNames order, skipping null
     * names. Each item's text is used as the map key when clicked, so names should be keys of
     * presets.
     */
    public void setPresetModel(Map presets, Vector<String> presetNames) {
        this.presets = presets;
        presetsMenu.removeAll();
        // populate selection menus
        Set keys = presets.keySet();
        keys.iterator();
        for(int i =0; i < presetNames.size(); i++) {
            String presetName = presetNames.get(i);
            if(presetName != null) {
                JMenuItem item = new JMenuItem(presetName);
                item.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent evt) {
                        presetsPopupItemActionPerformed(evt);
                        }});
                presetsMenu.add(item);
                }
            }
        presetEntryFrame.setPresets(presetNames);
        }
    
    /**
     * Gates the click menus on the name and the display; only enableTurnButtons changes it.
     */
    private boolean enablePresetMenu = true;
    
    /**
     * Clears the display when disabling, then sets the enabled flag on this panel and on
     * components up to four levels down; anything deeper, and the popup menus, keep their state.
     */
    public void enableChildren(boolean b) {
        if(!b) 
            rotorTextField.setText("");
        setEnabled(b);
        Component[] topComps = getComponents();
        for(int i = 0; i < topComps.length;i++) {
            topComps[i].setEnabled(b);
            if(topComps[i] instanceof Container) {
                Container container = (Container)topComps[i];
                Component[] midComps = container.getComponents();
                for(int j = 0; j < midComps.length; j++) {
                    midComps[j].setEnabled(b);
                    if(midComps[j] instanceof Container) {
                        Container midContainer = (Container)midComps[j];
                        Component[] innerComps = midContainer.getComponents();
                        for(int k = 0; k < innerComps.length; k++) {
                            innerComps[k].setEnabled(b);
                            if(innerComps[k] instanceof Container) {
                                Container innerContainer = (Container)innerComps[k];
                                Component[] leafComps = innerContainer.getComponents();
                                for(int m = 0; m < leafComps.length; m++) {
                                    leafComps[m].setEnabled(b);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    
    /**
     * Turn's current state decides for all three turn buttons, and XOR limits setEnabled to real
     * changes. Disabling also detaches the spinner, Turn and Stop popups and blocks the preset
     * menus, and enabling restores them.
     */
    private void enableTurnButtons(boolean b) {
        if(b ^ manTurnButton.isEnabled()) {
            manTurnButton.setEnabled(b);
            jogCCWjButton.setEnabled(b);
            jogCWjButton.setEnabled(b);
            }
        if(b ^ manualSpinner.isEnabled())
            manualSpinner.setEnabled(b);
        if(b) {
            manualSpinner.setComponentPopupMenu(manualPopupMenu);
            manTurnButton.setComponentPopupMenu(turnPopupMenu);
            manStopButton.setComponentPopupMenu(stopPopupMenu);
            enablePresetMenu = true;
            }
        else {
            manualSpinner.setComponentPopupMenu(null);
            manTurnButton.setComponentPopupMenu(null);
            manStopButton.setComponentPopupMenu(null);
            enablePresetMenu = false;
            }
        }
    
    private void enableStopButtons(boolean b) {
        if(b ^ manStopButton.isEnabled())
            manStopButton.setEnabled(b);
        }

    /**
     * Any change of enabled state, in either direction, also unchecks the box. setSelected fires
     * no action event, so the model's active flag is not changed here.
     */
    private void enableCheckBox(boolean b) {
        if(b ^ controlCheckBox.isEnabled()) {
            controlCheckBox.setEnabled(b);
            controlCheckBox.setSelected(false);
            }
        }
    
    /**
     * Records the status, then applies one case per known character; any other character only
     * refreshes the button labels. Enabled control groups per case: '0' all; '1' turn and stop
     * off, check box untouched; '2' all; '3' and '4' stop and check box; '5', '6' and '7' none;
     * '8' turn and stop but not the check box.
     */
    public void setStatus(char status) {
        currentState = status;
        
        switch(status) {
            case '0':
                // The only place rotorType goes back to NORMAL_ROTOR; the display text and tooltip
                // are left as they were.
                rotorType = NORMAL_ROTOR;
                enableCheckBox(true);
                enableStopButtons(true);
                enableTurnButtons(true); 
                rotorTextField.setForeground(new Color(255,255,51)); 
                break;
            case '1':
                enableStopButtons(false);
                enableTurnButtons(false);
                ccwLabel.setForeground(UIManager.getDefaults().getColor("Panel.background"));
                cwLabel.setForeground(UIManager.getDefaults().getColor("Panel.background"));
                rotorTextField.setForeground(Color.RED);
                // Shows the last heading in red above a small OFFLINE line; a later
                // setRotorDisplay replaces this text with the plain heading.
                rotorTextField.setText("<html><center><font size=+2>" + currentHeading + "</font> <br> <font size=-4>OFFLINE</font></center></html>");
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
            case '5':
                enableStopButtons(false);
                enableTurnButtons(false);
                enableCheckBox(false);
                rotorTextField.setForeground(Color.RED);  
                // Only the colour and tooltip change; the last text shown stays.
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
                // Before any heading, getHeading returns -1, so the check passes and the label
                // gets the null heading and shows nothing. Example: "361.0" gives 361 and shows
                // "---", while "360.9" gives 360 and is shown.
                rotorTextField.setForeground(Color.LIGHT_GRAY); 
                // The heading is compared as a whole number, with any tenths dropped. Values above
                // 360 show "---".
                if(getHeading() <= 360)
                    rotorTextField.setText(currentHeading);
                else
                    rotorTextField.setText("---");
                rotorTextField.setToolTipText("Fixed Rotor");
                rotorType = FIXED_ROTOR;
                break;
            case '8':
                enableStopButtons(true);
                enableTurnButtons(true);
                enableCheckBox(false);
                rotorTextField.setForeground(Color.CYAN);
                rotorTextField.setText(currentHeading);
                rotorTextField.setToolTipText("Cloned Rotor");
                // A cloned rotor is typed as fixed too, yet it keeps turn and stop enabled.
                rotorType = FIXED_ROTOR;
                break;
            default:
                break;
            }
        // Runs for every status, so the hotkey captions follow each change.
        updateButtonLabels();
        }
    
    /**
     * Looks up the heading text by the clicked item's text; a preset stored as "270" sends TURN,
     * name, "270.0".
     */
    public void presetsPopupItemActionPerformed(ActionEvent evt) {
        Object obj = evt.getSource();
        if(obj instanceof JMenuItem) {
            JMenuItem item = (JMenuItem)obj;
            String headingString = (String)presets.get(item.getText());
            double heading = Double.parseDouble(headingString);
            fireActionEvent(new ActionEvent(this, 3842975, "TURN\u001f" + getName() + "\u001f" + heading));
            }
        }
    
    /**
     * Names with no entry in presets are ignored, so nothing is sent for them.
     */
    public void presetItemSelected(String presetName) {
            String headingString = (String)presets.get(presetName);
            if(headingString != null) {
                double heading = Double.parseDouble(headingString);
                fireActionEvent(new ActionEvent(this, 3842975, "TURN\u001f" + getName() + "\u001f" + heading));
                }
            }

    public void bandPopupItemActionPerformed(ActionEvent evt) {
        Object obj = evt.getSource();
        if(obj instanceof JMenuItem) {
            JMenuItem item = (JMenuItem)obj;
            // Carries only the item text, not the panel name.
            fireActionEvent(new ActionEvent(this, 3843729, "BAND_CHANGED\u001f" + item.getText()));
            }
        }
    
    public void doClickStackItem() {
        // A synthetic event from this panel with click count 2; the handler ignores the count and
        // applies the same rules as a real release.
        stackMatchWidgetMouseReleased(new MouseEvent(this, 0, 0L, 0, 0, 0, 2, false));
        }

    /**
     * Ordering is the model's.
     */
    public int compareTo(Object o) {
        return model.compareTo(o);
        }
    
    /**
     * Each tooltip builder returns null while its control is disabled, so Swing shows no tooltip
     * for it.
     */
    private String getManTurnToolTip() {
        if(manTurnButton.isEnabled())
            return "<html>Turn to preset hotkey: " + KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(getName(), "EXECUTE_TURN"));
        else 
            return null;
        }
    
    private String getStopToolTip() {
        if(manStopButton.isEnabled())
            return "<html>Stop<br>Hotkey: " + KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(getName(), "EXECUTE_STOP")) + "</html>";
        else 
            return null;
        }
    
    private String getJogCCWToolTip() {
        if(jogCCWjButton.isEnabled())
            return "<html>Jog CCW<br>Hotkey: " + KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(getName(), "JOG_CCW")) + "</html>";
        else 
            return null;
        }
    
    private String getJogCWToolTip() {
        if(jogCWjButton.isEnabled())
            return "<html>Jog CW<br>Hotkey: " + KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(getName(), "JOG_CW")) + "</html>";
        else 
            return null;
        }
    
    /**
     * Lists both spinner-step hotkeys, PRESET_TURN_CCW and PRESET_TURN_CW.
     */
    private String getManSpinnerToolTip() {
        if(manualSpinner.isEnabled())
            return "<html>Preset heading <br>Hotkey Spin CCW: " + KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(getName(), "PRESET_TURN_CCW"))
             + "<br>Hotkey Spin CW: " + KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(getName(), "PRESET_TURN_CW")) + "</html>";
        else 
            return null;
        }
    
    /**
     * Only a normal rotor in status '0' gets the click hint, with "RSSI: -67 dBm" added for a
     * value of -67. Every other case reuses the tooltip that setStatus last set on the display.
     */
    private String getRotorToolTip() {
        if(rotorType == NORMAL_ROTOR && currentState == '0') {
            String tip = "<html>Click for Presets!";
            if(rotorRemoteRSSI != 0)
                tip += "<br>RSSI: " + rotorRemoteRSSI + " dBm";
            tip += "</html>";
            return tip;
            }
        else
            return rotorTextField.getToolTipText();
        }
    
    /**
     * Splits name/ip:port into server, IP and port lines. If the address lacks the slash or colon,
     * or is null, the exception is caught and the raw address, possibly null, is returned instead.
     */
    private String getRotorLabelToolTip() {
        try {
            String[] parts = ipAddress.split("/");
            String domainName = parts[0];
            String numericIP = parts[1].split(":")[0];
            String port = parts[1].split(":")[1];
            return "<html><b>Rotor Location:</b><br>Server: " + domainName + "<br>IP Addr: " + numericIP + "<br>Port: " + port; 
            }
        catch(Exception e) {
            return ipAddress;
            }
        }
    
    /**
     * Copies the stack hotkey into the stack widget; the constructor calls it once, and callers
     * can call it again after a reassignment.
     */
    public void keyboardUpdate() {
        String keyString = KeyboardUDPMonitor.getInstance().getKey(getName());
        stackMatchWidget.setKeystrokeString(keyString);
        }

    /**
     * Fills the colour strip beside Turn.
     */
    public void setColor(Color color) {
        colorIndicator.setBackground(color);
        }
    
// Variables declaration - do not modify//GEN-BEGIN:variables
    private JPopupMenu bandMenu;
    private JMenuItem ccwKeystrokeMenuItem;
    private JLabel ccwLabel;
    private JPanel colorIndicator;
    private JCheckBox controlCheckBox;
    private JMenuItem cwKeystrokeMenuItem;
    private JLabel cwLabel;
    private JMenuItem jogCCWKeystrokeMenuItem;
    private JPopupMenu jogCCWPopupMenu;
    private JButton jogCCWjButton;
    private JMenuItem jogCWKeystrokeMenuItem;
    private JPopupMenu jogCWPopupMenu;
    private JButton jogCWjButton;
    private JMenuItem keyHookMenuItem;
    private JButton manStopButton;
    private JButton manTurnButton;
    private JPopupMenu manualPopupMenu;
    /**
     * Holds the target heading that Turn sends; jogs, preset hotkeys and setSpinner all write into
     * it.
     */
    private JSpinner manualSpinner;
    /**
     * Holds the tenths option only.
     */
    private JPopupMenu optionsPopupMenu;
    /**
     * Filled by setPresetModel with one item per preset name.
     */
    private JPopupMenu presetsMenu;
    private JLabel rotorLabel;
    /**
     * A label despite its name; setRotorDisplay, setStatus and enableChildren write its text.
     */
    private JLabel rotorTextField;
    /**
     * Its state, status and RSSI come from setStackMatch, and clicks on it request the opposite
     * state.
     */
    private StackItem stackMatchWidget;
    private JPopupMenu stackPopupMenu;
    private JMenuItem stopKeystrokeMenuItem;
    private JPopupMenu stopPopupMenu;
    private JCheckBoxMenuItem tenthsCheckBox;
    private JPopupMenu turnPopupMenu;
    private JMenuItem turnPresetKeystrokeMenuItem;
// End of variables declaration//GEN-END:variables
    
}
