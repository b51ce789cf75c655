package com.lanlabex.gh_everyware.switchcontroller;

import com.lanlabex.gh_everyware.RotorConfigurationDialog;
import com.lanlabex.gh_everyware.RotorUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * Comparable is raw, so compareTo accepts any object and returns 0 when the other object is not a
 * model.
 */
public class SwitchModel implements Comparable {

    private String name;
    /**
     * A synchronized set filled from switchbands.ini. Loading only adds, so a reload never drops
     * bands already held in memory.
     */
    private Set<String> bands;
    private boolean active = false;
    /**
     * Mirrors the panel's visibility, but setVisible updates it asynchronously.
     */
    private boolean visible = true;
    private EventListenerList listenerList
            = new EventListenerList();
    private Properties prop;
    private Properties statusProp;
    private String serverAddress;
    /**
     * Random starting priority: Math.random()*500 rounds to 0..500, so the result lies in
     * 100..600. For example, 0.25 gives 125 + 100 = 225.
     */
    private int priority = Math.abs((int) Math.round(Math.random() * 500)) + 100;
    private Properties priorityProp;
    private ISwitchControlPanel scp;

    /**
     * The order matters. loadBands and loadPriority need the name. savePriority then writes either
     * the loaded priority or the random one, so a new switch keeps the same priority on the next
     * run. scp is assigned after loading because neither loader uses it.
     */
    public SwitchModel(String name, ISwitchControlPanel scp) {
        prop = new Properties();
        statusProp = new Properties();
        priorityProp = new Properties();
        this.name = name;
        this.serverAddress = this.name.split("\u001E")[1];
        bands = Collections.synchronizedSet(new HashSet<String>());
        loadBands();
        loadPriority();
        this.scp = scp;
        savePriority();
    }

    public String getName() {
        return name;
    }

    public ISwitchControlPanel getSCP() {
        return scp;
    }

    public String getShortName() {
        return name.split("\u001E")[0];
    }

    public String getServerAddress() {
        return serverAddress;
    }

    /**
     * Hash and equality both use only the full name, so the two stay consistent in hash-based sets
     * and maps.
     */
    @Override
    public int hashCode() {
        return name.hashCode();
    }

    /**
     * Reloads first so that bands saved for this name join the set before the whole set is
     * written.
     */
    public void addBand(String band) {
        loadBands();
        bands.add(band);
        saveBands();
    }

    public void removeBand(String band) {
        loadBands();
        bands.remove(band);
        saveBands();
    }

    /**
     * An exact, case-sensitive string match.
     */
    public boolean containsBand(String band) {
        return bands.contains(band);
    }

    /**
     * Returns a new array, in the set's unspecified order.
     */
    public String[] getBands() {
        String[] strs = new String[bands.size()];
        return bands.toArray(strs);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean b) {
        active = b;
    }

    /**
     * loadPriority refreshes priorityProp so other switches' entries survive the save. It also
     * overwrites this.priority, which the argument then replaces.
     */
    public void setPriority(int priority) {
        loadPriority();
        this.priority = priority;
        savePriority();
    }

