package com.lanlabex.gh_everyware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rotor map with two rotors of the stand-in server, East at 90 degrees and West at 270.
 */
public class RotorMapTest {

    private static RotorUI ui;
    private static ServerStandIn server;

    @BeforeClass
    public static void startClient() throws Exception {
        server = ServerStandIn.withDevices("rotor East 90", "rotor West 270");
        // The small rotor panels, which have a colour strip.
        Files.writeString(new File(ClientTestSupport.userDir(), "settings.ini").toPath(), "rotorDisplaySize=0\n");
        ui = ClientTestSupport.start();
        server.connect(ui);
        assertTrue(ClientTestSupport.waitFor(10000, () -> ui.getVisibleRotorsForMapA().size() == 2
                && rotor("East").getRCP().getHeading() == 90 && rotor("West").getRCP().getHeading() == 270
                && ui.getRotorMapFrame().isRotorChecked(1)));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void mapDrawsEachBeamAtItsHeadingInItsColourAndFindsTheRotorUnderThePointer() throws Exception {
        ClientTestSupport.onEdt(() -> {
            // What the map's Set Beam Color... does with the colour chosen.
            rotor("East").setColor(Color.RED);
            rotor("West").setColor(Color.BLUE);
            return null;
        });
        assertTrue(ClientTestSupport.onEdt(() -> hasBackground((Container) rotor("East").getRCP(), Color.RED)));
        RotorMapPanel map = ClientTestSupport.onEdt(() -> ClientTestSupport.find(ui.getRotorMapFrame(), RotorMapPanel.class));
        ClientTestSupport.onEdt(() -> {
            map.setSize(400, 400);
            map.resetImage();
            return null;
        });
        BufferedImage img = ClientTestSupport.onEdt(() -> {
            BufferedImage i = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
            map.paint(i.getGraphics());
            return i;
        });
        Color east = new Color(img.getRGB(330, 200));
        Color west = new Color(img.getRGB(70, 200));
        Color north = new Color(img.getRGB(200, 70));
        assertTrue(east.toString(), east.getRed() > 200 && east.getBlue() < 180);
        assertTrue(west.toString(), west.getBlue() > 200 && west.getRed() < 180);
        assertTrue(north.toString(), north.getRed() > 200 && north.getBlue() > 200);
        assertSame(rotor("East"), pointAt(map, 330, 200));
        assertSame(rotor("West"), pointAt(map, 70, 200));
        assertNull(pointAt(map, 200, 70));
    }

    @Test
    public void allRowBeamEditSetsEveryRotor() throws Exception {
        ClientTestSupport.onEdt(() -> {
            ClientTestSupport.menuItem(ui.getJMenuBar(), "Map Configuration...").doClick();
            JTable table = ClientTestSupport.find(ClientTestSupport.showing(RotorMapConfigurationDialog.class), JTable.class);
            table.getModel().setValueAt(45, 0, table.getModel().getColumnCount() - 2);
            return null;
        });
        assertEquals(45, rotor("East").getBeamWidth());
        assertEquals(45, rotor("West").getBeamWidth());
    }

    private static RotorModel pointAt(RotorMapPanel map, int x, int y) throws Exception {
        return ClientTestSupport.onEdt(() -> {
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
            return map.getRotorUnderMouse();
        });
    }

    private static RotorModel rotor(String name) {
        return ConnectionManager.getInstance().getRotors().get(name + "\u001E:" + server.port);
    }

    private static boolean hasBackground(Container c, Color color) {
        for (Component child : c.getComponents()) {
            if (color.equals(child.getBackground()) || child instanceof Container && hasBackground((Container) child, color)) {
                return true;
            }
        }
        return false;
    }
}
