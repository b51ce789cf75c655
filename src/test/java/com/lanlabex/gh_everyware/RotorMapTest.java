/*
 * Exercises the rotor map window against two server rotors, East at 90 and West at 270, with
 * West's beam width saved as 90. The client is started once for the class, and both tests share it
 * and the server. The first test sets East's beam colour through the map's pop-up and colour
 * chooser and sets West's directly. It then paints the map into an image, samples pixels at known
 * bearings, checks which rotor each point hovers over, and resets East's colour. The second test
 * edits the beam width in the map configuration table.
 */
package com.lanlabex.gh_everyware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Stream;

import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rotor map with two rotors of the stand-in server, East at 90 degrees and West at 270.
 */
public class RotorMapTest {

    /**
     * Static, so one client and one server serve every test in the class.
     */
    private static RotorUI ui;
    private static ServerStandIn server;

    @BeforeClass
    public static void startClient() throws Exception {
        server = ServerStandIn.withDevices("rotor East 90", "rotor West 270");
        // The small rotor panels, which have a colour strip.
        Files.writeString(new File(ClientTestSupport.userDir(), "settings.ini").toPath(), "rotorDisplaySize=0\n");
        ClientTestSupport.store(ClientTestSupport.userDir(), "rotorbeamwidth.ini", "West\u001E:" + server.port, "90");
        ui = ClientTestSupport.start();
        server.connect(ui);
        // Waits for both rotors on the map, for their headings from the server, and for the rotor
        // in slot 1 to be checked.
        assertTrue(ClientTestSupport.waitFor(10000, () -> ui.getVisibleRotorsForMapA().size() == 2
                && rotor("East").getRCP().getHeading() == 90 && rotor("West").getRCP().getHeading() == 270
                && ui.getRotorMapFrame().isRotorChecked(1)));
        // East, which has no bands saved, came first and kept West's saved beam width.
        assertEquals(90, rotor("West").getBeamWidth());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void mapDrawsEachBeamAtItsHeadingInItsColourAndFindsTheRotorUnderThePointer() throws Exception {
        RotorMapPanel map = ClientTestSupport.onEdt(() -> ClientTestSupport.find(ui.getRotorMapFrame(), RotorMapPanel.class));
        // Bearing 90 puts the right-click over East's beam, so the colour chosen applies to East.
        choose(map, 90, "Set Beam Color...");
        assertTrue(ClientTestSupport.waitFor(5000, () -> colorDialog() != null));
        // Picks red in the chooser and confirms with its OK button, on the EDT.
        ClientTestSupport.onEdt(() -> {
            ClientTestSupport.find(colorDialog(), JColorChooser.class).setColor(Color.RED);
            return ClientTestSupport.click(colorDialog(), "OK");
        });
        ClientTestSupport.onEdt(() -> {
            rotor("West").setColor(Color.BLUE); // what Set Beam Color... does with the colour chosen
            return null;
        });
        // East's red must reach three places: its model, its check box on the map frame, and some
        // component inside its rotor panel.
        assertTrue(ClientTestSupport.waitFor(5000, () -> Color.RED.equals(rotor("East").getColor())
                && Color.RED.equals(checkBox("East").getBackground())
                && hasBackground((Container) rotor("East").getRCP(), Color.RED)));
        ClientTestSupport.onEdt(() -> {
            // Fixes the size at 400 by 400 and rebuilds the image, so the pixel positions below
            // match the painted map.
            map.setSize(400, 400);
            map.resetImage();
            return null;
        });
        BufferedImage img = ClientTestSupport.onEdt(() -> {
            BufferedImage i = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
            map.paint(i.getGraphics());
            return i;
        });
        // Centre is (200, 200): (330, 200) lies at bearing 90 on East's beam, (70, 200) at 270 on
        // West's, and (200, 70) at 0, between the two beams.
        Color east = new Color(img.getRGB(330, 200));
        Color west = new Color(img.getRGB(70, 200));
        Color north = new Color(img.getRGB(200, 70));
        assertTrue(east.toString(), east.getRed() > 200 && east.getBlue() < 180);
        assertTrue(west.toString(), west.getBlue() > 200 && west.getRed() < 180);
        // North must be light, high in both red and blue, which tells it from the red and blue
        // beams.
        assertTrue(north.toString(), north.getRed() > 200 && north.getBlue() > 200);
        assertSame(rotor("East"), pointAt(map, 330, 200));
        assertSame(rotor("West"), pointAt(map, 70, 200));
        // No beam covers bearing 0, so hovering there finds no rotor.
        assertNull(pointAt(map, 200, 70));
        choose(map, 90, "Reset Beam Color...");
        // East's slot in the map's rotor list picks its default colour from MAP_COLORS once its
        // own colour is cleared.
        int slot = ui.getVisibleRotorsForMapA().indexOf(rotor("East"));
        assertTrue(ClientTestSupport.waitFor(5000, () -> rotor("East").getColor() == null
                && RotorMapFrame.MAP_COLORS[slot].equals(checkBox("East").getBackground())));
    }

    @Test
    public void allRowBeamEditSetsEveryRotor() throws Exception {
        // Opens Map Configuration... and edits row 0 in the column two from the end; both rotors
        // must then take the width.
        ClientTestSupport.onEdt(() -> {
            ClientTestSupport.menuItem(ui.getJMenuBar(), "Map Configuration...").doClick();
            JTable table = ClientTestSupport.find(ClientTestSupport.showing(RotorMapConfigurationDialog.class), JTable.class);
            table.getModel().setValueAt(45, 0, table.getModel().getColumnCount() - 2);
            return null;
        });
        // No wait is needed: the edit ran on the EDT, and onEdt has returned by this point.
        assertEquals(45, rotor("East").getBeamWidth());
        assertEquals(45, rotor("West").getBeamWidth());
    }

    /**
     * Sends a mouse move to the map at (x, y) and reads back the rotor the map reports under the
     * pointer, or null.
     */
    private static RotorModel pointAt(RotorMapPanel map, int x, int y) throws Exception {
        return ClientTestSupport.onEdt(() -> {
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
            return map.getRotorUnderMouse();
        });
    }

    /**
     * Right-clicks the map at this bearing, as a user does over a beam; the pointer then leaves
     * the map for the pop-up, which closes as the item is chosen.
     */
    private static void choose(RotorMapPanel map, int bearing, String item) throws Exception {
        ClientTestSupport.onEdt(() -> {
            // The point lies on a circle a third of the map's smaller side in radius. Bearings run
            // clockwise from north, and screen y grows downward, so cos is subtracted. For 400 by
            // 400 and bearing 90: r = 133.3, x = 200 + 133 = 333, y = 200.
            double r = Math.min(map.getWidth(), map.getHeight()) / 3.0;
            int x = (int) (map.getWidth() / 2 + r * Math.sin(Math.toRadians(bearing)));
            int y = (int) (map.getHeight() / 2 - r * Math.cos(Math.toRadians(bearing)));
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
            // A button-3 press flagged as a popup trigger opens the component's pop-up menu.
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, true, MouseEvent.BUTTON3));
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_EXITED, 0, 0, x, y, 0, false));
            JPopupMenu popup = map.getComponentPopupMenu();
            assertTrue(popup.isVisible());
            // The pop-up is hidden before the item runs. The click is queued with invokeLater so
            // this EDT task returns first, and anything the item opens cannot hold up onEdt.
            popup.setVisible(false);
            SwingUtilities.invokeLater(ClientTestSupport.menuItem(popup, item)::doClick);
            return null;
        });
    }

    /**
     * The first showing window that holds a JColorChooser, or null while none does.
     */
    private static Window colorDialog() {
        return Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && ClientTestSupport.find(w, JColorChooser.class) != null)
                .findFirst().orElse(null);
    }

    private static JCheckBox checkBox(String name) {
        // Looks only at the content pane's children and their direct children for a check box
        // whose text is the rotor name.
        return Arrays.stream(ui.getRotorMapFrame().getContentPane().getComponents())
                .flatMap(c -> c instanceof Container ? Arrays.stream(((Container) c).getComponents()) : Stream.empty())
                .filter(c -> c instanceof JCheckBox && name.equals(((JCheckBox) c).getText())).map(JCheckBox.class::cast)
                .findFirst().orElse(null);
    }

    private static RotorModel rotor(String name) {
        return ConnectionManager.getInstance().getRotors().get(name + "\u001E:" + server.port);
    }

    /**
     * Depth-first search for a descendant whose background equals the colour; c's own background
     * is not checked.
     */
    private static boolean hasBackground(Container c, Color color) {
        for (Component child : c.getComponents()) {
            if (color.equals(child.getBackground()) || child instanceof Container && hasBackground((Container) child, color)) {
                return true;
            }
        }
        return false;
    }
}
