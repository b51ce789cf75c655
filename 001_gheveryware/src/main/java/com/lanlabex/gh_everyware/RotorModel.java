/*
 * Holds one rotor's settings (band sets for tray and map, active flag, priority, map priority,
 * beam width and color) and keeps each setting in its own properties file under the user
 * directory, keyed by the rotor's full name. Seven static Properties objects are shared by all
 * instances, so each file collects entries for every rotor and each store rewrites it whole. The
 * constructor loads every setting, builds a control panel sized by the UI's rotor-size setting,
 * writes everything back and registers with the Phidget rotary monitor. Persisting setters reload
 * the file they touch, change the value and then call saveAll; the band mutators also notify
 * ActionListeners.
 */
package com.lanlabex.gh_everyware;

import java.awt.Color;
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
 * Natural ordering compares priority only, while equals and hashCode use the name, so two distinct
 * rotors with equal priority compare as 0.
 */
public class RotorModel implements Comparable {

    /**
     * Beam width in degrees, used when the stored value is empty or unparseable, or the file is
     * missing or unreadable.
     */
    private static final int DEFAULT_BEAMWIDTH = 35;
    /**
     * Full key: short name, the U+001E separator, then server address. It is the property key in
     * every settings file and the sole basis of equals and hashCode.
     */
    private String name;
    /**
     * Wrapped as synchronized sets; bands persists to rotorbands.ini and mapBands to
     * rotorMapBands.ini, both as space-separated text.
     */
    private Set<String> bands;
    private Set<String> mapBands;
    private boolean active = false;
    private boolean visible = true;
    private EventListenerList listenerList;
    /**
     * Static, so every RotorModel reads and writes the same maps; storing one rotor's value also
     * writes out the entries of every rotor loaded so far.
     */
    private static Properties prop = new Properties();
    private static Properties mapProp = new Properties();
    private static Properties priorityProp = new Properties();
    private static Properties mapPriorityProp = new Properties();
    private static Properties statusProp = new Properties();
    private static Properties beamWidthProp = new Properties();
    private static Properties colorProp = new Properties();
    private String serverAddress;
    /**
     * Lower values sort first in compareTo; starts random and is replaced by loadPriority when a
     * stored entry exists.
     */
    private int priority;
    private Color color;
    /**
     * Stays 0 in a new model when the file has no entry; an empty or unparseable entry or a
     * missing file falls back to priority.
     */
    private int mapPriority;
    private int beamWidth = DEFAULT_BEAMWIDTH;
    /**
     * Control panel whose class is chosen by the UI's rotor size; replaced by updatePanelSize.
     */
    private IRotorControlPanel rcp;

    public RotorModel(String name) {
        listenerList = new EventListenerList();
        // Random start in 100..600: Math.random() in [0,1) times 500 plus 100, rounded, e.g. 0.5
        // gives 350.
        priority = Math.abs((int)Math.round(100+Math.random()*500));
        this.name = name;
        // The name must have text after the U+001E separator, or index 1 throws
        // ArrayIndexOutOfBoundsException; e.g. Tower + U+001E + host gives server address host.
        serverAddress = this.name.split("\u001E")[1];
        bands = Collections.synchronizedSet(new HashSet<String>());
        mapBands = Collections.synchronizedSet(new HashSet<String>());
        // Order matters: loadPriority runs before loadMapPriority because map priority can fall
        // back to the loaded priority, and the color is loaded before the panel exists and applied
        // to it afterwards.
        loadColor();
        loadStatus();
        loadBands();
        loadMapBands();
        loadPriority();
        loadMapPriority();
        loadBeamWidth();
        // Size 0 selects the small panel, 1 the medium one and any other value the large one.
        int rotorSize = RotorUI.getInstance().getRotorSize();
        if (rotorSize == 0) {
            rcp = new RotorControlPanel(this);
        }
        else if (rotorSize == 1){
            rcp = new MediumRotorControlPanel(this);
        }
        else {
            rcp = new LargeRotorControlPanel(this);
        }
        rcp.setColor(color);
        // Writes all seven settings so each file gets an entry for this rotor, including values
        // defaulted while loading.
        saveAll();
        // Registration comes last, once the panel and all settings are set up.
        PhidgetRotaryMonitor.getInstance().assignTarget(this);
    }

    public String getName() {
        return name;
    }

    public IRotorControlPanel getRCP() {
        return rcp;
    }

