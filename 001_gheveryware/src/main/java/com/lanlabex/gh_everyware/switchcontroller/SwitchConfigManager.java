package com.lanlabex.gh_everyware.switchcontroller;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Saves and retrieves the display settings of the switch UIs (location, size, image, color and
 * control flags), keyed by switch name. This class is Serializable.
 *
 */
public class SwitchConfigManager implements Serializable {

    /**
     * Each map is keyed by switch name and wrapped so that single get and put calls are
     * synchronized. A sequence such as containsKey followed by put is not atomic.
     */
    private Map<String, Point> locationMap = Collections.synchronizedMap(new HashMap<String, Point>());
    private Map<String, Dimension> sizeMap = Collections.synchronizedMap(new HashMap<String, Dimension>());
    private Map<String, URL> imageMap = Collections.synchronizedMap(new HashMap<String, URL>());
    private Map<String, Color> colorMap = Collections.synchronizedMap(new HashMap<String, Color>());
    private Map<String, Boolean> softwareMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
    private Map<String, Boolean> vfoAMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
    private Map<String, Boolean> vfoBMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
    private String lastImgDir;
    private String lastImage;
    /**
     * This field is static and not final, so it is shared by every instance and is not written out
     * when an instance is serialized. A relative path here resolves against the process working
     * directory.
     */
    public static String DEFAULT_IMG_PATH = "compass.png";

    /**
     * Gets the GUI's location on the screen for the given identification.
     *
     * @param name
     *
     * @return Point
     */
    public Point getLocation(String name) {
        Point p = locationMap.get(name);
        return p;
    }

    /**
     * Gets the GUI's size on the screen for the given identification.
     *
     * @param name
     * @return Dimension
     */
    public Dimension getSize(String name) {
        return sizeMap.get(name);
    }

    /**
     * Sets the GUI's location into the dictionary.
     *
     * @param name
     * @param location
     */
    public void setLocation(String name, Point location) {
        locationMap.put(name, location);
    }

    /**
     * sets the GUI's size into the dictionary using name as a key value
     *
     * @param name
     * @param size
     */
    public void setSize(String name, Dimension size) {
        sizeMap.put(name, size);
    }

    /**
     * Sets the GUI's image in the dictionary and writes all data to a file.
     *
     * @param name
     * @param url
     */
    public void setImage(String name, URL url) {
        imageMap.put(name, url);
        // Every image change saves the whole manager at once through the SwitchUI singleton.
        SwitchUI.getInstance().saveSwitchConfigMgr();
    }

    /**
     * Gets the GUI's image associated with the name provided.
     *
     * @param name
     * @return Image
     */
    public Image getImage(String name) {

        Image rval = null;

        // Retrieve the URL if exists
        URL url = imageMap.get(name);

        if (url != null) {
            try {
                // ImageIO.read returns null when no registered reader can decode the data, so null
                // can come back without an exception. A read failure is only logged.
                rval = ImageIO.read(url);
            } catch (IOException ex) {
                Logger.getLogger(SwitchConfigManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        } // If there is no image ever set, default to the compass
        else {
            // A key that is present with a null URL means the image was cleared on purpose. That
            // returns null and does not fall back to the default image.
            if (imageMap.containsKey(name)) {
                rval = (Image) null;
            } else {
                // Set the default image only if there is no previously
                // stored image in the config manager.
                rval = getDefaultImage();

                try {

                    // This records the default file's URL for the name, so later calls read it
                    // through the URL branch. Because setImage saves, the first lookup of a new
                    // name writes the configuration.
                    setImage(name, new File(DEFAULT_IMG_PATH).toURI().toURL());

                } catch (MalformedURLException ex) {
                    Logger.getLogger(SwitchConfigManager.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        return rval;
    }

    /**
     * The file is read before the mapping changes. If the read fails, setImage is never reached,
     * the stored URL stays as it was, and null is returned.
     */
    Image setToDefaultImage(String switchName) {
        Image rVal = null;

        try {
            File file = new File(DEFAULT_IMG_PATH);
            Image img = ImageIO.read(file);
            setImage(switchName, new File(DEFAULT_IMG_PATH).toURI().toURL());

            rVal = img;
        } catch (IOException ex) {
            Logger.getLogger(SwitchConfigManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        return rVal;
    }

    /**
     * Call to change the default image to some other image.
     *
     * @param str a string to a file destination.
     */
    public void setDefaultImageLocation(String str) {
        DEFAULT_IMG_PATH = str;
    }

    /**
     * lastImage is updated only when the default file was read. The return inside finally discards
     * any exception thrown in the block, so this method never throws.
     */
    private Image getDefaultImage() {
        Image rVal = null;

        try {

            try {
                File file = new File(DEFAULT_IMG_PATH);
                Image img = ImageIO.read(file);
                lastImage = file.getPath();
                rVal = img;
            } catch (IOException ex) {
                Logger.getLogger(SwitchConfigManager.class.getName()).log(Level.SEVERE, null, ex);
                rVal = null;
            }

        } finally {
            return rVal;
        }

    }

    String getLastImgDirectory() {
        return lastImgDir;
    }

    String getLastImageFile() {
        return lastImage;
    }

    void setColor(String switchName, Color color) {
        colorMap.put(switchName, color);
        SwitchUI.getInstance().saveSwitchConfigMgr();
    }

    Color getColor(String switchName) {
        return colorMap.get(switchName);
    }

    void setSoftwareControl(String switchName, boolean b) {
        softwareMap.put(switchName, b);
        SwitchUI.getInstance().saveSwitchConfigMgr();
    }

    /**
     * A switch with no stored flag counts as software-controlled. isVFOA and isVFOB default to
     * true in the same way.
     */
    boolean isSoftwareControl(String switchName) {
        Boolean b = softwareMap.get(switchName);

        if (b == null) {
            return true;
        }
        return b;

    }

    void setVFOA(String switchName, boolean b) {
        vfoAMap.put(switchName, b);
        SwitchUI.getInstance().saveSwitchConfigMgr();
    }

    boolean isVFOA(String switchName) {
        Boolean b = vfoAMap.get(switchName);

        if (b == null) {
            return true;
        }
        return b;
    }

    void setVFOB(String switchName, boolean b) {
        vfoBMap.put(switchName, b);
        SwitchUI.getInstance().saveSwitchConfigMgr();
    }

    boolean isVFOB(String switchName) {
        Boolean b = vfoBMap.get(switchName);

        if (b == null) {
            return true;
        }
        return b;
    }

    /**
     * A null file clears only lastImage, keeps lastImgDir and does not save. A non-null file saves
     * at once. getParent may return null for a bare file name.
     */
    void setLastImage(File imageFile) {

        if (imageFile == null) {
            lastImage = null;
        } else {
            lastImgDir = imageFile.getParent();
            lastImage = imageFile.getPath();
            SwitchUI.getInstance().saveSwitchConfigMgr();
        }


    }
    
}
