/*
 * Checks that a Phidgets knob listed in phidgets.xml steers its rotor's panel. The test binds
 * serial 4242 to the rotor "Tower" on the server's port and points the client at a free loopback
 * UDP port. It then starts the client, attaches the knob and connects the server. Once the Tower
 * panel shows, it turns the knob, presses and releases it, and expects the server to receive a
 * TURN to 45.0.
 */
package com.lanlabex.gh_everyware;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * A knob bound to the rotor Tower in phidgets.xml, attached and driven through the Phidgets
 * stand-in's UDP port, steers that rotor's panel.
 */
public class PhidgetKnobTest {

    private static final String US = ConnectionManager.US;
    private ServerStandIn server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void turningTheKnobMovesTheSpinnerAndAPressTurnsTheRotor() throws Exception {
        server = ServerStandIn.start();
        // Binding to port 0 gets a free loopback port from the system; the socket closes again so
        // the client can bind that port itself.
        int knobPort;
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            knobPort = s.getLocalPort();
        }
        // Set before ClientTestSupport.start so the client sees the knob port when it starts.
        System.setProperty("phidget.stub.port", "" + knobPort);
        Files.writeString(new File(ClientTestSupport.userDir(), "phidgets.xml").toPath(),
                "<phidgets><phidget name=\"Tower:" + server.port + "\" sn=\"4242\"/></phidgets>");
        RotorUI ui = ClientTestSupport.start();
        // The attach comes before the server connects, so the knob is already known when the Tower
        // panel appears.
        knob(knobPort, "attach 4242");
        server.connect(ui);
        assertTrue(ClientTestSupport.waitFor(10000, () -> ui.getVisibleRotorControlPanels().stream()
                .anyMatch(m -> m.getShortName().equals("Tower"))));
        // The knob counts down as it turns clockwise: -45 steps put the spinner at 45.
        knob(knobPort, "move 4242 -45");
        knob(knobPort, "press 4242");
        knob(knobPort, "release 4242");
        assertNotNull(server.waitForLine("TURN" + US + "Tower" + US + "45.0", 5000));
    }

    /**
     * Sends one line as a single US-ASCII datagram to the knob port on loopback.
     */
    private static void knob(int port, String line) throws Exception {
        try (DatagramSocket s = new DatagramSocket()) {
            byte[] b = line.getBytes("US-ASCII");
            s.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), port));
        }
        // The pause lets the client handle each line before the next arrives, so move, press and
        // release reach it in that order.
        Thread.sleep(300);
    }
}