    /**
     * The previous panel is no longer referenced by this model, so callers must fetch the new one
     * through getRCP.
     */
    public void updatePanelSize() {
        int rotorSize = RotorUI.getInstance().getRotorSize();
        if (rotorSize == 0) {
            // The new panel replaces rcp and gets the color below, as in the constructor.
            rcp = new RotorControlPanel(this);
        } else if (rotorSize == 1) {
            rcp = new MediumRotorControlPanel(this);
        } else {
            rcp = new LargeRotorControlPanel(this);
        }
        rcp.setColor(color);
    }
    
    /**
     * Text before the U+001E separator.
     */
    public String getShortName() {
        return name.split("\u001E")[0];
    }

    public String getServerAddress() {
        return serverAddress;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    /**
     * Reloads stored bands first so the file's entries for this rotor are merged in, then adds,
     * notifies listeners and saves; adding a band already present still fires the event and saves.
     */
    public void addBand(String band) {
        loadBands();
        bands.add(band);
        // Add and remove events share the command string ROTOR_MODEL_CHANGED and differ only in
        // their id number.
        fireActionEvent(new ActionEvent(this, 88432384, "ROTOR_MODEL_CHANGED"));
        saveAll();
    }

    /**
     * The removal comes after the reload, so a band that is also in the file is still removed;
     * removing an absent band still fires the event and saves.
     */
    public void removeBand(String band) {
        loadBands();
        bands.remove(band);
        fireActionEvent(new ActionEvent(this, 88899384, "ROTOR_MODEL_CHANGED"));
        saveAll();
    }

    /**
     * Same sequence as addBand, on the map band set and rotorMapBands.ini.
     */
    public void addMapBand(String band) {
        loadMapBands();
        mapBands.add(band);
        fireActionEvent(new ActionEvent(this, 88432384, "ROTOR_MODEL_CHANGED"));
        saveAll();
    }

    public void removeMapBand(String band) {
        loadMapBands();
        mapBands.remove(band);
        fireActionEvent(new ActionEvent(this, 88899384, "ROTOR_MODEL_CHANGED"));
        saveAll();
    }

    public boolean containsBand(String band) {
        return (bands.contains(band));
    }

    public boolean containsMapBand(String band) {
        return (mapBands.contains(band));
    }

    /**
     * Returns a new array in the hash set's iteration order, which is not sorted.
     */
    public String[] getBands() {
        String[] strs = new String[bands.size()];
        return bands.toArray(strs);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean b) {
        // reload the shared status file first so other rotors' entries are kept on save
        loadStatus();
        active = b;
        saveAll();
    }

    public void setPriority(int p) {
        // reload the shared priority file first so other rotors' entries are kept on save
        loadPriority();
        priority = p;
        saveAll();
    }

    public void setMapPriority(int mp) {
        // reload the shared map priority file first so other rotors' entries are kept on save
        loadMapPriority();
        mapPriority = mp;
        saveAll();
    }

    public int getPriority() {
        return priority;
    }

    public int getMapPriority() {
        return mapPriority;
    }

    public int getBeamWidth() {
        return beamWidth;
    }

    public Color getColor() {
        return color;
    }

    /**
     * Unlike the other setters, it also pushes the color to the current panel; a null color is
     * saved as the text null.
     */
    public void setColor(Color color) {
        loadColor();
        this.color = color;
        rcp.setColor(color);
        saveAll();
    }

    public void setBeamWidth(int deg) {
        // reload the shared beamwidth file first so other rotors' entries are kept on save
        loadBeamWidth();
        beamWidth = deg;
        saveAll();
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * The change is queued on the Swing event thread, so isVisible returns the new value only once
     * the queued task has run, not when this method returns.
     */
    public void setVisible(final boolean b) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                visible = b;
                rcp.setVisible(b);
                if(b){
                    // Showing adds the panel to the rotor map frame and hiding removes it, keeping
                    // the map in step with the flag.
                    RotorUI.getInstance().getRotorMapFrame().addRotor(rcp);
                } else {
                    RotorUI.getInstance().getRotorMapFrame().removeRotor(rcp);
                }
                
            }
        });
    }

    @Override
    public boolean equals(Object other) {
        // Requires the exact same class, so a subclass instance never equals a RotorModel.
        if (other != null && getClass() == other.getClass()) {
            RotorModel otherRotor = (RotorModel) other;
            return (name.equals(otherRotor.getName()));
        } else {
            return false;
        }
    }

    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

    /**
     * EventListenerList keeps pairs of listener class then listener, hence the step of 2;
     * listeners run on the calling thread in the order they were added.
     */
    public void fireActionEvent(ActionEvent evt) {
        Object[] listeners = listenerList.getListenerList();
        int i = 0;
        while (i < listeners.length) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(evt);
            }
            i += 2;
        }
    }

    /**
     * Decodes this rotor's entry as a base-16 int. Example: saveColor writes opaque red as
     * getRGB() = -65536, i.e. -10000; parseInt with radix 16 gives -65536 back and new Color(int)
     * keeps only the low 24 bits, so red comes back fully opaque.
     */
    private void loadColor() {
        try {
            loadProps(colorProp, RotorUI.getUserDirectory() + "rotorcolors.ini");
            String value = colorProp.getProperty(getName());
            // case for null color
            if("null".equals(value)) {
                color = null;
            }
            else {
                // No entry leaves color unchanged, which is null in a new model.
                if (value != null) {
                    if (value != null && value.length() > 0) {
                        try {
                            color = new Color(Integer.parseInt(value,16));
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                            color = null;
                        }
                    } else {
                        color = null;
                    }
                }
            }
        } catch (FileNotFoundException fnfe) {
            // No file yet: creates it from the current colorProp and clears the color.
            try {
                colorProp.store(new FileOutputStream(RotorUI.getUserDirectory() + "rotorcolors.ini"), "File stores rotor colors:");
                color = null;
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                color = null;
            } catch (IOException ex) {
                ex.printStackTrace();
                color = null;
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            color = null;
        }
    }

    /**
     * No entry leaves priority unchanged; an empty or unparseable entry, a missing file or a read
     * error draws a new random value in 100..600, which the next saveAll stores.
     */
    private void loadPriority() {
        try {
            loadProps(priorityProp, RotorUI.getUserDirectory() + "rotorpriority.ini");
            String value = priorityProp.getProperty(getName());
            if (value != null) {
                if (value != null && value.length() > 0) {
                    try {
                        priority = Integer.parseInt(value);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                        priority = Math.abs((int)Math.round(100+Math.random()*500));
                    }
                } else {
                    priority = Math.abs((int)Math.round(100+Math.random()*500));
                }
            }
        } catch (FileNotFoundException fnfe) {
            try {
                priorityProp.store(new FileOutputStream(RotorUI.getUserDirectory() + "rotorpriority.ini"), "File stores rotor priorities:");
                priority = Math.abs((int)Math.round(100+Math.random()*500));
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                priority = Math.abs((int)Math.round(100+Math.random()*500));
            } catch (IOException ex) {
                ex.printStackTrace();
                priority = Math.abs((int)Math.round(100+Math.random()*500));
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            priority = Math.abs((int)Math.round(100+Math.random()*500));
        }
    }

    /**
     * Same pattern as loadPriority, except that an empty or unparseable entry or a missing file
     * falls back to the current priority; only other read errors draw a random value.
     */
    private void loadMapPriority() {
        try {
            mapPriorityProp.load(new FileInputStream(RotorUI.getUserDirectory() + "mappriority.ini"));
            String value = mapPriorityProp.getProperty(getName());
            if (value != null) {
                if (value != null && value.length() > 0) {
                    try {
                        mapPriority = Integer.parseInt(value);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                        mapPriority = priority;
                    }
                } else {
                    mapPriority = priority;
                }
            }
        } catch (FileNotFoundException fnfe) {
            try {
                mapPriorityProp.store(new FileOutputStream(RotorUI.getUserDirectory() + "mappriority.ini"), "File stores rotor map priorities:");
                mapPriority = priority;
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                mapPriority = priority;
            } catch (IOException ex) {
                ex.printStackTrace();
                mapPriority = priority;
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            mapPriority = Math.abs((int)Math.round(100+Math.random()*500));
        }
    }

    /**
     * Every failure case falls back to 35 degrees; no entry leaves beamWidth unchanged.
     */
    private void loadBeamWidth() {
        try {
            beamWidthProp.load(new FileInputStream(RotorUI.getUserDirectory() + "rotorbeamwidth.ini"));
            String value = beamWidthProp.getProperty(getName());
            if (value != null) {
                if (value != null && value.length() > 0) {
                    try {
                        beamWidth = Integer.parseInt(value);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                        beamWidth = DEFAULT_BEAMWIDTH;
                    }
                } else {
                    beamWidth = DEFAULT_BEAMWIDTH;
                }
            }
        } catch (FileNotFoundException fnfe) {
            try {
                beamWidthProp.store(new FileOutputStream(RotorUI.getUserDirectory() + "rotorbeamwidth.ini"), "File stores rotor beamswidth in deg:");
                beamWidth = DEFAULT_BEAMWIDTH;
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                beamWidth = DEFAULT_BEAMWIDTH;
            } catch (IOException ex) {
                ex.printStackTrace();
                beamWidth = DEFAULT_BEAMWIDTH;
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            beamWidth = DEFAULT_BEAMWIDTH;
        }
    }

    /**
     * Stored bands are only added to the set, never removed, so repeated loads can only grow it.
     * Entries are split on spaces: 20m 40m with a trailing space yields 20m and 40m because split
     * drops trailing empty strings.
     */
    private void loadBands() {
        try {
            loadProps(prop, RotorUI.getUserDirectory() + "rotorbands.ini");
            String value = prop.getProperty(getName());
            if (value != null) {
                String[] strs = value.split(" ");
                for (int i = 0; i < strs.length; i++) {
                    bands.add(strs[i]);
                }
            } else {
                // The configuration dialog's current array is matched by reference against the HF
                // and VHF arrays; anything else selects the HF contest array. The defaults are
                // saved at once.
                if (RotorUI.getInstance().getRCD().getCurrentBandArray() == RotorConfigurationDialog.HF_BAND_ARRAY) {
                    for (String s : RotorConfigurationDialog.HF_BAND_ARRAY) {
                        bands.add(s);
                    }
                } else if (RotorUI.getInstance().getRCD().getCurrentBandArray() == RotorConfigurationDialog.VHF_BAND_ARRAY) {
                    for (String s : RotorConfigurationDialog.VHF_BAND_ARRAY) {
                        bands.add(s);
                    }
                } else {
                    for (String s : RotorConfigurationDialog.HF_CONTEST_BAND_ARRAY) {
                        bands.add(s);
                    }
                }
                saveAll();
            }
        } catch (FileNotFoundException fnfe) {
            // Without a band file the default is the HF and VHF arrays together, not the dialog's
            // current selection.
            for (String s : RotorConfigurationDialog.HF_BAND_ARRAY) {
                bands.add(s);
            }
            for (String s : RotorConfigurationDialog.VHF_BAND_ARRAY) {
                bands.add(s);
            }
            saveAll();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Unlike loadBands, an absent entry adds nothing; only a missing file seeds the HF and VHF
     * arrays.
     */
    private void loadMapBands() {
        try {
            mapProp.load(new FileInputStream(RotorUI.getUserDirectory() + "rotorMapBands.ini"));
            String value = mapProp.getProperty(getName());
            if (value != null) {
                String[] strs = value.split(" ");
                for (int i = 0; i < strs.length; i++) {
                    mapBands.add(strs[i]);
                }
            }
        } catch (FileNotFoundException fnfe) {
            for (String s : RotorConfigurationDialog.HF_BAND_ARRAY) {
                mapBands.add(s);
            }
            for (String s : RotorConfigurationDialog.VHF_BAND_ARRAY) {
                mapBands.add(s);
            }
            saveAll();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Only the exact strings true and false change active; any other value or no entry leaves it
     * as it is. A missing file is created from the current statusProp.
     */
    private void loadStatus() {
        try {
            loadProps(statusProp, RotorUI.getUserDirectory() + "rotorstatus.ini");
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
                statusProp.store(new FileOutputStream(RotorUI.getUserDirectory() + "rotorstatus.ini"), "File stores rotor names and bands:");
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
     * Each store has its own try, so a failure in one file is printed and the remaining files are
     * still written.
     */
    public void saveAll() {
        int c = 0;
        try {
            saveBands();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            saveMapBands();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            saveStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            savePriority();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            saveMapPriority();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            saveBeamWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            saveColor();
        } catch (Exception e) {
            e.printStackTrace();
        }       
    }

    /**
     * Stored as getRGB() in base 16, which is negative for opaque colors, e.g. opaque blue gives
     * -ffff01.
     */
    private void saveColor() {
        if(color != null) {
            colorProp.setProperty(name, Integer.toString(color.getRGB(), 16));
        }
        else {
            colorProp.setProperty(name, "null");
        }
        try {
            storeProps(colorProp, RotorUI.getUserDirectory() + "rotorcolors.ini", "File stores rotor colors:");
        } catch (IOException ex) {
            // One retry after requesting garbage collection; a second failure is logged as SEVERE,
            // not thrown.
            try {
                System.gc();
                storeProps(colorProp, RotorUI.getUserDirectory() + "rotorcolors.ini", "File stores rotor colors:");
            } catch (IOException ex1) {
                Logger.getLogger(RotorModel.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }        
    }
    
    /**
     * Puts a space after each band, e.g. {20m, 40m} becomes 20m 40m with a trailing space, in hash
     * set order; an empty set stores an empty string.
     */
    private void saveBands() {
        String str = "";
        Iterator itr = bands.iterator();
        while (itr.hasNext()) {
            str += (String) itr.next() + " ";
        }
        prop.setProperty(name, str);
        try {
            storeProps(prop, RotorUI.getUserDirectory() + "rotorbands.ini", "File stores rotor names and bands for tray display:");
        } catch (IOException ex) {
            try {
                System.gc();
                storeProps(prop, RotorUI.getUserDirectory() + "rotorbands.ini", "File stores rotor names and bands for tray display:");
            } catch (IOException ex1) {
                Logger.getLogger(RotorModel.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }
    }

    private void saveMapBands() {
        String str = "";
        Iterator itr = mapBands.iterator();
        while (itr.hasNext()) {
            str += (String) itr.next() + " ";
        }
        mapProp.setProperty(name, str);
        try {
            storeProps(mapProp, RotorUI.getUserDirectory() + "rotorMapBands.ini", "File stores rotor names and bands for map display:");
        } catch (IOException ex) {
            try {
                System.gc();
                mapProp.store(new FileOutputStream(RotorUI.getUserDirectory() + "rotorMapBands.ini"), "File stores rotor names and bands for map display:");
            } catch (IOException ex1) {
                Logger.getLogger(RotorModel.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }
    }

    /**
     * Writes true or false, the only values loadStatus accepts.
     */
    private void saveStatus() {
        statusProp.setProperty(name, "" + active);
        try {
            statusProp.store(new FileOutputStream(RotorUI.getUserDirectory() + "rotorstatus.ini"), "File stores rotor names and bands:");
        } catch (IOException ex) {
            try {
                System.gc();
                statusProp.store(new FileOutputStream(RotorUI.getUserDirectory() + "rotorstatus.ini"), "File stores rotor names and bands:");
            } catch (IOException ex1) {
                Logger.getLogger(RotorModel.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }
    }

    /**
     * Decimal text that loadPriority parses back with Integer.parseInt.
     */
    private void savePriority() {
        priorityProp.setProperty(name, "" + priority);
        try {
            storeProps(priorityProp, RotorUI.getUserDirectory() + "rotorpriority.ini", "File stores rotor priorities:");
        } catch (IOException ex) {
            try {
                System.gc();
                priorityProp.store(new FileOutputStream(RotorUI.getUserDirectory() + "rotorpriority.ini"), "File stores rotor priorities:");
            } catch (IOException ex1) {
                Logger.getLogger(RotorModel.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }
    }

    /**
     * Map priority is stored separately from priority, so the two can differ per rotor.
     */
    private void saveMapPriority() {
        mapPriorityProp.setProperty(name, "" + mapPriority);
        try {
            mapPriorityProp.store(new FileOutputStream(RotorUI.getUserDirectory() + "mappriority.ini"), "File stores rotor priorities for map display:");
        } catch (IOException ex) {
            try {
                System.gc();
                mapPriorityProp.store(new FileOutputStream(RotorUI.getUserDirectory() + "mappriority.ini"), "File stores rotor priorities for map display:");
            } catch (IOException ex1) {
                Logger.getLogger(RotorModel.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }
    }

    /**
     * Stored in degrees as decimal text; loadBeamWidth uses 35 if it cannot parse it.
     */
    private void saveBeamWidth() {
        beamWidthProp.setProperty(name, "" + beamWidth);
        try {
            beamWidthProp.store(new FileOutputStream(RotorUI.getUserDirectory() + "rotorbeamwidth.ini"), "File stores rotor beamwidths in deg:");
        } catch (IOException ex) {
            try {
                System.gc();
                beamWidthProp.store(new FileOutputStream(RotorUI.getUserDirectory() + "rotorbeamwidth.ini"), "File stores rotor beamwidths in deg:");
            } catch (IOException ex1) {
                Logger.getLogger(RotorModel.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }
    }

    /**
     * Closes the stream even when load fails; a missing file surfaces as FileNotFoundException,
     * which the loaders catch to create defaults.
     */
    private static void loadProps(Properties p, String path) throws IOException {
        FileInputStream in = new FileInputStream(path);
        try {
            p.load(in);
        } finally {
            in.close();
        }
    }

    /**
     * Truncates and rewrites the file with every entry in p, closing the stream even if store
     * fails.
     */
    private static void storeProps(Properties p, String path, String comments) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            p.store(out, comments);
        } finally {
            out.close();
        }
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof RotorModel) {
            RotorModel m = (RotorModel) o;
            // Ascending by priority: 150 against 400 gives -250, so the lower priority sorts
            // first.
            return priority - m.getPriority();
        } else {
            return 0;
        }
    }
}
