package com.lanlabex.gh_everyware.switchcontroller;

import com.lanlabex.gh_everyware.RotorUI;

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
 * This object manages the persistence classes for UI objects, such as their
 * size, location, set image, beam color and control flags.
 */
public class SwitchConfigManager implements Serializable {

    /**
     * Mapping from switch name to location.
     */
    private Map<String, Point> locationMap = Collections.synchronizedMap(new HashMap<String, Point>());

    /**
     * Mapping from switch name to size.
     */
    private Map<String, Dimension> sizeMap = Collections.synchronizedMap(new HashMap<String, Dimension>());

    /**
     * Mapping from switch name to image location.
     */
    private Map<String, URL> imageMap = Collections.synchronizedMap(new HashMap<String, URL>());

    /**
     * Mapping from switch name to beam color.
     */
    private Map<String, Color> colorMap = Collections.synchronizedMap(new HashMap<String, Color>());

    /**
     * Last directory visited by the user with an image chooser.
     */
    private String lastImgDir;

    /**
     * Last image file chosen as a custom background image. This is not the same
     * as
     * {@code lastImgDir}, which is the last directory visited during a file
     * search.
     */
    private String lastImage;

    /**
     * Default image filename.
     */
    public static String DEFAULT_IMG_PATH = RotorUI.getInstance().getImageDirectory() + "compass.png";

    /**
     * Creates a new instance of SwitchConfigManager
     */
    public SwitchConfigManager() {
    }

    /**
     *
     * @param name
     * @return
     */
    public Point getLocation(String name) {
        return locationMap.get(name);
    }

    /**
     *
     * @param name
     * @return
     */
    public Dimension getSize(String name) {
        return sizeMap.get(name);
    }

    /**
     *
     * @param name
     * @param location
     */
    public void setLocation(String name, Point location) {
        locationMap.put(name, location);
    }

    /**
     *
     * @param name
     * @param size
     */
    public void setSize(String name, Dimension size) {
        sizeMap.put(name, size);

    }

    /**
     *
     * @param name
     * @param url
     */
    public void setImage(String name, URL url) {
        imageMap.put(name, url);

        // Update the configuration instantly.
        SwitchUI.getInstance().saveSwitchConfigMgr();
    }

    /**
     *
     * @param name
     * @return
     */
    public Image getImage(String name) {

        Image rval = null;
        URL url = imageMap.get(name);
        if (url != null) {
            try {
                rval = ImageIO.read(url);
            } catch (IOException ex) {
                Logger.getLogger(SwitchConfigManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if (imageMap.containsKey(name)) {

            // The switch was found in the map, but with no
            // image (meaning the user forced it to null).
            rval = null;
        } else {

            // The switch was not found in the map, and
            // should use the default image.
            rval = getDefaultImage();

            // Save the file location.
            try {
                setImage(name, new File(DEFAULT_IMG_PATH).toURI().toURL());
            } catch (MalformedURLException ex) {
                Logger.getLogger(SwitchConfigManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return rval;
    }

    /**
     * Sets the default image for this switch to be the default image and
     * returns that image.
     *
     * @param switchName Switch name
     * @return The default image.
     */
    Image setToDefaultImage(final String switchName) {
        Image rVal;
        try {
            File file = new File(DEFAULT_IMG_PATH);
            Image img = ImageIO.read(file);
            // Save the file location.
            setImage(switchName, new File(DEFAULT_IMG_PATH).toURI().toURL());
            rVal = img;

        } catch (IOException ex) {
            Logger.getLogger(SwitchConfigManager.class.getName()).log(Level.SEVERE, null, ex);
            rVal = null;
        }
        return rVal;
    }

    /**
     * Change the default image.
     *
     * @param path New path of the image.
     */
    public void setDefaultImageLocation(final String path) {
        DEFAULT_IMG_PATH = path;
    }

    /**
     *
     * @return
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
        } catch (Throwable e) {
            // Any other failure leaves the image unset.
            Logger.getLogger(SwitchConfigManager.class.getName()).log(Level.SEVERE, null, e);
        }
        return rVal;
    }

    /**
     * Returns the last directory used to obtain a file for use as a custom
     * background image.
     *
     * @return The last directory used, or {@code null} if no such directory was
     * used.
     */
    String getLastImgDirectory() {
        return lastImgDir;
    }

    /**
     * Returns the last image file used as for this switch.
     *
     * @return The previously used image file, or {@code null} if no such file
     * was used.
     */
    String getLastImageFile() {
        return lastImage;
    }

    /**
     * Set the beam color for the switch.
     *
     * @param switchName Switch name
     * @param color The beam color
     */
    void setColor(String switchName, Color color) {
        colorMap.put(switchName, color);
        // Update the configuration instantly.
        SwitchUI.getInstance().saveSwitchConfigMgr();
    }

    /**
     * Returns the beam color for a switch.
     *
     * @param switchName Switch name
     * @return The beam color, or {@code null} if not set.
     */
    Color getColor(String switchName) {
        return colorMap.get(switchName);
    }




    private Map<String, Boolean> softwareMap = Collections.synchronizedMap(new HashMap<String, Boolean>());

    void setSoftwareControl(String switchName, boolean b) {
        softwareMap.put(switchName, b);
        // Update the configuration instantly.
        SwitchUI.getInstance().saveSwitchConfigMgr();

    }

    boolean isSoftwareControl(String switchName) {
        Boolean b = softwareMap.get(switchName);
        // Default is true.
        return b == null ? true : b;

    }





    private Map<String, Boolean> vfoAMap = Collections.synchronizedMap(new HashMap<String, Boolean>());

    void setVFOA(String switchName, boolean b) {
        vfoAMap.put(switchName, b);
        // Update the configuration instantly.
        SwitchUI.getInstance().saveSwitchConfigMgr();

    }

    boolean isVFOA(String switchName) {
        Boolean b = vfoAMap.get(switchName);
        // Default is true.
        return b == null ? true : b;

    }




    
    private Map<String, Boolean> vfoBMap = Collections.synchronizedMap(new HashMap<String, Boolean>());

    void setVFOB(String switchName, boolean b) {
        vfoBMap.put(switchName, b);
        // Update the configuration instantly.
        SwitchUI.getInstance().saveSwitchConfigMgr();

    }

    boolean isVFOB(String switchName) {
        Boolean b = vfoBMap.get(switchName);
        // Default is true.
        return b == null ? true : b;

    }







    /**
     * Set the last image chosen for a background image.
     *
     * @param imageFile
     */
    void setLastImage(File imageFile) {
        if (imageFile == null) {
            this.lastImage = null;
        } else {
            this.lastImgDir = imageFile.getParent();
            this.lastImage = imageFile.getPath();
            SwitchUI.getInstance().saveSwitchConfigMgr();
        }
    }
}
