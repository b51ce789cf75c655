/*
 * Keeps one on-screen SwitchFrame per connected switch, keyed by switch name, and routes switch
 * updates from other threads onto the Swing event thread. addSwitch builds a frame around a
 * SwitchModel's control panel. It places and sizes the frame from the persisted
 * SwitchConfigManager, falling back to the rotor window's location, and registers keyboard
 * commands and a rotary target for it. It then re-runs updateAllSwitches so that visibility
 * matches the bands selected in ConnectionManager. The update methods look up frames by name in
 * the shared map and pass data to them. The config manager is read from a serialized file when the
 * singleton is built and written back by saveSwitchConfigMgr and shutdown.
 */
package com.lanlabex.gh_everyware.switchcontroller;

import com.lanlabex.gh_everyware.ConnectionManager;
import com.lanlabex.gh_everyware.KeyboardUDPMonitor;
import com.lanlabex.gh_everyware.PhidgetRotaryMonitor;
import com.lanlabex.gh_everyware.RotorUI;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * A lazily created singleton. shutdown replaces the instance, so a reference kept across a
 * shutdown points at the discarded object.
 */
public class SwitchUI {

    public static final int DISPLAY_SWITCH = 1;
    public static final int DISPLAY_HEADING = 2;
    private static SwitchUI instance;
    /**
     * Frames keyed by the full name from SwitchModel.getName. Each value is used both as a frame
     * and as an ISwitchControlPanel. addSwitch writes the map on the event thread, while other
     * methods read or remove entries on whatever thread calls them.
     */
    private Map<String, SwitchFrame> switchMap;
    /**
     * Width and height given to every frame as its preferred size in addSwitch.
     */
    private int panelHeight = 100;
    private int panelWidth = 100;
    /**
     * Holds the saved per-switch location, size, image and beam color, and is persisted by Java
     * serialization.
     */
    private SwitchConfigManager switchConfigMgr;

    /**
     * UI controller for switches. It will have many SwitchFrames
     *
     */
    private SwitchUI() {
        // The config manager is loaded from disk here, so every new instance, including the one
        // shutdown creates, starts from the last saved file.
        switchMap = Collections.synchronizedMap(
                new HashMap<String, SwitchFrame>());
        switchConfigMgr = readSwitchConfigMgr();
        if (switchConfigMgr == null) {
            switchConfigMgr = new SwitchConfigManager();
        }
    }

    /**
     * Synchronized so that two threads calling it first cannot each build an instance, each
     * reading the config file.
     */
    public static synchronized SwitchUI getInstance() {
        if (instance == null) {
            instance = new SwitchUI();
        }
        return instance;
    }

    /**
     * The path is built from system properties. With a home of /home/u on a Unix-like system the
     * result is /home/u/Documents/GH Everyware Client. Nothing checks that the folder exists.
     */
    public String getImageDirectory() {

        return System.getProperty("user.home") + System.getProperty("file.separator")
                + "Documents" + System.getProperty("file.separator") + "GH Everyware Client";
    }

    /**
     * Walks ConnectionManager's switch models rather than this class's frame map, so every known
     * switch refreshes its key bindings even if it has no frame yet.
     */
    public void keyboardUpdate() {
        for (SwitchModel m : ConnectionManager.getInstance().getSwitches().values()) {
            m.getSCP().updateKeystrokes();
        }
    }

    /**
     * The image reaches disk only when the whole manager is written by saveSwitchConfigMgr.
     */
    public void setLastImage(File path) {
        switchConfigMgr.setLastImage(path);
    }

