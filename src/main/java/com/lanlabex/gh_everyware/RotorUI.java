/*
 * Builds and runs the client's main window: a frame whose center panel stacks one control panel
 * per rotor reported by the connection manager, each shown or hidden by the current bands. main
 * sets the folder flags from the command line and then builds the frame on the event thread. The
 * constructor loads settings.ini, builds the Band menu, starts the monitor for the chosen
 * logging-program mode and restores the global hotkeys. Commands arrive at actionPerformed as
 * strings split into fields by US. Display commands are applied to the panels here; control
 * commands are re-fired to every listener, which includes the connection manager and each
 * registered panel. shutDown saves settings, preset window positions and server settings, stops
 * the monitors, then exits or, for a local controller, disposes the frame.
 */
package com.lanlabex.gh_everyware;

import com.lanlabex.gh_everyware.switchcontroller.IBandSwitch;
import com.lanlabex.gh_everyware.switchcontroller.SwitchConfigurationDialog;
import com.lanlabex.gh_everyware.switchcontroller.SwitchModel;
import com.lanlabex.gh_everyware.switchcontroller.SwitchUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.EventListenerList;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Main User Interface Class for the GHE Client.
 * <p>
 * Contains all settings for the GHE Client.  This is the main class
 * that is executed.
 *
 * @see SwitchUI
 *
 */
public class RotorUI extends JFrame implements ActionListener {

    /**
     * ASCII record-separator character. Inside a rotor name it separates the short name from the
     * ":port" suffix, and actionPerformed rebuilds names in that form when matching
     * UPDATE_ROTOR_DISPLAY commands.
     */
    final public static String RS = ((char) 0x1e) + "";
    /**
     * ASCII unit-separator character; actionPerformed splits every incoming command on it, field 0
     * being the command word, so "UPDATE_ROTOR_SPINNER" + US + "270" yields the fields
     * UPDATE_ROTOR_SPINNER and 270.
     */
    final public static String US = ((char) 0x1f) + "";
    /**
     * Rotor panel size codes returned by getRotorSize and stored under rotorDisplaySize;
     * loadSettings maps the stored number back to the matching Display Size item and uses 1
     * (medium) when the key is absent.
     */
    final public static int ROTOR_SIZE_SMALL = 0;
    final public static int ROTOR_SIZE_MEDIUM = 1;
    final public static int ROTOR_SIZE_LARGE = 2;
    /**
     * Switch size codes returned by getSwitchSize and saved as switchDisplaySize; they start at
     * 10, so they never equal a rotor size code.
     */
    final public static int SWITCH_SIZE_SMALL = 10;
    final public static int SWITCH_SIZE_MEDIUM = 11;
    final public static int SWITCH_SIZE_LARGE = 12;
    /**
     * Band scope codes held in bandScope; saveSettings writes them as the words hfcontest, hfall
     * and vhf rather than as these numbers, and loadSettings turns the word back into a click on
     * the matching Bands to Use item.
     */
    final public static int BANDSCOPE_HFCONTEST = 1;
    final public static int BANDSCOPE_HFALL = 2;
    final public static int BANDSCOPE_VHF = 3;
    /**
     * Registered in the constructor as a listener of this frame, so it receives the re-fired
     * commands, and it sends its own events back to actionPerformed; it also supplies the rotor
     * and switch maps and the current band A and band B.
     */
    private ConnectionManager connectionManager;
    private ServerDialog serverDialog; // Dialog to manage server settings.
    private String stickyPortString; // This is for Sticky Port Button on the Main GUI.
    protected EventListenerList listenerList; // ActionListeners for responding to main menu events.
    /**
     * Preset lists keyed by the address field of incoming LOCATIONS commands; each value is a
     * Vector holding the remaining fields.
     */
    private Map presetsMap; // Saved Presets
    /**
     * Preset name to location value, rebuilt from the PresetsDialog pairs in the constructor and
     * after Edit Presets; handed with presetsVector to every rotor panel and read by
     * getPresetHeadingForString.
     */
    private Map locationsMap; // Locations to apply presets to.
    public static Icon ICON = null; // Application Icon
    public static ImageIcon IMAGE_ICON = null;
    private static ImageIcon ROTATE_ICON = null;
    private static ImageIcon STOP_ICON = null;
    private IRadioMonitor radioMonitor; // Monitor for logging
    // software e.g. (N1MM, N3FJP, Win-Test).
    private IRotorMonitor rotorMonitor; // Monitor for rotor input from logging
    // software e.g. (N1MM, Win-Test).
    private N1MMConfigDialog n1mmConfigDialog; // UI for configuring N1MM
    private WintestConfigDialog wintestConfigDialog; // UI for configuring Win-Test
    private N3FJPConfigDialog n3fjpConfigDialog; // UI for configuring N3FJP
    private final SoftwareTestFrame softwareTestFrame; // Window for testing communication with logging software.
    private final RSSITestFrame rssiTestFrame; // UI for testing RSSI
    private final RotorMapFrame rotorMapFrame; // Window for showing the rotor map
    private RotorConfigurationDialog rcd; // Configures the rotor control panels
    private RotorMapConfigurationDialog rmcd; // Configures the rotor map
    private SwitchConfigurationDialog scd; // Configures the SwitchControlPanel
    /**
     * Preset names in dialog order, taken from the even-indexed entries of the PresetsDialog
     * vector; shared with every rotor panel and the global preset window.
     */
    private Vector presetsVector; // Internal model of presets and locations
    /**
     * Assigned at the very start of the constructor, so getInstance() already returns the frame
     * under construction, which the constructor's map check relies on; getInstance(int) replaces
     * it with a new frame.
     */
    private static RotorUI instance; // Pretends to make the UI a Singleton... but not really!
    /**
     * Last map returned by connectionManager.getRotors() in updateRotors; only its values, the
     * RotorModel objects, are used.
     */
    private Map set; // Rotors reported by the connection manager
    /**
     * Rebuilt by updateRotors; its sorted order is the order panels are stacked in the center
     * panel and the order turnActiveRotors scans to pick a rotor.
     */
    private SortedSet<RotorModel> rotorSet; // Reference to the RotorSet
    /**
     * When true, shutDown disposes only this frame instead of calling System.exit, so the hosting
     * process keeps running.
     */
    private boolean localController; // Local Controller mode on or Off
    private int switchX; // x position for the Switch Dialog
    private int switchY; // y position for the Switch Dialog
    private int switchWidth; // Width of Switch Dialog
    private int presetEntryWidth = 400; // Width of the preset entry
    private int presetEntryHeight = 400; // Height of the preset entry
    private FileFilter imageFileFilter = new GHImageFileFilter();
    private PresetEntryFrame globalPresetsDialog; // Window for global presets
    private boolean showRotorMapOnStartup; // Shows or don't show rotor map on start up
    /**
     * Toggled by the Lock All Windows item; while true, windowLocks holds one FreezeFrameAdapter
     * per window that was open at the moment of locking, and unlocking thaws exactly those.
     */
    private boolean windowsLocked = false; // Locks or un-locks all windows
    private ArrayList<FreezeFrameAdapter> windowLocks;
    /**
     * Static so preset windows can be listed from anywhere; getAllOpenWindows adds every visible
     * entry and its visible owned windows, so they are locked and repositioned with the rest.
     */
    public static ArrayList<Window> presetWindows = new ArrayList<Window>();
    /**
     * Only ever holds Color.GREEN, BLACK, RED or CYAN, assigned by the color handlers or
     * loadSettings; saveSettings depends on this because it names the color by reference
     * comparison.
     */
    private static Color switchColor = Color.GREEN; // Switch Button Color Default
    /**
     * Preset entry font size, loaded from RotorPresetsFontSize with a default of 18 and saved back
     * under the same key.
     */
    private int presetFontSize = 18;
    /**
     * Start-up flags set by main from the command line before the frame is built; getUserDirectory
     * reads them, so they decide which folder every settings file is loaded from and saved to.
     */
    static boolean useCommandLineDir = false;
    static boolean use2ndRadio = false;
    static String commandLineDir = null;
    static boolean useLocalController = false;
    /**
     * When true, closing through the window or the Exit item skips the confirmation; it becomes
     * true only by checking DON'T ASK AGAIN in that dialog and is persisted as fastExit.
     */
    private boolean quietExit = false;
    /**
     * One of the BANDSCOPE_ codes; changed by the Bands to Use items, read through getBandScope
     * and saved as bandsScope.
     */
    private int bandScope = BANDSCOPE_HFCONTEST; // Default is HF Contest.

    /**
     *
     * @return Instance of RotorUI
     */
    public static RotorUI getInstance() {
        // Builds the frame lazily on first use. Because the constructor assigns instance itself, a
        // frame built directly with new, as main does, is what later calls return.
        if (instance == null) {
            instance = new RotorUI();
        }
        return instance;
    }

