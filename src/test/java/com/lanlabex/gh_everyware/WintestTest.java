/*
 * Checks the client's Win-Test mode against UDP frames. Setup writes settings.ini with a free
 * port, a loopback bind address and station RUN1 before the client starts, then opens a loopback
 * server that announces rotor R1 and records each line the client sends it; R1 is made active and
 * Auto - Win-Test is chosen. Tests send checksummed frames to that port and wait for recorded
 * lines or band values; name order runs them a, b, c.
 */
package com.lanlabex.gh_everyware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Band > Auto - Win-Test with one rotor R1 from a loopback rotator server made here, which
 * announces R1 and records the lines the client sends. The setup test runs last, as it moves the
 * monitor to another port.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WintestTest {

    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private static final List<String> received = new CopyOnWriteArrayList<String>();
    private static int port;
    private static RotorUI ui;

    @BeforeClass
    public static void startWintestModeWithARotor() throws Exception {
        port = freePort();
        // Written before ClientTestSupport.start, so these are the settings the client starts
        // with.
        Files.writeString(new File(ClientTestSupport.userDir(), "settings.ini").toPath(),
                "wintestPort=" + port + "\nwintestBindAddress=127.0.0.1\nwintestStation=RUN1\n");
        ServerSocket server = new ServerSocket(0, 1, LOOPBACK);
        new Thread(() -> {
            try (Socket s = server.accept()) {
                // The first line announces rotor R1, fields split by U+001F; the client then holds
                // it under R1, U+001E, a colon and this server's port.
                new PrintWriter(s.getOutputStream(), true).println("ADD\u001fR1");
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                for (String line; (line = in.readLine()) != null;) {
                    received.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        ui = ClientTestSupport.start();
        ConnectionManager cm = ConnectionManager.getInstance();
        ClientTestSupport.onEdt(() -> {
            cm.openServer(LOOPBACK, server.getLocalPort(), "", new byte[0], ConnectionManager.GH_TCP_SERVER);
            return null;
        });
        String r1 = "R1\u001e:" + server.getLocalPort();
        assertTrue(ClientTestSupport.waitFor(5000, () -> cm.getRotors().containsKey(r1)));
        ClientTestSupport.onEdt(() -> {
            cm.getRotors().get(r1).setActive(true);
            ClientTestSupport.menuItem(ui.getJMenuBar(), "Auto - Win-Test").doClick();
            return null;
        });
    }

    @Test
    public void aFollowsFrequencyAndAzimuthOfItsStation() throws Exception {
        // A RUN1 frequency frame must set both band A and band B to 20M.
        send("RCVDFREQ: \"RUN1\" \"\" 1 5 142000");
        assertTrue(ClientTestSupport.waitFor(5000, () -> "20M".equals(bandA())
                && "20M".equals(ConnectionManager.getInstance().getCurrentBandB())));
        send("SETAZIMUTH: \"RUN1\" \"\" 1 230");
        // The RUN1 azimuth frame must reach the rotator server as TURN R1 230, fields split by
        // U+001F.
        assertTrue(ClientTestSupport.waitFor(5000, () -> received.contains("TURN\u001fR1\u001f230")));
    }

    @Test
    public void bIgnoresFramesOfAnotherStation() throws Exception {
        send("RCVDFREQ: \"RUN2\" \"\" 1 3 70000");
        send("SETAZIMUTH: \"RUN2\" \"\" 1 90");
        // Sent last, so waiting for its turn gives the two RUN2 frames time to be handled.
        send("SETAZIMUTH: \"RUN1\" \"\" 1 123");
        assertTrue(ClientTestSupport.waitFor(5000, () -> received.contains("TURN\u001fR1\u001f123")));
        assertFalse(received.toString(), received.contains("TURN\u001fR1\u001f90"));
        assertNotEquals("40M", ClientTestSupport.onEdt(WintestTest::bandA));
    }

    @Test
    public void cSetupValuesSurviveARestart() throws Exception {
        int newPort = freePort();
        // Clicked later on the event queue, so this thread can go on to wait for the dialog
        // instead of blocking inside the click.
        EventQueue.invokeLater(() -> ClientTestSupport.menuItem(ui.getJMenuBar(), "Win-Test Setup...").doClick());
        assertTrue(ClientTestSupport.waitFor(5000, () -> dialog() != null));
        ClientTestSupport.onEdt(() -> {
            // The port and station fields are found by their current texts, the port written in
            // setup and RUN1.
            retype(dialog(), "" + port, "" + newPort);
            retype(dialog(), "RUN1", "RUN9");
            ClientTestSupport.click(dialog(), "Radio 2 Only");
            ClientTestSupport.click(dialog(), "OK");
            return null;
        });
        // A new dialog stands for a restart: its values come from what OK saved, not from the
        // dialog that was edited.
        WintestConfigDialog restarted = ClientTestSupport.onEdt(() -> new WintestConfigDialog(ui, true));
        assertEquals(newPort, restarted.getRadioPort());
        assertEquals("127.0.0.1", restarted.getBindAddress().getHostAddress());
        assertEquals("RUN9", restarted.getStationText());
        assertEquals(2, restarted.getSelectedRadio());
    }

    /** Sends a Win-Test frame with its checksum byte and closing NUL to the monitor's port. */
    private static void send(String text) throws Exception {
        // Frame layout: the ISO-8859-1 text, one checksum byte, and a zero byte that copyOf leaves
        // from padding.
        byte[] t = text.getBytes("ISO-8859-1");
        byte[] frame = Arrays.copyOf(t, t.length + 2);
        int sum = 0;
        for (byte b : t) {
            sum += b & 0xff;
        }
        // The checksum is the sum of the text bytes as unsigned values, kept to its low 7 bits
        // with the top bit set; a sum of 300 gives 44 | 128 = 172.
        frame[t.length] = (byte) (sum & 0x7f | 0x80);
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(frame, frame.length, LOOPBACK, port));
        }
    }

    private static int freePort() throws Exception {
        // Binds an ephemeral UDP port on loopback and closes it at once, leaving its number for
        // the client to bind.
        try (DatagramSocket s = new DatagramSocket(0, LOOPBACK)) {
            return s.getLocalPort();
        }
    }

    private static String bandA() {
        return ConnectionManager.getInstance().getCurrentBandA();
    }

    private static WintestConfigDialog dialog() {
        return ClientTestSupport.showing(WintestConfigDialog.class);
    }

    /** Types the new text into every text field of c that shows the old text. */
    private static void retype(Container c, String old, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextField && old.equals(((JTextField) child).getText())) {
                ((JTextField) child).setText(text);
            } else if (child instanceof Container) {
                retype((Container) child, old, text);
            }
        }
    }
}
