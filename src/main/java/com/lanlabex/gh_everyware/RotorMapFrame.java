/*
 * Displays the rotor map window: a RotorMapPanel fills the centre, and a column of checkboxes on
 * the left lets the user hide or show each visible rotor. The constructor restores the background
 * image, position and size from rotormap.ini, and the checkbox states from rotormapVisibility.ini,
 * both in the user directory; closing the window writes them back. Mouse movement over the map
 * rebuilds its popup menu so that beam-colour items appear only while a rotor is under the
 * pointer. getBeamwidth and isRotorChecked answer by index into RotorUI's visible-rotor list,
 * which is also the checkbox order.
 */
package com.lanlabex.gh_everyware;

import com.lanlabex.gh_everyware.switchcontroller.SwitchConfigManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * A frame for the map-based graphical display of the visible rotors.
 */

public class RotorMapFrame extends JFrame implements MouseMotionListener {
 
    /**
     * Default colours by rotor position. A rotor with no colour of its own uses the entry at its
     * checkbox index.
     */
    public static final Color[] BASE_MAP_COLORS = {new Color(100,255,100),
        new Color(255,100,100), new Color(150,255,255), new Color(255,255,100), 
        new Color(255,100,255), new Color(100,100,255)};
    
    public static final Color[] BRIGHT_MAP_COLORS = { Color.GREEN,
        Color.RED, Color.CYAN, Color.YELLOW, Color.MAGENTA, Color.BLUE };

    /**
     * Filled by initColorArray on each frame construction as an element-by-element copy of
     * BASE_MAP_COLORS. Its length also caps the number of checkboxes.
     */
    public static Color[] MAP_COLORS;

    private String imageLocation = "compass.png";
    private Properties visibleRotorProps;
    /**
     * Whether the installed popup has the beam-colour items. It starts true so that the first
     * setPopupMenu call with no rotor under the mouse builds the plain menu.
     */
    private boolean popupIncludesRotorSpecificOptions = true;
    private JPanel controlPanel;
    private JFileChooser fileChooser;
    private RotorMapPanel mapPanel;

