package com.lanlabex.gh_everyware;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Properties;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Connects the client, as the Servers dialog does, to the stand-in server of stubs/server and
 * turns one of its rotors from the rotor panel.
 */
public class ServerConnectTest {

    private static final String US = ConnectionManager.US;
    private static RotorUI ui;
    private ServerStandIn server;

    @BeforeClass
    public static void startClient() throws Exception {
        ui = ClientTestSupport.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void ghServerLogsInShowsItsRotorsAndTurnsOne() throws Exception {
        server = ServerStandIn.start("-user", "ghe", "-pass", "secret");
        // The password as ServerSelectionPanel stores it: SHA-256 of the user and the password.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update("ghe".getBytes());
        md.update("secret".getBytes(StandardCharsets.ISO_8859_1));
        ui.connectToServer("127.0.0.1", server.port, "ghe", md.digest(), ConnectionManager.GH_TCP_SERVER);
        turnAndSee("Tower", "TURN" + US + "Tower" + US + "40.0");
    }

    @Test
    public void terminalServerShowsItsRotorAndTurnsIt() throws Exception {
        server = ServerStandIn.start("-terminal");
        // The rotor name typed in the Servers row, saved as ServerSelectionPanel saves it.
        Properties names = new Properties();
        names.setProperty("127.0.0.1:" + server.port, "Mast");
        try (OutputStream out = new FileOutputStream(RotorUI.getUserDirectory() + "rotornames.ini")) {
            names.store(out, null);
        }
        ui.connectToServer("127.0.0.1", server.port, "", new byte[0], ConnectionManager.TCP_TERMINAL_SERVER);
        turnAndSee("Mast", "AP2040;");
    }

    /** Waits for the rotor's panel, turns it to 40 from the panel and waits for the heading. */
    private void turnAndSee(String rotor, String sent) throws Exception {
        assertTrue(ClientTestSupport.waitFor(10000, () -> panel(rotor) != null && ((Component) panel(rotor)).isShowing()));
        IRotorControlPanel rcp = ClientTestSupport.onEdt(() -> panel(rotor));
        ClientTestSupport.onEdt(() -> {
            rcp.setSpinner(40);
            rcp.forceTurn();
            return null;
        });
        assertNotNull(server.waitForLine(sent, 5000));
        assertTrue(ClientTestSupport.waitFor(10000, () -> rcp.getHeading() == 40));
    }

    private static IRotorControlPanel panel(String rotor) {
        for (RotorModel m : ui.getVisibleRotorControlPanels()) {
            if (m.getRCP().getShortName().equals(rotor)) {
                return m.getRCP();
            }
        }
        return null;
    }
}
