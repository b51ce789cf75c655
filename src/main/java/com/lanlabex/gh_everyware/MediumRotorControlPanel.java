package com.lanlabex.gh_everyware;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.Timer;

public class MediumRotorControlPanel extends JPanel implements IRotorControlPanel {

    /**
     * Supplies the name, the visibility and the active flag. The constructor registers this panel
     * with it, so MODEL_UPDATE events reach actionPerformed.
     */
    RotorModel model;
    /**
     * Copied from the model once, in the constructor. getRotorLabelToolTip splits it as
     * name/ip:port.
     */
    private String ipAddress;

    /**
     * The last character passed to setStatus. getRotorToolTip checks it for '0'.
     */
    private char currentState;
    /**
     * The last heading as formatted by setRotorDisplay, such as "045" or "045.7". It stays null
     * until the first parseable heading arrives. getHeading, both jog handlers and most setStatus
     * cases read it.
     */
    private String currentHeading;
    /**
     * Maps preset names to heading strings and is set by setPresetModel. The preset handlers read
     * it, so setPresetModel must run before any preset is picked.
     */
    private Map presets;

    /**
     * One-shot 500 ms timer that reopens the TURN_CW and TURN_CCW hotkey gate.
     */
    private Timer turnTimer;
    /**
     * Restarted by every jog, so it fires 1000 ms after the last jog of a burst, not after the
     * first.
     */
    private Timer jogTimer;

    private Color turningBackgroundColor;

    /**
     * Pads to three digits with no fraction, so 45.6 becomes "046" and 7 becomes "007".
     */
    private static NumberFormat integerFormat = new DecimalFormat("000");
    /**
     * Keeps one decimal place, so 45.67 becomes "045.7".
     */
    private static NumberFormat tenthsFormat = new DecimalFormat("000.0");
    /**
     * Chosen by the tenths menu item. Only headings passed to setRotorDisplay after the switch use
     * the new format; the text already shown keeps its old form.
     */
    private NumberFormat format = integerFormat;

    /**
     * Zero keeps the RSSI line out of getRotorToolTip.
     */
    private int rotorRemoteRSSI = 0;

    /**
     * setStatus sets NORMAL_ROTOR for '0' and FIXED_ROTOR for '7' and '8'. Every other status
     * leaves it as it was.
     */
    private int rotorType = NORMAL_ROTOR;

    /**
     * Gate for the TURN_CW and TURN_CCW hotkeys. It is cleared when one fires and set again by
     * turnTimer.
     */
    private volatile boolean allowTurnButtons = true;
    /**
     * True while a jog burst runs. While it is false, the next jog first loads the spinner from
     * currentHeading, and the jogTimer handler clears it again.
     */
    private volatile boolean allowAnotherJog = false;
    /**
     * Given this panel. showPresetsMenu opens it, and setPresetModel passes it the preset names.
     */
    private PresetEntryFrame presetEntryFrame;
    /**
     * Kept in step with the turn controls by enableTurnButtons. Only the heading display's release
     * handler checks it; a click on rotorLabel opens the presets window whatever its value.
     */
    private boolean enablePresetMenu = true;

