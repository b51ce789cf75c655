package com.lanlabex.gh_everyware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Band > Auto - N1MM (radio and rotor messages by UDP) and Auto - N3FJP (frequency lines over
 * TCP), with the 20M rotor R1 of the stand-in server linked, and a saved hotkey for a rotor that is
 * not connected. The N3FJP test runs last, as it leaves the N1MM mode.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoggingProgramsTest {

    /**
     * Separator between the fields of a command line the server receives, as in TURN, R1 and the
     * azimuth.
     */
    private static final String US = ConnectionManager.US;
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private static RotorUI ui;
    private static ServerStandIn server;
    private static ServerSocket n3fjp;
    private static int radioPort;
    private static int rotorPort;

    @BeforeClass
    public static void startInN1mmMode() throws Exception {
        server = ServerStandIn.withDevices("rotor R1 0");
        // Plays N3FJP: port 0 lets the system pick a free port and it listens on loopback only;
        // n3fjpRadioPort points the client at it.
        n3fjp = new ServerSocket(0, 1, LOOPBACK);
        radioPort = freePort();
        rotorPort = freePort();
        File dir = ClientTestSupport.userDir();
        // The key joins the rotor name and the server's port; the band and status files use it,
        // and getRotors is checked for it below.
        String r1 = "R1\u001E:" + server.port;
        // n1mm true with manual false starts the client in the N1MM mode, listening on the two UDP
        // ports.
        ClientTestSupport.store(dir, "settings.ini", "n1mm", "true", "manual", "false", "radioPort", "" + radioPort,
                "rotorPort", "" + rotorPort, "n3fjpIPAddress", "127.0.0.1", "n3fjpRadioPort", "" + n3fjp.getLocalPort());
        ClientTestSupport.store(dir, "rotorbands.ini", r1, "20M");
        ClientTestSupport.store(dir, "rotorstatus.ini", r1, "true");
        Map<String, Set<Object>> keys = new HashMap<String, Set<Object>>();
        keys.put("F9", Set.of(new RotorKeyCommand("R9\u001E:" + server.port, RotorKeyCommand.TURN_CW)));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(keymap()))) {
            out.writeObject(keys);
        }
        ui = ClientTestSupport.start();
        server.connect(ui);
        // Connecting is asynchronous, so the set-up waits up to 10 seconds for R1 to appear before
        // any test runs.
        assertTrue(ClientTestSupport.waitFor(10000, () -> ConnectionManager.getInstance().getRotors().containsKey(r1)));
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        n3fjp.close();
    }

    @Test
    public void aN1mmRadioSetsTheBandAndItsRotorMessagesTurnAndStop() throws Exception {
        // N1MM gives the frequency in 10 Hz units, so 1420000 is 14.2 MHz and the band becomes
        // 20M, which then shows R1's panel.
        send(radioPort, "<RadioInfo><RadioNr>1</RadioNr><Freq>1420000</Freq></RadioInfo>");
        assertTrue(ClientTestSupport.waitFor(5000, () -> "20M".equals(ConnectionManager.getInstance().getCurrentBandA())));
        assertTrue(ClientTestSupport.waitFor(5000, () -> ui.getVisibleRotorControlPanels().size() == 1));
        send(rotorPort, "<N1MMRotor><rotor>R1</rotor><goazi>55.0</goazi></N1MMRotor>");
        assertNotNull(server.waitForLine("TURN" + US + "R1" + US + "55.0", 5000));
        send(rotorPort, "<N1MMRotor><stop>R1</stop></N1MMRotor>");
        assertNotNull(server.waitForLine("STOP" + US + "R1", 5000));
    }

    @Test
    public void bTestWindowShowsTheMonitorsOfN1mmSetup() throws Exception {
        // Opened through invokeLater so that a dialog the click opens cannot hold the test thread;
        // waitFor retries the OK click until the dialog shows.
        SwingUtilities.invokeLater(() -> ClientTestSupport.menuItem(ui.getJMenuBar(), "N1MM Setup...").doClick());
        assertTrue(ClientTestSupport.waitFor(5000, () -> click(N1MMConfigDialog.class, "OK")));
        assertTestWindowShowsTheRadio(openTestWindow());
        // Its Close button empties and hides it; the menu opens it again, still receiving.
        assertTrue(ClientTestSupport.onEdt(() -> ClientTestSupport.click(ClientTestSupport.showing(SoftwareTestFrame.class), "Close")));
        assertNull(ClientTestSupport.onEdt(() -> ClientTestSupport.showing(SoftwareTestFrame.class)));
        JTextArea shown = openTestWindow();
        assertEquals("", shown.getText());
        assertTestWindowShowsTheRadio(shown);
    }

    /** Configuration > Software Control > Test communication...; gives its text area. */
    private static JTextArea openTestWindow() throws Exception {
        return ClientTestSupport.onEdt(() -> {
            ClientTestSupport.menuItem(ui.getJMenuBar(), "Test communication...").doClick();
            return ClientTestSupport.find(ClientTestSupport.showing(SoftwareTestFrame.class).getContentPane(), JTextArea.class);
        });
    }

    private static void assertTestWindowShowsTheRadio(JTextArea shown) throws Exception {
        String message = "<RadioInfo><RadioNr>1</RadioNr><Freq>1420000</Freq></RadioInfo>";
        assertTrue(ClientTestSupport.waitFor(5000, () -> {
            // Resends on every poll, since a datagram can be lost or arrive before the monitor
            // listens. This runs on the event thread, where waitFor checks conditions, and the
            // checked exception is wrapped because BooleanSupplier cannot throw one.
            try {
                send(radioPort, message);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return shown.getText().contains(message);
        }));
    }

    @Test
    public void cClearAllHotkeysEmptiesTheSavedKeysOfAbsentRotors() throws Exception {
        SwingUtilities.invokeLater(() -> ClientTestSupport.menuItem(ui.getJMenuBar(), "Clear All Hotkeys...").doClick());
        assertTrue(ClientTestSupport.waitFor(5000, () -> click(JOptionPane.class, "Yes")));
        assertTrue(ClientTestSupport.waitFor(5000, () -> {
            // A read can meet a file still being written, so any failure counts as not yet and is
            // retried.
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(keymap()))) {
                return ((Map<?, ?>) in.readObject()).isEmpty();
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void dN3fjpLinesOnOneConnectionEachSetTheBand() throws Exception {
        ClientTestSupport.onEdt(() -> {
            ClientTestSupport.menuItem(ui.getJMenuBar(), "Auto - N3FJP").doClick();
            return null;
        });
        // The N1MM rotor messages no longer turn the rotors.
        send(rotorPort, "<N1MMRotor><rotor>R1</rotor><goazi>77.0</goazi></N1MMRotor>");
        try (Socket s = n3fjp.accept()) {
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            // Two lines in one write: the band must end at 40M, so both lines are split and the
            // last one wins.
            out.print("<FREQ>14.025</FREQ>\r\n<FREQ>7.025</FREQ>\r\n");
            out.flush();
            assertTrue(ClientTestSupport.waitFor(5000, () -> "40M".equals(ConnectionManager.getInstance().getCurrentBandA())));
            // A further line on the same connection must be read too, showing the monitor keeps
            // the connection open.
            out.println("<FREQ>14.025</FREQ>");
            assertTrue(ClientTestSupport.waitFor(5000, () -> "20M".equals(ConnectionManager.getInstance().getCurrentBandA())));
            s.setSoTimeout(2000);
            try {
                // A timeout means the monitor still holds the connection; a read that returns a
                // byte or end of stream fails the test.
                s.getInputStream().read();
                fail("the monitor closed its connection");
            } catch (SocketTimeoutException stillOpen) {
            }
        }
        // By now the 77.0 message has had time to arrive; null means the server never got a turn
        // for it.
        assertNull(server.waitForLine("TURN" + US + "R1" + US + "77.0", 1000));
    }

    private static File keymap() throws Exception {
        return new File(ClientTestSupport.userDir(), "keymap.dat");
    }

    /** Clicks the button with this text in a showing window that is or holds a component of this type. */
    private static boolean click(Class<?> holder, String text) {
        return Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing()
                && (holder.isInstance(w) || ClientTestSupport.find(w, holder) != null) && ClientTestSupport.click(w, text));
    }

    private static void send(int port, String message) throws Exception {
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(message.getBytes(), message.length(), LOOPBACK, port));
        }
    }

    private static int freePort() throws Exception {
        // Binds port 0 to get a free UDP port and closes it at once, so the client can bind that
        // port after it starts.
        try (DatagramSocket s = new DatagramSocket(0, LOOPBACK)) {
            return s.getLocalPort();
        }
    }
}
