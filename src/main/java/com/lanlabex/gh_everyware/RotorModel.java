/*
 * Holds one rotor's settings: the bands shown in the tray and on the map, an active flag, a
 * priority, a map priority, a beam width and a color. Each setting lives in its own properties
 * file under the user directory, keyed by the rotor's full name. All instances share one static
 * Properties object per file, so a load merges the file's entries into it and a save rewrites the
 * whole file with every rotor's entries. Each setter first reloads its setting from disk, then
 * applies the new value, then calls saveAll, which rewrites all seven files. The constructor also
 * builds a control panel sized by RotorUI and registers the model with PhidgetRotaryMonitor.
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
 * Identity is the full name, since equals and hashCode both use only it, so two models with the
 * same name stand for the same entry in hash sets and in the shared properties files.
 */
public class RotorModel
        implements Comparable {
    
    /**
     * Fallback beam width in degrees, used when the file is missing or holds an empty or
     * unparseable value for this rotor.
     */
    private static final int DEFAULT_BEAMWIDTH = 35;
    private static final int DEFAULT_STEPSIZE = 10;
    private String name;
    /**
     * Bands written to rotorbands.ini, which the file header calls the tray display set; it is a
     * synchronized set because other threads may read it through containsBand or getBands.
     */
    private Set<String> bands;
    /**
     * Bands written to rotorMapBands.ini, the map display set.
     */
    private Set<String> mapBands;
    private boolean active = false;
    private boolean visible = true;
    private EventListenerList listenerList;
    /**
     * Each of these seven tables is static and shared by every rotor, and each maps to one file,
     * so writing one rotor's entry rewrites the file with all rotors' entries too.
     */
    private static Properties prop = new Properties();
    private static Properties mapProp = new Properties();
    private static Properties priorityProp = new Properties();
    private static Properties mapPriorityProp = new Properties();
    private static Properties statusProp = new Properties();
    private static Properties beamWidthProp = new Properties();
    private static Properties colorProp = new Properties();
    /**
     * The text after the separator character in the full name, taken once at construction.
     */
    private String serverAddress;
    /**
     * Starts as a random value from 100 to 600 and is replaced by the stored value if one parses.
     */
    private int priority;
    private Color color;
    private int mapPriority;
    private int beamWidth = DEFAULT_BEAMWIDTH;
    private int stepSize = DEFAULT_STEPSIZE;
    /**
     * One of three panel sizes; updatePanelSize replaces it, so callers should fetch it through
     * getRCP each time rather than keep a copy.
     */
    private IRotorControlPanel rcp = null;
    
    public RotorModel(String name) {
        listenerList = new EventListenerList();
        // Math.random()*500 lies in [0, 500), so rounding gives 0 to 500 and the result is 100 to
        // 600; for example 0.25 gives 125 and then 225.
        priority = Math.abs((int) Math.round(Math.random() * 500)) + 100;
        this.name = name;
        // The name must hold the separator character, or indexing element 1 throws
        // ArrayIndexOutOfBoundsException and no model is built.
        serverAddress = this.name.split("\u001E")[1];
        // The sets must exist before loadBands and loadMapBands run, since those add into them.
        bands = Collections.synchronizedSet(new HashSet<String>());
        mapBands = Collections.synchronizedSet(new HashSet<String>());
        loadColor();
        loadStatus();
        // loadPriority must run before loadMapPriority, because a missing or bad map priority
        // falls back to the priority value. Both, and loadBeamWidth, run before the band loads,
        // which may call saveAll.
        loadPriority();
        loadMapPriority();
        loadBeamWidth();
        loadBands();
        loadMapBands();
        // Size 0 picks the small panel, 1 the medium panel, and any other value the large one.
        int rotorSize = RotorUI.getInstance().getRotorSize();
        if (rotorSize == 0) {
            rcp = new RotorControlPanel(this);
        } else if (rotorSize == 1) {
            rcp = new MediumRotorControlPanel(this);
        } else {
            rcp = new LargeRotorControlPanel(this);
        }
        // The color may be null here when no color is stored for this rotor.
        rcp.setColor(color);
        // Writing every setting now ensures that each of the seven files holds an entry for this
        // rotor, including defaults chosen during loading.
        saveAll();
        
        // Runs last, so the monitor receives a model whose settings and panel are already in
        // place.
        PhidgetRotaryMonitor.getInstance().assignTarget(this);
        
    }
    
    public String getName() {
        return name;
    }
    
    public IRotorControlPanel getRCP() {
        return rcp;
    }
    
    /**
     * Builds a fresh panel from RotorUI's current size setting and drops the old one; it does not
     * touch the map frame or the listeners.
     */
    public void updatePanelSize() {
        int rotorSize = RotorUI.getInstance().getRotorSize();
        if (rotorSize == 0) {
            rcp = new RotorControlPanel(this);
        } else if (rotorSize == 1) {
            rcp = new MediumRotorControlPanel(this);
        } else {
            rcp = new LargeRotorControlPanel(this);
        }
    }
    
    public String getShortName() {
        // Element 0 of the name split on the separator character; a name with no separator returns
        // the whole name.
        return name.split("\u001E")[0];
    }
    
    public String getServerAddress() {
        return serverAddress;
    }
    
    public int hashCode() {
        return name.hashCode();
    }
    
    /**
     * Reloading first merges any bands already on disk into the set, so the save that follows
     * writes them back instead of dropping them.
     */
    public void addBand(String band) {
        loadBands();
        bands.add(band);
        // Listeners are called synchronously on the caller's thread and see the new set before
        // saveAll writes it; add and remove events carry different IDs but the same command
        // string.
        fireActionEvent(new ActionEvent(this, 88432384, "ROTOR_MODEL_CHANGED"));
        saveAll();
    }
    
    public void removeBand(String band) {
        loadBands();
        bands.remove(band);
        fireActionEvent(new ActionEvent(this, 88899384, "ROTOR_MODEL_CHANGED"));
        saveAll();
    }
    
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
    
    /**
     * Checks only the in-memory set, with no reload from disk.
     */
    public boolean containsBand(String band) {
        return bands.contains(band);
    }
    
    public boolean containsMapBand(String band) {
        return mapBands.contains(band);
    }
    
    /**
     * Returns a snapshot array, so later changes to the set do not show in it.
     */
    public String[] getBands() {
        String[] strs = new String[bands.size()];
        return bands.toArray(strs);
    }
    
    public boolean isActive() {
        return active;
    }
    
    /**
     * Like the other setters it reloads its one file first, so the shared table holds what is on
     * disk before saveAll rewrites it.
     */
    public void setActive(boolean b) {
        loadStatus();
        active = b;
        saveAll();
    }
    
    public void setPriority(int priority) {
        loadPriority();
        this.priority = priority;
        saveAll();
    }
    
    public void setMapPriority(int priority) {
        loadMapPriority();
        mapPriority = priority;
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
     * The panel is updated before saving, and null is passed through to it when the color is
     * cleared; saveAll then stores null as "default".
     */
    public void setColor(Color color) {
        loadColor();
        this.color = color;
        rcp.setColor(color);
        saveAll();
    }
    
    public void setBeamWidth(int deg) {
        loadBeamWidth();
        beamWidth = deg;
        saveAll();
    }
    
    public boolean isVisible() {
        return visible;
    }
    
    /**
     * The field, the panel and the map frame change later on the Swing event thread, so isVisible
     * returns the old value until that task has run.
     */
    public void setVisible(final boolean b) {
        SwingUtilities.invokeLater(new Runnable() {
            
            public void run() {
                visible = b;
                rcp.setVisible(b);
                if (b) {
                    // Showing a rotor adds its current panel to the map frame, and hiding it
                    // removes that panel.
                    RotorUI.getInstance().getRotorMapFrame().addRotor(rcp);
                } else {
                    RotorUI.getInstance().getRotorMapFrame().removeRotor(rcp);
                }
            }
        });
    }
    
    /**
     * Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
     * RotorModel even with the same name.
     */
    public boolean equals(Object other) {
        if ((other == null) || (getClass() != other.getClass())) {
            return false;
        }//end if
        RotorModel otherRotor = (RotorModel) other;
        return name.equals(otherRotor.getName());
    }
    
    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }
    
    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }
    
    /**
     * Delivers the event to each registered ActionListener in turn on the calling thread; an
     * exception from one listener stops the rest.
     */
    public void fireActionEvent(ActionEvent evt) {
        Object[] listeners = listenerList.getListenerList();
        // EventListenerList returns pairs of listener class and listener, so the index steps by 2
        // and the listener sits at i + 1.
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(evt);
            }//end if
        }//end for
    }
    
    /**
     * A missing key, "default", "null" or an empty value all give a null color; a missing file is
     * created from the shared table.
     */
    private void loadColor() {
        try {
            loadProps(colorProp, RotorUI.getUserDirectory() + "rotorcolors.ini");
            String value = colorProp.getProperty(getName(), "default");
            if (value.equals("default") || (value.equals("null")) ||
                    (value.length() == 0)) {
                color = null;
            } else {
                // Parses the base-16 text that saveColor writes; for example "-10000" parses to
                // -65536, and new Color keeps the low 24 bits, giving opaque red.
                color = new Color((Integer.parseInt(value, 16)));
            }//end if
        } catch (FileNotFoundException fnfe) {
            try {
                storeProps(colorProp, RotorUI.getUserDirectory() + "rotorcolors.ini",
                        "File stores rotor colors:");
                color = null;
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                color = null;
            } catch (IOException ex) {
                ex.printStackTrace();
                color = null;
            }//end try
            
        } catch (IOException ioe) {
            ioe.printStackTrace();
            color = null;
        }//end try
    }
    
    /**
     * When the file holds no key for this rotor, priority keeps its current value, which is the
     * constructor's random value on a new instance.
     */
    private void loadPriority() {
        try {
            loadProps(priorityProp, RotorUI.getUserDirectory() + "rotorpriority.ini");
            String value = priorityProp.getProperty(getName());
            if (value != null) {
                if (value != null && value.length() > 0) {
                    try {
                        // A non-number such as "abc" throws NumberFormatException and a new random
                        // priority from 100 to 600 is chosen instead.
                        priority = Integer.parseInt(value);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                        priority = Math.abs((int) Math.round(
                                Math.random() * 500)) + 100;
                    }//end try
                    
                } else {
                    priority = Math.abs((int) Math.round(
                            Math.random() * 500)) + 100;
                }//end if
            }//end if
        } catch (FileNotFoundException fnfe) {
            try {
                storeProps(priorityProp, RotorUI.getUserDirectory() + "rotorpriority.ini",
                        "File stores rotor priorities:");
                priority = Math.abs((int) Math.round(Math.random() * 500)) + 100;
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                priority = Math.abs((int) Math.round(Math.random() * 500)) + 100;
            } catch (IOException ex) {
                ex.printStackTrace();
                priority = Math.abs((int) Math.round(Math.random() * 500)) + 100;
            }//end try
            
        } catch (IOException ioe) {
            ioe.printStackTrace();
            priority = Math.abs((int) Math.round(Math.random() * 500)) + 100;
        }//end try
    }
    
    private void loadMapPriority() {
        try {
            loadProps(mapPriorityProp, RotorUI.getUserDirectory() + "mappriority.ini");
            String value = mapPriorityProp.getProperty(getName());
            // When the key is absent, mapPriority keeps its current value, which is 0 on a new
            // instance; when the value is empty or unparseable, it copies priority.
            if (value != null) {
                if (value != null && value.length() > 0) {
                    try {
                        mapPriority = Integer.parseInt(value);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                        mapPriority = priority;
                    }//end try
                } else {
                    mapPriority = priority;
                }//end if
            }//end if
        } catch (FileNotFoundException fnfe) {
            try {
                storeProps(mapPriorityProp, RotorUI.getUserDirectory() + "mappriority.ini",
                        "File stores rotor map priorities:");
                mapPriority = priority;
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                mapPriority = priority;
            } catch (IOException ex) {
                ex.printStackTrace();
                mapPriority = priority;
            }//end try
            
        } catch (IOException ioe) {
            // On a read error other than a missing file, a random value from 100 to 600 is chosen
            // rather than a copy of priority.
            ioe.printStackTrace();
            mapPriority = Math.abs((int) Math.round(Math.random() * 500)) + 100;
        }//end try
    }
    
    /**
     * Follows the same pattern as loadPriority, with DEFAULT_BEAMWIDTH as the fallback and a
     * missing key leaving the value unchanged.
     */
    private void loadBeamWidth() {
        try {
            loadProps(beamWidthProp, RotorUI.getUserDirectory() + "rotorbeamwidth.ini");
            String value = beamWidthProp.getProperty(getName());
            if (value != null) {
                if (value != null && value.length() > 0) {
                    try {
                        beamWidth = Integer.parseInt(value);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                        beamWidth = DEFAULT_BEAMWIDTH;
                    }//end try
                } else {
                    beamWidth = DEFAULT_BEAMWIDTH;
                }//end if
            }//end if
        } catch (FileNotFoundException fnfe) {
            try {
                storeProps(beamWidthProp, RotorUI.getUserDirectory() + "rotorbeamwidth.ini",
                        "File stores rotor beamswidth in deg:");
                beamWidth = DEFAULT_BEAMWIDTH;
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                beamWidth = DEFAULT_BEAMWIDTH;
            } catch (IOException ex) {
                ex.printStackTrace();
                beamWidth = DEFAULT_BEAMWIDTH;
            }//end try
            
        } catch (IOException ioe) {
            ioe.printStackTrace();
            beamWidth = DEFAULT_BEAMWIDTH;
        }//end try
    }
    
    /**
     * Reading only ever adds to the set, so bands held in memory but not on disk survive a reload.
     */
    private void loadBands() {
        try {
            loadProps(prop, RotorUI.getUserDirectory() + "rotorbands.ini");
            String value = prop.getProperty(getName());
            if (value != null) {
                // saveBands writes each band followed by a space; for example "20m 40m " splits
                // into "20m" and "40m", because split drops trailing empty strings.
                String[] strs = value.split(" ");
                for (int i = 0; i < strs.length; i++) {
                    bands.add(strs[i]);
                }//end for
            } else {
                // Compares array references, not contents, so only the dialog's own HF or VHF
                // constant matches; any other array falls through to the contest band list.
                if (RotorUI.getInstance().getRCD().getCurrentBandArray() ==
                        RotorConfigurationDialog.HF_BAND_ARRAY) {
                    for (String s : RotorConfigurationDialog.HF_BAND_ARRAY) {
                        bands.add(s);
                    }//end for
                    
                } else if (RotorUI.getInstance().getRCD().
                        getCurrentBandArray() ==
                        RotorConfigurationDialog.VHF_BAND_ARRAY) {
                    for (String s : RotorConfigurationDialog.VHF_BAND_ARRAY) {
                        bands.add(s);
                    }//end for
                    
                } else {
                    for (String s : RotorConfigurationDialog.HF_CONTEST_BAND_ARRAY) {
                        
                        bands.add(s);
                    }//end for
                    
                }//end if
                // Stores the chosen defaults so the next load finds a key for this rotor.
                saveAll();
            }//end if
            
        } catch (FileNotFoundException fnfe) {
            // With no file at all the rotor gets the union of the HF and VHF lists, and saveAll
            // then creates the file.
            for (String s : RotorConfigurationDialog.HF_BAND_ARRAY) {
                bands.add(s);
            }//end for
            for (String s : RotorConfigurationDialog.VHF_BAND_ARRAY) {
                bands.add(s);
            }//end for
            saveAll();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }//end try
    }
    
    /**
     * Unlike loadBands, a missing key adds no defaults, so the map set stays as it is; only a
     * missing file adds the HF and VHF lists.
     */
    private void loadMapBands() {
        try {
            loadProps(mapProp, RotorUI.getUserDirectory() + "rotorMapBands.ini");
            String value = mapProp.getProperty(getName());
            if (value != null) {
                String[] strs = value.split(" ");
                for (int i = 0; i < strs.length; i++) {
                    mapBands.add(strs[i]);
                }//end for
            }//end if
        } catch (FileNotFoundException fnfe) {
            for (String s : RotorConfigurationDialog.HF_BAND_ARRAY) {
                mapBands.add(s);
            }//end for
            for (String s : RotorConfigurationDialog.VHF_BAND_ARRAY) {
                mapBands.add(s);
            }//end for
            saveAll();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }//end try
    }
    
    private void loadStatus() {
        try {
            loadProps(statusProp, RotorUI.getUserDirectory() + "rotorstatus.ini");
            String value = statusProp.getProperty(getName());
            if (value != null) {
                // Only the exact strings "true" and "false" change the flag; any other stored
                // value leaves active unchanged.
                if (value.equals("true")) {
                    active = true;
                } else if (value.equals("false")) {
                    active = false;
                }//end if
            }//end if
        } catch (FileNotFoundException fnfe) {
            try {
                storeProps(statusProp, RotorUI.getUserDirectory() + "rotorstatus.ini",
                        "File stores rotor names and bands:");
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }//end try
            
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }//end try
    }
    
    /**
     * Each save runs in its own try block, so a failure in one file is printed and the remaining
     * files are still written.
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
    
    private void saveColor() {
        if (color != null) {
            // getRGB includes the alpha byte, so an opaque color is a negative int; for example
            // opaque red, 0xFFFF0000, is -65536 and is written as "-10000".
            colorProp.setProperty(name, Integer.toString(color.getRGB(), 16));
        } else {
            colorProp.setProperty(name, "default");
        }//end if
        try {
            storeProps(colorProp, RotorUI.getUserDirectory() + "rotorcolors.ini",
                    "File stores rotor colors:");
            
        } catch (IOException ex) {
            // On a write error it requests garbage collection and tries once more; a second
            // failure is logged at SEVERE level and not passed to the caller.
            try {
                System.gc();
                storeProps(colorProp, RotorUI.getUserDirectory() + "rotorcolors.ini",
                        "File stores rotor colors:");
            } catch (IOException ex1) {
                Logger.getLogger(RotorModel.class.getName()).
                        log(Level.SEVERE, null, ex1);
            }//end try
            
        }//end try
    }
    
    private void saveBands() {
        // Joins the bands with a trailing space after each one; an empty set stores an empty
        // string, which loadBands reads back as a present key.
        String str = "";
        Iterator itr = bands.iterator();
        while (itr.hasNext()) {
            str += ((String) itr.next()) + " ";
        }//end while
        prop.setProperty(name, str);
        try {
            storeProps(prop, RotorUI.getUserDirectory() + "rotorbands.ini",
                    "File stores rotor names and bands for tray display:");
            
        } catch (IOException ex) {
            try {
                System.gc();
                storeProps(prop, RotorUI.getUserDirectory() + "rotorbands.ini",
                        "File stores rotor names and bands for tray display:");
            } catch (IOException ex1) {
                Logger.getLogger(RotorModel.class.getName()).
                        log(Level.SEVERE, null, ex1);
            }//end try
            
        }//end try
    }
    
    private void saveMapBands() {
        String str = "";
        Iterator itr = mapBands.iterator();
        while (itr.hasNext()) {
            str += ((String) itr.next()) + " ";
        }//end while
        mapProp.setProperty(name, str);
        try {
            storeProps(mapProp, RotorUI.getUserDirectory() + "rotorMapBands.ini",
                    "File stores rotor names and bands for map display:");
        } catch (IOException ex) {
            try {
                System.gc();
                storeProps(mapProp, RotorUI.getUserDirectory() + "rotorMapBands.ini",
                        "File stores rotor names and bands for map display:");
            } catch (IOException ex1) {
                Logger.getLogger(RotorModel.class.getName()).
                        log(Level.SEVERE, null, ex1);
            }//end try
            
        }//end try
    }
    
    private void saveStatus() {
        // Stores the flag as "true" or "false", the only two values loadStatus recognizes.
        statusProp.setProperty(name, "" + active);
        try {
            storeProps(statusProp, RotorUI.getUserDirectory() + "rotorstatus.ini",
                    "Rotor Options:Checked, Step size");
        } catch (IOException ex) {
            try {
                System.gc();
                storeProps(statusProp, RotorUI.getUserDirectory() + "rotorstatus.ini",
                        "Rotor Options:Checked, Step size");
            } catch (IOException ex1) {
                Logger.getLogger(RotorModel.class.getName()).
                        log(Level.SEVERE, null, ex1);
            }//end try
            
        }//end try
    }
    
    private void savePriority() {
        priorityProp.setProperty(name, "" + priority);
        try {
            storeProps(priorityProp, RotorUI.getUserDirectory() + "rotorpriority.ini",
                    "File stores rotor priorities:");
        } catch (IOException ex) {
            try {
                System.gc();
                storeProps(priorityProp, RotorUI.getUserDirectory() + "rotorpriority.ini",
                        "File stores rotor priorities:");
            } catch (IOException ex1) {
                Logger.getLogger(RotorModel.class.getName()).
                        log(Level.SEVERE, null, ex1);
            }//end try
            
        }//end try
    }
    
    private void saveMapPriority() {
        mapPriorityProp.setProperty(name, "" + mapPriority);
        try {
            storeProps(mapPriorityProp, RotorUI.getUserDirectory() + "mappriority.ini",
                    "File stores rotor priorities for map display:");
        } catch (IOException ex) {
            try {
                System.gc();
                storeProps(mapPriorityProp, RotorUI.getUserDirectory() + "mappriority.ini",
                        "File stores rotor priorities for map display:");
            } catch (IOException ex1) {
                Logger.getLogger(RotorModel.class.getName()).
                        log(Level.SEVERE, null, ex1);
            }//end try
            
        }//end try
    }
    
    private void saveBeamWidth() {
        beamWidthProp.setProperty(name, "" + beamWidth);
        try {
            storeProps(beamWidthProp, RotorUI.getUserDirectory() + "rotorbeamwidth.ini",
                    "File stores rotor beamwidths in deg:");
        } catch (IOException ex) {
            try {
                System.gc();
                storeProps(beamWidthProp, RotorUI.getUserDirectory() + "rotorbeamwidth.ini",
                        "File stores rotor beamwidths in deg:");
            } catch (IOException ex1) {
                Logger.getLogger(RotorModel.class.getName()).
                        log(Level.SEVERE, null, ex1);
            }//end try
            
        }//end try
    }
    
    /**
     * Properties.load adds to or overwrites entries and never clears the table, so keys from
     * earlier loads or other rotors stay in it; a missing file surfaces as FileNotFoundException,
     * which each loader catches.
     */
    private static void loadProps(Properties p, String file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            p.load(in);
        } finally {
            in.close();
        }
    }
    
    /**
     * Opening the output stream truncates the file, and the stream is closed in finally even if
     * store throws.
     */
    private static void storeProps(Properties p, String file, String comment)
            throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            p.store(out, comment);
        } finally {
            out.close();
        }
    }
    
    /**
     * Orders rotors by ascending priority, and rotors of equal priority by name, so a sorted set
     * keeps both; any other object compares as 0.
     */
    public int compareTo(Object o) {
        if (o instanceof RotorModel) {
            RotorModel m = (RotorModel) o;
            return priority != m.getPriority() ? priority - m.getPriority() : name.compareTo(m.getName());
        }//end if
        return 0;
    }
    
}//end RotorModel
