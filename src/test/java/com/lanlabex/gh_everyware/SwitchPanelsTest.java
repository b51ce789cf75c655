package com.lanlabex.gh_everyware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlabex.gh_everyware.switchcontroller.LargeBankControlPanel;
import com.lanlabex.gh_everyware.switchcontroller.MapPanel;
import com.lanlabex.gh_everyware.switchcontroller.MediumBankControlPanel;
import com.lanlabex.gh_everyware.switchcontroller.SmallBankControlPanel;
import com.lanlabex.gh_everyware.switchcontroller.SmallSwitchControlPanel;
import com.lanlabex.gh_everyware.switchcontroller.SwitchCommand;
import com.lanlabex.gh_everyware.switchcontroller.SwitchModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Switch panels of a connected server: the heading map's texts, a large bank's hotkey captions,
 * and the PTT lock of a bank that was rebuilt.
 */
public class SwitchPanelsTest {

    private static final String US = ConnectionManager.US;
    private static RotorUI ui;
    private static ServerStandIn server;

    @BeforeClass
    public static void connect() throws Exception {
        ui = ClientTestSupport.start();
        server = ServerStandIn.start();
        server.connect(ui);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void headingSwitchDrawsPositionNameAndHotkeyWithSelectionBoxOff() throws Exception {
        // The key under which the client holds the switch named Array from this server.
        String name = "Array\u001e:" + server.port;
        assertTrue(ClientTestSupport.waitFor(10000, () -> shown(name, JComponent.class)));
        JComponent scp = (JComponent) panel(name);
        MapPanel map = ClientTestSupport.find(scp, MapPanel.class);
        JLabel hotkey = ClientTestSupport.find(map, JLabel.class);
        // Popup item 0 starts hotkey assignment; the map's label shows F6 once the key has been
        // taken.
        assign((JMenuItem) scp.getComponentPopupMenu().getComponent(0), "F6", () -> "F6".equals(hotkey.getText()));
        // Per the test's name this leaves the selection box off, so dark pixels come from text and
        // not from a box outline.
        click("Show selction box on switches");
        BufferedImage img = ClientTestSupport.onEdt(() -> {
            BufferedImage i = new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = i.getGraphics();
            map.paint(g);
            g.dispose();
            return i;
        });
        Rectangle label = hotkey.getBounds();
        // Dark pixels inside the hotkey label's bounds count as the hotkey; dark pixels anywhere
        // else count as the position name.
        assertTrue("hotkey drawn", dark(img, label, true));
        assertTrue("position name drawn", dark(img, label, false));
    }

    @Test
    public void largeBankCaptionShowsAnAssignedHotkey() throws Exception {
        String name = "Bank\u001e:" + server.port;
        // After Switches > Large the panel under this name must become a LargeBankControlPanel
        // before the wait passes.
        click("Switches", "Large");
        assertTrue(ClientTestSupport.waitFor(10000, () -> shown(name, LargeBankControlPanel.class)));
        AbstractButton amp = ClientTestSupport.find((Container) panel(name), AbstractButton.class);
        assign((JMenuItem) amp.getComponentPopupMenu().getComponent(0), "F7", () -> amp.getText().contains("F7"));
    }

    @Test
    public void bankRebuiltAtAnotherSizeAnswersPttOnce() throws Exception {
        click("Switches", "Small");
        // A server of its own: the stand-in's devices file cannot hold the space of "PTT LOCK".
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ui.connectToServer("127.0.0.1", ss.getLocalPort(), "", new byte[0], ConnectionManager.GH_TCP_SERVER);
            Socket s = ss.accept();
            // The line's fields, separated by US, are SWITCHADD, 4, Ptt, PTT LOCK and Amp; the
            // true autoflush flag makes println send it at once.
            new PrintStream(s.getOutputStream(), true).println("SWITCHADD" + US + 4 + US + "Ptt" + US + "PTT LOCK" + US + "Amp");
            String name = "Ptt\u001e:" + ss.getLocalPort();
            assertTrue(ClientTestSupport.waitFor(10000, () -> shown(name, SmallBankControlPanel.class)));
            // Small, then Medium, then Small again: the panel for Ptt is replaced twice and must
            // end as a SmallBankControlPanel that shows.
            click("Switches", "Medium");
            assertTrue(ClientTestSupport.waitFor(10000, () -> shown(name, MediumBankControlPanel.class)));
            click("Switches", "Small");
            assertTrue(ClientTestSupport.waitFor(10000, () -> shown(name, SmallBankControlPanel.class)));
            // What the serial listener calls when CTS goes low.
            CommPortDialog.PTTLockSwitch(true);
            // With this timeout the loop below ends by SocketTimeoutException once the client
            // sends nothing for two seconds, or at end of stream if it closes.
            s.setSoTimeout(2000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            int n = 0;
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    // Exactly one such line must arrive: 0 means the lock went unanswered, 2 or
                    // more that it was answered more than once.
                    n += line.contains("SET_SWITCH" + US + "Ptt" + US + "PTT LOCK" + US + "true") ? 1 : 0;
                }
            } catch (SocketTimeoutException e) {
                // nothing more came
            }
            assertEquals(1, n);
        }
    }

    @Test
    public void cycleKeyBeforeAnyPositionLeavesTheHotkeysWorking() throws Exception {
        click("Switches", "Small");
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ui.connectToServer("127.0.0.1", ss.getLocalPort(), "", new byte[0], ConnectionManager.GH_TCP_SERVER);
            Socket s = ss.accept();
            // A SWITCHADD line with 1 in its second field, which the wait below expects as a
            // SmallSwitchControlPanel rather than a bank panel.
            new PrintStream(s.getOutputStream(), true).println("SWITCHADD" + US + 1 + US + "Sel" + US + "A" + US + "B");
            String name = "Sel\u001e:" + ss.getLocalPort();
            assertTrue(ClientTestSupport.waitFor(10000, () -> shown(name, SmallSwitchControlPanel.class)));
            JComponent scp = (JComponent) panel(name);
            SwitchCommand forward = new SwitchCommand(name, "CYCLE_FORWARD");
            // Popup item 1 assigns F8 to the switch's CYCLE_FORWARD command; the wait ends when
            // the keyboard monitor maps that command to F8.
            assign((JMenuItem) scp.getComponentPopupMenu().getComponent(1), "F8",
                    () -> "F8".equals(KeyboardUDPMonitor.getInstance().getKey(forward)));
            // No position is known yet: the key changes nothing, and the next key is still heard.
            try (DatagramSocket d = new DatagramSocket()) {
                d.send(new DatagramPacket("F8".getBytes(), 2, InetAddress.getLoopbackAddress(), 61111));
            }
            SwitchCommand backward = new SwitchCommand(name, "CYCLE_BACKWARD");
            // Assigning F10 to CYCLE_BACKWARD through popup item 2 succeeds only if the monitor
            // still handles keys after the F8 press.
            assign((JMenuItem) scp.getComponentPopupMenu().getComponent(2), "F10",
                    () -> "F10".equals(KeyboardUDPMonitor.getInstance().getKey(backward)));
        }
    }

    private static Object panel(String name) {
        SwitchModel m = ConnectionManager.getInstance().getSwitches().get(name);
        return m == null ? null : m.getSCP();
    }

    private static boolean shown(String name, Class<?> type) {
        Object p = panel(name);
        return type.isInstance(p) && ((Component) p).isShowing();
    }

    /** Starts the assignment with the item and answers as the keyboard hook would, until shown. */
    private static void assign(JMenuItem item, String key, BooleanSupplier shown) throws Exception {
        // Later: the registration dialog it opens is modal.
        EventQueue.invokeLater(item::doClick);
        try (DatagramSocket s = new DatagramSocket()) {
            // The monitor binds its port a few seconds after the start.
            for (int i = 0; i < 20 && !ClientTestSupport.waitFor(500, shown); i++) {
                // Sends the key, then waits up to 500 ms for it to take effect; 20 tries, about
                // ten seconds, outlast the monitor's late binding, as datagrams sent before it
                // listens are lost.
                s.send(new DatagramPacket(key.getBytes(), key.length(), InetAddress.getLoopbackAddress(), 61111));
            }
        }
        assertTrue(ClientTestSupport.waitFor(1000, shown));
    }

    /** Clicks the menu item found through these texts, as a user would. */
    private static void click(String... path) throws Exception {
        ClientTestSupport.onEdt(() -> {
            item(ui.getJMenuBar(), path, 0).doClick();
            return null;
        });
    }

    /**
     * Depth-first search in which path[i] advances only on a matching item, so layers between,
     * such as a menu's popup, are passed at the same index. For Switches then Small, the Switches
     * menu matches index 0, its popup is searched with index 1, and item Small is returned.
     */
    private static JMenuItem item(MenuElement e, String[] path, int i) {
        for (MenuElement c : e.getSubElements()) {
            boolean hit = c instanceof JMenuItem && path[i].equals(((JMenuItem) c).getText());
            JMenuItem r = hit && i == path.length - 1 ? (JMenuItem) c : item(c, path, hit ? i + 1 : i);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** Whether text-dark pixels lie inside (or outside) the rectangle. */
    private static boolean dark(BufferedImage img, Rectangle r, boolean inside) {
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                int p = img.getRGB(x, y);
                // A pixel is text-dark when red, green and blue are each below 100 of 255; inside
                // chooses whether it must lie in the rectangle or outside it.
                if (r.contains(x, y) == inside && (p >> 16 & 255) < 100 && (p >> 8 & 255) < 100 && (p & 255) < 100) {
                    return true;
                }
            }
        }
        return false;
    }
}