    private static void initColorArray() {
        MAP_COLORS = new Color[BASE_MAP_COLORS.length];
        for (int i=0; i<MAP_COLORS.length; i++) {
            Color base = BASE_MAP_COLORS[i];
            float[] baseRGB = base.getColorComponents(null);
            Color alphaColor = new Color(baseRGB[0], baseRGB[1], baseRGB[2], 0.5f);
            MAP_COLORS[i] = BASE_MAP_COLORS[i];
        }
    }

    
    public RotorMapFrame() {
        super();
        initColorArray();
        initComponents();
        // Must follow initComponents, which creates the file chooser.
        fileChooser.setCurrentDirectory(new File(RotorUI.getImageDirectory() ));
        setPopupMenu();
        mapPanel.addMouseMotionListener(this);
        mapPanel.setParentFrame(this);
        FileFilter imageFileFilter = new ImageFileFilter();
        fileChooser.setFileFilter(imageFileFilter);
        // loadSettings sets imageLocation, possibly through the file chooser when the stored file
        // is missing, and only then is that image loaded. If the settings file cannot be read, no
        // image is loaded.
        try {
            loadSettings();
            File f = new File(imageLocation);
            setImageFromFile(f);
        } catch (IOException ex) {
            Logger.getLogger(RotorMapFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Kept in a separate try so that a failure with the window settings still loads the
        // checkbox states.
        try {
            loadVisibleRotorSettings();
        } catch (IOException ex) {
            Logger.getLogger(RotorMapFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
        setIconImage(new ImageIcon(getClass().getResource("ghe_icon.jpg")).getImage());
    }

    /**
     * Called on each mouse move, but it rebuilds only when the presence of a rotor under the mouse
     * differs from what the installed menu was built for. Two items change or reset the
     * background; with a rotor under the mouse, two more set or clear that rotor's beam colour.
     */
    private void setPopupMenu() {
        final RotorMapFrame frame = this;
        JMenuItem menuItem1;
        JMenuItem menuItem2;
        JMenuItem menuItem3;
        JMenuItem menuItem4;
        JPopupMenu upPopupMenu= new JPopupMenu();
        boolean rotorUnderMouse = mapPanel.getRotorUnderMouse() != null;
        if (popupIncludesRotorSpecificOptions != rotorUnderMouse) {
            popupIncludesRotorSpecificOptions = rotorUnderMouse;
            menuItem1 = new JMenuItem();
            menuItem1.setText("Change Image...");
            menuItem1.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    changeImageDialog();
                }
            }
            );
            upPopupMenu.add(menuItem1);
            menuItem2 = new JMenuItem();
            menuItem2.setText("Set to default background image");
            menuItem2.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    setImageFromFile(new File(SwitchConfigManager.DEFAULT_IMG_PATH));
                }
            }
            );
            upPopupMenu.add(menuItem2);
            if (rotorUnderMouse) {
                menuItem3 = new JMenuItem();
                menuItem3.setText("Set Beam Color...");
                menuItem3.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        // Read again when the item is clicked, and nothing happens if no rotor is
                        // under the mouse by then.
                        RotorModel selectedRotor = mapPanel.getRotorUnderMouse();
                        if (selectedRotor != null) {
                            Color result = JColorChooser.showDialog(frame, "Choose color for beam pattern:", Color.BLACK);
                            if (result != null) {
                                selectedRotor.setColor(result);
                                frame.updateDisplay();
                            }
                        }
                    }
                }
                );
                upPopupMenu.add(menuItem3);
                menuItem4 = new JMenuItem();
                menuItem4.setText("Reset Beam Color...");
                menuItem4.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        RotorModel selectedRotor = mapPanel.getRotorUnderMouse();
                        if (selectedRotor != null) {
                            // A null colour makes the rotor's checkbox fall back to the MAP_COLORS
                            // entry for its position.
                            selectedRotor.setColor(null);
                            frame.updateDisplay();
                        }
                    }
                }
                );
                upPopupMenu.add(menuItem4);
            }
            mapPanel.setComponentPopupMenu(upPopupMenu);
        }
    }
 
   private void initComponents()//GEN-BEGIN:initComponents
   {
        fileChooser = new JFileChooser();
        mapPanel = new RotorMapPanel();
        controlPanel = new JPanel();

        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                RotorMapFrame.this.windowClosing(evt);
            }
        });
        addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent evt)
            {
                formComponentResized(evt);
            }
        });

        GroupLayout mapPanelLayout = new GroupLayout(mapPanel);
        mapPanel.setLayout(mapPanelLayout);
        mapPanelLayout.setHorizontalGroup(
            mapPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        mapPanelLayout.setVerticalGroup(
            mapPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
        getContentPane().add(mapPanel, BorderLayout.CENTER);

        controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.Y_AXIS));
        getContentPane().add(controlPanel, BorderLayout.WEST);

        pack();
   }//GEN-END:initComponents

    /**
     * ImageIO.read returns null when no reader handles the file. The panel then gets null, while
     * imageLocation and the ini file keep their old values. A readable image is stored by absolute
     * path and saved at once. Any IOException, including one from saving, is shown in a message
     * box.
     */
    private void setImageFromFile(File f) {
        try {
            Image img = ImageIO.read(f);
            setImage(img);
            if (img != null) {
                f.toURI().toURL();
                imageLocation = f.getAbsolutePath();
                setImage(img);
                saveImageSettings();
            }
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, ex.toString());
        }
    }
    
    /**
     * Both saves share one try, so a failure writing rotormap.ini also skips the visibility file.
     */
    private void windowClosing(WindowEvent evt)//GEN-FIRST:event_windowClosing
    {
        try {
            saveWindowSettings();
            saveVisibleRotorSettings();
        } catch (IOException ex) {
            Logger.getLogger(RotorMapFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_windowClosing

    private void formComponentResized(ComponentEvent evt)//GEN-FIRST:event_formComponentResized
    {
        mapPanel.resetImage();
    }//GEN-LAST:event_formComponentResized

    /**
     * Cancelling the chooser leaves the image unchanged.
     */
    private void changeImageDialog() {
        int option = fileChooser.showDialog(this,"Select your Rotor Map Image");
        if( option == JFileChooser.APPROVE_OPTION) {
            setImageFromFile(fileChooser.getSelectedFile());
        }
    }
    
    public void setImage(Image image) {
        mapPanel.setImage(image);
    }

    /**
     * Also redraws the checkboxes, whose backgrounds follow the rotor colours, so a beam-colour
     * change shows in both places.
     */
    void updateDisplay() {
       mapPanel.updateDisplay();
       updatePanelCheckboxes();
    }
    
    /**
     * Queued with invokeLater so the rebuild of Swing components runs on the event thread whatever
     * thread calls it.
     */
    private void updatePanelCheckboxes() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                controlPanel.removeAll();
                int idx = 0;
                // Checkbox order equals the order of getVisibleRotorsForMapA, and isRotorChecked
                // relies on this when it reads a checkbox by index.
                for(final RotorModel rotor: RotorUI.getInstance().getVisibleRotorsForMapA())
                {
                    final JCheckBox b = new JCheckBox(rotor.getShortName());
                    // Rotors missing from the visibility file start checked.
                    b.setSelected(Boolean.parseBoolean(visibleRotorProps.getProperty(rotor.getShortName(), "true")));
                    Color beamColor = rotor.getColor();
                    if (beamColor == null)
                        beamColor = MAP_COLORS[idx];
                    b.setBackground(beamColor);
                    idx++;
                    b.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            if (mapPanel!=null) {
                                mapPanel.repaint();
                                // State is keyed by short name, so rotors sharing a short name
                                // share one setting.
                                visibleRotorProps.put(rotor.getShortName(), Boolean.toString(b.isSelected()));
                                try {
                                    saveVisibleRotorSettings();
                                } catch (IOException ex) {
                                    Logger.getLogger(RotorMapFrame.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                            FocusReturnWindow.FocusReturn();
                        }
                    });
                    controlPanel.add(b);
                    // idx already counts the checkbox just added. With six colours the loop stops
                    // after the sixth rotor, and MAP_COLORS is never indexed past 5.
                    if (idx > MAP_COLORS.length -1)
                        break;
                }
                controlPanel.updateUI();
            }
        });
    }
    
    /**
     * Rebuilds the checkbox list from RotorUI's current visible rotors; the panel argument is not
     * read.
     */
    synchronized void addRotor(IRotorControlPanel rcp) {
        updatePanelCheckboxes();
        validate();
    }
    
    synchronized void removeRotor(IRotorControlPanel rcp) {
        updatePanelCheckboxes();
    }
    
    /**
     * Falls back to 60 when the lookup or the rotor call throws, for example for an index past the
     * end of the visible-rotor list.
     */
    int getBeamwidth(int i) {
        int rVal = 60;
        try {
            RotorModel rotor = RotorUI.getInstance().getVisibleRotorsForMapA().get(i);
            rVal = rotor.getBeamWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rVal;
    }
    
    /**
     * Returns false for an index with no checkbox, for example a seventh rotor when only six
     * checkboxes are built, or before the queued rebuild has run.
     */
    boolean isRotorChecked(int i) {
        if (controlPanel.getComponentCount() > i) {
            Component c = controlPanel.getComponent(i);
            if (c instanceof JCheckBox) {
                JCheckBox cb = (JCheckBox)c;
                return ((JCheckBox)c).isSelected();
            } else
                return false;
        } else
            return false;
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
        setPopupMenu();
    }
    
    /**
     * Loads the existing file first so that keys other than the five written here survive.
     * Creating an empty file first keeps FileInputStream from throwing on the first run.
     */
    public synchronized void saveWindowSettings()
                          throws IOException {
        Properties prop = new Properties();

        File file = new File(RotorUI.getUserDirectory() + "rotormap.ini");
        if (!file.exists()) {
            file.createNewFile();
        }
        FileInputStream in = new FileInputStream(file);
        try {
            prop.load(in);
        } finally {
            in.close();
        }

        prop.put("background", imageLocation);
        prop.put("x", "" + getX());
        prop.put("y", "" + getY());

        prop.put("width", "" + getWidth());
        prop.put("height", "" + getHeight());

        FileOutputStream out = new FileOutputStream(file);
        try {
            prop.store(out, "Settings for rotor map");
        } finally {
            out.close();
        }
    }

    /**
     * Same read-modify-write as saveWindowSettings but touching only background, so an image
     * change is saved without the window geometry.
     */
    public synchronized void saveImageSettings()
                          throws IOException {
        Properties prop = new Properties();
        File file = new File(RotorUI.getUserDirectory() + "rotormap.ini");
        if (!file.exists()) {
            file.createNewFile();
        }
        FileInputStream in = new FileInputStream(file);
        try {
            prop.load(in);
        } finally {
            in.close();
        }
        prop.put("background", imageLocation);
        FileOutputStream out = new FileOutputStream(file);
        try {
            prop.store(out, "Settings for rotor map");
        } finally {
            out.close();
        }
    }
        
    /**
     * Writes the whole visibility set over the file's contents. No read is needed, since
     * visibleRotorProps already holds every loaded entry.
     */
    public synchronized void saveVisibleRotorSettings()
                          throws IOException {
        File file = new File(RotorUI.getUserDirectory() + "rotormapVisibility.ini");
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            visibleRotorProps.store(out, "Rotor visiblity ir rotor map display");
        } finally {
            out.close();
        }
    }
    
    /**
     * Defaults when keys are absent: position (0,0), size 500 by 440, and compass.png in the image
     * directory. If the stored background file does not exist, the file chooser opens during
     * construction.
     */
    public synchronized void loadSettings()
                   throws IOException {
        Properties prop = new Properties();
        File file = new File(RotorUI.getUserDirectory() + "rotormap.ini");
        if (!file.exists()) {
            file.createNewFile();
        }
        FileInputStream in = new FileInputStream(file);
        try {
            prop.load(in);
        } finally {
            in.close();
        }

        imageLocation = prop.getProperty("background",RotorUI.getImageDirectory() + "compass.png" );
        System.out.println("imageLocation = " + imageLocation);
        int x = Integer.parseInt(prop.getProperty("x", "0"));
        int y = Integer.parseInt(prop.getProperty("y", "0"));
        
        int w = Integer.parseInt(prop.getProperty("width", "500"));
        int h = Integer.parseInt(prop.getProperty("height", "440"));

        setLocation( new Point(x,y));
        setSize(w, h);
        File f = new File(imageLocation);
        if(!f.exists()) {
                changeImageDialog();
        }
    }

    /**
     * visibleRotorProps is assigned before any file access, so it is non-null for
     * updatePanelCheckboxes even when the read fails.
     */
    private void loadVisibleRotorSettings() throws IOException {
        visibleRotorProps = new Properties();

        File file = new File(RotorUI.getUserDirectory() + "rotormapVisibility.ini");
        if (!file.exists()) {
            file.createNewFile();
        }
        FileInputStream in = new FileInputStream(file);
        try {
            visibleRotorProps.load(in);
        } finally {
            in.close();
        }
    }
}