    /**
     * Creates a new control panel for the given rotor model.
     */
    public MediumRotorControlPanel(RotorModel model) {
        super();
        Logging.Start(getClass().getName());
        presetEntryFrame = new PresetEntryFrame(this);

        // The server address is read once here. getRotorLabelToolTip builds from it, and later
        // model changes don't update it.
        ipAddress = model.getServerAddress();
        turningBackgroundColor = new Color(60, 60, 60);
        // addActionListener, removeActionListener and fireActionEvent all use this list, so it has
        // to exist before any listener is added.
        listenerList = new javax.swing.event.EventListenerList();
        this.model = model;
        // The name must be set before initComponents, because initComponents reads getName to fill
        // rotorLabel.
        this.setName(model.getName());
        this.setVisible(model.isVisible());
        // Model events then arrive in actionPerformed.
        model.addActionListener(this);

        initComponents();
        // getRotorLabelToolTip needs ipAddress, which is set above.
        rotorLabel.setToolTipText(getRotorLabelToolTip());
        // After the last jog, turn to the jogged heading
        jogTimer = new Timer(1000, new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The flag is cleared before the click, so the burst ends even if the turn handler
                // fails, and the next jog starts again from currentHeading. doClick runs
                // manTurnButtonActionPerformed, which sends the value the jogs left in the
                // spinner.
                allowAnotherJog = false;
                manTurnButton.doClick();
                // A Swing Timer repeats by default, so stopping it here gives one Turn per burst.
                jogTimer.stop();
            }
        });

        turnTimer = new Timer(500, new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Because setRepeats(false) is set below, this runs once per restart, 500 ms after
                // the last TURN hotkey that was let through.
                allowTurnButtons = true;
            }
        });
        turnTimer.setRepeats(false);

        // The spinner's editor is a JSpinner.DefaultEditor, and its text field is where the user
        // types a heading.
        JTextField ta = ((JSpinner.DefaultEditor) manualSpinner.getEditor()).getTextField();
        ta.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                // Enter in the spinner acts like pressing Turn. Focus moves to the Turn button
                // first, then the button is clicked. Through doClick, a disabled Turn button does
                // nothing.
                if (e.getKeyChar() == KeyEvent.VK_ENTER) {
                    manTurnButton.grabFocus();
                    manTurnButton.doClick();
                }
            }
        });
    }

    public PresetEntryFrame getPresetEntryFrame() {
        return presetEntryFrame;
    }

    public int getHeading() {
        // Returns -1 when no heading has arrived yet. It truncates toward zero, so "045.7" gives
        // 45.
        int rVal = -1;
        if (currentHeading != null) {
            try {
                double value = Double.parseDouble(currentHeading);
                rVal = (int) value;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return rVal;
    }

    /**
     * Shortens key names for the small button captions. The replacements run in order, so
     * "CTRL+SHIFT+NumPad1" becomes "Ct+Sh+Num1".
     */
    private String SimplerString(String s) {
        String ctrl = s.replace("CTRL", "Ct");
        String shift = ctrl.replace("SHIFT", "Sh");
        String alt = shift.replace("ALT", "Al");
        String numPad = alt.replace("NumPad", "Num");
        String win = numPad.replace("WIN", "Wi");
        String decimal = win.replace("Decimal", "Dec");

        return decimal;
    }

    /**
     * Rebuilds the captions of the jog CCW, jog CW and Stop buttons. Each caption keeps its symbol
     * line and adds the shortened hotkey only when a key is assigned, that is when getKey returns
     * something other than "None", and RotorUI's show-hotkeys option is on. setStatus calls this
     * after every status change.
     */
    private void updateButtonLabels() {
        String keyString = KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(this.getName(), "JOG_CCW"));
        String ccws = SimplerString(keyString);
        if (!"None".equals(keyString) && RotorUI.getInstance().getShowHotkeys()) {
            // HTML in a button caption lets the arrows sit above the hotkey in smaller italic
            // text.
            jogCCWjButton.setText("<html><center><b>&Lt&Lt</b><br><font size=-2><i>" + ccws + "</i></font></html>");
        } else {
            jogCCWjButton.setText("<html><center><b>&Lt&Lt</b><br></html>");
        }

        keyString = KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(this.getName(), "JOG_CW"));
        String cws = SimplerString(keyString);
        if (!"None".equals(keyString) && RotorUI.getInstance().getShowHotkeys()) {
            jogCWjButton.setText("<html><center><b>&gt&gt</b><br><font size=-2><i>" + cws + "</i></font></html>");
        } else {
            jogCWjButton.setText("<html><center><b>&gt&gt</b><br></html>");
        }
        
        keyString = KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(this.getName(), "EXECUTE_STOP"));
        String stop = SimplerString(keyString);

        if (!"None".equals(keyString) && RotorUI.getInstance().getShowHotkeys()) {
            manStopButton.setText("<html><center><b>Stop</b><br><font size=-2><i>" + stop + "</i></font></html>");
        } else {
            manStopButton.setText("<html><center><b>Stop</b><br></html>");
        }
    }

    public String getShortName() {
        String[] tokens = this.getName().split("\u001e");
        return tokens[0];
    }

    public int getRotorType() {
        return rotorType;
    }

    public void rotorKeyCommandOccurred(RotorKeyCommand cmd) {
        // Find the next preset
        if ("PRESET_TURN_CW".equals(cmd.getCommand())) {
            // Moves the spinner one step up without turning. A separate EXECUTE_TURN sends the
            // chosen heading.
            manualSpinner.setValue(manualSpinner.getNextValue());
        } // Find the previous preset
        else if ("PRESET_TURN_CCW".equals(cmd.getCommand())) {
            manualSpinner.setValue(manualSpinner.getPreviousValue());
        } // Turn to preset
        else if ("EXECUTE_TURN".equals(cmd.getCommand())) {
            // Goes through doClick, so a Turn button that setStatus disabled ignores the hotkey as
            // well.
            manTurnButton.doClick();
        } // STOP
        else if ("EXECUTE_STOP".equals(cmd.getCommand())) {
            manStopButton.doClick();
        } // Jog CCW
        else if ("JOG_CCW".equals(cmd.getCommand())) {
            jogCCWjButton.doClick();
        } //Jog CW
        else if ("JOG_CW".equals(cmd.getCommand())) {
            jogCWjButton.doClick();
        } // Turn CCW
        else if ("TURN_CCW".equals(cmd.getCommand())) {
            // These two commands don't go through a button, so the enabled state that setStatus
            // sets doesn't block them. The gate limits them instead. With presses at 0, 200 and
            // 600 ms, the first fires, the second is dropped and doesn't restart the timer, the
            // timer reopens the gate at 500 ms, and the third fires.
            if (allowTurnButtons) {
                turnTimer.restart();
                allowTurnButtons = false;
                // The third field is the word CCW rather than a number, unlike the numeric heading
                // that manTurnButtonActionPerformed sends, so listeners can tell a continuous turn
                // from a turn to a heading.
                fireActionEvent(new ActionEvent(this, 847838,
                        "TURN\u001f" + this.getName() + "\u001f" + "CCW"));
            }
        } // Turn CW
        else if ("TURN_CW".equals(cmd.getCommand())) {
            if (allowTurnButtons) {
                turnTimer.restart();
                allowTurnButtons = false;
                fireActionEvent(new ActionEvent(this, 847838,
                        "TURN\u001f" + this.getName() + "\u001f" + "CW"));
            }
        }
    }

    /**
     * Same path as a real Turn click, so the spinner value is what gets sent.
     */
    public void forceTurn() {
        manTurnButton.doClick();
    }

    public void forceStop() {
        manStopButton.doClick();
    }

    /**
     * getRotorToolTip shows this value, and only when it is nonzero.
     */
    public void setRemoteRSSI(int rotorRemoteRSSI) {
        this.rotorRemoteRSSI = rotorRemoteRSSI;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds every control, wires each one to a handler in this class, and lays out a single
        // row. It reads getName and model, so the constructor sets both before calling it.
        ccwLabel = new javax.swing.JLabel();
        cwLabel = new javax.swing.JLabel();
        bandMenu = new javax.swing.JPopupMenu();
        optionsPopupMenu = new javax.swing.JPopupMenu();
        tenthsCheckBox = new javax.swing.JCheckBoxMenuItem();
        stackPopupMenu = new javax.swing.JPopupMenu();
        keyHookMenuItem = new javax.swing.JMenuItem();
        manualPopupMenu = new javax.swing.JPopupMenu();
        ccwKeystrokeMenuItem = new javax.swing.JMenuItem();
        cwKeystrokeMenuItem = new javax.swing.JMenuItem();
        turnPopupMenu = new javax.swing.JPopupMenu();
        turnPresetKeystrokeMenuItem = new javax.swing.JMenuItem();
        stopPopupMenu = new javax.swing.JPopupMenu();
        stopKeystrokeMenuItem = new javax.swing.JMenuItem();
        presetsMenu = new javax.swing.JPopupMenu();
        jogCCWPopupMenu = new javax.swing.JPopupMenu();
        jogCCWKeystrokeMenuItem = new javax.swing.JMenuItem();
        jogCWPopupMenu = new javax.swing.JPopupMenu();
        jogCWKeystrokeMenuItem = new javax.swing.JMenuItem();
        manualSpinner = new javax.swing.JSpinner();
        manTurnButton = new javax.swing.JButton();
        manStopButton = new javax.swing.JButton();
        rotorLabel = new javax.swing.JLabel();
        rotorTextField = new javax.swing.JLabel();
        controlCheckBox = new javax.swing.JCheckBox();
        stackMatchWidget = new com.lanlabex.gh_everyware.StackItem();
        jogCCWjButton = new javax.swing.JButton();
        jogCWjButton = new javax.swing.JButton();

        // The arrow labels start in the panel's background colour, so they look blank until
        // setStatus paints one red while turning.
        ccwLabel.setFont(new java.awt.Font("Tahoma", 1, 30)); // NOI18N
        ccwLabel.setForeground(javax.swing.UIManager.getDefaults().getColor("Panel.background"));
        ccwLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        ccwLabel.setText("<");
        ccwLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);

        cwLabel.setFont(new java.awt.Font("Tahoma", 1, 30)); // NOI18N
        cwLabel.setForeground(javax.swing.UIManager.getDefaults().getColor("Panel.background"));
        cwLabel.setText(">");
        cwLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);

        // Lives in optionsPopupMenu, which a right-click on the heading display opens.
        tenthsCheckBox.setText("Show tenths (if available)");
        tenthsCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tenthsCheckBoxActionPerformed(evt);
            }
        });

        optionsPopupMenu.add(tenthsCheckBox);

        // Sets the hotkey for the stack widget. It is keyed by the panel name alone, not by a
        // RotorKeyCommand.
        keyHookMenuItem.setText("Assign Hotkey...");
        keyHookMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                keyHookMenuItemActionPerformed(evt);
            }
        });
        stackPopupMenu.add(keyHookMenuItem);

        ccwKeystrokeMenuItem.setText("Assign preset CCW hotkey...");
        ccwKeystrokeMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ccwKeystrokeMenuItemActionPerformed(evt);
            }
        });
        manualPopupMenu.add(ccwKeystrokeMenuItem);

        cwKeystrokeMenuItem.setText("Assign preset CW hotkey...");
        cwKeystrokeMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cwKeystrokeMenuItemActionPerformed(evt);
            }
        });
        manualPopupMenu.add(cwKeystrokeMenuItem);

        turnPresetKeystrokeMenuItem.setText("Assign hotkey to turn rotor to preset heading...");
        turnPresetKeystrokeMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                turnPresetKeystrokeMenuItemActionPerformed(evt);
            }
        });
        turnPopupMenu.add(turnPresetKeystrokeMenuItem);

        stopKeystrokeMenuItem.setText("Assign hotkey to stop rotor...");
        stopKeystrokeMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stopKeystrokeMenuItemActionPerformed(evt);
            }
        });
        stopPopupMenu.add(stopKeystrokeMenuItem);

        jogCCWKeystrokeMenuItem.setText("Set hotkey to jog rotor CCW...");
        jogCCWKeystrokeMenuItem.setActionCommand("Assign hotkey to jog rotor CCW...");
        jogCCWKeystrokeMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jogCCWKeystrokeMenuItemActionPerformed(evt);
            }
        });
        jogCCWPopupMenu.add(jogCCWKeystrokeMenuItem);

        jogCWKeystrokeMenuItem.setText("Assign hotkey to jog rotor CW...");
        jogCWKeystrokeMenuItem.setActionCommand("Assign hotkey to jog rotor CW...");
        jogCWKeystrokeMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jogCWKeystrokeMenuItemActionPerformed(evt);
            }
        });
        jogCWPopupMenu.add(jogCWKeystrokeMenuItem);

        // The spinner holds the target heading that Turn, the jog buttons and the preset hotkeys
        // read and write.
        manualSpinner.setFont(new java.awt.Font("Arial", 0, 18)); // NOI18N
        manualSpinner.setModel(new IntegerRotorSpinnerModel());
        manualSpinner.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        manualSpinner.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        manualSpinner.setMinimumSize(new java.awt.Dimension(33, 35));
        manualSpinner.setPreferredSize(new java.awt.Dimension(100, 20));

        manTurnButton.setText("Turn");
        manTurnButton.setToolTipText("Turn to preset");
        manTurnButton.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        // The right-click menu here assigns a hotkey. enableTurnButtons removes and restores it.
        manTurnButton.setComponentPopupMenu(turnPopupMenu);
        manTurnButton.setMargin(new java.awt.Insets(4, 14, 2, 14));
        manTurnButton.setMinimumSize(new java.awt.Dimension(10, 9));
        // Mouse events come only from real clicks, not from doClick, so FocusReturn runs for mouse
        // use but not for hotkeys.
        manTurnButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                manTurnButtonMouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                manTurnButtonMouseEntered(evt);
            }
        });
        manTurnButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                manTurnButtonActionPerformed(evt);
            }
        });

        manStopButton.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        manStopButton.setText("Stop");
        manStopButton.setToolTipText("Stop");
        manStopButton.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        manStopButton.setComponentPopupMenu(stopPopupMenu);
        manStopButton.setMinimumSize(new java.awt.Dimension(10, 9));
        manStopButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                manStopButtonMouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                manStopButtonMouseEntered(evt);
            }
        });
        manStopButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                manStopButtonActionPerformed(evt);
            }
        });

        rotorLabel.setFont(new java.awt.Font("Tahoma", 0, 24)); // NOI18N
        // Shows the short name, the same text that getShortName returns. Later name changes from
        // MODEL_UPDATE don't update this label.
        String[] tokens = this.getName().split("\u001e");
        String shortName = tokens[0];
        rotorLabel.setText(shortName);
        // A single left click sends both a release and a click event, so singleClickPresetsEvent
        // and showPresetsMenu run twice for one click.
        rotorLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                singleClickPresetsEvent(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                singleClickPresetsEvent(evt);
            }
        });

        // A JLabel used as the heading display. setOpaque(true) is needed for the black background
        // to paint, because a JLabel is transparent by default.
        rotorTextField.setBackground(java.awt.Color.black);
        rotorTextField.setFont(new java.awt.Font("Arial", 1, 30)); // NOI18N
        rotorTextField.setForeground(new java.awt.Color(255, 255, 51));
        rotorTextField.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        rotorTextField.setText("--");
        rotorTextField.setOpaque(true);
        rotorTextField.setPreferredSize(new java.awt.Dimension(8, 23));
        // Popups open on release: left opens presets, right opens display options.
        rotorTextField.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                rotorTextFieldMouseEntered(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                rotorTextFieldMouseReleased(evt);
            }
        });

        // The starting state comes from the model. controlCheckBoxActionPerformed writes user
        // changes back to it.
        controlCheckBox.setSelected(model.isActive());
        controlCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        controlCheckBox.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        controlCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        controlCheckBox.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                controlCheckBoxMouseClicked(evt);
            }
        });
        controlCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                controlCheckBoxActionPerformed(evt);
            }
        });

        // Set once here and refreshed on every mouse entry, because status, RSSI and hotkey can
        // change.
        stackMatchWidget.setToolTipText(getStackToolTip());
        stackMatchWidget.setComponentPopupMenu(stackPopupMenu);
        stackMatchWidget.setFont(new java.awt.Font("Tahoma", 1, 11));
        stackMatchWidget.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                stackMatchWidgetMouseEntered(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                stackMatchWidgetMouseReleased(evt);
            }
        });

        org.jdesktop.layout.GroupLayout stackMatchWidgetLayout = new org.jdesktop.layout.GroupLayout(stackMatchWidget);
        stackMatchWidget.setLayout(stackMatchWidgetLayout);
        stackMatchWidgetLayout.setHorizontalGroup(
            stackMatchWidgetLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 49, Short.MAX_VALUE)
        );
        stackMatchWidgetLayout.setVerticalGroup(
            stackMatchWidgetLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 49, Short.MAX_VALUE)
        );

        jogCCWjButton.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jogCCWjButton.setText("<<");
        jogCCWjButton.setToolTipText("Jog CCW");
        jogCCWjButton.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        jogCCWjButton.setComponentPopupMenu(jogCCWPopupMenu);
        jogCCWjButton.setMinimumSize(new java.awt.Dimension(10, 9));
        jogCCWjButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jogCCWjButtonMouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                jogCCWjButtonMouseEntered(evt);
            }
        });
        jogCCWjButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jogCCWjButtonActionPerformed(evt);
            }
        });

        jogCWjButton.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jogCWjButton.setText(">>");
        jogCWjButton.setToolTipText("Jog CW");
        jogCWjButton.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        jogCWjButton.setComponentPopupMenu(jogCWPopupMenu);
        jogCWjButton.setMinimumSize(new java.awt.Dimension(10, 9));
        jogCWjButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jogCWjButtonMouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                jogCWjButtonMouseEntered(evt);
            }
        });
        jogCWjButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jogCWjButtonActionPerformed(evt);
            }
        });

        // Left to right the row holds the control box, name, stack widget, heading display,
        // spinner stacked over Turn, both jog buttons and Stop. Only the gap after the name
        // stretches.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(controlCheckBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 36, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(rotorLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 53, Short.MAX_VALUE)
                .add(stackMatchWidget, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(rotorTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 88, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(manualSpinner, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 57, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(manTurnButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 57, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jogCCWjButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 48, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jogCWjButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 48, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(manStopButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 49, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(13, 13, 13))
        );
        // Turn sits at the bottom under the spinner, and the jog and Stop buttons stretch to the
        // full row height.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(0, 0, Short.MAX_VALUE)
                .add(manTurnButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jogCCWjButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(controlCheckBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 44, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(rotorLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 43, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(manStopButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE)
                    .add(stackMatchWidget, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(manualSpinner, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(rotorTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 49, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jogCWjButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .add(0, 0, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void tenthsCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_tenthsCheckBoxActionPerformed
        // Swaps the shared format only. The heading already on screen changes the next time
        // setRotorDisplay runs.
        if (tenthsCheckBox.isSelected()) {
            format = tenthsFormat;
        } else {
            format = integerFormat;
        }
    }//GEN-LAST:event_tenthsCheckBoxActionPerformed

    private void controlCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_controlCheckBoxActionPerformed
        // Runs only on user action events. enableCheckBox unchecks the box with setSelected, which
        // fires no ActionEvent, so the model is not told then.
        if (controlCheckBox.isSelected()) {
            model.setActive(true);
        } else {
            model.setActive(false);
        }
    }//GEN-LAST:event_controlCheckBoxActionPerformed

    private void manStopButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_manStopButtonActionPerformed
        // The command is "STOP", the separator and then the full panel name. There is no heading
        // field.
        fireActionEvent(new ActionEvent(this, 384435, "STOP\u001f" + this.getName()));

    }//GEN-LAST:event_manStopButtonActionPerformed

    private void manTurnButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_manTurnButtonActionPerformed
        // The spinner may hold an Integer or a Double, so it is read as Number. As a double, 45 is
        // sent as "45.0".
        Number n = ((Number) manualSpinner.getValue());
        double heading = n.doubleValue();
        fireActionEvent(new ActionEvent(this, 3842975,
                "TURN\u001f" + this.getName() + "\u001f" + heading));
    }//GEN-LAST:event_manTurnButtonActionPerformed

    private void keyHookMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_keyHookMenuItemActionPerformed
        try {
            // Any IOException from registering is logged and the menu action ends there.
            KeyboardUDPMonitor.getInstance().registerNext(this.getName());
        } catch (IOException ex) {
            Logger.getLogger(MediumRotorControlPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_keyHookMenuItemActionPerformed

    private void stackMatchWidgetMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_stackMatchWidgetMouseEntered
        stackMatchWidget.setToolTipText(getStackToolTip());
    }//GEN-LAST:event_stackMatchWidgetMouseEntered

    private void ccwKeystrokeMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ccwKeystrokeMenuItemActionPerformed
        try {
            // The command string here matches a branch of rotorKeyCommandOccurred and the key
            // lookups in the tooltip and caption builders.
            KeyboardUDPMonitor.getInstance().registerNext(new RotorKeyCommand(this.getName(), "PRESET_TURN_CCW"));
        } catch (IOException ex) {
            Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_ccwKeystrokeMenuItemActionPerformed

    private void cwKeystrokeMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cwKeystrokeMenuItemActionPerformed
        try {
            // Pairs with the PRESET_TURN_CW branch of rotorKeyCommandOccurred, which steps the
            // spinner up.
            KeyboardUDPMonitor.getInstance().registerNext(new RotorKeyCommand(this.getName(), "PRESET_TURN_CW"));
        } catch (IOException ex) {
            Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_cwKeystrokeMenuItemActionPerformed

    private void turnPresetKeystrokeMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_turnPresetKeystrokeMenuItemActionPerformed
        try {
            // Pairs with EXECUTE_TURN, which clicks the Turn button.
            KeyboardUDPMonitor.getInstance().registerNext(new RotorKeyCommand(this.getName(), "EXECUTE_TURN"));
        } catch (IOException ex) {
            Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_turnPresetKeystrokeMenuItemActionPerformed

    private void stopKeystrokeMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_stopKeystrokeMenuItemActionPerformed
        try {
            // Pairs with EXECUTE_STOP, which updateButtonLabels also reads for the Stop caption.
            KeyboardUDPMonitor.getInstance().registerNext(new RotorKeyCommand(this.getName(), "EXECUTE_STOP"));
        } catch (IOException ex) {
            Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_stopKeystrokeMenuItemActionPerformed

    private void manStopButtonMouseEntered(MouseEvent evt) {
        // Rebuilt on each entry, so the tooltip shows the current hotkey or disappears when the
        // button is disabled.
        manStopButton.setToolTipText(getStopToolTip());
    }

    private void manTurnButtonMouseEntered(MouseEvent evt) {
        manTurnButton.setToolTipText(getManTurnToolTip());
    }

    private void jogCCWKeystrokeMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jogCCWKeystrokeMenuItemActionPerformed
        try {
            // Pairs with JOG_CCW, which updateButtonLabels shows on the jog CCW caption.
            KeyboardUDPMonitor.getInstance().registerNext(new RotorKeyCommand(this.getName(), "JOG_CCW"));
        } catch (IOException ex) {
            Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_jogCCWKeystrokeMenuItemActionPerformed

    private void jogCWKeystrokeMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jogCWKeystrokeMenuItemActionPerformed
        try {
            KeyboardUDPMonitor.getInstance().registerNext(new RotorKeyCommand(this.getName(), "JOG_CW"));
        } catch (IOException ex) {
            Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_jogCWKeystrokeMenuItemActionPerformed

    private void singleClickPresetsEvent(MouseEvent evt) {//GEN-FIRST:event_singleClickPresetsEvent
        // Only a single primary-button click opens the window. Right clicks and double clicks
        // pass.
        if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON1) {
            showPresetsMenu(evt);
        }
    }//GEN-LAST:event_singleClickPresetsEvent

    private void rotorTextFieldMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_rotorTextFieldMouseReleased
        // enableTurnButtons clears this flag, so both popups here stay closed while the turn
        // controls are disabled.
        if (enablePresetMenu) {
            if (evt.getClickCount() == 1) {
                if (evt.getButton() == MouseEvent.BUTTON1) {
                    showPresetsMenu(evt);
                } else if (evt.getButton() == MouseEvent.BUTTON3) {
                    optionsPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
                }
            }
        }
    }//GEN-LAST:event_rotorTextFieldMouseReleased

    private void stackMatchWidgetMouseReleased(MouseEvent evt) {//GEN-FIRST:event_stackMatchWidgetMouseReleased
        // Acts only when the widget reports status 0 and is enabled. It sends the opposite of the
        // current state, so a widget in state true sends "false".
        if (stackMatchWidget.getStatus() == 0 && stackMatchWidget.isEnabled()) {
            fireActionEvent(new ActionEvent(this, 3842975,
                    "SET_STACK\u001f" + this.getName() + "\u001f" + !stackMatchWidget.getState()));
        }
        // Runs even when no event was sent.
        FocusReturnWindow.FocusReturn();
    }//GEN-LAST:event_stackMatchWidgetMouseReleased

    private void controlCheckBoxMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_controlCheckBoxMouseClicked
        FocusReturnWindow.FocusReturn();
    }//GEN-LAST:event_controlCheckBoxMouseClicked

    private void manTurnButtonMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_manTurnButtonMouseClicked
        FocusReturnWindow.FocusReturn();
    }//GEN-LAST:event_manTurnButtonMouseClicked

    private void manStopButtonMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_manStopButtonMouseClicked
        FocusReturnWindow.FocusReturn();
    }//GEN-LAST:event_manStopButtonMouseClicked

    private void jogCCWjButtonMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jogCCWjButtonMouseClicked
        FocusReturnWindow.FocusReturn();
    }//GEN-LAST:event_jogCCWjButtonMouseClicked

    private void jogCCWjButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jogCCWjButtonActionPerformed
        // A jog steps from the heading, so it does nothing before any heading has arrived.
        if (currentHeading == null) {
            return;
        }
        if (!allowAnotherJog) {
            // The first jog of a burst starts from the last heading shown, such as "045", not from
            // whatever the spinner held, and not from the display, which may hold the offline
            // text.
            manualSpinner.setValue(Double.parseDouble(currentHeading));
        }
        // Every jog in a burst, including the first, steps from the spinner's current value. A
        // value a user typed only counts after the first jog.
        allowAnotherJog = true;
        Number n = ((Number) manualSpinner.getPreviousValue());
        manualSpinner.setValue(n);
        // Two clicks 400 ms apart step the spinner twice, and jogTimer then sends one Turn about
        // 1000 ms after the second click.
        jogTimer.restart();
    }//GEN-LAST:event_jogCCWjButtonActionPerformed

    private void jogCWjButtonMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jogCWjButtonMouseClicked
        FocusReturnWindow.FocusReturn();
    }//GEN-LAST:event_jogCWjButtonMouseClicked

    private void jogCWjButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jogCWjButtonActionPerformed
        // Mirrors the CCW handler, stepping up with getNextValue instead of down.
        if (currentHeading == null) {
            return;
        }
        if (!allowAnotherJog) {
            manualSpinner.setValue(Double.parseDouble(currentHeading));
        }
        allowAnotherJog = true;
        Number n = ((Number) manualSpinner.getNextValue());
        manualSpinner.setValue(n);
        jogTimer.restart();
    }//GEN-LAST:event_jogCWjButtonActionPerformed

    private void jogCWjButtonMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jogCWjButtonMouseEntered
        jogCWjButton.setToolTipText(getJogCWToolTip());
    }//GEN-LAST:event_jogCWjButtonMouseEntered

    private void jogCCWjButtonMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jogCCWjButtonMouseEntered
        jogCCWjButton.setToolTipText(getJogCCWToolTip());
    }//GEN-LAST:event_jogCCWjButtonMouseEntered

    private void rotorTextFieldMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_rotorTextFieldMouseEntered
        rotorTextField.setToolTipText(getRotorToolTip());
    }//GEN-LAST:event_rotorTextFieldMouseEntered

    private javax.swing.JPopupMenu bandMenu;
    private javax.swing.JLabel ccwLabel;
    private javax.swing.JMenuItem ccwKeystrokeMenuItem;
    private javax.swing.JCheckBox controlCheckBox;
    private javax.swing.JLabel cwLabel;
    private javax.swing.JMenuItem cwKeystrokeMenuItem;
    private javax.swing.JPopupMenu jogCCWPopupMenu;
    private javax.swing.JMenuItem jogCCWKeystrokeMenuItem;
    private javax.swing.JButton jogCCWjButton;
    private javax.swing.JPopupMenu jogCWPopupMenu;
    private javax.swing.JMenuItem jogCWKeystrokeMenuItem;
    private javax.swing.JButton jogCWjButton;
    private javax.swing.JMenuItem keyHookMenuItem;
    private javax.swing.JButton manStopButton;
    private javax.swing.JButton manTurnButton;
    private javax.swing.JPopupMenu manualPopupMenu;
    /**
     * The target heading. Turn, the jog buttons, the preset hotkeys, setSpinner and Enter in its
     * text field all use it.
     */
    private javax.swing.JSpinner manualSpinner;
    private javax.swing.JPopupMenu optionsPopupMenu;
    private javax.swing.JPopupMenu presetsMenu;
    private javax.swing.JLabel rotorLabel;
    /**
     * Despite the name it is a JLabel. setRotorDisplay and setStatus write both plain and HTML
     * text into it.
     */
    private javax.swing.JLabel rotorTextField;
    private com.lanlabex.gh_everyware.StackItem stackMatchWidget;
    private javax.swing.JPopupMenu stackPopupMenu;
    private javax.swing.JMenuItem stopKeystrokeMenuItem;
    private javax.swing.JPopupMenu stopPopupMenu;
    private javax.swing.JCheckBoxMenuItem tenthsCheckBox;
    private javax.swing.JPopupMenu turnPopupMenu;
    private javax.swing.JMenuItem turnPresetKeystrokeMenuItem;
    // End of variables declaration//GEN-END:variables

    public void addActionListener(ActionListener listener) {
        // The listeners that fireActionEvent calls. In the shown code the owner of the panel
        // registers here to receive its commands.
        listenerList.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

    public void fireActionEvent(ActionEvent evt) {
        // EventListenerList returns class and listener pairs in one flat array. That is why the
        // loop steps by two and casts the entry after each matching class.
        Object[] listeners = listenerList.getListenerList();
        // Walks forward, so listeners are called in the order they were added, on the caller's
        // thread and before this method returns.
        for (int i = 0; i < listeners.length; i = i + 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(evt);
            }
        }
    }

    private void showPresetsMenu(MouseEvent evt) {
        // The mouse event isn't used. The window is centred over this panel and kept above others.
        presetEntryFrame.setLocationRelativeTo(this);
        presetEntryFrame.setAlwaysOnTop(true);
        presetEntryFrame.setVisible(true);
    }

    public void setRotorDisplay(String text) {
        try {
            // With integerFormat, "45.67" becomes "046". With tenthsFormat it becomes "045.7".
            double heading = Double.parseDouble(text);
            currentHeading = format.format(heading);
            // This replaces whatever setStatus last wrote, including the offline layout, until
            // setStatus runs again.
            rotorTextField.setText(currentHeading);
        } catch (NumberFormatException nfe) {
            // On bad text a stack trace is printed, and both currentHeading and the display keep
            // their previous values.
            nfe.printStackTrace();
        }

    }

    public void spinnerUp() {
    }

    public void spinnerDown() {
    }

    public void setSpinner(int heading) {
        // Sets the target without turning. An explicit Turn is still needed to send it.
        manualSpinner.setValue(heading);
    }

    private String getStackToolTip() {
        // A null result removes the tooltip while the widget is disabled.
        if (stackMatchWidget.isEnabled()) {
            if (stackMatchWidget.getStatus() == 0) {
                // In status 0 the tooltip shows the stack hotkey, looked up by the panel name, and
                // the widget's RSSI.
                return "<html>Hotkey: " + KeyboardUDPMonitor.getInstance().getKey(this.getName()) + "<br>RSSI: " + stackMatchWidget.getRemoteRSSI() + " dBm</html>";
            } else {
                String tip = null;
                switch (stackMatchWidget.getStatus()) {
                    // Status 4 has its own message. Any other nonzero status shows its number,
                    // such as "Error state:2".
                    case 4:
                        tip = "Stack match not responding";
                        break;
                    default:
                        tip = "Error state:" + stackMatchWidget.getStatus();
                        break;
                }
                return tip;
            }
        }
        return null;
    }

    public void setStackMatch(boolean state, int status, int remoteRSSI) {
        // The hotkey text is looked up here so the widget can show it along with the new state.
        stackMatchWidget.setState(state, status, remoteRSSI, KeyboardUDPMonitor.getInstance().getKey(this.getName()));
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        //Model update event
        if (command.equals("MODEL_UPDATE")) {
            this.setName(model.getName());
            this.setVisible(model.isVisible());
        } else if (command.startsWith("PRESETS_UPDATE")) {
            String[] data = command.split("\u001f");
            Vector vect = new Vector();
            for (int i = 1; i < data.length; i++) {
                vect.add(data[i]);
            }

        }
    }

    public String getIPAddress() {
        return ipAddress;
    }

    @Override
    public RotorModel getModel() {
        return model;
    }

    @Override
    public String toString() {
        // Anything that shows the panel as text shows its full name, not the short one.
        return this.getName();
    }

    public void setBandModel(String[] bands) {
        //Do nothing
    }

    public void setPresetModel(Map presets, Vector<String> presetNames) {

        // Replaces the previous map. Its entries are read later by both preset handlers.
        this.presets = presets;
        // Rebuilds the popup from scratch, so repeated calls don't pile up old items.
        presetsMenu.removeAll();

        Set keys = presets.keySet();
        keys.iterator();
        // Items follow the order of presetNames, and null names are skipped.
        // presetsPopupItemActionPerformed later looks each name up in the map, so every name
        // listed here needs a key there.
        for (int i = 0; i < presetNames.size(); i++) {
            String name = presetNames.get(i);
            if (name != null) {
                JMenuItem item = new JMenuItem(name);
                item.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        presetsPopupItemActionPerformed(evt);
                    }
                });
                presetsMenu.add(item);
            }
        }
        // The entry window gets the whole vector, nulls included.
        presetEntryFrame.setPresets(presetNames);
    }

    public void enableChildren(boolean enabled) {
        // Disabling also blanks the heading display. Enabling leaves it blank until the next
        // setRotorDisplay or setStatus writes it.
        if (!enabled) {
            rotorTextField.setText("");
        }
        this.setEnabled(enabled);
        // Walks four levels of children by hand. Direct children are level one, and anything
        // deeper than level four keeps its enabled state. For example, a spinner's editor text
        // field sits at level three.
        Component[] comps = getComponents();
        for (int i = 0; i < comps.length; i++) {
            comps[i].setEnabled(enabled);
            if (comps[i] instanceof Container) {
                Container c = (Container) comps[i];
                Component[] comps2 = c.getComponents();
                for (int j = 0; j < comps2.length; j++) {
                    comps2[j].setEnabled(enabled);
                    if (comps2[j] instanceof Container) {
                        Container c2 = (Container) comps2[j];
                        Component[] comps3 = c2.getComponents();
                        for (int k = 0; k < comps3.length; k++) {
                            comps3[k].setEnabled(enabled);
                            if (comps3[k] instanceof Container) {
                                Container c3 = (Container) comps3[k];
                                Component[] comps4 = c3.getComponents();
                                for (int m = 0; m < comps4.length; m++) {
                                    comps4[m].setEnabled(enabled);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void enableTurnButtons(boolean enabled) {
        // The XOR runs the setters only when the state actually changes. The jog buttons follow
        // the Turn button's state and are not checked on their own.
        if (enabled ^ manTurnButton.isEnabled()) {
            manTurnButton.setEnabled(enabled);
            jogCCWjButton.setEnabled(enabled);
            jogCWjButton.setEnabled(enabled);
        }
        if (enabled ^ manualSpinner.isEnabled()) {
            manualSpinner.setEnabled(enabled);
        }
        // Hotkey menus on the spinner, Turn and Stop, plus the heading display popups, come and go
        // with the turn controls. The Stop menu follows this flag, not the Stop button, so in
        // states '3' and '4' Stop works but has no menu. manualPopupMenu is attached only here, so
        // the spinner has no menu until a status enables the turn controls.
        if (enabled) {
            manualSpinner.setComponentPopupMenu(manualPopupMenu);
            manTurnButton.setComponentPopupMenu(turnPopupMenu);
            manStopButton.setComponentPopupMenu(stopPopupMenu);
            enablePresetMenu = true;
        } else {
            manualSpinner.setComponentPopupMenu(null);
            manTurnButton.setComponentPopupMenu(null);
            manStopButton.setComponentPopupMenu(null);
            enablePresetMenu = false;
        }
    }

    private void enableStopButtons(boolean enabled) {
        if (enabled ^ manStopButton.isEnabled()) {
            manStopButton.setEnabled(enabled);
        }

    }

    private void enableCheckBox(boolean enabled) {
        // Whenever the enabled state flips, the box is also unchecked. setSelected fires no
        // ActionEvent, so model.setActive is not called for it.
        if (enabled ^ controlCheckBox.isEnabled()) {
            controlCheckBox.setEnabled(enabled);
            controlCheckBox.setSelected(false);
        }
    }

    public void setStatus(char status) {
        // Stored before the switch, so a character without a case still reaches getRotorToolTip
        // and the label refresh.
        currentState = status;
        switch (status) {
            // Rotor UI should re-enable what it can..
            case '0':
                // Enables every control and recolours the text but leaves the display text and
                // tooltip as they were.
                rotorType = NORMAL_ROTOR;
                enableCheckBox(true);
                enableStopButtons(true);
                enableTurnButtons(true);
                rotorTextField.setForeground(new Color(255, 255, 51)); ///puke yellow
                break;
            case '1':
                // Offline leaves the control box as it was and shows the last heading with an
                // OFFLINE line. Before any heading arrives, currentHeading is null and string
                // joining writes the word null.
                enableStopButtons(false);
                enableTurnButtons(false);
                ccwLabel.setForeground(javax.swing.UIManager.getDefaults().getColor("Panel.background"));
                cwLabel.setForeground(javax.swing.UIManager.getDefaults().getColor("Panel.background"));
                rotorTextField.setForeground(Color.red);
                rotorTextField.setText("<html><center><font size=+2>" + currentHeading + "</font> <br> <font size=-4>OFFLINE</font></center></html>");
                rotorTextField.setToolTipText("Offline");
                break;
            case '2':
                // Stopped: everything enabled, with the display cyan and both arrows hidden.
                enableStopButtons(true);
                enableTurnButtons(true);
                enableCheckBox(true);

                ccwLabel.setForeground(javax.swing.UIManager.getDefaults().getColor("Panel.background"));
                cwLabel.setForeground(javax.swing.UIManager.getDefaults().getColor("Panel.background"));
                rotorTextField.setForeground(java.awt.Color.CYAN);
                rotorTextField.setText(currentHeading);
                rotorTextField.setToolTipText("Stopped");
                break;
            case '3':
                // Turning CW: Stop stays enabled, turn controls are off, and the right arrow is
                // red. Case '4' mirrors this with the left arrow.
                enableStopButtons(true);
                enableTurnButtons(false);

                enableCheckBox(true);
                cwLabel.setForeground(Color.red);
                ccwLabel.setForeground(javax.swing.UIManager.getDefaults().getColor("Panel.background"));
                rotorTextField.setForeground(Color.YELLOW);
                rotorTextField.setText(currentHeading);
                rotorTextField.setToolTipText("Turning CW");
                break;
            case '4':
                enableStopButtons(true);
                enableTurnButtons(false);
                enableCheckBox(true);

                cwLabel.setForeground(javax.swing.UIManager.getDefaults().getColor("Panel.background"));
                ccwLabel.setForeground(Color.red);
                rotorTextField.setForeground(Color.YELLOW);
                rotorTextField.setText(currentHeading);
                rotorTextField.setToolTipText("Turning CCW");
                break;
            case '5':
                // Not responding disables everything and leaves the display text as it was, only
                // recolouring it.
                enableStopButtons(false);
                enableTurnButtons(false);
                enableCheckBox(false);
                rotorTextField.setForeground(Color.RED);
                rotorTextField.setToolTipText("Rotor not responding");
                break;
            case '6':
                // Read only: every control is disabled, and the last heading is shown in yellow.
                enableStopButtons(false);
                enableTurnButtons(false);
                enableCheckBox(false);
                rotorTextField.setForeground(Color.YELLOW);
                rotorTextField.setText(currentHeading);
                rotorTextField.setToolTipText("Rotor is Read Only");
                break;
            case '7':
                // Fixed rotor: all controls are disabled and rotorType changes to FIXED_ROTOR.
                enableStopButtons(false);
                enableTurnButtons(false);
                enableCheckBox(false);
                rotorTextField.setForeground(Color.LIGHT_GRAY);
                // getHeading drops any tenths and gives -1 when no heading has been shown. A heading
                // above 360 shows "---" instead.
                if (getHeading() <= 360) {
                    rotorTextField.setText(currentHeading);
                } else {
                    rotorTextField.setText("---");
                }
                rotorTextField.setToolTipText("Fixed Rotor");
                rotorType = FIXED_ROTOR;
                break;
            case '8':
                // Cloned: controls stay enabled like '2', but rotorType becomes FIXED_ROTOR, so
                // getRotorToolTip doesn't offer presets.
                enableStopButtons(true);
                enableTurnButtons(true);
                enableCheckBox(true);
                rotorTextField.setForeground(Color.CYAN);
                rotorTextField.setText(currentHeading);
                rotorTextField.setToolTipText("Cloned Rotor");
                rotorType = FIXED_ROTOR;
                break;
        }
        // Runs for every status, including characters without a case, so the captions pick up
        // hotkeys assigned since the last call.
        updateButtonLabels();
    }

    public void presetsPopupItemActionPerformed(ActionEvent evt) {
        Object obj = evt.getSource();
        if (obj instanceof JMenuItem) {
            JMenuItem item = (JMenuItem) obj;
            // Looks up the item's own text. A name without a map entry gives null, and
            // Double.parseDouble(null) throws a NullPointerException.
            String headingString = ((String) presets.get(item.getText()));
            double heading = Double.parseDouble(headingString);
            // Sends the same TURN form as the Turn button, but with the preset heading, and leaves
            // the spinner alone.
            fireActionEvent(new ActionEvent(this, 3842975,
                    "TURN\u001f" + this.getName() + "\u001f" + heading));
        }
    }

    public void presetItemSelected(String presetName) {
        String headingString = ((String) presets.get(presetName));
        // Unknown names are ignored here, unlike in the popup handler above.
        if (headingString != null) {
            double heading = Double.parseDouble(headingString);
            fireActionEvent(new ActionEvent(this, 3842975,
                    "TURN\u001f" + this.getName() + "\u001f" + heading));
        }
    }

    public void bandPopupItemActionPerformed(ActionEvent evt) {
        Object obj = evt.getSource();
        if (obj instanceof JMenuItem) {
            JMenuItem item = (JMenuItem) obj;
            // The command is "BAND_CHANGED", the separator and the item text, without the panel
            // name.
            fireActionEvent(new ActionEvent(this, 3843729, "BAND_CHANGED\u001f" + item.getText()));
        }
    }

    public void doClickStackItem() {
        // The handler ignores the event's contents, so this does exactly what a mouse release on
        // the widget does, FocusReturn included.
        this.stackMatchWidgetMouseReleased(new MouseEvent(this, 0, 0L, 0, 0, 0, 2, false));
    }

    public int compareTo(Object other) {
        // Ordering is decided by the model, and the other object is passed on unchanged.
        return model.compareTo(other);
    }

    private String getManTurnToolTip() {
        // These builders are called on mouse entry. Each returns null while its control is
        // disabled, which removes the tooltip.
        if (manTurnButton.isEnabled()) {
            return "<html>Turn to preset hotkey: " + KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(this.getName(), "EXECUTE_TURN"));
        }
        return null;
    }

    private String getStopToolTip() {
        if (manStopButton.isEnabled()) {
            return "<html>Stop<br>Hotkey: " + KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(this.getName(), "EXECUTE_STOP")) + "</html>";
        }
        return null;
    }

    private String getJogCCWToolTip() {
        if (jogCCWjButton.isEnabled()) {
            return "<html>Jog CCW<br>Hotkey: " + KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(this.getName(), "JOG_CCW")) + "</html>";
        }
        return null;
    }


    private String getJogCWToolTip() {
        if (jogCWjButton.isEnabled()) {
            return "<html>Jog CW<br>Hotkey: " + KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(this.getName(), "JOG_CW")) + "</html>";
        }
        return null;
    }

    private String getManSpinnerToolTip() {
        if (manualSpinner.isEnabled()) {
            return "<html>Preset heading <br>Hotkey Spin CCW: " + KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(this.getName(), "PRESET_TURN_CCW")) + "<br>Hotkey Spin CW: " + KeyboardUDPMonitor.getInstance().getKey(new RotorKeyCommand(this.getName(), "PRESET_TURN_CW")) + "</html>";
        }
        return null;
    }

    private String getRotorToolTip() {
        // Only a normal rotor in status '0' offers presets. With RSSI -67 the tip reads "Click for
        // Presets!" and then "RSSI: -67 dBm". Any other case keeps the tooltip that setStatus set.
        if (rotorType == NORMAL_ROTOR && (currentState == '0')) {
            String tip = "<html>Click for Presets!";
            if (rotorRemoteRSSI != 0) {
                tip = tip + "<br>RSSI: " + rotorRemoteRSSI + " dBm";
            }
            tip = tip + "</html>";
            return tip;
        }
        return rotorTextField.getToolTipText();
    }

    private String getRotorLabelToolTip() {
        try {
            // Expects name/ip:port. A missing slash or colon throws, and the catch then returns
            // the raw address string.
            String[] parts = ipAddress.split("/");
            String domainName = parts[0];
            String numericIP = parts[1].split(":")[0];
            String port = parts[1].split(":")[1];
            return "<html><b>Rotor Location:</b><br>Server: " + domainName + "<br>IP Addr: " + numericIP + "<br>Port: " + port;
        } catch (Exception e) {
            return ipAddress;
        }
    }

    public void keyboardUpdate() {
        // Stack hotkeys are keyed by the panel name, the same key that
        // keyHookMenuItemActionPerformed registers.
        String keyString = KeyboardUDPMonitor.getInstance().getKey(this.getName());
        stackMatchWidget.setKeystrokeString(keyString);
    }

    @Override
    public void setColor(Color color) {
    }
}
