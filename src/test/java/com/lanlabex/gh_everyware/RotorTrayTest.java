/*
 * Tests the rotor tray with two rotors, R1 and R2, restored from saved files. Both rotors are on
 * 20M with priority 300 and status true, N3FJP mode is on, band A is ALL, and a serialized key map
 * binds F7 to R1's Turn CW command and F6 to CW. The files are written before the client starts
 * and the server connects, so the client reads them at start-up. The tests check that both panels
 * show, that choosing VHF under Bands to Use changes the tray's bands and the Band menu, and that
 * key names sent over UDP turn both rotors.
 */
package com.lanlabex.gh_everyware;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rotor tray: two linked rotors of equal priority, a start in N3FJP mode with band A "ALL",
 * the Bands to Use scope, and the rotor hotkeys sent as the keyboard hook sends them.
 */
public class RotorTrayTest {

    private static final String US = ConnectionManager.US;
    private static RotorUI ui;
    private static ServerStandIn server;

    /** Saved files as after a restart: 20M rotors of equal priority, both linked, F7 = R1 Turn CW, F6 = CW. */
    @BeforeClass
    public static void startClient() throws Exception {
        // R1 starts at heading 0 and R2 at 90.
        server = ServerStandIn.withDevices("rotor R1 0", "rotor R2 90");
        File dir = ClientTestSupport.userDir();
        String r1 = "R1\u001E:" + server.port;
        String r2 = "R2\u001E:" + server.port;
        // Each call writes alternating key and value pairs into the named file in the user
        // directory.
        ClientTestSupport.store(dir, "settings.ini", "n3fjp", "true", "manual", "false", "bandA", "ALL");
        ClientTestSupport.store(dir, "rotorbands.ini", r1, "20M", r2, "20M");
        ClientTestSupport.store(dir, "rotorMapBands.ini", r1, "20M", r2, "20M");
        ClientTestSupport.store(dir, "rotorpriority.ini", r1, "300", r2, "300");
        ClientTestSupport.store(dir, "rotorstatus.ini", r1, "true", r2, "true");
        // keymap.dat holds a serialized map from key name to a set of commands. F7's set holds a
        // RotorKeyCommand for R1, and F6's holds the string "CW".
        Map<String, Set<Object>> keys = new HashMap<String, Set<Object>>();
        keys.put("F7", new HashSet<Object>(List.of(new RotorKeyCommand(r1, RotorKeyCommand.TURN_CW))));
        keys.put("F6", new HashSet<Object>(List.of("CW")));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "keymap.dat")))) {
            out.writeObject(keys);
        }
        ui = ClientTestSupport.start();
        server.connect(ui);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void equalPrioritiesAndBandAllShowEveryRotor() throws Exception {
        assertTrue(bothRotorsShown());
    }

    @Test
    public void bandsToUseVhfReachesTheTrayAndTheBandMenu() throws Exception {
        List<String> bands = ClientTestSupport.onEdt(() -> {
            // Clicks VHF and reads the Band menu in the same EDT task, so the menu texts reflect
            // the click.
            item("VHF").doClick();
            List<String> texts = new ArrayList<String>();
            for (Component c : ((JMenu) item("Band")).getMenuComponents()) {
                texts.add(((JMenuItem) c).getText());
            }
            return texts;
        });
        // The tray's band list and the Band menu must both gain VHF bands and, for the menu, drop
        // 20M.
        assertTrue(List.of(ui.getRCD().getCurrentBandArray()).containsAll(List.of("144", "3.4G")));
        assertTrue(bands.toString(), bands.containsAll(List.of("144", "3.4G")) && !bands.contains("20M"));
    }

    @Test
    public void savedTurnKeyAndGlobalCwKeyTurnTheLinkedRotors() throws Exception {
        assertTrue(bothRotorsShown());
        // Key datagrams are sent only once the keyboard monitor has its socket, or the first press
        // could be lost.
        assertTrue(ClientTestSupport.waitFor(10000, () -> KeyboardUDPMonitor.getInstance().socket != null));
        // F7 is bound to R1 alone, yet TURN lines are expected for both R1 and R2.
        press("F7");
        assertNotNull(server.waitForLine("TURN" + US + "R1" + US + "CW", 5000));
        assertNotNull(server.waitForLine("TURN" + US + "R2" + US + "CW", 5000));
        Thread.sleep(600); // a panel sends one TURN per 500 ms
        press("F6");
        assertNotNull(server.waitForLine("TURN" + US + "R1" + US + "CW", 5000));
        assertNotNull(server.waitForLine("TURN" + US + "R2" + US + "CW", 5000));
        // Configuration > Rotors > Assign CW keystroke..., then F8; its dialog is modal.
        SwingUtilities.invokeLater(() -> item("Assign CW keystroke...").doClick());
        // Waits for the registration window, so that the next F8 is taken as the new CW key.
        assertTrue(ClientTestSupport.waitFor(5000, () -> ClientTestSupport.showing(KeyRegistrationFrame.class) != null));
        press("F8");
        // After registration, the monitor maps CW to F8.
        assertTrue(ClientTestSupport.waitFor(5000, () -> "F8".equals(KeyboardUDPMonitor.getInstance().getKey("CW"))));
        Thread.sleep(600); // a panel sends one TURN per 500 ms
        // The same F8 now acts as the CW key and turns both rotors.
        press("F8");
        assertNotNull(server.waitForLine("TURN" + US + "R1" + US + "CW", 5000));
        assertNotNull(server.waitForLine("TURN" + US + "R2" + US + "CW", 5000));
    }

    private static boolean bothRotorsShown() throws Exception {
        return ClientTestSupport.waitFor(10000, () -> ui.getVisibleRotorControlPanels().size() == 2);
    }

    /** Sends a key name to the client's keyboard port as the hook does. */
    private static void press(String key) throws Exception {
        // Sends the key name in the platform default charset, one name per datagram.
        byte[] b = key.getBytes();
        try (DatagramSocket s = new DatagramSocket()) {
            // The client's keyboard port on loopback.
            s.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), 61111));
        }
    }

    private static JMenuItem item(String text) {
        return ClientTestSupport.menuItem(ui.getJMenuBar(), text);
    }
}