    /**
     * Returns at once. All the work is queued with invokeLater and runs later on the event thread,
     * so the frame is not yet in the map when this method returns, and exceptions thrown inside
     * run are not caught by the surrounding try.
     */
    public void addSwitch(final SwitchModel model) throws IOException {
        try {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    // The same band rule as updateAllSwitches: a switch is visible when it holds
                    // current band A or band B, or when band A is "ALL".
                    if (model.containsBand(ConnectionManager.getInstance().getCurrentBandA())
                            || model.containsBand(ConnectionManager.getInstance().getCurrentBandB())
                            || ConnectionManager.getInstance().getCurrentBandA().equals("ALL")) {
                        model.setVisible(true);
                        model.getSCP().setVisible(true);

                    } else {
                        model.setVisible(false);
                        model.getSCP().setVisible(false);
                    }
                    // The frame wraps the model's current control panel, so after
                    // SwitchModel.updateSize swaps in a new panel, this call builds a frame around
                    // the new one.
                    SwitchFrame frame = new SwitchFrame(model.getSCP());
                    // Need to set parent for the Location selector to be modal
                    if (model.getSCP() instanceof SmallMapControlPanel) {
                        ((SmallMapControlPanel) (model.getSCP())).setParentFrame(frame);
                    }
                    frame.setAlwaysOnTop(RotorUI.getInstance().isAlwaysOnTop());
                    frame.showDropDownMenu(RotorUI.getInstance().isShowDropOnSwitches());
                    // Stored before placement so that the later updateAllSwitches call finds this
                    // frame. A second model with the same name replaces the earlier map entry, and
                    // that earlier frame is not disposed here.
                    switchMap.put(model.getName(), frame);
                    Point p = switchConfigMgr.getLocation(model.getName());


                    // With no saved location, the frame starts on top of the rotor window, and
                    // that point is recorded so it is saved with the config.
                    if (p == null) {
                        // Default: appear at the rotor panel's location.
                        p = new Point(RotorUI.getInstance().getLocation().x, RotorUI.getInstance().getLocation().y);
                        frame.setLocation(p);
                        switchConfigMgr.setLocation(model.getName(), p);
                    } else {
                        // At origin?  Put at rotor panel's location
                        if (p.x == 0 && p.y == 0) {
                            // A saved (0,0) is treated as unset. With the rotor window at
                            // (300,200), the frame moves to (300,200) and that point replaces the
                            // saved one.
                            p.x = RotorUI.getInstance().getLocation().x;
                            p.y = RotorUI.getInstance().getLocation().y;
                            frame.setLocation(p);
                            switchConfigMgr.setLocation(model.getName(), p);
                        } else {
                            frame.setLocation(switchConfigMgr.getLocation(model.getName()));
                        }
                    }

                    Dimension d = switchConfigMgr.getSize(model.getName());


                    // A missing size falls back to 250 by 310 pixels. Unlike the location, this
                    // default is not written back to the config manager.
                    if (d != null) {
                        frame.setSize(switchConfigMgr.getSize(model.getName()));
                    } else {
                        frame.setSize(250, 310);
                    }
                    frame.setImage(switchConfigMgr.getImage(model.getName()));
                    frame.setBeamColor(switchConfigMgr.getColor(model.getName()));
                    frame.setVisible(true);
                    // Set after setSize, so it does not change the current size. It always uses
                    // the fixed 100 by 100 fields.
                    frame.setPreferredSize(new Dimension(panelWidth, panelHeight));
                    // Registers keyboard bindings for the two cycling commands plus one command
                    // per position name, all tied to this switch's full name.
                    KeyboardUDPMonitor.getInstance().registerAllKeysForItem(new SwitchCommand(model.getName(),
                            "CYCLE_BACKWARD"));
                    KeyboardUDPMonitor.getInstance().registerAllKeysForItem(new SwitchCommand(model.getName(),
                            "CYCLE_FORWARD"));
                    String[] positions = model.getSCP().getPositions();
                    for (int i = 0; i < positions.length; i++) {
                        KeyboardUDPMonitor.getInstance().registerAllKeysForItem(new SwitchCommand(model.getName(),
                                positions[i]));
                    }
                    // Hands the panel to the rotary monitor as its target.
                    PhidgetRotaryMonitor.getInstance().assignTarget(model.getSCP());
                    // Change listeners are switched on only after location, size, image and color
                    // have all been applied.
                    frame.enableChangeListeners(true);
                    // Re-evaluates visibility and titles of every switch, not only this one.
                    updateAllSwitches();

                }
            });


        } catch (Exception ex) {
            Logger.getLogger(SwitchUI.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The map entry is removed whether or not a frame exists. Listeners are disabled before
     * dispose, the reverse of addSwitch, which enables them last.
     */
    public void removeSwitch(SwitchModel model) {
        SwitchFrame frame = switchMap.get(model.getName());
        switchMap.remove(model.getName());
        if (frame != null) {
            frame.enableChangeListeners(false);
            frame.dispose();
        }

        String[] positions = model.getSCP().getPositions();
        for (int i = 0; i < positions.length; i++) {
        }

    }

    public void serverHasDisconnected(String serverName) {
    }

    /**
     * Applies only to frames already in the map. Frames added later read the setting from RotorUI
     * in addSwitch.
     */
    public void setAlwaysOnTop(boolean selected) {
        Iterator itr = switchMap.values().iterator();
        while (itr.hasNext()) {
            SwitchFrame frame = (SwitchFrame) itr.next();
            frame.setAlwaysOnTop(selected);
        }
    }

    /**
     * Blocks the caller until the event thread has applied the locks. invokeAndWait throws an
     * Error when called from the event thread itself, so this method and the two update methods
     * below must be called from other threads.
     */
    public void updateSwitchLocks(final String name,
            final String[] position) {

        try {
            SwingUtilities.invokeAndWait(new Runnable() {

                @Override
                public void run() {

                    // The frame is used through its ISwitchControlPanel side. An unknown name only
                    // prints a message.
                    ISwitchControlPanel panel = (ISwitchControlPanel) switchMap.get(name);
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

    /**
     * Waits for the event thread like updateSwitchLocks. status and remoteRSSI are passed to the
     * panel unchanged.
     */
    public void updateSwitch(final String name,
            final String position, final Integer status, final Integer remoteRSSI) {

        try {
            SwingUtilities.invokeAndWait(new Runnable() {

                @Override
                public void run() {

                    ISwitchControlPanel panel = (ISwitchControlPanel) switchMap.get(name);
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

    /**
     * The panel takes headings, status, RSSI and position in an order that differs from this
     * method's parameters.
     */
    public void updateTornado(final String name,
            final Integer status, final Integer remoteRSSI, final String[] headings,
            final String position) {

        try {
            SwingUtilities.invokeAndWait(new Runnable() {

                @Override
                public void run() {

                    ISwitchControlPanel panel = (ISwitchControlPanel) switchMap.get(name);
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
     * Unlike the update methods, this runs directly on the calling thread, and a hidden frame
     * ignores the request.
     */
    public void setPosition(String name, String position, Integer status) {

        ISwitchControlPanel panel = (ISwitchControlPanel) switchMap.get(name);
        if (panel != null) {
            // only update if panel is visible.
            if (((SwitchFrame) panel).isVisible()) {
                panel.setPosition(position);
            }
        } else {
            System.out.println("panel " + name + " does not exist.");
        }

    }

    public void populateBandList() {
    }

    /**  Synchronized method to update visibility of switches based on which band is selected
     * 
     */
    public synchronized void updateAllSwitches() {

        // The loop is driven by ConnectionManager's models. scp is the frame from switchMap, and
        // it is null while addSwitch has not yet run for that model.
        Map<String, SwitchModel> m = ConnectionManager.getInstance().getSwitches();
        Iterator<String> itr = m.keySet().iterator();
        while (itr.hasNext()) {
            SwitchModel model = m.get(itr.next());
            ISwitchControlPanel scp = switchMap.get(model.getName());
            if (model.containsBand(ConnectionManager.getInstance().getCurrentBandA())
                    || model.containsBand(ConnectionManager.getInstance().getCurrentBandB())
                    || ConnectionManager.getInstance().getCurrentBandA().equals("ALL")) {
                System.out.println("Band A " + ConnectionManager.getInstance().getCurrentBandA());
                System.out.println("Band B " + ConnectionManager.getInstance().getCurrentBandB());
                model.setVisible(true);
                if (scp != null) {
                    // Only a frame going from hidden to shown gets a default position. Every
                    // position whose name contains "default" in any case is applied in turn, so
                    // the last match wins. For example, positions {"A default", "B Default"} end
                    // on "B Default".
                    if (!scp.isVisible()) {
                        // This switch hasn't been set visible.
                        // Set its default position if it has one.
                        String[] myPositions = scp.getPositions();
                        for (int i = 0; i < myPositions.length; i++) {
                            if (myPositions[i].toLowerCase().contains("default")) {
                                System.out.println("Default for " + model.getName() + " position set to " + myPositions[i]);
                                scp.setPosition(myPositions[i]);
                            }
                        }
                        scp.setVisible(true);


                    }
                }
            } else {
                // model.setVisible takes effect later on the event thread, while the frame is
                // hidden right away.
                model.setVisible(false);
                if (scp != null) {
                    scp.setVisible(false);
                }
            }

        }
        // Update the switch titles
        Iterator itr2 = switchMap.values().iterator();
        // Titles are refreshed for every frame, including hidden ones.
        while (itr2.hasNext()) {
            SwitchFrame f = (SwitchFrame) itr2.next();
            f.updateTitle();

        }
    }
    // Persistent class saves to a file

    public void saveSwitchConfigMgr() {

        // Serializes the whole config manager to switchconfigmgr.dat. The user directory string is
        // used as a plain prefix with no separator added. Errors are logged and not thrown.
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(RotorUI.getUserDirectory()
                    + "switchconfigmgr.dat"));
            out.writeObject(switchConfigMgr);

        } catch (IOException ex) {
            Logger.getLogger(SwitchConfigManager.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    Logger.getLogger(SwitchConfigManager.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * A missing file, an unreadable stream or a stored object of another class all produce a new
     * SwitchConfigManager instead of an exception.
     */
    private SwitchConfigManager readSwitchConfigMgr() {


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
            return (SwitchConfigManager) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("switch config manager not readable.");
            return new SwitchConfigManager();
        } finally {
            try {
                // Closing the ObjectInputStream also closes the FileInputStream under it, so fis
                // is closed directly only when wrapping it failed.
                if (in != null) {
                    in.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Saves the config and disposes every frame. It then swaps in an empty map and a new
     * singleton, whose constructor re-reads the file just saved. Code still holding the old
     * instance sees its emptied map, not the new instance's state.
     */
    public synchronized void shutdown() {
        saveSwitchConfigMgr();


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
     * Returns the live synchronized map, not a copy. Per Collections.synchronizedMap, a caller
     * iterating it must synchronize on the map.
     */
    public Map<String, SwitchFrame> getSwitchMap() {
        return switchMap;
    }

    /**
     * The raw Collection lets the iterator be typed as ISwitchControlPanel, the interface each
     * frame also implements.
     */
    public void showDropMenuOnSwitches(boolean b) {
        Collection c = switchMap.values();
        Iterator<ISwitchControlPanel> itr = c.iterator();
        while (itr.hasNext()) {
            ISwitchControlPanel p = itr.next();
            p.showDropDownMenu(b);
        }
    }
}
