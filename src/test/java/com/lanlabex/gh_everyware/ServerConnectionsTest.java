package com.lanlabex.gh_everyware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JPanel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Server connections of the Servers dialog: a dropped server greys its rotors, a disconnect says
 * QUIT, and two terminal-server rows keep their rotor names.
 */
public class ServerConnectionsTest {

    private static final String US = ServerDialog.US;
    private static RotorUI ui;
    private static ServerStandIn north;
    private static ServerStandIn south;
    /** A devices file with rotors only: switches being announced would race the disconnect. */
    private static final String[] ROTORS = {"rotor Tower 0", "rotor Yagi 90"};

    /** Two "Terminal Server (TCP)" rows, connected when the client last closed. */
    @BeforeClass
    public static void startClient() throws Exception {
        north = ServerStandIn.start("-terminal");
        south = ServerStandIn.start("-terminal");
        Properties rows = new Properties();
        rows.setProperty("127.0.0.1" + US + north.port + US + US + "North" + US + "1" + US + "0", "true");
        rows.setProperty("127.0.0.1" + US + south.port + US + US + "South" + US + "1" + US + "1", "true");
        try (FileOutputStream out = new FileOutputStream(new File(ClientTestSupport.userDir(), "server.ini"))) {
            rows.store(out, null);
        }
        ui = ClientTestSupport.start();
    }

    @AfterClass
    public static void stopServers() {
        north.stop();
        south.stop();
    }

    @Test
    public void twoTerminalRowsKeepTheirNamesAndHeadings() throws Exception {
        assertTrue(ClientTestSupport.waitFor(10000,
                () -> panels(north.port).size() == 1 && panels(south.port).size() == 1));
        Properties names = new Properties();
        try (FileInputStream in = new FileInputStream(RotorUI.getUserDirectory() + "rotornames.ini")) {
            names.load(in);
        }
        assertEquals("North", names.getProperty("127.0.0.1:" + north.port));
        assertEquals("South", names.getProperty("127.0.0.1:" + south.port));
        // The stand-ins answer heading 0; a panel never updated reports -1.
        assertTrue(ClientTestSupport.waitFor(5000, () -> panels(north.port).get(0).getHeading() == 0
                && panels(south.port).get(0).getHeading() == 0));
        // Configuration > Servers...: each row's lamp shows, green when connected, grey when not.
        List<Color> lamps = ClientTestSupport.onEdt(() -> {
            ClientTestSupport.menuItem(ui.getJMenuBar(), "Servers...").doClick();
            ServerDialog d = ClientTestSupport.showing(ServerDialog.class);
            List<Color> colors = new ArrayList<Color>();
            for (Component row : ((Container) d.getContentPane().getComponent(1)).getComponents()) {
                ConnectionLED led = ClientTestSupport.find((Container) row, ConnectionLED.class);
                if (led == null || !led.isShowing()) {
                    colors.add(null);
                    continue;
                }
                BufferedImage img = new BufferedImage(led.getWidth(), led.getHeight(), BufferedImage.TYPE_INT_RGB);
                led.paint(img.getGraphics());
                colors.add(new Color(img.getRGB(led.getWidth() / 2, led.getHeight() / 2)));
            }
            return colors;
        });
        assertEquals(List.of(Color.GREEN, Color.GREEN, Color.GRAY), lamps.subList(0, 3));
    }

    @Test
    public void disconnectSaysQuit() throws Exception {
        ServerStandIn server = ServerStandIn.withDevices(ROTORS);
        try {
            connect(server);
            ui.disconnectFromServer("127.0.0.1", server.port);
            assertNotNull(server.waitForLine("QUIT", 5000));
        } finally {
            server.stop();
        }
    }

    @Test
    public void droppedServerDisablesItsRotorPanels() throws Exception {
        ServerStandIn server = ServerStandIn.withDevices(ROTORS);
        try {
            connect(server);
        } finally {
            server.stop();
        }
        // The client notices the closed connection at its first keepalive, 10 s after connecting.
        assertTrue(ClientTestSupport.waitFor(20000,
                () -> panels(server.port).size() == 2
                        && panels(server.port).stream().noneMatch(p -> ((JPanel) p).isEnabled())));
    }

    /** Connects as a GH Server row does and waits for both rotor panels. */
    private static void connect(ServerStandIn server) throws Exception {
        server.connect(ui);
        assertTrue(ClientTestSupport.waitFor(10000, () -> panels(server.port).size() == 2));
    }

    /** The shown rotor panels whose names end with ":" and this port. */
    private static List<IRotorControlPanel> panels(int port) {
        List<IRotorControlPanel> found = new ArrayList<IRotorControlPanel>();
        for (RotorModel m : ui.getVisibleRotorControlPanels()) {
            if (m.getName().endsWith(":" + port) && ((JPanel) m.getRCP()).isShowing()) {
                found.add(m.getRCP());
            }
        }
        return found;
    }
}