    public int getPriority() {
        return priority;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * The field and the panel change later on the event thread, so isVisible can still return the
     * old value right after this call.
     */
    public void setVisible(final boolean b) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                visible = b;
                scp.setVisible(b);
            }
        });

    }

    /**
     * The getClass comparison means a subclass instance never equals a SwitchModel.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null || getClass() != other.getClass()) {
            return false;
        } else {
            SwitchModel otherRotor = (SwitchModel) other;
            return name.equals(otherRotor.getName());
        }
    }

    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

    public void fireActionEvent(ActionEvent evt) {
        Object[] listeners = listenerList.getListenerList();
        // Each listener occupies two elements - the first is the listener class
        // and the second is the listener instance
        for (int i = 0; i < listeners.length; i += 2) {
            // Only ActionListener entries are notified, on the calling thread, in list order.
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(evt);
            }
        }
    }

    /**
     * For when this switch has been resized in the Config Dialog. Needs to
     * dispose old panel and SwitchFrame and create a new panel of the right size
     * and a new SwitchFrame to hold it.
     *
     */
    public void updateSize() {
        // Map panels and tornado tuner panels keep their size.
        if (scp instanceof IMapControlPanel || scp instanceof TornadoTunerControlPanel) // It's a map, ignore.
        {
            return;
        }

        // Each branch removes the frame while scp still holds the old panel, and the new panel is
        // built from the old one's name and positions. The model is then re-added, and because
        // addSwitch reads getSCP, the new frame wraps the new panel.
        if (scp instanceof IBandSwitch) {  // It's a bandcontrolpanel, not SwitchUI.
            SwitchUI.getInstance().removeSwitch(SwitchModel.this);
            IBandSwitch bs = (IBandSwitch) scp;
            int size = RotorUI.getInstance().getSwitchSize();
            // A switch size of 10 selects the small panel, 11 the medium one, and any other value
            // the large one. For example, 12 gives a LargeBandSwitchControlPanel. Band panels are
            // rebuilt from their initial position string, not from the positions list.
            if (size == 10) {
                scp = new SmallBandSwitchControlPanel(scp.getSwitchName(), bs.getInitialPositionString());
            } else if (size == 11) {
                scp = new MediumBandSwitchControlPanel(scp.getSwitchName(), bs.getInitialPositionString());
            } else {
                scp = new LargeBandSwitchControlPanel(scp.getSwitchName(), bs.getInitialPositionString());
            }
            
            try {
                SwitchUI.getInstance().addSwitch(SwitchModel.this);
            } catch (IOException ex) {
                Logger.getLogger(SwitchModel.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if (scp instanceof IBankSwitch) {  // It's a selector, not SwitchUI.
            SwitchUI.getInstance().removeSwitch(SwitchModel.this);
            int size = RotorUI.getInstance().getSwitchSize();
            if (size == 10) {
                scp = new SmallBankControlPanel(scp.getSwitchName(), scp.getPositions());
            } else if (size == 11) {
                scp = new MediumBankControlPanel(scp.getSwitchName(), scp.getPositions());
            } else {
                scp = new LargeBankControlPanel(scp.getSwitchName(), scp.getPositions());
            }
            try {
                SwitchUI.getInstance().addSwitch(SwitchModel.this);
            } catch (IOException ex) {
                Logger.getLogger(SwitchModel.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            SwitchUI.getInstance().removeSwitch(SwitchModel.this);
            int size = RotorUI.getInstance().getSwitchSize();
            if (size == 10) {
                scp = new SmallSwitchControlPanel(scp.getSwitchName(), scp.getPositions());
            } else if (size == 11) {
                scp = new MediumSwitchControlPanel(scp.getSwitchName(), scp.getPositions());
            } else {
                scp = new LargeSwitchControlPanel(scp.getSwitchName(), scp.getPositions());
            }
            
            try {
                SwitchUI.getInstance().addSwitch(SwitchModel.this);
            } catch (IOException ex) {
                Logger.getLogger(SwitchModel.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * A numeric value in the file sets the priority, and an empty or non-numeric value picks a new
     * random one. With no entry, the current value is kept. With no file, the file is created from
     * priorityProp and a random value is chosen.
     */
    private void loadPriority() {
        try {
            loadProperties(priorityProp, "switchpriority.ini");
            String value = priorityProp.getProperty(getName());
            if (value != null) {
                if (value != null && value.length() > 0) {
                    try {
                        priority = Integer.parseInt(value);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                        priority = Math.abs((int) Math.round(Math.random() * 500)) + 100;
                    }
                } else {
                    priority = Math.abs((int) Math.round(Math.random() * 500)) + 100;
                }
            }
        } catch (FileNotFoundException fnfe) {
            try {
                // Create the config file with default settings
                storeProperties(priorityProp, "switchpriority.ini",
                        "File stores switch priorities:");
                priority = Math.abs((int) Math.round(Math.random() * 500)) + 100;
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                priority = Math.abs((int) Math.round(Math.random() * 500)) + 100;
            } catch (IOException ex) {
                ex.printStackTrace();
                priority = Math.abs((int) Math.round(Math.random() * 500)) + 100;
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            priority = Math.abs((int) Math.round(Math.random() * 500)) + 100;
        }
    }

    /**
     * The file value is a space-separated band list in the form saveBands writes. With no entry
     * for this name, the bands default to the array the rotor dialog currently uses, compared by
     * reference, with the contest array as the fallback. With no file at all, the HF and VHF
     * arrays are both added. Either default is saved at once.
     */
    private void loadBands() {
        try {
            loadProperties(prop, "switchbands.ini");
            String value = prop.getProperty(getName());
            if (value != null) {
                // Add these bands to Bands set.
                String[] strs = value.split(" ");
                for (int i = 0; i < strs.length; i++) {
                    bands.add(strs[i]);
                }
            } else {
                // no bands found for this switch.  Default to current band list.
                if (RotorUI.getInstance().getRCD().getCurrentBandArray()
                        == RotorConfigurationDialog.HF_BAND_ARRAY) {
                    for (String s : RotorConfigurationDialog.HF_BAND_ARRAY) {
                        bands.add(s);
                    }
                } else if (RotorUI.getInstance().getRCD().getCurrentBandArray()
                        == RotorConfigurationDialog.VHF_BAND_ARRAY) {
                    for (String s : RotorConfigurationDialog.VHF_BAND_ARRAY) {
                        bands.add(s);
                    }
                } else {
                    for (String s : RotorConfigurationDialog.HF_CONTEST_BAND_ARRAY) {
                        bands.add(s);
                    }
                }
                // Save them now so they can be edited if necessary.
                saveBands();
            }
        } catch (FileNotFoundException fnfe) {
            // No bands file yet.  Default to HF and VHF bands.
            for (String s : RotorConfigurationDialog.HF_BAND_ARRAY) {
                bands.add(s);
            }
            for (String s : RotorConfigurationDialog.VHF_BAND_ARRAY) {
                bands.add(s);
            }
            saveBands();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Sets active only for the exact values "true" or "false". Other values leave it unchanged,
     * and a missing file is created from statusProp.
     */
    private void loadStatus() {
        try {
            statusProp.load(new FileInputStream(RotorUI
                    .getUserDirectory() + "switchstatus.ini"));
            String value = statusProp.getProperty(getName());
            if (value != null) {
                if (value.equals("true")) {
                    active = true;
                } else if (value.equals("false")) {
                    active = false;
                }
            }
        } catch (FileNotFoundException fnfe) {
            try {
                // Create the config file with default settings
                statusProp.store(new FileOutputStream(RotorUI
                        .getUserDirectory() + "switchstatus.ini"),
                        "File stores switch status:");
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Joins the bands with a trailing space: {"A","B"} is stored as "A B ", and split(" ") in
     * loadBands drops the trailing empty piece. On a write error, one retry is made after
     * System.gc() before the error is logged.
     */
    private void saveBands() {
        String str = "";
        Iterator itr = bands.iterator();
        while (itr.hasNext()) {
            str += (String) itr.next() + " ";
        }
        prop.setProperty(name, str);
        try {
            storeProperties(prop, "switchbands.ini",
                    "File stores switch names and bands:");
        } catch (IOException ex) {
            try {
                System.gc();
                storeProperties(prop, "switchbands.ini",
                        "File stores switch names and bands:");
            } catch (IOException ex1) {
                Logger.getLogger(SwitchModel.class.getName()).log(Level.SEVERE, null, ex1);
            }

        }
    }

    /**
     * Stores active as "true" or "false", with the same single retry as saveBands.
     */
    private void saveStatus() {
        statusProp.setProperty(name, "" + active);
        try {
            statusProp.store(new FileOutputStream(RotorUI
                    .getUserDirectory() + "switchtatus.ini"),
                    "File switch switch status:");
        } catch (IOException ex) {
            try {
                System.gc();
                statusProp.store(new FileOutputStream(RotorUI
                        .getUserDirectory() + "switchtatus.ini"),
                        "File switch switch status:");
            } catch (IOException ex1) {
                Logger.getLogger(SwitchModel.class.getName()).log(Level.SEVERE, null, ex1);
            }

        }
    }

    /**
     * Writes every entry in priorityProp, so other switches' priorities loaded earlier are kept in
     * the file.
     */
    private void savePriority() {
        priorityProp.setProperty(name, "" + priority);
        try {
            storeProperties(priorityProp, "switchpriority.ini",
                    "File stores switch priorities:");
        } catch (IOException ex) {
            try {
                System.gc();
                storeProperties(priorityProp, "switchpriority.ini",
                        "File stores switch priorities:");
            } catch (IOException ex1) {
                Logger.getLogger(SwitchModel.class.getName()).log(Level.SEVERE, null, ex1);
            }

        }
    }

    /**
     * Merges the file into p without clearing it first. FileNotFoundException propagates, and
     * callers treat it as a missing file.
     */
    private static void loadProperties(Properties p, String fileName) throws IOException {
        FileInputStream in = new FileInputStream(RotorUI.getUserDirectory() + fileName);
        try {
            p.load(in);
        } finally {
            in.close();
        }
    }

    /**
     * Overwrites the whole file with the contents of p, and closes the stream even if store fails.
     */
    private static void storeProperties(Properties p, String fileName, String comments)
            throws IOException {
        FileOutputStream out = new FileOutputStream(RotorUI.getUserDirectory() + fileName);
        try {
            p.store(out, comments);
        } finally {
            out.close();
        }
    }

    /**
     * Ascending by priority: a model with 150 sorts before one with 400, since 150 - 400 < 0. Two
     * models with different names and the same priority compare as 0 while not being equal.
     */
    @Override
    public int compareTo(Object o) {
        if (o instanceof SwitchModel) {
            SwitchModel m = (SwitchModel) o;
            return this.priority - m.getPriority();
        }
        return 0;

    }
}
