/*
 * Keeps one on-screen SwitchFrame per connected switch, keyed by switch name in a synchronized map
 * shared by the event thread and the threads that report switch status. addSwitch builds, places
 * and sizes a frame on the event thread from layout kept in a SwitchConfigManager, registers
 * keyboard commands and a rotary-dial target for it, then calls updateAllSwitches, which shows or
 * hides each frame by whether its switch covers current band A or B. Status, lock and heading
 * updates are handed to the frames through invokeAndWait. Layout is saved by Java serialization to
 * switchconfigmgr.dat and button colors as color names in buttoncolors.ini; shutdown writes both,
 * disposes the frames and replaces the singleton.
 */
package com.lanlabex.gh_everyware.switchcontroller;

import com.lanlabex.gh_everyware.CommPortDialog;
import com.lanlabex.gh_everyware.ConnectionManager;
import com.lanlabex.gh_everyware.KeyboardUDPMonitor;
import com.lanlabex.gh_everyware.PhidgetRotaryMonitor;
import com.lanlabex.gh_everyware.RotorUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class SwitchUI {

    public static final int DISPLAY_SWITCH = 1;
    public static final int DISPLAY_HEADING = 2;
    private static SwitchUI instance;
    /**
     * Synchronized because frames are added on the event thread and looked up by callers on other
     * threads; iterating its views still needs a synchronized block on the map.
     */
    private Map<String, SwitchFrame> switchMap;
    /**
     * Per-button colors keyed by the name under which putButtonColors stored them; buttons without
     * an entry use globalSwitchColor.
     */
    private HashMap<String, Color> buttonColors = new HashMap<String, Color>();
    private Color globalSwitchColor = Color.GREEN; // Default is green
    private SwitchConfigManager switchConfigMgr;

    private SwitchUI() {

        switchMap = Collections.synchronizedMap(new HashMap<String, SwitchFrame>());

        // load switch config manager object
        switchConfigMgr = readSwitchConfigMgr();
        if (switchConfigMgr == null) {
            switchConfigMgr = new SwitchConfigManager();
        }

        // The global color comes from RotorUI before the file is read, so entries in
        // buttoncolors.ini override it button by button.
        this.globalSwitchColor = RotorUI.getSwitchColor();
        loadButtonColors();
    }

    /**
     * Lazily created on first use; synchronized so two threads cannot each build an instance and
     * read the files twice.
     */
    public static synchronized SwitchUI getInstance() {
        if (instance == null) {
            instance = new SwitchUI();
        }
        return instance;
    }

    /**
     * Asks the control panel of every switch known to ConnectionManager to refresh its keystrokes,
     * whether or not a frame has been built for it yet.
     */
    public void keyboardUpdate() {
        for (SwitchModel m : ConnectionManager.getInstance().getSwitches().values()) {
            m.getSCP().updateKeystrokes();
        }
    }

    public void setLastImage(File path) {
        switchConfigMgr.setLastImage(path);
    }

    public void addSwitch(SwitchModel model) throws IOException {

        // Create the JFrame and JPanel with switch names and buttons
        try {
            // All frame work is queued to the event dispatch thread and this method returns at
            // once, so the frame enters switchMap only when the runnable has run; a setPosition
            // call before then prints that the panel does not exist. The catch only sees failures
            // while queuing, not exceptions thrown inside run.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // the switch is only visible if it covers one of the current bands
                    if (!model.containsBand(ConnectionManager.getInstance().getCurrentBandA())
                            && !model.containsBand(ConnectionManager.getInstance().getCurrentBandB())
                            && !ConnectionManager.getInstance().getCurrentBandA().equals("ALL")) {
                        // Example: with band A "20M", band B "40M" and a switch covering only
                        // "80M", both checks fail and A is not "ALL", so model and panel start
                        // hidden; with band A set to "ALL" they are shown.
                        model.setVisible(false);
                        model.getSCP().setVisible(false);
                    } else {
                        model.setVisible(true);
                        model.getSCP().setVisible(true);
                    }

                    // The frame wraps the switch's own control panel; a small map panel is also
                    // given the frame as its parent.
                    SwitchFrame frame = new SwitchFrame(model.getSCP());
                    if (model.getSCP() instanceof SmallMapControlPanel) {
                        ((SmallMapControlPanel) model.getSCP()).setParentFrame(frame);
                    }

                    // Set the setting of whether the Switch GUI is always on TOP
                    frame.setAlwaysOnTop(RotorUI.getInstance().isAlwaysOnTop());

                    // Set the setting of whether the Switch GUI key in dropdown menu is enabled
                    frame.showDropDownMenu(RotorUI.getInstance().isShowDropOnSwitches());

                    // add to switch collection
                    switchMap.put(model.getName(), frame);

                    // set location of switch GUI on screen using getter from switchConfigMgr.  The object
                    // add this switch's name to the switchConfigMgr object if it does not exist there
                    // so that it can be persisted
                    Point p = switchConfigMgr.getLocation(model.getName());
                    // With no saved location the frame opens at the main window's location, and
                    // that point is recorded so it is saved with the rest of the layout.
                    if (p == null) {
                        p = new Point(RotorUI.getInstance().getLocation().x, RotorUI.getInstance().getLocation().y);
                        frame.setLocation(p);
                        switchConfigMgr.setLocation(model.getName(), p);
                    } else if (p.x == 0 && p.y == 0) {
                        // A saved (0,0) is treated like a missing entry and replaced by the main
                        // window's location.
                        p.x = RotorUI.getInstance().getLocation().x;
                        p.y = RotorUI.getInstance().getLocation().y;
                        frame.setLocation(p);
                        switchConfigMgr.setLocation(model.getName(), p);
                    } else {
                        frame.setLocation(switchConfigMgr.getLocation(model.getName()));
                    }

                    // A saved size wins; otherwise the frame opens at 250 × 310.
                    Dimension d = switchConfigMgr.getSize(model.getName());
                    if (d != null) {
                        frame.setSize(switchConfigMgr.getSize(model.getName()));
                    } else {
                        frame.setSize(250, 310);
                    }

                    // set the stored image for the map
                    frame.setImage(switchConfigMgr.getImage(model.getName()));

                    // get the color to display the beam on the SMC main image and set to the beam
                    frame.setBeamColor(switchConfigMgr.getColor(model.getName()));

                    frame.setVisible(true);
                    frame.setPreferredSize(new Dimension(panelWidth, panelHeight));

                    // register keypresses for controlling position of this switch's switches
                    KeyboardUDPMonitor.getInstance().registerAllKeysForItem(new com.lanlabex.gh_everyware.switchcontroller.SwitchCommand(model.getName(), "CYCLE_BACKWARD"));
                    KeyboardUDPMonitor.getInstance().registerAllKeysForItem(new com.lanlabex.gh_everyware.switchcontroller.SwitchCommand(model.getName(), "CYCLE_FORWARD"));

                    // Besides the two cycle commands, every named position gets its own keyboard
                    // command, so a panel with positions {"North","South"} registers four commands
                    // in all.
                    String[] positions = model.getSCP().getPositions();
                    for (int i = 0; i < positions.length; i++) {
                        KeyboardUDPMonitor.getInstance().registerAllKeysForItem(new com.lanlabex.gh_everyware.switchcontroller.SwitchCommand(model.getName(), positions[i]));
                    }

                    // register dial and options for rotary monitor
                    PhidgetRotaryMonitor.getInstance().assignTarget(model.getSCP());

                    // Change listeners are turned on only after location, size, image and beam
                    // color are applied, so those initial settings happen while they are still
                    // off.
                    frame.enableChangeListeners(true);

                    // Runs inside the runnable so the new frame is already in switchMap when
                    // visibility and titles are recomputed.
                    updateAllSwitches();
                }

            });
        } catch (Exception ex) {
            Logger.getLogger(SwitchUI.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    private int panelHeight = 100;
    private int panelWidth = 100;

    public void removeSwitch(SwitchModel model) {
        SwitchFrame frame = switchMap.get(model.getName());
        // Listeners are turned off before dispose, mirroring addSwitch, which enables them last.
        switchMap.remove(model.getName());
        if (frame != null) {
            frame.enableChangeListeners(false);
            frame.dispose();
        }
        // A bank panel that is gone, or rebuilt at another size, no longer answers the PTT line.
        if (model.getSCP() instanceof SmallBankControlPanel) {
            CommPortDialog.removePTTLockSwitch((SmallBankControlPanel) model.getSCP());
        }

        String[] positions = model.getSCP().getPositions();
        for (int i = 0; i < positions.length; i++) {
        }

    }

    public void serverHasDisconnected(String serverName) {
    }

    public void setAlwaysOnTop(boolean selected) {
        // Iterating a synchronized map's view needs a lock on the map itself, otherwise a
        // concurrent put from addSwitch could break the iteration.
        synchronized (switchMap) {
            Iterator itr = switchMap.values().iterator();
            while (itr.hasNext()) {
                SwitchFrame frame = (SwitchFrame) itr.next();
                frame.setAlwaysOnTop(selected);
            }
        }
    }

    public void updateSwitchLocks(String name, String[] position) {

        try {
            // Blocks the caller until the event thread has applied the locks, so it must not be
            // called on the event dispatch thread itself, where invokeAndWait throws an Error.
            // SwitchFrame entries are used here through the ISwitchControlPanel interface.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    ISwitchControlPanel panel = switchMap.get(name);
                    if (panel != null) {
                        panel.updateSwitchLocks(position);
                    } else {
                        System.out.println("panel " + name + " does not exist.");
                    }
                }
            });
        } catch (InterruptedException ex) {
            Logger.getLogger(SwitchUI.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(SwitchUI.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public void updateSwitch(String name, String position, Integer status, Integer remoteRSSI) {
        try {
            // Same pattern as updateSwitchLocks: a missing name only prints a message, and
            // interruption or an exception from the panel is logged, not rethrown.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    ISwitchControlPanel panel = switchMap.get(name);
                    if (panel != null) {
                        panel.updateSwitch(position, status, remoteRSSI);
                    } else {
                        System.out.println("panel " + name + " does not exist.");
                    }
                }
            });
        } catch (InterruptedException ex) {
            Logger.getLogger(SwitchUI.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(SwitchUI.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void updateTornado(String name, Integer status, Integer remoteRSSI, String[] headings, String position) {

        try {
            // The panel receives headings first, an argument order that differs from this method's
            // parameter order.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    ISwitchControlPanel panel = switchMap.get(name);
                    if (panel != null) {
                        panel.updateTornado(headings, status, remoteRSSI, position);
                    } else {
                        System.out.println("panel " + name + " does not exist.");
                    }
                }
            });
        } catch (InterruptedException ex) {
            Logger.getLogger(SwitchUI.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(SwitchUI.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Unlike the update methods, runs on the caller's thread and skips frames that are hidden, so
     * a position for a switch off the current bands is dropped; status is not used.
     */
    public void setPosition(String name, String position, Integer status) {
        ISwitchControlPanel panel = switchMap.get(name);
        if (panel != null) {
            if (((SwitchFrame) panel).isVisible()) {
                panel.setPosition(position);
            }
        } else {
            System.out.println("panel " + name + " does not exist.");
        }
    }

    public void populateBandList() {
    }

    /**
     * Synchronized on the singleton so overlapping calls from table edits and addSwitch do not
     * interleave their show and hide steps.
     */
    public synchronized void updateAllSwitches() {

        Map<String, SwitchModel> m = ConnectionManager.getInstance().getSwitches();
        Iterator<String> itr = m.keySet().iterator();

        while (itr.hasNext()) {
            SwitchModel model = m.get(itr.next());
            ISwitchControlPanel scp = (ISwitchControlPanel) switchMap.get(model.getName());

            // Same rule as addSwitch: hidden only when neither current band A nor B is covered and
            // band A is not "ALL".
            if (!model.containsBand(ConnectionManager.getInstance().getCurrentBandA())
                    && !model.containsBand(ConnectionManager.getInstance().getCurrentBandB())
                    && !ConnectionManager.getInstance().getCurrentBandA().equals("ALL")) {
                model.setVisible(false);
                if (scp != null) {
                    scp.setVisible(false);
                }
            } else {
                model.setVisible(true);
                if (scp != null) {

                    // Positions are reset only on the hidden-to-shown transition. Each position
                    // whose name contains "default" in any case, or starts with '*', is set in
                    // turn, so with {"Beam","*Omni","Default Dipole"} the calls go to "*Omni" and
                    // then "Default Dipole", and the last call is the one left in place.
                    if (!scp.isVisible()) {

                        String[] myPositions = scp.getPositions();
                        for (int i = 0; i < myPositions.length; i++) {
                            if (myPositions[i].toLowerCase().contains("default") || myPositions[i].charAt(0) == '*') {
                                System.out.println("Default for " + model.getName() + " position set to " + myPositions[i]);
                                scp.setPosition(myPositions[i]);
                            }
                        }
                        scp.setVisible(true);
                    }
                }
            }
        }

        // Titles are refreshed for every frame, hidden ones included, under the map lock.
        synchronized (switchMap) {
            Iterator<SwitchFrame> itr2 = switchMap.values().iterator();
            while (itr2.hasNext()) {
                SwitchFrame f = itr2.next();
                f.updateTitle();
            }
        }
    }

    public void saveSwitchConfigMgr() {

        ObjectOutputStream out = null;
        try {
            // serialize switchConfigMgr object to file('switchconfigmgr.dat')
            out = new ObjectOutputStream(new FileOutputStream(RotorUI.getUserDirectory() + "switchconfigmgr.dat"));
            out.writeObject(switchConfigMgr);
        } catch (IOException ex) {
            Logger.getLogger(SwitchConfigManager.class
                    .getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    Logger.getLogger(SwitchConfigManager.class
                            .getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Falls back to an empty SwitchConfigManager when the file is missing or cannot be
     * deserialized for any reason, such as a changed class, so startup still gets an object; the
     * next save overwrites the unreadable file.
     */
    private SwitchConfigManager readSwitchConfigMgr() {
        SwitchConfigManager configMgr;
        File file = new File(RotorUI.getUserDirectory() + "switchconfigmgr.dat");
        FileInputStream fis = null;
        ObjectInputStream in = null;
        if (!file.exists()) {
            System.out.println("No switch config manager file found.");
            return new SwitchConfigManager();
        }
        try {
            fis = new FileInputStream(file);
            in = new ObjectInputStream(fis);
            configMgr = (SwitchConfigManager) in.readObject();
            return configMgr;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("switch config manager not readable.");
            return new SwitchConfigManager();
        } finally {
            try {
                // Closing the ObjectInputStream also closes the file stream beneath it, so fis is
                // closed on its own only when the ObjectInputStream constructor failed.
                if (in != null) {
                    in.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(KeyboardUDPMonitor.class
                        .getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * load the button color of the SwitchButton from a file. Turn the color
     * name from text to Color.(File included Name + Color for each button)
     */
    private void loadButtonColors() {
        Properties buttonColorsProp = new Properties();

        try (FileInputStream fis = new FileInputStream(RotorUI.getUserDirectory() + "buttoncolors.ini")) {
            buttonColorsProp.load(fis);
        } catch (FileNotFoundException fnfe) {
            // A missing file is created empty so later loads find it; the map then stays empty and
            // every button uses the global color.
            try (FileOutputStream fos = new FileOutputStream(RotorUI.getUserDirectory() + "buttoncolors.ini")) {
                buttonColorsProp.store(fos, "File stores Switch Button Colors");
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();

            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // Values are matched case-sensitively against six fixed names; any other value, such as
        // "cyan" or "Blue", leaves that button without an entry, so it falls back to
        // globalSwitchColor.
        buttonColorsProp.forEach((key, value) -> {
            if (value.equals("Cyan")) {
                buttonColors.put(key.toString(), Color.CYAN);
            }
            if (value.equals("Red")) {
                buttonColors.put(key.toString(), Color.RED);

            }
            if (value.equals("Orange")) {
                buttonColors.put(key.toString(), Color.ORANGE);
            }
            if (value.equals("Yellow")) {
                buttonColors.put(key.toString(), Color.YELLOW);

            }
            if (value.equals("Green")) {
                buttonColors.put(key.toString(), Color.GREEN);

            }
            if (value.equals("Black")) {
                buttonColors.put(key.toString(), Color.BLACK);

            }
        });
    }

    /**
     * Save the button color of the SwitchButton to a file. Turn the Color into
     * text file(File included Name + Color for each button)
     */
    private void saveButtonColors() {
        Properties buttonColorsProp = new Properties(); // text file

        buttonColors.forEach((name, color) -> {
            String s = new String();
            // Colors are compared by identity with the Color constants, so only those exact
            // objects keep their name; any other Color, including an equal one created separately,
            // is written as "Green".
            if (color == Color.CYAN) {
                s = "Cyan";
            } else if (color == Color.RED) {
                s = "Red";
            } else if (color == Color.ORANGE) {
                s = "Orange";
            } else if (color == Color.YELLOW) {
                s = "Yellow";
            } else if (color == Color.GREEN) {
                s = "Green";
            } else if (color == Color.BLACK) {
                s = "Black";
            } else {
                s = "Green";
            }
            buttonColorsProp.setProperty(name, s);
        });
        try (FileOutputStream fos = new FileOutputStream(RotorUI.getUserDirectory() + "buttoncolors.ini")) {
            buttonColorsProp.store(fos, "File stores Switch Button Colors");
        } catch (IOException ex) {
            // One retry follows a garbage collection run; a second failure is only logged, and the
            // colors of this session are then not saved.
            System.gc(); // run the garbage collector before retrying
            try (FileOutputStream fos2 = new FileOutputStream(RotorUI.getUserDirectory() + "buttoncolors.ini")) {
                buttonColorsProp.store(fos2, "File stores Switch Button Colors");
            } catch (IOException ex1) {
                Logger.getLogger(SwitchModel.class
                        .getName()).log(Level.SEVERE, null, ex1);
            }
        }
    }

    public void putButtonColors(String s, Color c) {
        this.buttonColors.put(s, c);
    }

    public void removeButtonColors(String s) {
        buttonColors.remove(s);
    }

    public Color getThisButtonColor(String s) {
        // Example: with an entry "Ant1" → RED, "Ant1" gets red and any name without an entry gets
        // globalSwitchColor.
        return buttonColors.getOrDefault(s, this.globalSwitchColor);
    }

    /**
     * Affects only buttons that have no entry in buttonColors.
     */
    public void setGlobalSwitchColor(Color c) {
        this.globalSwitchColor = c;
    }

    public void updateGlobalSelectedButtonColor() {
    }

    /**
     * Saving comes before disposal, and the new singleton built at the end re-reads both files
     * just written, so it starts with the saved layout and colors but no frames. Callers still
     * holding the old object see its emptied map.
     */
    public synchronized void shutdown() {

        // Save button information
        saveButtonColors();
        saveSwitchConfigMgr();

        // dispose of current switches
        Collection frames = switchMap.values();
        Iterator itr = frames.iterator();

        while (itr.hasNext()) {
            SwitchFrame frame = (SwitchFrame) itr.next();
            frame.dispose();
        }

        switchMap = Collections.synchronizedMap(new HashMap<String, SwitchFrame>());
        instance = new SwitchUI();

    }

    public SwitchConfigManager getConfigMgr() {
        return switchConfigMgr;
    }

    /**
     * The live map is returned, so a caller that iterates it must synchronize on it as
     * setAlwaysOnTop does.
     */
    public Map<String, SwitchFrame> getSwitchMap() {
        return this.switchMap;
    }

    private static final String US = "\u001f";

    /**
     * Every frame, shown or hidden, gets the setting.
     */
    public void showDropMenuOnSwitches(boolean b) {
        Collection c = switchMap.values();
        Iterator<ISwitchControlPanel> itr = c.iterator();
        while (itr.hasNext()) {
            ISwitchControlPanel scp = itr.next();
            scp.showDropDownMenu(b);
        }

    }
}