    /**
     * Builds the main window, loads the settings and starts the monitors.
     */
    public RotorUI() {
        Logging.Start(this.getClass().getName());
        instance = this;
        PhidgetRotaryMonitor.getInstance().open();
        this.setLocationByPlatform(true);
        // Stays empty until updateRotors replaces it with a set filled from the connection
        // manager's rotors; the TreeSet orders RotorModels by their natural ordering.
        rotorSet = Collections.synchronizedSortedSet(new TreeSet<RotorModel>());
        listenerList = new EventListenerList();
        presetsVector = new Vector();
        // Both start as synchronized wrappers; locationsMap is later replaced by a plain HashMap
        // built from the presets dialog.
        presetsMap = Collections.synchronizedMap(new HashMap());
        locationsMap = Collections.synchronizedMap(new HashMap());
        IMAGE_ICON = new ImageIcon(this.getClass().getResource("ghe_icon.jpg"));
        this.setIconImage(IMAGE_ICON.getImage());
        // Must run before anything below that touches a menu item: portDialog, jCheckBox2ndRadio,
        // loadSettings and populateBandList all use fields it creates.
        initComponents();
        // The sticky port menu item is only offered when this marker file exists
        File f = new File(getUserDirectory() + "stickyport.txt");
        if (f.exists()) {
            portDialog.setVisible(true);
        } else {
            portDialog.setVisible(false);
        }

        // With the marker file present, the default port is set up at once and the dialog is never
        // made visible; the Sticky Port item instead shows the dialog and then calls
        // setupCommPort.
        if (f.exists()) {
            CommPortDialog cd = new CommPortDialog(this, stickyPortString);
            cd.setupDefaultCommPort();
        }

        // Mirrors the use2ndRadio command-line flag; the item is then disabled, so second-radio
        // mode can only be chosen at start-up and the item's handler does not run from a user
        // click.
        if (use2ndRadio) {
            jCheckBox2ndRadio.setSelected(true);
        } else {
            jCheckBox2ndRadio.setSelected(false);
        }

        jCheckBox2ndRadio.setEnabled(false);

        // pack lays out the menus, then the fixed 300 by 200 size and centering apply;
        // loadSettings later moves the frame to the saved x and y.
        this.pack();
        set = new HashMap();
        this.setSize(300, 200);
        this.setLocationRelativeTo(null);

        // Two-way wiring: the connection manager delivers its events to actionPerformed, and
        // fireActionEvent forwards commands to the connection manager through listenerList.
        connectionManager = new ConnectionManager(this);
        serverDialog = new ServerDialog(this, false);
        connectionManager.addActionListener(this);
        addActionListener(connectionManager);
        // The three logging-program dialogs are built once and kept; each monitor reads its port,
        // VFO and address from them at the moment it is created.
        n1mmConfigDialog = new N1MMConfigDialog(this, true);
        wintestConfigDialog = new WintestConfigDialog(this, true);
        n3fjpConfigDialog = new N3FJPConfigDialog(this, true);
        softwareTestFrame = new SoftwareTestFrame();
        rssiTestFrame = new RSSITestFrame();
        // A failed read is only printed; the finally block builds the rest of the frame either
        // way, using whatever menu states initComponents or a partial load left.
        try {
            loadSettings();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Created only to read the stored presets through getPresets; it is never made visible
            // here.
            PresetsDialog pd = new PresetsDialog(this, false);
            // loadSettings may already have created an rcd by clicking a Bands to Use item; this
            // replacement, with an empty rotor map, is the one populateBandList reads on the next
            // line.
            rcd = new RotorConfigurationDialog(this, new HashMap(), false);
            rmcd = new RotorMapConfigurationDialog(this, new HashMap(), false);
            populateBandList();
            HashMap hm = new HashMap();
            Vector v = pd.getPresets();
            Vector preTemp = new Vector();
            // getPresets returns a flat vector of name, location pairs, so it must have an even
            // size. For [EU, 45, JA, 330] the loop yields locationsMap {EU=45, JA=330} and
            // presetsVector [EU, JA].
            for (int i = 0; i < v.size(); i = i + 2) {
                hm.put(v.get(i), v.get(i + 1));
                preTemp.add(v.get(i));
            }

            locationsMap = hm;
            presetsVector = preTemp;
            globalPresetsDialog = new PresetEntryFrame();
            globalPresetsDialog.setPresets(presetsVector);
            // Shown only when the Show Global Presets state loaded from settings.ini is checked.
            globalPresetsDialog.setVisible(globalPresetsCheckBox.isSelected());
            // Starts the monitors for whichever logging-program mode loadSettings selected; in
            // manual mode none is created and both monitor fields stay null. N1MM uses separate
            // radio and rotor monitors, N3FJP only a radio monitor, and Win-Test one
            // WintestMonitor assigned to both fields.
            if (n1mmRadioButton.isSelected()) {
                if (jCheckBox2ndRadio.isSelected()) {
                    this.setTitle("RADIO 2 - N1MM Control");
                } else {
                    this.setTitle("GH Everyware - N1MM Control");
                }
                radioMonitor = new N1MM_RadioMonitor(connectionManager);
                rotorMonitor = new N1MM_RotorMonitor(connectionManager);
                rotorMonitor.setPort(n1mmConfigDialog.getRotorPort());
                radioMonitor.setPort(n1mmConfigDialog.getRadioPort());
                radioMonitor.setVFO(n1mmConfigDialog.getSelectedVFO());
                rotorMonitor.start();
                radioMonitor.start();

            } else if (n3fjpRadioButton.isSelected()) {
                if (jCheckBox2ndRadio.isSelected()) {
                    this.setTitle("RADIO 2 - N3FJP Control");
                } else {
                    this.setTitle("GH Everyware - N3FJP Control");
                }
                radioMonitor = new N3FJP_RadioMonitor(connectionManager);
                radioMonitor.setPort(n3fjpConfigDialog.getRadioPort());
                radioMonitor.setIPAddress(n3fjpConfigDialog.getIPAddress());
                radioMonitor.start();
            } else if (wintestRadioButton.isSelected()) {
                if (jCheckBox2ndRadio.isSelected()) {
                    this.setTitle("RADIO 2 - Win-Test Control");
                } else {
                    this.setTitle("GH Everyware - Win-Test Control");
                }
                // One object serves both roles, so stopping either field later stops this single
                // monitor, and starting it once starts both roles.
                WintestMonitor monitor = new WintestMonitor(connectionManager);
                radioMonitor = monitor;
                rotorMonitor = monitor;
                radioMonitor.setPort(wintestConfigDialog.getRadioPort());
                radioMonitor.setVFO(wintestConfigDialog.getSelectedRadio());
                monitor.setBindAddress(wintestConfigDialog.getBindAddress());
                monitor.setStationText(wintestConfigDialog.getStationText());
                radioMonitor.start();
            }

            // Either monitor handed to the test frame may be null: both in manual mode, the rotor
            // monitor in N3FJP mode.
            softwareTestFrame.setRotorMonitor(rotorMonitor);
            softwareTestFrame.setRadioMonitor(radioMonitor);

            // A second-radio instance uses a different keyboard monitor port from the primary
            // instance, so both can run together.
            if (use2ndRadio) {
                KeyboardUDPMonitor.getInstance().setPort(61113);
            } else {
                KeyboardUDPMonitor.getInstance().setPort(61111);
            }
            KeyboardUDPMonitor.getInstance().start();
            this.setIconImage(new ImageIcon(this.getClass().getResource("ghe_icon.jpg")).getImage());
            ICON = new ImageIcon(this.getClass().getResource("ghe_icon.jpg"));
            ROTATE_ICON = new ImageIcon(this.getClass().getResource("rotate_icon.jpg"));
            STOP_ICON = new ImageIcon(this.getClass().getResource("stop_icon.jpg"));
            try {
                try {
                    // The pause runs on the calling thread, which is the event thread when main
                    // builds the frame, so the window is unresponsive until it ends.
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
                }
                // The global CW / CCW keys belong to no rotor or switch; their saved keys come back
                // here, after the pause, so that they follow the monitor's SHUTDOWN of the old hook.
                KeyboardUDPMonitor.getInstance().registerStackItem("CW");
                KeyboardUDPMonitor.getInstance().registerStackItem("CCW");
                // If either registration throws IOException, this load is skipped; the trace is
                // printed and construction continues with the map frame.
                serverDialog.loadSettings();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // rotorMapFrame is final and assigned only here, inside finally, so it exists whether
            // or not loadSettings succeeded; saveSettings and actionPerformed use it.
            rotorMapFrame = new RotorMapFrame();
            // getInstance() is this frame. rotorSet is refilled only by the task updateRotors
            // posts to the event thread, so when the constructor runs there, as main arranges, the
            // count here is 0 and the map stays hidden until updateRotors decides.
            final int visibleRotors = getInstance().getVisibleRotorsForMapA().size();
            if (visibleRotors > 0) {
                rotorMapFrame.setVisible(true);
            }
        }
    }

    /**
     * This method is necessary for the local-controller mode.
     *
     * @param port Port Number to Open a server so that local controller can
     * spawn a new instance and connect to it via this port.
     * @return the new instance
     */
    public static synchronized RotorUI getInstance(int port) {
        // Always builds a new frame, replacing instance, and marks it as a local controller so
        // shutDown disposes it instead of exiting. The server is opened on the loopback address
        // with an empty user name and password.
        instance = new RotorUI();
        instance.localController = true;
        try {
            ConnectionManager.getInstance().openServer(InetAddress.getByName("127.0.0.1"), port, "", new byte[0], ConnectionManager.GH_TCP_SERVER);
        } catch (UnknownHostException ex) {
            Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Returning from finally hands back the new frame even when the address lookup failed.
            return instance;
        }
    }

    /**
     * Same set-up as getInstance(int), but as a constructor that leaves instance to the
     * no-argument constructor, and the server is opened on InetAddress.getLocalHost() rather than
     * the loopback literal.
     */
    public RotorUI(int port) {
        this();
        localController = true;
        try {
            ConnectionManager.getInstance().openServer(InetAddress.getLocalHost(), port, "", new byte[0], ConnectionManager.GH_TCP_SERVER);
        } catch (UnknownHostException ex) {
            Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Performs the stack item click on the visible rotor panel with the
     * given name.
     *
     * @param name
     */
    void doClickStackItem(String name) {
        // The global CW and CCW keys are registered under these names.
        if (name.equals("CW")) {
            cwKeyEvent();
            return;
        } else if (name.equals("CCW")) {
            ccwKeyEvent();
            return;
        }
        // Any other name goes to the first visible rotor panel whose name matches, ignoring case;
        // hidden panels are skipped even when their name matches, and nothing happens when no
        // panel matches.
        Component[] comps = centerPanel.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof IRotorControlPanel) {
                IRotorControlPanel rcp = (IRotorControlPanel) comps[i];
                if (rcp.isVisible()) {
                    if (rcp.getName().equalsIgnoreCase(name)) {
                        rcp.doClickStackItem();
                        return;
                    }
                }
            }
        }
    }

    /**
     *
     * @return Directory for storing configuration and setup for SO2R, LC, and
     * standard Client.
     *
     */
    public static String getUserDirectory() {
        //This code handles user defined directories in a specific priority.
        if (useCommandLineDir) {
            // Folders are chosen in priority order: a command-line userdir wins, with an SO2R
            // subfolder for a second radio, then the second-radio folder, then the
            // local-controller folder, then the plain client folder. A command-line folder never
            // gets a LocalController subfolder. Every result ends in a separator so callers append
            // file names directly; a home of /home/op with no flags gives /home/op/Documents/GH
            // Everyware Client/.
            if (use2ndRadio) {
                return commandLineDir + System.getProperty("file.separator") + "SO2R" + System.getProperty("file.separator");
            } else {
                return commandLineDir + System.getProperty("file.separator");
            }
        } else if (use2ndRadio) {
            return System.getProperty("user.home") + System.getProperty("file.separator") + "Documents" + System.getProperty("file.separator") + "GH Everyware Client" + System.getProperty("file.separator") + "SO2R" + System.getProperty("file.separator");
        } else if (useLocalController) {
            return System.getProperty("user.home") + System.getProperty("file.separator") + "Documents" + System.getProperty("file.separator") + "GH Everyware Client" + System.getProperty("file.separator") + "LocalController" + System.getProperty("file.separator");
        } else {
            return System.getProperty("user.home") + System.getProperty("file.separator") + "Documents" + System.getProperty("file.separator") + "GH Everyware Client" + System.getProperty("file.separator");
        }
    }

    /**
     *
     * @return Main directory for the program, used as the "common"
     * directory regardless of what mode is on or off.
     *
     */
    public static String getCommonUserDirectory() {
        // Ignores every start-up flag, so all instances see the same folder; main creates and
        // shutDown deletes the SO2Rrunning.txt marker here.
        return System.getProperty("user.home") + System.getProperty("file.separator") + "Documents" + System.getProperty("file.separator") + "GH Everyware Client" + System.getProperty("file.separator");
    }

    /**
     *
     * @return Directory for storing all the images that can be used for
     * switches etc...
     */
    public static String getImageDirectory() {
        // Unlike getUserDirectory, a command-line folder gets the whole GH Everyware Client/Images
        // path appended beneath it, and second-radio or local-controller mode never changes the
        // result.
        if (useCommandLineDir) {
            return commandLineDir + System.getProperty("file.separator") + "GH Everyware Client" + System.getProperty("file.separator") + "Images" + System.getProperty("file.separator");
        } else {
            return System.getProperty("user.home") + System.getProperty("file.separator") + "Documents" + System.getProperty("file.separator") + "GH Everyware Client" + System.getProperty("file.separator") + "Images" + System.getProperty("file.separator");
        }
    }

    /**
     *
     * @return This returns the base directory used for storing, documents etc.
     */
    public static String getClientBaseDirectory() {
        // Same path as getCommonUserDirectory: the Documents client folder, unaffected by any
        // flag.
        return System.getProperty("user.home") + System.getProperty("file.separator") + "Documents" + System.getProperty("file.separator") + "GH Everyware Client" + System.getProperty("file.separator");
    }

    /**
     * Returns BANDSCOPE_HFCONTEST, BANDSCOPE_HFALL or BANDSCOPE_VHF, as last set by a Bands to Use
     * item.
     */
    public int getBandScope() {
        return bandScope;
    }

    /**
     * Checks state of menu item for showing hotkeys.
     *
     * @return True or false.
     *
     */
    public boolean getShowHotkeys() {
        // Toggling the item calls SwitchUI.getInstance().keyboardUpdate(), and its state is saved
        // as showHotkeysOnButtons.
        return showHotkeys.isSelected();
    }

    /**
     *
     * @return True or false if in touch screen mode.
     */
    public boolean isTouchScreenMode() {
        // touchScreenCheckBox is not placed in any menu by initComponents, so its state comes only
        // from loadSettings under the touchScreen key.
        return touchScreenCheckBox.isSelected();
    }

    /**
     *
     * @return True or false if should try to keep keyboard focus on the
     * logging program.
     */
    public boolean isKeepFocusOnLogging() {
        // loggingFocusCheckBox sits in no menu either; initComponents selects it, then
        // loadSettings overwrites it from the logginFocus key, whose default is false.
        return loggingFocusCheckBox.isSelected();
    }

    /**
     * Tells every rotor panel to refresh after a keyboard change.
     */
    void keyboardUpdate() {
        // Unlike the other panel loops, hidden panels are refreshed too, so they are already
        // current when updateRotors shows them again.
        Component[] comps = centerPanel.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof IRotorControlPanel) {
                IRotorControlPanel rcp = (IRotorControlPanel) comps[i];
                rcp.keyboardUpdate();
            }
        }
    }

    /**
     * @param cmd
     *
     * Keyboard Command occured!
     */
    void rotorKeyCommandOccurred(RotorKeyCommand cmd) {
        // Only the first visible panel whose name equals the command's panel name exactly, case
        // included, receives it; a command for a hidden or unknown panel is dropped.
        Component[] comps = centerPanel.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof IRotorControlPanel) {
                IRotorControlPanel rcp = (IRotorControlPanel) comps[i];
                if (rcp.isVisible()) {
                    if (rcp.getName().equals(cmd.getPanelName())) {
                        // The panel handles the command later on the event thread, so a caller on
                        // another thread never touches Swing directly; the return means this
                        // method does not wait for it.
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                rcp.rotorKeyCommandOccurred(cmd);
                            }
                        });
                        return;
                    }
                }
            }
        }
    }

    /**
     * Builds the menus and the main panel.
     */
    private void initComponents() {
        // Builds every menu and item, wires each to its handler and sets the frame's close
        // behavior. Items get only initial states here; loadSettings overwrites most of them and
        // populateBandList rebuilds the Band menu.
        controllerButtonGroup = new javax.swing.ButtonGroup();
        touchScreenCheckBox = new javax.swing.JCheckBoxMenuItem();
        bandsButtonGroup = new javax.swing.ButtonGroup();
        helpMenuItem = new javax.swing.JMenuItem();
        rotorSizeButtonGroup = new javax.swing.ButtonGroup();
        switchSizeButtonGroup = new javax.swing.ButtonGroup();
        loggingFocusCheckBox = new javax.swing.JCheckBoxMenuItem();
        buttonColorGroup = new javax.swing.ButtonGroup();
        bandsScopeGroup = new javax.swing.ButtonGroup();
        fontDialog = new javax.swing.JDialog();
        jSpinner1 = new javax.swing.JSpinner();
        centerPanel = new javax.swing.JPanel();
        jMenuBar1 = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        lockAllWindows = new javax.swing.JMenuItem();
        resetWindowPositions = new javax.swing.JMenuItem();
        exitMenuItem = new javax.swing.JMenuItem();
        setupMenu = new javax.swing.JMenu();
        serversMenuItem = new javax.swing.JMenuItem();
        rotorsMenu = new javax.swing.JMenu();
        jMenu1 = new javax.swing.JMenu();
        configureRotorsMenuItem = new javax.swing.JMenuItem();
        jMenuItem2 = new javax.swing.JMenuItem();
        jSeparator7 = new javax.swing.JPopupMenu.Separator();
        setRotorStepSize = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        ccwKeystrokeMenuItem = new javax.swing.JMenuItem();
        cwKeystrokeMenuItem = new javax.swing.JMenuItem();
        jSeparator5 = new javax.swing.JSeparator();
        globalPresetsCheckBox = new javax.swing.JCheckBoxMenuItem();
        displaySizeMenu = new javax.swing.JMenu();
        smallSizeRadioButton = new javax.swing.JRadioButtonMenuItem();
        mediumSizeRadioButton = new javax.swing.JRadioButtonMenuItem();
        largeSizeRadioButton = new javax.swing.JRadioButtonMenuItem();
        switchesMenu = new javax.swing.JMenu();
        configureSwitchesMenuItem = new javax.swing.JMenuItem();
        showDropCheckBox = new javax.swing.JCheckBoxMenuItem();
        showHotkeys = new javax.swing.JCheckBoxMenuItem();
        switchSizeMenu = new javax.swing.JMenu();
        smallSwitchCheckBox = new javax.swing.JCheckBoxMenuItem();
        mediumSwitchCheckBox = new javax.swing.JCheckBoxMenuItem();
        largeSwitchCheckBox = new javax.swing.JCheckBoxMenuItem();
        SwitchColor = new javax.swing.JMenu();
        jSwitchRadioButtonGreen = new javax.swing.JRadioButtonMenuItem();
        jSwitchRadioButtonBlack = new javax.swing.JRadioButtonMenuItem();
        jSwitchRadioButtonRed = new javax.swing.JRadioButtonMenuItem();
        jSwitchRadioButtonCyan = new javax.swing.JRadioButtonMenuItem();
        jMenuBandsScope = new javax.swing.JMenu();
        rdoHFContest = new javax.swing.JRadioButtonMenuItem();
        rdoHFAll = new javax.swing.JRadioButtonMenuItem();
        rdoVHF = new javax.swing.JRadioButtonMenuItem();
        switchBackMenuItem = new javax.swing.JMenuItem();
        presetsMenuItem = new javax.swing.JMenuItem();
        restoreDefaultsMenuItem = new javax.swing.JMenuItem();
        rssiTestMenuItem = new javax.swing.JMenuItem();
        softwareControlMenu = new javax.swing.JMenu();
        n1mmSetupMenuItem = new javax.swing.JMenuItem();
        n3fjpSetupMenuItem = new javax.swing.JMenuItem();
        wintestSetupMenuItem = new javax.swing.JMenuItem();
        softwareTestMenuItem = new javax.swing.JMenuItem();
        jSeparator6 = new javax.swing.JPopupMenu.Separator();
        hotkeysMenu = new javax.swing.JMenu();
        hotKeysMenuItem = new javax.swing.JMenuItem();
        clearHotkeysMenuItem = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JSeparator();
        restartHotkeysMenuItem = new javax.swing.JMenuItem();
        portDialog = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JSeparator();
        alwaysOnTopCheckBox = new javax.swing.JCheckBoxMenuItem();
        jCheckBox2ndRadio = new javax.swing.JCheckBoxMenuItem();
        bandMenu = new javax.swing.JMenu();
        n1mmRadioButton = new javax.swing.JRadioButtonMenuItem();
        n3fjpRadioButton = new javax.swing.JRadioButtonMenuItem();
        wintestRadioButton = new javax.swing.JRadioButtonMenuItem();
        manualRadioButton = new javax.swing.JRadioButtonMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        helpMenu = new javax.swing.JMenu();
        aboutMenuItem = new javax.swing.JMenuItem();

        // touchScreenCheckBox, helpMenuItem, loggingFocusCheckBox and fontDialog are configured
        // here but are not added to the menu bar.
        touchScreenCheckBox.setText("Touch Screen Mode");

        helpMenuItem.setMnemonic('H');
        helpMenuItem.setText("Help");
        helpMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                helpMenuItemActionPerformed(evt);
            }
        });

        loggingFocusCheckBox.setSelected(true);
        loggingFocusCheckBox.setText("Try to keep focus on logging");
        loggingFocusCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loggingFocusCheckBoxActionPerformed(evt);
            }
        });

        fontDialog.getContentPane().add(jSpinner1, java.awt.BorderLayout.CENTER);

        // Closing the window does nothing by itself; formWindowClosing decides whether to ask,
        // save and exit, so cancelling the confirmation leaves the window open.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("GH Everyware");
        setMinimumSize(new java.awt.Dimension(300, 0));
        setResizable(false);
        setSize(new java.awt.Dimension(0, 0));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // Rotor panels stack vertically; updateRotors empties and refills this panel and then
        // packs the frame.
        centerPanel.setLayout(new javax.swing.BoxLayout(centerPanel, javax.swing.BoxLayout.Y_AXIS));
        getContentPane().add(centerPanel, java.awt.BorderLayout.CENTER);

        fileMenu.setMnemonic('F');
        fileMenu.setText("File");

        lockAllWindows.setText("Lock All Windows");
        lockAllWindows.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lockAllWindowsActionPerformed(evt);
            }
        });
        fileMenu.add(lockAllWindows);

        resetWindowPositions.setActionCommand("Reset Window Positions");
        resetWindowPositions.setLabel("Reset Window Positions");
        resetWindowPositions.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetWindowPositionsActionPerformed(evt);
            }
        });
        fileMenu.add(resetWindowPositions);
        resetWindowPositions.getAccessibleContext().setAccessibleDescription("");

        exitMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F4, java.awt.event.InputEvent.ALT_MASK));
        exitMenuItem.setMnemonic('x');
        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(exitMenuItem);

        jMenuBar1.add(fileMenu);

        setupMenu.setMnemonic('C');
        setupMenu.setText("Configuration");

        serversMenuItem.setMnemonic('S');
        serversMenuItem.setText("Servers...");
        serversMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                serversMenuItemActionPerformed(evt);
            }
        });
        setupMenu.add(serversMenuItem);

        rotorsMenu.setText("Rotors");

        jMenu1.setText("Rotor Display Configuration");

        configureRotorsMenuItem.setActionCommand("Tray configuration...");
        configureRotorsMenuItem.setLabel("Tray Configuration...");
        configureRotorsMenuItem.setName("");
        configureRotorsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                configureRotorsMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(configureRotorsMenuItem);

        jMenuItem2.setText("Map Configuration...");
        jMenuItem2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mapConfigurationMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem2);
        jMenu1.add(jSeparator7);

        rotorsMenu.add(jMenu1);

        setRotorStepSize.setText("Set Rotor Step Size...");
        setRotorStepSize.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setRotorStepSizeActionPerformed(evt);
            }
        });
        rotorsMenu.add(setRotorStepSize);
        rotorsMenu.add(jSeparator2);

        ccwKeystrokeMenuItem.setText("Assign CCW keystroke...");
        ccwKeystrokeMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ccwKeystrokeMenuItemActionPerformed(evt);
            }
        });
        rotorsMenu.add(ccwKeystrokeMenuItem);

        cwKeystrokeMenuItem.setText("Assign CW keystroke...");
        cwKeystrokeMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cwKeystrokeMenuItemActionPerformed(evt);
            }
        });
        rotorsMenu.add(cwKeystrokeMenuItem);
        rotorsMenu.add(jSeparator5);

        globalPresetsCheckBox.setText("Show Global Presets");
        globalPresetsCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                globalPresetsCheckBoxActionPerformed(evt);
            }
        });
        rotorsMenu.add(globalPresetsCheckBox);

        displaySizeMenu.setText("Display Size");

        // The three sizes share rotorSizeButtonGroup, so exactly one stays selected once any is;
        // getRotorSize reports whichever it is.
        rotorSizeButtonGroup.add(smallSizeRadioButton);
        smallSizeRadioButton.setSelected(true);
        smallSizeRadioButton.setText("Small");
        smallSizeRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sizeButtonActionPerformed(evt);
            }
        });
        displaySizeMenu.add(smallSizeRadioButton);

        rotorSizeButtonGroup.add(mediumSizeRadioButton);
        mediumSizeRadioButton.setText("Medium");
        mediumSizeRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sizeButtonActionPerformed(evt);
            }
        });
        displaySizeMenu.add(mediumSizeRadioButton);

        rotorSizeButtonGroup.add(largeSizeRadioButton);
        largeSizeRadioButton.setText("Large");
        largeSizeRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sizeButtonActionPerformed(evt);
            }
        });
        displaySizeMenu.add(largeSizeRadioButton);

        rotorsMenu.add(displaySizeMenu);

        setupMenu.add(rotorsMenu);

        switchesMenu.setText("Switches");

        configureSwitchesMenuItem.setText("Switch bands...");
        configureSwitchesMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                configureSwitchesMenuItemActionPerformed(evt);
            }
        });
        switchesMenu.add(configureSwitchesMenuItem);

        showDropCheckBox.setSelected(true);
        showDropCheckBox.setText("Show selction box on switches");
        showDropCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showDropCheckBoxActionPerformed(evt);
            }
        });
        switchesMenu.add(showDropCheckBox);
        showDropCheckBox.getAccessibleContext().setAccessibleName("Show selection buttons");

        showHotkeys.setSelected(true);
        showHotkeys.setText("Show HOTKEYS on switches");
        showHotkeys.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showHotkeysActionPerformed(evt);
            }
        });
        switchesMenu.add(showHotkeys);

        switchSizeMenu.setText("Display Size");

        // Check-box items placed in a ButtonGroup act like radio items: selecting one clears the
        // others, so getSwitchSize sees a single size.
        switchSizeButtonGroup.add(smallSwitchCheckBox);
        smallSwitchCheckBox.setSelected(true);
        smallSwitchCheckBox.setText("Small");
        smallSwitchCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                switchSizeChanged(evt);
            }
        });
        switchSizeMenu.add(smallSwitchCheckBox);

        switchSizeButtonGroup.add(mediumSwitchCheckBox);
        mediumSwitchCheckBox.setText("Medium");
        mediumSwitchCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                switchSizeChanged(evt);
            }
        });
        switchSizeMenu.add(mediumSwitchCheckBox);

        switchSizeButtonGroup.add(largeSwitchCheckBox);
        largeSwitchCheckBox.setText("Large");
        largeSwitchCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                switchSizeChanged(evt);
            }
        });
        switchSizeMenu.add(largeSwitchCheckBox);

        switchesMenu.add(switchSizeMenu);

        SwitchColor.setText("Global Button Color Default");

        // Exclusive color choices; each handler sets switchColor, tells SwitchUI the global color,
        // then updates the size of every switch model and redraws all switches.
        buttonColorGroup.add(jSwitchRadioButtonGreen);
        jSwitchRadioButtonGreen.setSelected(true);
        jSwitchRadioButtonGreen.setText("Green");
        jSwitchRadioButtonGreen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jSwitchRadioButtonGreenActionPerformed(evt);
            }
        });
        SwitchColor.add(jSwitchRadioButtonGreen);

        buttonColorGroup.add(jSwitchRadioButtonBlack);
        jSwitchRadioButtonBlack.setText("Black (Inverted)");
        jSwitchRadioButtonBlack.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jSwitchRadioButtonBlackActionPerformed(evt);
            }
        });
        SwitchColor.add(jSwitchRadioButtonBlack);

        buttonColorGroup.add(jSwitchRadioButtonRed);
        jSwitchRadioButtonRed.setText("Red");
        jSwitchRadioButtonRed.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jSwitchRadioButtonRedActionPerformed(evt);
            }
        });
        SwitchColor.add(jSwitchRadioButtonRed);

        buttonColorGroup.add(jSwitchRadioButtonCyan);
        jSwitchRadioButtonCyan.setText("Cyan");
        jSwitchRadioButtonCyan.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jSwitchRadioButtonCyanActionPerformed(evt);
            }
        });
        SwitchColor.add(jSwitchRadioButtonCyan);

        switchesMenu.add(SwitchColor);

        setupMenu.add(switchesMenu);

        jMenuBandsScope.setText("Bands to Use");

        // Each scope handler replaces rcd and rebuilds the Band menu, so the band items follow the
        // chosen scope.
        bandsScopeGroup.add(rdoHFContest);
        rdoHFContest.setSelected(true);
        rdoHFContest.setText("HF Contest");
        rdoHFContest.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdoHFContestActionPerformed(evt);
            }
        });
        jMenuBandsScope.add(rdoHFContest);

        bandsScopeGroup.add(rdoHFAll);
        rdoHFAll.setText("HF All");
        rdoHFAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdoHFAllActionPerformed(evt);
            }
        });
        jMenuBandsScope.add(rdoHFAll);

        bandsScopeGroup.add(rdoVHF);
        rdoVHF.setText("VHF");
        rdoVHF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdoVHFActionPerformed(evt);
            }
        });
        jMenuBandsScope.add(rdoVHF);

        setupMenu.add(jMenuBandsScope);

        switchBackMenuItem.setText("Set Default Background Image...");
        switchBackMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                switchBackMenuItemActionPerformed(evt);
            }
        });
        setupMenu.add(switchBackMenuItem);

        presetsMenuItem.setText("Edit Presets...");
        presetsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                presetsMenuItemActionPerformed(evt);
            }
        });
        setupMenu.add(presetsMenuItem);

        restoreDefaultsMenuItem.setMnemonic('D');
        restoreDefaultsMenuItem.setText("Restore Defaults...");
        restoreDefaultsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restoreDefaultsMenuItemActionPerformed(evt);
            }
        });
        setupMenu.add(restoreDefaultsMenuItem);

        rssiTestMenuItem.setText("RSSI Test Window");
        rssiTestMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rssiTestMenuItemActionPerformed(evt);
            }
        });
        setupMenu.add(rssiTestMenuItem);

        softwareControlMenu.setText("Software Control");

        n1mmSetupMenuItem.setText("N1MM Setup...");
        n1mmSetupMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                n1mmSetupMenuItemActionPerformed(evt);
            }
        });
        softwareControlMenu.add(n1mmSetupMenuItem);

        n3fjpSetupMenuItem.setText("N3FJP Setup...");
        n3fjpSetupMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                n3fjpSetupMenuItemActionPerformed(evt);
            }
        });
        softwareControlMenu.add(n3fjpSetupMenuItem);

        wintestSetupMenuItem.setText("Win-Test Setup...");
        wintestSetupMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                wintestSetupMenuItemActionPerformed(evt);
            }
        });
        softwareControlMenu.add(wintestSetupMenuItem);

        softwareTestMenuItem.setText("Test communication...");
        softwareTestMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                softwareTestMenuItemActionPerformed(evt);
            }
        });
        softwareControlMenu.add(softwareTestMenuItem);
        softwareControlMenu.add(jSeparator6);

        setupMenu.add(softwareControlMenu);

        hotkeysMenu.setText("Hotkeys");

        hotKeysMenuItem.setText("View All HotKeys...");
        hotKeysMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hotKeysMenuItemActionPerformed(evt);
            }
        });
        hotkeysMenu.add(hotKeysMenuItem);

        clearHotkeysMenuItem.setText("Clear All Hotkeys...");
        clearHotkeysMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearHotkeysMenuItemActionPerformed(evt);
            }
        });
        hotkeysMenu.add(clearHotkeysMenuItem);
        hotkeysMenu.add(jSeparator4);

        restartHotkeysMenuItem.setText("Restart Hotkeys");
        restartHotkeysMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restartHotkeysMenuItemActionPerformed(evt);
            }
        });
        hotkeysMenu.add(restartHotkeysMenuItem);

        setupMenu.add(hotkeysMenu);

        portDialog.setText("Sticky Port");
        portDialog.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                portDialogActionPerformed(evt);
            }
        });
        setupMenu.add(portDialog);
        setupMenu.add(jSeparator3);

        alwaysOnTopCheckBox.setText("Always On Top");
        alwaysOnTopCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alwaysOnTopCheckBoxActionPerformed(evt);
            }
        });
        setupMenu.add(alwaysOnTopCheckBox);

        jCheckBox2ndRadio.setText("2nd Radio - SO2R");
        jCheckBox2ndRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBox2ndRadioActionPerformed(evt);
            }
        });
        setupMenu.add(jCheckBox2ndRadio);

        jMenuBar1.add(setupMenu);

        bandMenu.setText("Band");

        // The four source modes share controllerButtonGroup, so only one is selected at a time;
        // populateBandList re-adds these same items to the top of the Band menu every time it
        // rebuilds it.
        controllerButtonGroup.add(n1mmRadioButton);
        n1mmRadioButton.setText("Auto - N1MM");
        n1mmRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                n1mmRadioButtonActionPerformed(evt);
            }
        });
        bandMenu.add(n1mmRadioButton);

        controllerButtonGroup.add(n3fjpRadioButton);
        n3fjpRadioButton.setText("Auto - N3FJP");
        n3fjpRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                n3fjpRadioButtonActionPerformed(evt);
            }
        });
        bandMenu.add(n3fjpRadioButton);

        controllerButtonGroup.add(wintestRadioButton);
        wintestRadioButton.setSelected(true);
        wintestRadioButton.setText("Auto - Win-Test");
        wintestRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                wintestRadioButtonActionPerformed(evt);
            }
        });
        bandMenu.add(wintestRadioButton);

        controllerButtonGroup.add(manualRadioButton);
        manualRadioButton.setText("Use Manual Band Selection");
        manualRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                manualRadioButtonActionPerformed(evt);
            }
        });
        bandMenu.add(manualRadioButton);
        bandMenu.add(jSeparator1);

        jMenuBar1.add(bandMenu);

        helpMenu.setText("Help");

        aboutMenuItem.setMnemonic('A');
        aboutMenuItem.setText("About");
        aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(aboutMenuItem);

        jMenuBar1.add(helpMenu);

        setJMenuBar(jMenuBar1);

        // Sizes the frame to the menu bar and the still-empty center panel.
        pack();
    }

    /**
     * Opens the preset editor; nothing changes unless it reports OK_OPTION once setVisible
     * returns.
     */
    private void presetsMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        PresetsDialog pd = new PresetsDialog(this, true);
        pd.setVisible(true);
        if (pd.getUserResponse() == PresetsDialog.OK_OPTION) {
            HashMap hm = new HashMap();
            Vector v = pd.getPresets();
            Vector preTemp = new Vector();
            // Same pairing as in the constructor; the new name list and map replace the old ones,
            // every panel, hidden or not, receives them along with rcd's band array, and the
            // global preset window gets the new names.
            for (int i = 0; i < v.size(); i = i + 2) {
                hm.put(v.get(i), v.get(i + 1));
                preTemp.add(v.get(i));
            }

            presetsVector = preTemp;
            locationsMap = hm;
            Component[] comps = centerPanel.getComponents();

            for (int i = 0; i < comps.length; i++) {
                if (comps[i] instanceof IRotorControlPanel) {
                    IRotorControlPanel rcp = (IRotorControlPanel) comps[i];
                    rcp.setPresetModel(locationsMap, presetsVector);
                    rcp.setBandModel(rcd.getCurrentBandArray());
                }
            }
            globalPresetsDialog.setPresets(presetsVector);
        }
    }

    /**
     * Entering manual mode only stops the monitors; the fields keep the stopped objects, so a
     * later switch to another mode stops them again before replacing them. populateBandList then
     * enables the band items, which are enabled only in manual mode.
     */
    private void manualRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (manualRadioButton.isSelected()) {
            if (radioMonitor != null) {
                radioMonitor.stopMonitoring();
            }
            if (rotorMonitor != null) {
                rotorMonitor.stopMonitoring();
            }
        }
        populateBandList();
    }

    /**
     * Leaving a mode is handled by the newly selected item's handler: this one stops whatever
     * monitors exist, whichever mode made them, and starts new N1MM radio and rotor monitors from
     * the N1MM dialog's current settings.
     */
    private void n1mmRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (n1mmRadioButton.isSelected()) {
            if (jCheckBox2ndRadio.isSelected()) {
                this.setTitle("RADIO 2 - N1MM Control");
            } else {
                this.setTitle("GH Everyware - N1MM Control");
            }
            if (radioMonitor != null) {
                radioMonitor.stopMonitoring();
            }
            radioMonitor = new N1MM_RadioMonitor(connectionManager);
            radioMonitor.setPort(n1mmConfigDialog.getRadioPort());
            radioMonitor.setVFO(n1mmConfigDialog.getSelectedVFO());
            radioMonitor.start();

            if (rotorMonitor != null) {
                rotorMonitor.stopMonitoring();
            }
            rotorMonitor = new N1MM_RotorMonitor(connectionManager);
            rotorMonitor.setPort(n1mmConfigDialog.getRotorPort());
            rotorMonitor.start();
            softwareTestFrame.setRotorMonitor(rotorMonitor);
            softwareTestFrame.setRadioMonitor(radioMonitor);

            // In every automatic mode panels keep their presets but get a null band model; manual
            // mode, the preset editor and registerRCP give them rcd's band array instead.
            Component[] comps = centerPanel.getComponents();

            for (int i = 0; i < comps.length; i++) {
                if (comps[i] instanceof IRotorControlPanel) {
                    IRotorControlPanel rcp = (IRotorControlPanel) comps[i];
                    rcp.setPresetModel(locationsMap, presetsVector);
                    rcp.setBandModel(null);
                }
            }
        }
        // Runs even when the item was deselected, so the Band menu's enablement always matches the
        // current mode.
        populateBandList();
    }

    private void n1mmSetupMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        n1mmConfigDialog.setVisible(true);
        // Settings entered while the mode is inactive are still kept by the dialog and are read
        // the next time N1MM mode builds its monitors.
        int response = n1mmConfigDialog.getUserSelection();
        // Monitors are rebuilt only when the dialog returns OK_OPTION and this mode is active. In
        // this mode both monitors exist, so no null checks are needed.
        if (response == N1MMConfigDialog.OK_OPTION && n1mmRadioButton.isSelected()) {
            radioMonitor.stopMonitoring();
            radioMonitor = new N1MM_RadioMonitor(connectionManager);
            radioMonitor.setPort(n1mmConfigDialog.getRadioPort());
            radioMonitor.setVFO(n1mmConfigDialog.getSelectedVFO());
            radioMonitor.start();
            rotorMonitor.stopMonitoring();
            rotorMonitor = new N1MM_RotorMonitor(connectionManager);
            rotorMonitor.setPort(n1mmConfigDialog.getRotorPort());
            rotorMonitor.start();
            softwareTestFrame.setRotorMonitor(rotorMonitor);
            softwareTestFrame.setRadioMonitor(radioMonitor);
        }

    }

    private void aboutMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        new AboutDialog(this);
    }

    private void helpMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * After confirmation, resets server settings, deletes the client's settings files from the
     * current user folder, clears the hotkeys and exits.
     */
    private void restoreDefaultsMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        int i = JOptionPane.showConfirmDialog(this, "This will reset client to default settings. This \n"
                + "includes server names and addresses.  It will then close \n"
                + "the program.\n \n"
                + "Are you sure you wish to do this?",
                "Confirm Reset", JOptionPane.YES_NO_OPTION);
        if (i == JOptionPane.YES_OPTION) {
            try {
                // Server settings are reset first; each later delete reports failure only through
                // its ignored return value.
                serverDialog.resetSettings();
                File settings = new File(getUserDirectory() + "settings.ini"); // Main client settings.
                File rotorBands = new File(getUserDirectory() + "rotorbands.ini");
                File rotorMapBands = new File(getUserDirectory() + "rotorMapBands.ini");
                File rotorNames = new File(getUserDirectory() + "rotornames.ini");
                File rotorStatus = new File(getUserDirectory() + "rotorstatus.ini");
                File rotorPriority = new File(getUserDirectory() + "rotorpriority.ini");
                File rotorBeamwidth = new File(getUserDirectory() + "rotorbeamwidth.ini");
                File rotorColors = new File(getUserDirectory() + "rotorcolors.ini");
                File rotorMap = new File(getUserDirectory() + "rotormap.ini");
                File rotorMapVisibility = new File(getUserDirectory() + "rotormapVisibility.ini");
                File switchBands = new File(getUserDirectory() + "switchbands.ini");
                File switchSettings = new File(getUserDirectory() + "switchSettings.ini");
                File switchStatus = new File(getUserDirectory() + "switchstatus.ini");
                File switchConfigMgr = new File(getUserDirectory() + "switchconfigmgr.dat");
                File mapPriority = new File(getUserDirectory() + "mappriority.ini");
                File switchPriority = new File(getUserDirectory() + "switchpriority.ini");
                File server = new File(getUserDirectory() + "server.ini");
                File buttonColors = new File(getUserDirectory() + "buttoncolors.ini");
                System.gc();
                rotorBands.delete();
                rotorMapBands.delete();
                switchConfigMgr.delete();
                settings.delete();
                rotorNames.delete();
                rotorStatus.delete();
                rotorPriority.delete();
                rotorBeamwidth.delete();
                switchPriority.delete();
                rotorColors.delete();
                rotorMap.delete();
                rotorMapVisibility.delete();
                switchBands.delete();
                buttonColors.delete();
                settings.delete();
                System.gc();
                switchSettings.delete();
                switchStatus.delete();
                mapPriority.delete();
                server.delete();
                System.gc();
            } catch (IOException ex) {
                ex.printStackTrace(System.out);
            } finally {
                // Runs even when resetSettings threw: every hotkey is cleared and the empty key
                // map saved, the keyboard monitor and hook are stopped, and the program exits
                // without calling shutDown, so saveSettings never rewrites the deleted
                // settings.ini.
                KeyboardUDPMonitor.getInstance().clearAllKeystrokes();
                KeyboardUDPMonitor.getInstance().saveKeyMap();
                KeyboardUDPMonitor.getInstance().stopMonitoring();
                KeyboardHookProc.kill();
                System.exit(0);
            }
        }
    }

    /**
     * With quietExit false the user is asked; OK shuts down, and checking DON'T ASK AGAIN first
     * sets quietExit, which shutDown then saves as fastExit. Cancel returns with the window still
     * open.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        if (!quietExit) {
            JPanel msgPanel = new JPanel();
            JLabel msg = new JLabel("Close GHE Client?");
            msgPanel.add(msg);
            JCheckBox jcb = new JCheckBox("DON'T ASK AGAIN!");
            msgPanel.add(jcb);
            int option = JOptionPane.showConfirmDialog(null, msgPanel, "Close GHE Client", JOptionPane.OK_CANCEL_OPTION);
            if (option == JOptionPane.OK_OPTION) {
                quietExit = jcb.isSelected();
                shutDown();
            }
        } else {
            shutDown();
        }
    }

    /**
     * Same confirmation as closing the window, so the Exit item and the close button behave
     * identically.
     */
    private void exitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        if (!quietExit) {
            JPanel msgPanel = new JPanel();
            JLabel msg = new JLabel("Close GHE Client?");
            msgPanel.add(msg);
            JCheckBox jcb = new JCheckBox("DON'T ASK AGAIN!");
            msgPanel.add(jcb);
            int option = JOptionPane.showConfirmDialog(null, msgPanel, "Close GHE Client", JOptionPane.OK_CANCEL_OPTION);
            if (option == JOptionPane.OK_OPTION) {
                quietExit = jcb.isSelected();
                shutDown();
            }
        } else {
            shutDown();
        }
    }

    private void serversMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        // The server dialog is built once in the constructor; this only shows it again.
        serverDialog.setVisible(true);
    }

    private void alwaysOnTopCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
        // Applies the same always-on-top state to the switch window, as loadSettings also does at
        // start-up.
        setAlwaysOnTop(alwaysOnTopCheckBox.isSelected());
        SwitchUI.getInstance().setAlwaysOnTop(alwaysOnTopCheckBox.isSelected());
    }

    private void ccwKeystrokeMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // CCW is the name the constructor re-registers as a stack item and that
            // doClickStackItem routes to ccwKeyEvent.
            KeyboardUDPMonitor.getInstance().registerNext("CCW");
        } catch (IOException ex) {
            Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void cwKeystrokeMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // Same as the CCW item, for the CW name, which doClickStackItem routes to cwKeyEvent.
            KeyboardUDPMonitor.getInstance().registerNext("CW");
        } catch (IOException ex) {
            Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void hotKeysMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        HotKeyDialog d = new HotKeyDialog();
        d.setVisible(true);
    }

    private void clearHotkeysMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        // Only YES clears the keystrokes of every device held by KeyboardUDPMonitor; any other
        // answer changes nothing.
        int option = JOptionPane.showConfirmDialog(this, "Do you wish to clear all global hotkeys for all devices?\nThis operation cannot be undone.", "Clear Global Hotkeys", JOptionPane.YES_NO_OPTION);
        if (option == JOptionPane.YES_OPTION) {
            KeyboardUDPMonitor.getInstance().clearAllKeystrokes();
        }
    }

    private void restartHotkeysMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // Kills and relaunches the hook process, then waits two seconds on the event thread
            // before registering all keys again; the UI is unresponsive meanwhile, and an
            // interruption skips the re-registration.
            KeyboardHookProc.kill();
            KeyboardHookProc.execute();
            Thread.sleep(2000);
            KeyboardUDPMonitor.getInstance().registerAllKeys();
        } catch (InterruptedException ex) {
            Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void switchBackMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(imageFileFilter);
        // Cancel or closing the chooser leaves the default background image unchanged; otherwise
        // the chosen file's full path goes to SwitchUI's configuration manager.
        int option = fc.showOpenDialog(this);
        if (option == JFileChooser.APPROVE_OPTION) {
            SwitchUI.getInstance().getConfigMgr().setDefaultImageLocation(fc.getSelectedFile().getPath());
        }
    }

    private void sizeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        centerPanel.getComponents();
        // Every rotor model, shown or hidden, updates its panel size first; updateRotors then
        // rebuilds and repacks the center panel so the frame fits the new sizes.
        Map<String, RotorModel> rotorMap = ConnectionManager.getInstance().getRotors();
        Collection<RotorModel> rotorModels = rotorMap.values();
        Iterator<RotorModel> itr = rotorModels.iterator();

        while (itr.hasNext()) {
            RotorModel m = itr.next();
            m.updatePanelSize();
        }

        updateRotors();

    }

    private void wintestRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (wintestRadioButton.isSelected()) {
            if (jCheckBox2ndRadio.isSelected()) {
                this.setTitle("RADIO 2 - Win-Test Control");
            } else {
                this.setTitle("GH Everyware - Win-Test Control");
            }
            if (radioMonitor != null) {
                radioMonitor.stopMonitoring();
            }

            // The bind address and station text are set before the shared monitor starts; both old
            // monitors are stopped before it starts, and both fields end up pointing at this one
            // object.
            WintestMonitor monitor = new WintestMonitor(connectionManager);
            monitor.setBindAddress(wintestConfigDialog.getBindAddress());
            monitor.setStationText(wintestConfigDialog.getStationText());
            radioMonitor = monitor;
            radioMonitor.setPort(wintestConfigDialog.getRadioPort());
            radioMonitor.setVFO(wintestConfigDialog.getSelectedRadio());
            if (rotorMonitor != null) {
                rotorMonitor.stopMonitoring();
            }
            rotorMonitor = monitor;
            monitor.start();
            softwareTestFrame.setRotorMonitor(rotorMonitor);
            softwareTestFrame.setRadioMonitor(radioMonitor);
            Component[] comps = centerPanel.getComponents();

            for (int i = 0; i < comps.length; i++) {
                if (comps[i] instanceof IRotorControlPanel) {
                    IRotorControlPanel rcp = (IRotorControlPanel) comps[i];
                    rcp.setPresetModel(locationsMap, presetsVector);
                    rcp.setBandModel(null);
                }
            }
        }
        populateBandList();

    }

    /**
     * Reopens the Win-Test settings and replaces the shared monitor only when the dialog returns 1
     * and Win-Test mode is active. Stopping radioMonitor is enough because in this mode both
     * fields hold the same WintestMonitor.
     */
    private void wintestSetupMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        wintestConfigDialog.setVisible(true);

        int response = wintestConfigDialog.getUserSelection();

        if (response == 1 && wintestRadioButton.isSelected()) {
            radioMonitor.stopMonitoring();
            WintestMonitor monitor = new WintestMonitor(connectionManager);
            rotorMonitor = monitor;
            radioMonitor = monitor;
            monitor.setBindAddress(wintestConfigDialog.getBindAddress());
            monitor.setStationText(wintestConfigDialog.getStationText());
            radioMonitor.setPort(wintestConfigDialog.getRadioPort());
            radioMonitor.setVFO(wintestConfigDialog.getSelectedRadio());
            rotorMonitor.start();
            softwareTestFrame.setRotorMonitor(rotorMonitor);
            softwareTestFrame.setRadioMonitor(radioMonitor);

        }
    }

    private void softwareTestMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        softwareTestFrame.setVisible(true);
    }

    /**
     * Shows or hides the global preset window to match the item; globalPresetClosed clears the
     * item so the two stay in step.
     */
    private void globalPresetsCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
        globalPresetsDialog.setVisible(globalPresetsCheckBox.isSelected());
    }

    /**
     * Toggling the option saves all settings at once, so this single change reaches settings.ini
     * without waiting for shutDown.
     */
    private void loggingFocusCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            saveSettings();
        } catch (IOException ex) {
            Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Depth first: each visible owned window is followed by its own visible owned windows; an
     * invisible window is skipped together with everything it owns.
     */
    ArrayList<Window> getVisibleWindowsRecursively(Window parent) {
        ArrayList<Window> openWindows = new ArrayList();
        Window[] windows = parent.getOwnedWindows();
        for (Window w : windows) {
            if (w.isVisible()) {
                openWindows.add(w);
                openWindows.addAll(getVisibleWindowsRecursively(w));
            }
        }
        return openWindows;
    }

    /**
     * Collects every visible top-level window with its visible owned windows, then the window
     * holding each visible switch panel, then the visible preset windows; a window reached by more
     * than one route appears more than once.
     */
    ArrayList<Component> getAllOpenWindows() {
        ArrayList<Component> openWindows = new ArrayList();
        Window[] windows = Window.getOwnerlessWindows();
        for (Window w : windows) {
            if (w.isVisible()) {
                openWindows.add(w);
                openWindows.addAll(getVisibleWindowsRecursively(w));
            }
        }
        //Now, add all the visible switches.
        Map<String,SwitchModel> switchMap = ConnectionManager.getInstance().getSwitches();
        Collection<SwitchModel> switchModels = switchMap.values();
        for(SwitchModel m : switchModels) {
            if(m.getSCP().isVisible()) {
                Window parentWindow = SwingUtilities.getWindowAncestor((Component)(m.getSCP()));
                openWindows.add(parentWindow);
            }
        }
        //Make sure to add any hanging presetWindows...
        for(Window w : presetWindows) {
            if(w.isVisible()) {
                openWindows.add(w);
                openWindows.addAll(getVisibleWindowsRecursively(w));
            }
        }
        return openWindows;
    }

    /**
     * Toggles between locking and unlocking. Locking wraps each collected window in a new
     * FreezeFrameAdapter and freezes it; unlocking thaws only the adapters made at lock time, so
     * windows opened after locking were never frozen and are left alone.
     */
    private void lockAllWindowsActionPerformed(java.awt.event.ActionEvent evt) {
        ArrayList<Component> openWindows = getAllOpenWindows();
        if (!windowsLocked) {
            windowLocks = new ArrayList<FreezeFrameAdapter>();
            for (int i = 0; i < openWindows.size(); i++) {
                FreezeFrameAdapter adapter = new FreezeFrameAdapter(openWindows.get(i));
                windowLocks.add(adapter);
                adapter.freeze();
            }
            lockAllWindows.setText("Unlock All Windows");
            windowsLocked = true;
        } else {
            for (FreezeFrameAdapter adapter : windowLocks) {
                adapter.unfreeze();
            }
            lockAllWindows.setText("Lock All Windows");
            windowsLocked = false;
        }
    }

    /**
     * Unlocks first when locked, then moves every open window to the screen origin while keeping
     * its size; the windows stay unlocked afterward.
     */
    private void resetWindowPositionsActionPerformed(java.awt.event.ActionEvent evt) {
        if(windowsLocked) {
            lockAllWindowsActionPerformed(null);
        }
        ArrayList<Component> openWindows = getAllOpenWindows();
        for(int i=0; i<openWindows.size(); i++) {
            Rectangle newPosition = openWindows.get(i).getBounds();
            newPosition.setLocation(0, 0);
            openWindows.get(i).setBounds(newPosition);
        }
    }

    private void setRotorStepSizeActionPerformed(java.awt.event.ActionEvent evt) {
        // The dialog starts with the current step size. Integer.decode accepts hexadecimal and
        // octal forms, so "0x10" gives 16 and "010" gives 8; text that is not a number throws
        // NumberFormatException, and Cancel returns null and keeps the old value.
        String stepSize = JOptionPane.showInputDialog(this, "New Rotor Step Size:",IntegerRotorSpinnerModel.stepSize);
        if (stepSize != null) {
            IntegerRotorSpinnerModel.stepSize = Integer.decode(stepSize);
        }
    }

    /**
     * A new dialog with the current rotors is built only while none is showing, so a visible
     * dialog is never replaced.
     */
    private void mapConfigurationMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        if (!rmcd.isVisible()) {
            rmcd = new RotorMapConfigurationDialog(this, connectionManager.getRotors(), false);
            rmcd.setVisible(true);
        }
    }

    /**
     * As with the map dialog, nothing happens while rcd is showing; otherwise rcd is rebuilt with
     * the current rotors and the Band menu rebuilt from its band array before it is shown.
     */
    private void configureRotorsMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        if (!rcd.isVisible()) {
            connectionManager.getRotors();
            rcd = new RotorConfigurationDialog(this, connectionManager.getRotors(), false);
            populateBandList();
            rcd.setVisible(true);
        }
    }

    /**
     * Shows the port dialog and applies its choice through setupCommPort once setVisible returns;
     * at start-up only setupDefaultCommPort runs.
     */
    private void portDialogActionPerformed(java.awt.event.ActionEvent evt) {
        CommPortDialog cd = new CommPortDialog(this, stickyPortString);
        cd.setLocationRelativeTo(this);
        cd.setVisible(true);
        cd.setupCommPort();
    }

    /**
     * Swaps the title prefix and keeps everything from the first '-' on, so "GH Everyware - N1MM
     * Control" becomes "Radio 2 - N1MM Control". A title with no '-' makes indexOf return -1 and
     * substring throw.
     */
    private void jCheckBox2ndRadioActionPerformed(java.awt.event.ActionEvent evt) {
        String strTemp;
        strTemp = this.getTitle();
        if (jCheckBox2ndRadio.isSelected()) {
            this.setTitle("Radio 2 " + strTemp.substring(strTemp.indexOf('-')));
        } else {
            this.setTitle("GH Everyware " + strTemp.substring(strTemp.indexOf('-')));
        }
    }

    /**
     * N3FJP needs only a radio monitor: both old monitors are stopped, the stopped rotor monitor
     * stays in its field, and the test frame keeps whatever rotor monitor it was last given.
     */
    private void n3fjpRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (n3fjpRadioButton.isSelected()) {
            if (jCheckBox2ndRadio.isSelected()) {
                this.setTitle("RADIO 2 - N3FJP Control");
            } else {
                this.setTitle("GH Everyware - N3FJP Control");
            }
            if (radioMonitor != null) {
                radioMonitor.stopMonitoring();
            }
            if (rotorMonitor != null) {
                rotorMonitor.stopMonitoring();
            }

            radioMonitor = new N3FJP_RadioMonitor(connectionManager);
            radioMonitor.setPort(n3fjpConfigDialog.getRadioPort());
            radioMonitor.setIPAddress(n3fjpConfigDialog.getIPAddress());
            radioMonitor.start();
            softwareTestFrame.setRadioMonitor(radioMonitor);

            Component[] comps = centerPanel.getComponents();

            for (int i = 0; i < comps.length; i++) {
                if (comps[i] instanceof IRotorControlPanel) {
                    IRotorControlPanel rcp = (IRotorControlPanel) comps[i];
                    rcp.setPresetModel(locationsMap, presetsVector);
                    rcp.setBandModel(null);
                }
            }
        }
        populateBandList();
    }

    /**
     * Replaces the radio monitor only on OK_OPTION with N3FJP mode active; otherwise the dialog's
     * port and IP address are read the next time N3FJP mode starts a monitor.
     */
    private void n3fjpSetupMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        n3fjpConfigDialog.setVisible(true);
        int response = n3fjpConfigDialog.getUserSelection();
        if (response == N3FJPConfigDialog.OK_OPTION && n3fjpRadioButton.isSelected()) {
            radioMonitor.stopMonitoring();
            radioMonitor = new N3FJP_RadioMonitor(connectionManager);
            radioMonitor.setPort(n3fjpConfigDialog.getRadioPort());
            radioMonitor.setIPAddress(n3fjpConfigDialog.getIPAddress());
            radioMonitor.start();
            softwareTestFrame.setRadioMonitor(radioMonitor);
        }
    }

    private void rssiTestMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        rssiTestFrame.setVisible(true);
    }

    /**
     * Sets the scope, then recreates rcd with an empty rotor map so populateBandList, which reads
     * rcd's band array, rebuilds the Band menu after the change. loadSettings triggers this
     * handler through doClick.
     */
    private void rdoHFContestActionPerformed(java.awt.event.ActionEvent evt) {
        if (rdoHFContest.isSelected()) {
            this.bandScope = BANDSCOPE_HFCONTEST;
            rcd = new RotorConfigurationDialog(this, new HashMap(), false);
            populateBandList();
        }
    }

    /**
     * Same steps as the HF Contest item, for the HF All scope.
     */
    private void rdoHFAllActionPerformed(java.awt.event.ActionEvent evt) {
        if (rdoHFAll.isSelected()) {
            this.bandScope = BANDSCOPE_HFALL;
            rcd = new RotorConfigurationDialog(this, new HashMap(), false);
            populateBandList();
        }
    }

    /**
     * Sets the VHF scope, recreates rcd with an empty rotor map and rebuilds the Band menu from
     * it.
     */
    private void rdoVHFActionPerformed(java.awt.event.ActionEvent evt) {
        if (rdoVHF.isSelected());
        this.bandScope = BANDSCOPE_VHF;
        rcd = new RotorConfigurationDialog(this, new HashMap(), false);
        populateBandList();
    }

    /**
     * Each switch model updates its size, then SwitchUI redraws all switches at once.
     */
    private void switchSizeChanged(java.awt.event.ActionEvent evt) {
        Map<String, SwitchModel> switchMap = ConnectionManager.getInstance().getSwitches();
        Collection<SwitchModel> switchModels = switchMap.values();
        for (SwitchModel m : switchModels) {
            m.updateSize();
        }
        SwitchUI.getInstance().updateAllSwitches();
    }

    private void showHotkeysActionPerformed(java.awt.event.ActionEvent evt) {
        SwitchUI.getInstance().keyboardUpdate();
    }

    /**
     * Passes the item's state to SwitchUI; the same state is saved as showDropOnSwitches.
     */
    private void showDropCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
        SwitchUI.getInstance().showDropMenuOnSwitches(showDropCheckBox.isSelected());
    }

    /**
     * Builds a new switch dialog, given SwitchUI's instance and the current switches, when none
     * exists yet or the previous one is hidden; a showing dialog is left in place.
     */
    private void configureSwitchesMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        if (scd == null || !scd.isVisible()) {
            Map switches = ConnectionManager.getInstance().getSwitches();
            scd = new SwitchConfigurationDialog(SwitchUI.getInstance(), switches);
            scd.setVisible(true);
        }
    }

    /**
     * Stores the color for saveSettings and getSwitchColor, tells SwitchUI, then makes every
     * switch model update its size and redraws all switches.
     */
    private void jSwitchRadioButtonGreenActionPerformed(java.awt.event.ActionEvent evt) {
        switchColor = Color.GREEN;
        SwitchUI.getInstance().setGlobalSwitchColor(Color.GREEN);
        Map<String, SwitchModel> switchMap = ConnectionManager.getInstance().getSwitches();
        Collection<SwitchModel> switchModels = switchMap.values();
        for (SwitchModel m : switchModels) {
            m.updateSize();
        }
        SwitchUI.getInstance().updateAllSwitches();
    }

    /**
     * Same steps as the green item, for black.
     */
    private void jSwitchRadioButtonBlackActionPerformed(java.awt.event.ActionEvent evt) {
        switchColor = Color.BLACK;
        SwitchUI.getInstance().setGlobalSwitchColor(Color.BLACK);
        Map<String, SwitchModel> switchMap = ConnectionManager.getInstance().getSwitches();
        Collection<SwitchModel> switchModels = switchMap.values();
        for (SwitchModel m : switchModels) {
            m.updateSize();
        }
        SwitchUI.getInstance().updateAllSwitches();
    }

    /**
     * Same steps as the green item, for red.
     */
    private void jSwitchRadioButtonRedActionPerformed(java.awt.event.ActionEvent evt) {
        switchColor = Color.RED;
        SwitchUI.getInstance().setGlobalSwitchColor(Color.RED);
        Map<String, SwitchModel> switchMap = ConnectionManager.getInstance().getSwitches();
        Collection<SwitchModel> switchModels = switchMap.values();
        for (SwitchModel m : switchModels) {
            m.updateSize();
        }
        SwitchUI.getInstance().updateAllSwitches();
    }

    /**
     * Same steps as the green item, for cyan.
     */
    private void jSwitchRadioButtonCyanActionPerformed(java.awt.event.ActionEvent evt) {
        switchColor = Color.CYAN;
        SwitchUI.getInstance().setGlobalSwitchColor(Color.CYAN);
        SwitchUI.getInstance().updateAllSwitches();
        Map<String, SwitchModel> switchMap = ConnectionManager.getInstance().getSwitches();
        Collection<SwitchModel> switchModels = switchMap.values();
        for (SwitchModel m : switchModels) {
            m.updateSize();
        }
        SwitchUI.getInstance().updateAllSwitches();
    }

    public RSSITestFrame getRSSITestFrame() {
        return rssiTestFrame;
    }

    /**
     * Static so switch code can read the global default without a frame reference; holds the last
     * color item chosen or the loaded SwitchButtonColor.
     */
    public static Color getSwitchColor() {
        return switchColor;
    }

    /**
     * Gets the Size of the RotorControlPanel.
     *
     * @return Returns an integer associated with the size of the
     * RotorControlPanel.
     * @see #ROTOR_SIZE_SMALL
     * @see #ROTOR_SIZE_MEDIUM
     * @see #ROTOR_SIZE_LARGE
     */
    public int getRotorSize() {
        // Falls back to 0, the small code, when no size item is selected; loadSettings selects one
        // from rotorDisplaySize, default 1 (medium).
        int rVal = 0;
        if (smallSizeRadioButton.isSelected()) {
            rVal = ROTOR_SIZE_SMALL;
        } else if (mediumSizeRadioButton.isSelected()) {
            rVal = ROTOR_SIZE_MEDIUM;
        } else if (largeSizeRadioButton.isSelected()) {
            rVal = ROTOR_SIZE_LARGE;
        }
        return rVal;
    }

    /**
     * Gets the display size of the switches.
     *
     * @return Returns an integer associated with the size of the
     * switches.
     * @see #SWITCH_SIZE_SMALL
     * @see #SWITCH_SIZE_MEDIUM
     * @see #SWITCH_SIZE_LARGE
     */
    public int getSwitchSize() {
        // Starts at 10, SWITCH_SIZE_SMALL, so an unselected group still yields a valid switch
        // code.
        int rVal = 10;
        if (smallSwitchCheckBox.isSelected()) {
            rVal = SWITCH_SIZE_SMALL;
        } else if (mediumSwitchCheckBox.isSelected()) {
            rVal = SWITCH_SIZE_MEDIUM;
        } else if (largeSwitchCheckBox.isSelected()) {
            rVal = SWITCH_SIZE_LARGE;
        }
        return rVal;
    }

    /**
     * The global CW / CCW keys (Configuration > Rotors > Assign CW / CCW keystroke...) give the
     * first active, visible rotor its panel's own TURN_CW / TURN_CCW key; ConnectionManager then
     * turns every active, visible rotor with it.
     */
    void cwKeyEvent() {
        turnActiveRotors(RotorKeyCommand.TURN_CW);
    }

    void ccwKeyEvent() {
        turnActiveRotors(RotorKeyCommand.TURN_CCW);
    }

    /**
     * Scans rotorSet in sorted order and sends the command for the first rotor that is both active
     * and visible, then stops; with none, nothing happens. With rotors A (inactive) and B (active,
     * visible), the command is routed to panel B.
     */
    private void turnActiveRotors(String command) {
        Iterator itr2 = rotorSet.iterator();
        while (itr2.hasNext()) {
            RotorModel model = (RotorModel) itr2.next();
            if (model.isActive() && model.isVisible()) {
                rotorKeyCommandOccurred(new RotorKeyCommand(model.getName(), command));
                return;
            }
        }
    }

    void executeTurn() {
    }

    /**
     * @param args the command line arguments
     */
    public static void main(final String[] args) throws InterruptedException {
        // Runs before the arguments are parsed, so every flag is still false and this is always
        // the plain Documents client folder.
        File userDir = new File(getUserDirectory());

        //If this is a first time user, create required directories
        if (!userDir.exists()) {
            // A first run asks before creating anything; Cancel exits at once.
            int ans = JOptionPane.showConfirmDialog(null, "GH Everyware Client is not setup for: " + System.getProperty("user.name")+"\nDo you want to create required directories?", "GHE Client User", JOptionPane.OK_CANCEL_OPTION);
            if (ans == JOptionPane.OK_OPTION) {
                try {
                    File dir = new File(getUserDirectory());
                    System.out.println("Creating GHE Client Directories for: " + System.getProperty("user.name"));
                    // mkdir creates only the last folder and returns false without creating
                    // anything when its parent is missing. Files.copy throws when the source is
                    // missing or the target already exists, and that IOException is printed.
                    dir.mkdir();
                    dir = new File(getUserDirectory() + "/Images");
                    dir.mkdir();
                    System.out.println(System.getenv("ProgramFiles(X86)"));
                    File fileToCopy = new File(System.getenv("ProgramFiles(X86)") + "/Example Vendor/GH Everyware Client/compass.png");
                    File newFile = new File(getUserDirectory() + "/Images/compass.png");
                    Files.copy(fileToCopy.toPath(), newFile.toPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                System.exit(0);
            }
        }

        // System.out and System.err are pointed at these two files in the user folder when the
        // files are created here.
        File outputFile = new File(getUserDirectory() + "gh_client_output.txt");
        try {
            if (!outputFile.exists()) {
                outputFile.createNewFile();
                System.setOut(new PrintStream(outputFile));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        File errorFile = new File(getUserDirectory() + "gh_client_error.txt");
        try {
            if (!errorFile.exists()) {
                errorFile.createNewFile();
                System.setErr(new PrintStream(errorFile));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Load Look and Feel of Current operating system for main gui
        try {
            // The system look and feel is set before any window is built, so every frame and
            // dialog uses it; a failure keeps the default look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (UnsupportedLookAndFeelException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        }
        try {
            // The frame is built on the event thread and main waits until construction and any
            // server set-up finish; exceptions inside are logged, not rethrown.
            EventQueue.invokeAndWait(new Runnable() {

                public void run() {
                    try {
                        // userdir takes the next argument as the folder and creates it with any
                        // missing parents; when userdir is the last argument, args[i + 1] throws,
                        // the error is logged and no window is built.
                        for (int i = 0; i < args.length; i++) {
                            if (args[i].toLowerCase().equals("userdir")) {
                                useCommandLineDir = true;
                                commandLineDir = args[i + 1];
                                File dir = new File(commandLineDir);
                                System.out.println("User Defined Directory = " + commandLineDir);
                                if (!dir.exists()) {
                                    System.out.println("Create a new user direcotry ");
                                    dir.mkdirs();
                                }
                            }
                        }

                        // Parsed after userdir so getUserDirectory already reflects a command-line
                        // folder. The SO2R path is built before use2ndRadio is set, so it is the
                        // base folder plus SO2R, e.g. D:\ghe\SO2R. SO2Rrunning.txt is created in
                        // the common folder and deleted by shutDown.
                        for (int i = 0; i < args.length; i++) {
                            if (args[i].toLowerCase().equals("use2ndradio")) {
                                File dir = new File(getUserDirectory() + "SO2R");
                                File SO2RFile = new File(getCommonUserDirectory() + "SO2Rrunning.txt");
                                SO2RFile.createNewFile();
                                System.out.println("2nd Radio Directory = " + dir);
                                use2ndRadio = true;
                                if (!dir.exists()) {
                                    System.out.println("Create a new SO2R Directory ");
                                    dir.mkdir();
                                }
                            }
                        }

                        // A single numeric argument, e.g. 5000, is a local-controller port: the
                        // LocalController folder is made under the base folder and
                        // useLocalController set; a single non-numeric argument is only reported.
                        if (args.length == 1) {
                            try {
                                Integer.parseInt(args[0]);
                                File dir = new File(getUserDirectory() + "LocalController");
                                useLocalController = true;
                                System.out.println("Local Controller Directory = " + dir);
                                if (!dir.exists()) {
                                    System.out.println("Create A new LocalController Directory ");
                                    dir.mkdir();
                                }
                            } catch (Exception e) {
                                System.out.println("One Argument, not a port from Local Controller");
                            }
                        }

                        // Built only after all flags are set, because the constructor loads
                        // settings from getUserDirectory.
                        RotorUI ui = new RotorUI();
                        ui.setVisible(true);

                        if (useLocalController) {

                            // Parses the same single argument again and opens the local-controller
                            // server on the local host at that port through the frame's own
                            // connection manager.
                            int port = Integer.parseInt(args[0]);
                            ui.connectionManager.openServer(InetAddress.getLocalHost(), port, "", new byte[0], ConnectionManager.GH_TCP_SERVER);
                        }
                    } catch (Exception ex) {
                        Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
        } catch (InterruptedException ex) {
            Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(RotorUI.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Listeners receive the commands actionPerformed re-fires; the constructor adds the connection
     * manager and registerRCP adds each rotor panel.
     */
    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

    public void fireActionEvent(ActionEvent evt) {
        // EventListenerList keeps (class, listener) pairs in one flat array, so the loop steps by
        // two; listeners run one after another on the calling thread, in array order.
        Object[] listeners = listenerList.getListenerList();
        for (int i = 0; i < listeners.length; i = i + 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(evt);
            }
        }
    }

    public void actionPerformed(ActionEvent evt) {
        // Display commands are applied to this frame's panels; control commands are re-fired to
        // every listener, which includes the panel that sent them, since registerRCP wires each
        // panel both ways.
        String command = evt.getActionCommand();
        // Forces the active rotor panels to turn.
        if (command.startsWith("FORCETURN")) {
            Component[] comps = centerPanel.getComponents();
            command.split(US);
            for (int i = 0; i < comps.length; i++) {
                if (comps[i] instanceof IRotorControlPanel) {
                    IRotorControlPanel rcp = (IRotorControlPanel) comps[i];
                    // Only panels whose rotor is active are turned; the others are left as they
                    // are.
                    if (rcp.getModel().isActive()) {
                        rcp.forceTurn();
                    }
                }
            }
        }
        // Updates the spinner box on the active rotor panels.
        if (command.startsWith("UPDATE_ROTOR_SPINNER")) {
            Component[] comps = centerPanel.getComponents();
            String strs[] = command.split(US);
            for (int i = 0; i < comps.length; i++) {
                if (comps[i] instanceof IRotorControlPanel) {
                    IRotorControlPanel rcp = (IRotorControlPanel) comps[i];
                    if (rcp.getModel().isActive()) {
                        // Field 1 is the heading and every active panel's spinner is set to it,
                        // e.g. "UPDATE_ROTOR_SPINNER" + US + "270" sets 270; a non-numeric field
                        // throws NumberFormatException.
                        rcp.setSpinner(Integer.parseInt(strs[1]));
                    }
                }
            }
        }

        // Updates the display of the rotor panel named in the command.
        if (command.startsWith("UPDATE_ROTOR_DISPLAY")) {
            Component[] comps = centerPanel.getComponents();
            String[] strs = command.split(US);
            // Field 1 is a full rotor name such as "Tower" + RS + ":4001": splitting on RS gives
            // "Tower", splitting on ':' gives port "4001", and they are rejoined as "Tower" + RS +
            // ":4001" to compare with panel names. The field must contain ':' or strPort[1]
            // throws.
            String[] strShortName = strs[1].split(RS);
            String[] strPort = strs[1].split(":");
            for (int i = 0; i < comps.length; i++) {
                if (comps[i] instanceof IRotorControlPanel) {
                    IRotorControlPanel rcp = (IRotorControlPanel) comps[i];
                    if (rcp.getName().equals(strShortName[0] + RS + ":" + strPort[1])) {

                        // Field 2 is the display text, the first character of field 3 the status
                        // and field 4 an integer RSSI; only the first matching panel is updated,
                        // and the map is redrawn right after.
                        rcp.setRotorDisplay(strs[2]);
                        rcp.setStatus(strs[3].charAt(0));
                        rcp.setRemoteRSSI(Integer.parseInt(strs[4]));
                        rotorMapFrame.updateDisplay();
                        break;
                    }
                }
            }
        }
        // Updates the stack status of the rotor panel named in the command.
        if (command.startsWith("UPDATE_STACK_DISPLAY")) {
            Component[] comps = centerPanel.getComponents();
            String[] strs = command.split(US);
            // Fields: 1 the panel name, matched ignoring case, 2 a boolean stack match, 3 an
            // integer status, 4 an integer RSSI. Both integers are parsed before the search, so a
            // bad number throws even when no panel matches.
            int status = Integer.parseInt(strs[3]);
            int remoteRSSI = Integer.parseInt(strs[4]);
            for (int i = 0; i < comps.length; i++) {
                if (comps[i] instanceof IRotorControlPanel) {
                    IRotorControlPanel rcp = (IRotorControlPanel) comps[i];
                    if (rcp.getName().equalsIgnoreCase(strs[1])) {
                        rcp.setStackMatch(Boolean.parseBoolean(strs[2]), status, remoteRSSI);
                        return;
                    }
                }
            }
            // This command never reaches the listener chain below.
            return;
        } // These commands are passed on to the registered listeners.
        else if (command.startsWith("SET_STACK")) {
            // These control commands are not acted on here; every registered listener, the
            // connection manager and each panel, receives the same event.
            fireActionEvent(evt);
        } else if (command.startsWith("TURN")) {
            fireActionEvent(evt);
        } else if (command.startsWith("STOP")) {
            fireActionEvent(evt);
        } else if (command.startsWith("TO_PRESET")) {
            fireActionEvent(evt);
        } else if (command.startsWith("TO_DEC")) {
            fireActionEvent(evt);
        } else if (command.startsWith("ALREADY_CONNECTED")) {
            String serverName = command.split(US)[1];
            // Field 1 names the server; the message is shown and the event is not passed on.
            JOptionPane.showMessageDialog(this, "Already connected to " + serverName);
            return;
        } else if (command.startsWith("RESTART")) {
            fireActionEvent(evt);
        } // Update the available rotors in the set.
        else if (command.equals("UPDATE_ROTORS")) {
            // Only the exact word, with no fields after it, rebuilds the panels.
            updateRotors();
        } else if (command.startsWith("BAND_CHANGED")) {
            fireActionEvent(evt);
        } else if (command.startsWith("ADD_ACTIVE_ROTOR")) {
            fireActionEvent(evt);
        } else if (command.startsWith("REMOVE_ACTIVE_ROTOR")) {
            fireActionEvent(evt);
        } else if (command.startsWith("GET_LOCATIONS")) {
            fireActionEvent(evt);
        } else if (command.startsWith("LOCATIONS")) {
            // Field 1 is the address and the remaining fields the presets, so "LOCATIONS" + US +
            // "srv" + US + "EU" + US + "JA" stores [EU, JA] under srv; a bare LOCATIONS stores
            // nothing.
            String[] data = command.split(US);
            Vector vect = new Vector();
            if (data.length > 1) {
                String address = data[1];
                for (int i = 2; i < data.length; i++) {
                    vect.add(data[i]);
                }
                presetsMap.put(address, vect);
                Component[] comps = centerPanel.getComponents();
                for (int i = 0; i < comps.length; i++) {
                    IRotorControlPanel rcp = (IRotorControlPanel) comps[i];
                    if (presetsMap.get(rcp.getIPAddress()) != null) {
                    }
                }
            }

        }
    }

    /**
     * Several handlers replace rcd with a new dialog, so a reference kept by a caller can go
     * stale; fetch it again when needed.
     */
    public RotorConfigurationDialog getRCD() {
        return rcd;
    }

    /**
     * Rebuilds the rotor panels from the available rotors on the event
     * dispatch thread.
     *
     */
    public void updateRotors() {
        // The rebuild is posted to the event thread, so it runs after the current event finishes
        // and callers never wait for it.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                synchronized (this) {
                    // A new set is filled from the connection manager's rotor map; RotorModels
                    // that compare equal collapse into one, and the TreeSet order becomes the
                    // panel order.
                    rotorSet = Collections.synchronizedSortedSet(new TreeSet<RotorModel>());
                    set = connectionManager.getRotors();
                    Iterator itr = set.keySet().iterator();
                    while (itr.hasNext()) {
                        RotorModel model = (RotorModel) set.get(itr.next());
                        rotorSet.add(model);
                    }
                    
                    // All panels are removed and re-added, hidden ones included, so the center
                    // panel always matches the rotor set in sorted order.
                    centerPanel.removeAll();
                    
                    Iterator itr2 = rotorSet.iterator();
                    while (itr2.hasNext()) {
                        RotorModel model = (RotorModel) itr2.next();
                        IRotorControlPanel rcp = model.getRCP();
                        // A rotor is shown when it covers band A or band B. When band A is "ALL"
                        // (any case), every rotor is shown.
                        if (model.containsBand(connectionManager.getCurrentBandA())
                                || model.containsBand(connectionManager.getCurrentBandB())
                                || connectionManager.getCurrentBandA().equalsIgnoreCase("ALL")) {
                            model.setVisible(true);
                            rcp.setVisible(true);
                            rcp.setBandModel(rcd.getCurrentBandArray());
                        } else {
                            model.setVisible(false);
                            rcp.setVisible(false);
                        }
                        
                        // Runs on every rebuild; registerRCP removes before adding, so listeners
                        // are not duplicated.
                        registerRCP(rcp);
                        // Only panels that are JPanels are placed in the center panel; others are
                        // still registered as listeners.
                        if(rcp instanceof JPanel) {
                            centerPanel.add((JPanel) rcp);
                        }
                    }
                    // pack resizes the frame around the panels that are now visible.
                    pack();
                }

                // Show the map window only if there is at least one visible rotor
                final int visibleRotors = getInstance().getVisibleRotorsForMapA().size();
                if (visibleRotors > 0) {
                    rotorMapFrame.setVisible(true);
                } else {
                    rotorMapFrame.setVisible(false);
                }
            }
        });
    }

    /**
     * Returns the rotors marked visible by the last updateRotors, in rotorSet order, in a new list
     * on each call.
     */
    public List<RotorModel> getVisibleRotorControlPanels() {
        List<RotorModel> models = new ArrayList<RotorModel>();
        Iterator<RotorModel> itr = rotorSet.iterator();
        while (itr.hasNext()) {
            RotorModel model = itr.next();
            model.getRCP();
            if (model.isVisible()) {
                models.add(model);
            }
        }
        return models;
    }

    /**
     * Returns the rotors for the map, ordered by ascending map priority: priorities 3, 1, 2 come
     * back as 1, 2, 3. The list is re-sorted after every addition, so it is always in order.
     */
    public List<RotorModel> getVisibleRotorsForMapA() {
        List<RotorModel> models = new ArrayList<RotorModel>();
        Iterator<RotorModel> itr = rotorSet.iterator();
        while (itr.hasNext()) {
            RotorModel model = itr.next();
            // A rotor is kept when its map bands include band A or band B, or when band A is
            // "ALL" (any case).
            if (!model.containsMapBand(ConnectionManager.getInstance().getCurrentBandA())
                    && !model.containsMapBand(ConnectionManager.getInstance().getCurrentBandB())
                    && !connectionManager.getCurrentBandA().equalsIgnoreCase("ALL")) {
                continue;
            }
            models.add(model);
            Collections.sort(models, new Comparator<RotorModel>() {

                public int compare(RotorModel o1, RotorModel o2) {
                    return o1.getMapPriority() - o2.getMapPriority();
                }
            });
        }
        return models;
    }

    /**
     * Gives the panel the current presets and rcd's band array, overwriting any null band model an
     * automatic mode set, then wires it both ways: its events reach actionPerformed and re-fired
     * commands reach it. Removing before adding keeps each listener registered once.
     */
    private void registerRCP(IRotorControlPanel rcp) {
        rcp.setPresetModel(locationsMap, presetsVector);
        rcp.setBandModel(rcd.getCurrentBandArray());
        rcp.removeActionListener(this);
        rcp.addActionListener(this);
        this.removeActionListener(rcp);
        this.addActionListener(rcp);
    }

    /**
     * Saves the settings, stops the input monitors and closes the client.
     */
    public void shutDown() {
        // SwitchUI shuts down first. The SO2R marker in the common folder is deleted by every
        // instance, second radio or not.
        SwitchUI.getInstance().shutdown();
        File SO2RFile = new File(getCommonUserDirectory() + "SO2Rrunning.txt");
        SO2RFile.delete();
        // If any save throws, the saves after it are skipped, but the finally block still stops
        // everything and closes.
        try {
            saveSettings();
            savePresetWindows();
            serverDialog.saveSettings();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // A second-radio instance leaves the keyboard monitor running; the hook process is
            // killed in both cases.
            if (!use2ndRadio) {
                KeyboardUDPMonitor.getInstance().stopMonitoring();
            }
            if (rotorMonitor != null) {
                rotorMonitor.stopMonitoring();
            }

            if (radioMonitor != null) {
                radioMonitor.stopMonitoring();
            }

            KeyboardHookProc.kill();
            connectionManager.closeAllServers();
            // A local controller only disposes this frame; otherwise the JVM exits.
            if (localController) {
                dispose();
            } else {
                System.exit(0);
            }
        }
    }

    /**
     * Asks the Connection Manager to open a connection to a server.
     *
     * @see ConnectionManager
     *
     * @param ipaddress
     * @param portNumber
     * @param username
     * @param pass
     * @param connectionType
     */
    public void connectToServer(String ipaddress, int portNumber, String username, byte[] pass, int connectionType) {
        // The host name is resolved on the calling thread; a failed lookup is printed and no
        // connection is tried. The connection itself is opened in construct of the package's
        // SwingWorker, and the string it returns is not read.
        try {
            final InetAddress ip = InetAddress.getByName(ipaddress);
            final int port = portNumber;
            final String user = username;
            final byte[] password = pass;
            final int cType = connectionType;
            new SwingWorker() {

                public Object construct() {
                    connectionManager.openServer(ip, port, user, password, cType);
                    return "blah";
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors connectToServer: the address is resolved on the caller's thread, then the server at
     * that address and port is closed inside a SwingWorker.
     */
    void disconnectFromServer(String ipaddress, int portNumber) {
        try {
            final InetAddress ip = InetAddress.getByName(ipaddress);
            final int port = portNumber;
            RotorUI ui = this;
            new SwingWorker() {

                public Object construct() {
                    connectionManager.closeServer(ip, port);
                    return "blah";
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // end disconnectfromServer

    /**
     * Marks the server as disconnected and disables its rotor panels.
     *
     * @param serverName
     */
    public void serverHasDisconnected(String serverName) {
        serverDialog.serverHasDisconnected(serverName);
        Component[] comps = centerPanel.getComponents();
        for (int i = 0; i < comps.length; i++) {
            IRotorControlPanel rcp = (IRotorControlPanel) comps[i];
            RotorModel m = rcp.getModel();
            // A server name is "address:port" and a rotor name ends in ":" plus the port, so rotor
            // "Tower<RS>:4001" matches "127.0.0.1:4001". Every component must be a rotor panel, and
            // every rotor name must contain ':'.
            String add = m.getName().substring(m.getName().lastIndexOf(':'));
            if (serverName.endsWith(add)) {
                rcp.enableChildren(false);
            }
        } // end for
    } // end serverHasDisconnected

    /**
     * This provides feedback from the Connection Manager for showing server
     * status in the ServerDialog.
     *
     * @param serverName
     */
    void serverHasConnected(String serverName) {
        serverDialog.serverHasConnected(serverName);
    } // end serverHasConnected

    /**
     * Marks the server as invalid in the ServerDialog.
     *
     * @param serverName
     */
    public void setInvalid(String serverName) {
        serverDialog.setInvalid(serverName);
    } // end invalid

    /**
     * This saves all the settings for the GHE Client so that it will
     * "remember" what the user's settings were for closing and loading the
     * system.
     *
     * @throws IOException
     */
    public synchronized void saveSettings() throws IOException {
        // Reads settings.ini first and overwrites only its own keys, so other keys already in the
        // file survive; the file is created empty if missing.
        String s;
        // Colors are compared by reference, which works because switchColor only ever holds these
        // four constants; any other value would be saved as Green.
        if (switchColor == Color.GREEN) {
            s = "Green";
        } else if (switchColor == Color.RED) {
            s = "Red";
        } else if (switchColor == Color.BLACK) {
            s = "Black";
        } else if (switchColor == Color.CYAN) {
            s = "Cyan";
        } else {
            s = "Green";
        }

        Properties prop = new Properties();
        File file = new File(getUserDirectory() + "settings.ini");
        if (file.exists() == false) {
            file.createNewFile();
        }
        try (FileInputStream in = new FileInputStream(file)) {
            prop.load(in);
        }
        prop.put("SwitchButtonColor", "" + s);
        prop.put("fastExit", "" + quietExit);
        prop.put("n1mm", "" + n1mmRadioButton.isSelected());
        prop.put("n3fjp", "" + n3fjpRadioButton.isSelected());
        prop.put("wintest", "" + wintestRadioButton.isSelected());
        prop.put("manual", "" + manualRadioButton.isSelected());
        prop.put("globalPresetsCheckBox", "" + globalPresetsCheckBox.isSelected());
        // Both current bands are written, though loadSettings reads back only bandA and always
        // starts band B at ALL.
        prop.put("bandA", connectionManager.getCurrentBandA());
        prop.put("bandB", connectionManager.getCurrentBandB());
        prop.put("x", "" + this.getLocation().x);
        prop.put("y", "" + this.getLocation().y);
        prop.put("touchScreen", "" + touchScreenCheckBox.isSelected());
        prop.put("alwaysOnTop", "" + alwaysOnTopCheckBox.isSelected());
        // The key is spelled logginFocus in both saveSettings and loadSettings; renaming it in
        // only one would lose the saved value.
        prop.put("logginFocus", "" + loggingFocusCheckBox.isSelected());
        prop.put("showDropOnSwitches", "" + showDropCheckBox.isSelected());
        prop.put("rotorDisplaySize", "" + getRotorSize());
        prop.put("switchDisplaySize", "" + getSwitchSize());
        prop.put("presetEntryWidth", "" + this.presetEntryWidth);
        prop.put("presetEntryHeight", "" + this.presetEntryHeight);
        prop.put("RotorPresetsFontSize", "" + this.presetFontSize);
        prop.put("rotorMapFrameVisible", "" + rotorMapFrame.isVisible());
        prop.put("rotorStepSize",""+IntegerRotorSpinnerModel.stepSize);
        prop.put("showHotkeysOnButtons",""+showHotkeys.isSelected());
        // The scope is saved as a word; an unknown code is saved as hfcontest.
        switch (bandScope) {
            case BANDSCOPE_HFCONTEST:
                s = "hfcontest";
                break;
            case BANDSCOPE_HFALL:
                s = "hfall";
                break;
            case BANDSCOPE_VHF:
                s = "vhf";
                break;
            default:
                s = "hfcontest";
                break;
        }
        prop.put("bandsScope", "" + s);

        try (FileOutputStream out = new FileOutputStream(file)) {
            prop.store(out, "");
        }
        // The map frame saves its own window settings after settings.ini is written; an earlier
        // IOException skips this call.
        rotorMapFrame.saveWindowSettings();
    } // end saveSettings

    /**
     * Restores menu states and client values from settings.ini, creating an empty file if needed.
     * Radio and check items are set with setSelected, which fires no action events, so no monitor
     * starts here; the constructor starts them from the resulting selections.
     */
    public synchronized void loadSettings() throws IOException {
        Properties prop = new Properties();
        File file = new File(getUserDirectory() + "settings.ini");
        if (file.exists() == false) {
            file.createNewFile();
        }
        try (FileInputStream in = new FileInputStream(file)) {
            prop.load(in);
        }
        // An unknown or missing color name falls back to green.
        String s = prop.getProperty("SwitchButtonColor", "Green");
        if (s.equals("Green")) {
            switchColor = Color.GREEN;
            jSwitchRadioButtonGreen.setSelected(true);
        } else if (s.equals("Red")) {
            switchColor = Color.RED;
            jSwitchRadioButtonRed.setSelected(true);
        } else if (s.equals("Black")) {
            switchColor = Color.BLACK;
            jSwitchRadioButtonBlack.setSelected(true);
        } else if (s.equals("Cyan")) {
            switchColor = Color.CYAN;
            jSwitchRadioButtonCyan.setSelected(true);
        } else {
            switchColor = Color.GREEN;
            jSwitchRadioButtonGreen.setSelected(true);
        }

        // Unlike the other items, the scope is restored by doClick, which runs its handler and so
        // replaces rcd and rebuilds the Band menu now. A missing key gives "HF Contest", which
        // matches none of the words, so nothing is clicked and bandScope keeps its initial HF
        // Contest value.
        s = prop.getProperty("bandsScope", "HF Contest");
        if (s.equals("hfcontest")) {
            rdoHFContest.doClick();
        } else if (s.equals("hfall")) {
            rdoHFAll.doClick();
        } else if (s.equals("vhf")) {
            rdoVHF.doClick();
        }
        showHotkeys.setSelected(new Boolean(prop.getProperty("showHotkeysOnButtons","true")));
        quietExit = new Boolean(prop.getProperty("fastExit", "false"));
        // Within controllerButtonGroup, setSelected(false) is ignored and each true selects that
        // item, so the last true wins; with no stored keys only manual defaults to true, so a
        // first run ends in manual mode.
        n1mmRadioButton.setSelected(new Boolean(prop.getProperty("n1mm", "false")));
        n3fjpRadioButton.setSelected(new Boolean(prop.getProperty("n3fjp", "false")));
        wintestRadioButton.setSelected(new Boolean(prop.getProperty("wintest", "false")));
        manualRadioButton.setSelected(new Boolean(prop.getProperty("manual", "true")));
        globalPresetsCheckBox.setSelected(new Boolean(prop.getProperty("globalPresetsCheckBox", "false")));

        // Band A comes back from the file, default ALL; band B is always reset to ALL.
        String lastBand = prop.getProperty("bandA", "ALL");
        ConnectionManager.getInstance().bandChangedA(lastBand);
        lastBand = "ALL";
        ConnectionManager.getInstance().bandChangedB(lastBand);
        alwaysOnTopCheckBox.setSelected(new Boolean(prop.getProperty("alwaysOnTop", "false")));
        touchScreenCheckBox.setSelected(new Boolean(prop.getProperty("touchScreen", "false")));
        loggingFocusCheckBox.setSelected(new Boolean(prop.getProperty("logginFocus", "false")));
        // The loaded always-on-top state is applied to this frame and the switch window, as the
        // menu handler does.
        setAlwaysOnTop(alwaysOnTopCheckBox.isSelected());
        SwitchUI.getInstance().setAlwaysOnTop(alwaysOnTopCheckBox.isSelected());
        this.presetEntryHeight = new Integer(prop.getProperty("presetEntryHeight", "400"));
        this.presetEntryWidth = new Integer(prop.getProperty("presetEntryWidth", "400"));
        this.presetFontSize = new Integer(prop.getProperty("RotorPresetsFontSize", "18"));
        IntegerRotorSpinnerModel.stepSize = new Integer(prop.getProperty("rotorStepSize","10"));
        // The saved position overrides the centering done in the constructor; the defaults are 0,
        // 0.
        int x = new Integer(prop.getProperty("x", "0"));
        int y = new Integer(prop.getProperty("y", "0"));
        this.setLocation(x, y);
        showDropCheckBox.setSelected(Boolean.parseBoolean(prop.getProperty("showDropOnSwitches", "true")));
        // A missing rotorDisplaySize means medium; a number outside 0 to 2 leaves the item
        // selected by initComponents.
        int rotorSize = new Integer(prop.getProperty("rotorDisplaySize", "1"));
        switch (rotorSize) {
            case ROTOR_SIZE_SMALL:
                smallSizeRadioButton.setSelected(true);
                break;
            case ROTOR_SIZE_MEDIUM:
                mediumSizeRadioButton.setSelected(true);
                break;
            case ROTOR_SIZE_LARGE:
                largeSizeRadioButton.setSelected(true);
                break;
        }

        int switchSize = new Integer(prop.getProperty("switchDisplaySize", "0"));
        switch (switchSize) {
            case SWITCH_SIZE_SMALL:
                smallSwitchCheckBox.setSelected(true);
                break;
            case SWITCH_SIZE_MEDIUM:
                mediumSwitchCheckBox.setSelected(true);
                break;
            case SWITCH_SIZE_LARGE:
                largeSwitchCheckBox.setSelected(true);
                break;
        }

        showRotorMapOnStartup = Boolean.parseBoolean(prop.getProperty("rotorMapFrameVisible", "false"));
    } // end loadSettings

    public boolean isShowDropOnSwitches() {
        return showDropCheckBox.isSelected();
    }

    /**
     * This method populates band entries and enables the proper fields and band
     * entries depending on whether this mode does n1MM or manual.
     */
    void populateBandList() {
        // Rebuilds the Band menu from rcd's band array: the four mode items first, then one radio
        // item per band.
        String[] bands = rcd.getCurrentBandArray();
        bandMenu.removeAll();
        // Old band buttons leave the group before new ones join; Collections.list copies the
        // enumeration, so removing from the group does not disturb the loop.
        for (AbstractButton old : Collections.list(bandsButtonGroup.getElements())) {
            bandsButtonGroup.remove(old);
        }
        ActionListener bandButtonActionListener = new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                bandButtonActionPerformed(evt);
            } // end actionPerformed
        };
        // The ALL item joins the group but is never added to the menu, so it is reachable only
        // through the doClick below when band A is ALL.
        JRadioButtonMenuItem allBands = new JRadioButtonMenuItem("ALL");
        bandsButtonGroup.add(allBands);
        bandMenu.add(n1mmRadioButton);
        bandMenu.add(n3fjpRadioButton);
        bandMenu.add(wintestRadioButton);
        bandMenu.add(manualRadioButton);
        allBands.setEnabled(false);
        allBands.addActionListener(bandButtonActionListener);
        for (int i = 0; i < bands.length; i++) {
            // Entries named rotor, Order or BeamWidth, in any case, are skipped; every other entry
            // becomes a band item, enabled only in manual mode.
            if (!bands[i].equalsIgnoreCase("rotor") && !bands[i].equalsIgnoreCase("Order") && !bands[i].equalsIgnoreCase("BeamWidth")) {
                JRadioButtonMenuItem b = new JRadioButtonMenuItem(bands[i]);
                bandsButtonGroup.add(b);
                bandMenu.add(b);
                b.setEnabled(manualRadioButton.isSelected());
                b.addActionListener(bandButtonActionListener);
            }
        }
        // In manual mode ALL is enabled and the item whose text matches band A, ignoring case, is
        // clicked, which reruns bandButtonActionPerformed; with band A "20M" the 20M item is
        // clicked and both bands are set to 20M again.
        if (manualRadioButton.isSelected()) {
            allBands.setEnabled(true);
            String lastBand = ConnectionManager.getInstance().getCurrentBandA();
            Enumeration<AbstractButton> e = bandsButtonGroup.getElements();
            while (e.hasMoreElements()) {
                AbstractButton bt = e.nextElement();
                if (lastBand.equalsIgnoreCase(bt.getText())) {
                    bt.doClick();
                }
            }
        }
    }// End poluateBandList

    /**
     * Applies a band chosen from the Band menu: updates the title, sets both band A and band B on
     * the connection manager, and retunes matching band switches.
     */
    private void bandButtonActionPerformed(ActionEvent evt) {
        Object obj = evt.getSource();
        if (obj instanceof JRadioButtonMenuItem) {
            JRadioButtonMenuItem b = (JRadioButtonMenuItem) obj;
            if (b.isSelected()) {
                if (jCheckBox2ndRadio.isSelected()) {
                    this.setTitle("RADIO 2 - " + b.getText());
                } else {
                    this.setTitle("GH Everyware - " + b.getText());
                }
                connectionManager.bandChangedA(b.getText());
                connectionManager.bandChangedB(b.getText());
                // Only visible band switches under software control that follow VFO A get the new
                // frequency; choosing 20M sends 14.001 from getFrequencyString.
                for (SwitchModel m : connectionManager.getSwitches().values()) {
                    if (m.getSCP() instanceof IBandSwitch) {
                        IBandSwitch bs = (IBandSwitch) m.getSCP();
                        if (bs.isVisible()) {
                            if (bs.isSoftwareControl()) {
                                if (bs.isVfoA()) {
                                    bs.freqChanged(getFrequencyString(b.getText()));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     *
     * @return Width of the preset entry.
     */
    public int getPresetEntryWidth() {
        return presetEntryWidth;
    }

    /**
     *
     * @param presetEntryWidth Width of the preset entry.
     */
    public void setPresetEntryWidth(int presetEntryWidth) {
        this.presetEntryWidth = presetEntryWidth;
    }

    /**
     *
     * @return Height of the preset entry.
     */
    public int getPresetEntryHeight() {
        return presetEntryHeight;
    }

    /**
     *
     * @param presetEntryHeight Height of the preset entry.
     */
    public void setPresetEntryHeight(int presetEntryHeight) {
        this.presetEntryHeight = presetEntryHeight;
    }

    /**
     * Sets the preset entry font size.
     * @param fontSize Font size in pixels
     */
    public void setPresetFontSize(int fontSize) {
        this.presetFontSize = fontSize;
    }

    /**
     *
     * @return Returns the preset entry font size
     */
    public int getPresetFontSize() {
        return presetFontSize;
    }

    IRotorMonitor getRotorMonitor() {
        return rotorMonitor;
    }

    IRadioMonitor getRadioMonitor() {
        return radioMonitor;
    }

    RotorMapFrame getRotorMapFrame() {
        return rotorMapFrame;
    }

    /**
     * Returns a frequency inside the named band, used to drive the band
     * switches.
     *
     * @param band
     * @return frequency in MHz, or 0 for an unknown band
     */
    public static double getFrequencyString(String band) {
        // Band names are matched ignoring case; each table value is in kHz and the result is
        // divided by 1000, so "20m" gives 14001.0 / 1000 = 14.001 and "1.2G" gives 1296.0. An
        // unmatched name, including null, leaves 0.0.
        double frequency = 0.0;
        if ("160M".equalsIgnoreCase(band)) {
            frequency = 1801.0;
        }
        if ("80M".equalsIgnoreCase(band)) {
            frequency = 3501.0;
        }
        if ("60M".equalsIgnoreCase(band)) {
            frequency = 5331.0;
        }
        if ("40M".equalsIgnoreCase(band)) {
            frequency = 7001.0;
        }
        if ("30M".equalsIgnoreCase(band)) {
            frequency = 10101.0;
        }
        if ("20M".equalsIgnoreCase(band)) {
            frequency = 14001.0;
        }
        if ("17M".equalsIgnoreCase(band)) {
            frequency = 18070;
        }
        if ("15M".equalsIgnoreCase(band)) {
            frequency = 21001.0;
        }
        if ("12M".equalsIgnoreCase(band)) {
            frequency = 24900.0;
        }
        if ("10M".equalsIgnoreCase(band)) {
            frequency = 28001.0;
        }
        if ("50".equalsIgnoreCase(band)) {
            frequency = 50100.0;
        }
        if ("144".equalsIgnoreCase(band)) {
            frequency = 144100.0;
        }
        if ("222".equalsIgnoreCase(band)) {
            frequency = 222100.0;
        }
        if ("432".equalsIgnoreCase(band)) {
            frequency = 432100.0;
        }
        if ("902".equalsIgnoreCase(band)) {
            frequency = 902100.0;
        }
        if ("1.2G".equalsIgnoreCase(band)) {
            frequency = 1296000.0;
        }
        if ("2.3G".equalsIgnoreCase(band)) {
            frequency = 2304000.0;
        }
        if ("3.4G".equalsIgnoreCase(band)) {
            frequency = 3456000.0;
        }
        if ("5.7G".equalsIgnoreCase(band)) {
            frequency = 5760000.0;
        }
        if ("10G".equalsIgnoreCase(band)) {
            frequency = 10000000.0;
        }
        if ("24G".equalsIgnoreCase(band)) {
            frequency = 24192000.0;
        }
        if ("47G".equalsIgnoreCase(band)) {
            frequency = 47088000.0;
        }
        return frequency / 1000; // kHz to MHz
    }

    /**
     * Writes presetFrames.xml in the user folder with one presetFrame element per rotor panel that
     * has a preset window, plus one for the global preset window, each holding the window's
     * toString name, visibility, keepVisible flag and bounds.
     */
    private void savePresetWindows() {
        Document document = null;
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.newDocument();
            // root element
            String root = "presetFrames";
            Element rootElement = document.createElement(root);
            document.appendChild(rootElement);

            // Walks rotorSet, so only rotors present after the last updateRotors are saved.
            for (RotorModel m : rotorSet) {
                PresetEntryFrame f = m.getRCP().getPresetEntryFrame();
                if (f != null) {
                    String name = f.toString();
                    boolean isVisible = f.isVisible();
                    boolean keepVisible = f.isKeepVisible();
                    int x = f.getX();
                    int y = f.getY();
                    int width = f.getWidth();
                    int height = f.getHeight();
                    Element frameElement = document.createElement("presetFrame");
                    frameElement.setAttribute("name", name);
                    frameElement.setAttribute("visible", "" + isVisible);
                    frameElement.setAttribute("keepVisible", "" + keepVisible);
                    frameElement.setAttribute("x", "" + x);
                    frameElement.setAttribute("y", "" + y);
                    frameElement.setAttribute("width", "" + width);
                    frameElement.setAttribute("height", "" + height);
                    rootElement.appendChild(frameElement);
                } // end if
            } // end for

            if (globalPresetsDialog != null) {
                String name = globalPresetsDialog.toString();
                boolean isVisible = globalPresetsDialog.isVisible();
                boolean keepVisible = globalPresetsDialog.isKeepVisible();
                int x = globalPresetsDialog.getX();
                int y = globalPresetsDialog.getY();
                int width = globalPresetsDialog.getWidth();
                int height = globalPresetsDialog.getHeight();
                Element frameElement = document.createElement("presetFrame");
                frameElement.setAttribute("name", name);
                frameElement.setAttribute("visible", "" + isVisible);
                frameElement.setAttribute("keepVisible", "" + keepVisible);
                frameElement.setAttribute("x", "" + x);
                frameElement.setAttribute("y", "" + y);
                frameElement.setAttribute("width", "" + width);
                frameElement.setAttribute("height", "" + height);
                rootElement.appendChild(frameElement);
            } // end if
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The file is written in finally, so an exception while building still saves the
            // elements added so far; each call overwrites the previous file.
            try {
                Transformer transformer = null;
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                transformer = transformerFactory.newTransformer();
                DOMSource source = new DOMSource(document);
                try (FileWriter writer = new FileWriter(getUserDirectory() + "presetFrames.xml")) {
                    StreamResult result = new StreamResult(writer);
                    // indent asks the transformer for line breaks between elements, giving entries
                    // such as presetFrame with visible="true" keepVisible="false" x="10" y="20"
                    // width="400" height="400".
                    transformer.setOutputProperty("indent", "yes");
                    transformer.transform(source, result);
                }
            } catch (IOException ex) {
                Logger.getLogger(PhidgetRotaryMonitor.class.getName()).log(Level.SEVERE, null, ex);
            } catch (TransformerException ex) {
                ex.printStackTrace();
            }
        }
    } // end savePresetWindow

    /**
     * Unchecks Show Global Presets so the item matches a global preset window that has been
     * closed; the next save records it as false.
     */
    void globalPresetClosed() {
        globalPresetsCheckBox.setSelected(false);
    } // globalPresetClosed

    /**
     * Filter for the default background chooser. Directories pass so the user can browse into
     * them; files pass when their lowercased name ends in .bmp, .gif, .jpg, .jpeg or .png, so
     * "Map.PNG" becomes "map.png" and passes.
     */
    class GHImageFileFilter extends FileFilter {

        @Override
        public boolean accept(File f) {
            return (f.isDirectory() || f.getName().toLowerCase().endsWith(".BMP")
                    || f.getName().toLowerCase().endsWith(".bmp")
                    || f.getName().toLowerCase().endsWith(".GIF")
                    || f.getName().toLowerCase().endsWith(".gif")
                    || f.getName().toLowerCase().endsWith(".JPG")
                    || f.getName().toLowerCase().endsWith(".jpeg")
                    || f.getName().toLowerCase().endsWith(".png")
                    || f.getName().toLowerCase().endsWith(".PNG")
                    || f.getName().toLowerCase().endsWith(".jpg"));
        } // end accept

        @Override
        public String getDescription() {
            return "Image files (.bmp, .jpg, .gif, .png)";
        } // end getDescription
    } // end GHIMageFileFilter

    public int getSwitchX() {
        return switchX;
    }

    public int getSwitchY() {
        return switchY;
    }

    public int getSwitchWidth() {
        return switchWidth;
    }

    /**
     * Looks up a preset's location by name in locationsMap; with {EU=45}, EU gives 45, and a name
     * that is not a preset gives null.
     */
    public String getPresetHeadingForString(String name) {
        return (String) locationsMap.get(name);
    } // end getPresetHeadingForString

    /**
     * Shows a warning that the client is already running; both buttons just close the box and the
     * choice is not read.
     */
    static void secondaryMain(String[] args) {
        Object[] options = {"OK",
            "CANCEL"};
        JOptionPane.showOptionDialog(null,
                "GH Everyware Client is already running",
                "ERROR",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                options,
                options[0]);
        return;

    }

    /**
     * Components created in initComponents; bandMenu and bandsButtonGroup are rebuilt by
     * populateBandList, and most other items keep the states loadSettings gives them.
     */
    private javax.swing.JMenuItem aboutMenuItem;
    private javax.swing.JCheckBoxMenuItem alwaysOnTopCheckBox;
    private javax.swing.JMenu bandMenu;
    private javax.swing.ButtonGroup bandsButtonGroup;
    private javax.swing.ButtonGroup bandsScopeGroup;
    private javax.swing.ButtonGroup buttonColorGroup;
    private javax.swing.JMenuItem ccwKeystrokeMenuItem;
    private javax.swing.JPanel centerPanel;
    private javax.swing.JMenuItem clearHotkeysMenuItem;
    private javax.swing.JMenuItem configureRotorsMenuItem;
    private javax.swing.JMenuItem configureSwitchesMenuItem;
    private javax.swing.ButtonGroup controllerButtonGroup;
    private javax.swing.JMenuItem cwKeystrokeMenuItem;
    private javax.swing.JMenu displaySizeMenu;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JDialog fontDialog;
    private javax.swing.JCheckBoxMenuItem globalPresetsCheckBox;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JMenuItem helpMenuItem;
    private javax.swing.JMenuItem hotKeysMenuItem;
    private javax.swing.JMenu hotkeysMenu;
    private javax.swing.JCheckBoxMenuItem jCheckBox2ndRadio;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenuBandsScope;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenuItem jMenuItem2;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JSeparator jSeparator4;
    private javax.swing.JSeparator jSeparator5;
    private javax.swing.JPopupMenu.Separator jSeparator6;
    private javax.swing.JPopupMenu.Separator jSeparator7;
    private javax.swing.JSpinner jSpinner1;
    private javax.swing.JRadioButtonMenuItem jSwitchRadioButtonBlack;
    private javax.swing.JRadioButtonMenuItem jSwitchRadioButtonCyan;
    private javax.swing.JRadioButtonMenuItem jSwitchRadioButtonGreen;
    private javax.swing.JRadioButtonMenuItem jSwitchRadioButtonRed;
    private javax.swing.JRadioButtonMenuItem largeSizeRadioButton;
    private javax.swing.JCheckBoxMenuItem largeSwitchCheckBox;
    private javax.swing.JMenuItem lockAllWindows;
    private javax.swing.JCheckBoxMenuItem loggingFocusCheckBox;
    private javax.swing.JRadioButtonMenuItem manualRadioButton;
    private javax.swing.JRadioButtonMenuItem mediumSizeRadioButton;
    private javax.swing.JCheckBoxMenuItem mediumSwitchCheckBox;
    private javax.swing.JRadioButtonMenuItem n1mmRadioButton;
    private javax.swing.JMenuItem n1mmSetupMenuItem;
    private javax.swing.JRadioButtonMenuItem n3fjpRadioButton;
    private javax.swing.JMenuItem n3fjpSetupMenuItem;
    private javax.swing.JMenuItem portDialog;
    private javax.swing.JMenuItem presetsMenuItem;
    private javax.swing.JRadioButtonMenuItem rdoHFAll;
    private javax.swing.JRadioButtonMenuItem rdoHFContest;
    private javax.swing.JRadioButtonMenuItem rdoVHF;
    private javax.swing.JMenuItem resetWindowPositions;
    private javax.swing.JMenuItem restartHotkeysMenuItem;
    private javax.swing.JMenuItem restoreDefaultsMenuItem;
    private javax.swing.ButtonGroup rotorSizeButtonGroup;
    private javax.swing.JMenu rotorsMenu;
    private javax.swing.JMenuItem rssiTestMenuItem;
    private javax.swing.JMenuItem serversMenuItem;
    private javax.swing.JMenuItem setRotorStepSize;
    private javax.swing.JMenu setupMenu;
    private javax.swing.JCheckBoxMenuItem showDropCheckBox;
    private javax.swing.JCheckBoxMenuItem showHotkeys;
    private javax.swing.JRadioButtonMenuItem smallSizeRadioButton;
    private javax.swing.JCheckBoxMenuItem smallSwitchCheckBox;
    private javax.swing.JMenu softwareControlMenu;
    private javax.swing.JMenuItem softwareTestMenuItem;
    private javax.swing.JMenu SwitchColor;
    private javax.swing.JMenuItem switchBackMenuItem;
    private javax.swing.ButtonGroup switchSizeButtonGroup;
    private javax.swing.JMenu switchSizeMenu;
    private javax.swing.JMenu switchesMenu;
    private javax.swing.JCheckBoxMenuItem touchScreenCheckBox;
    private javax.swing.JRadioButtonMenuItem wintestRadioButton;
    private javax.swing.JMenuItem wintestSetupMenuItem;
}
