/*
 * Drives the devices a single ServerStandIn reports through the client's panels and menus,
 * checking both the lines the server receives and what the client shows afterwards. One client and
 * one server connection are set up for the class, and the tests then run in name order, a to g,
 * because a resize leaves switches unselected until the server reports again. Each test waits for
 * panels to appear, acts through Swing on the EDT, then waits for the matching server line and for
 * the client to reflect the server's state. The helpers below find rotor panels, switch panels and
 * position buttons by name, and fill in the modal presets dialog.
 */
package com.lanlabex.gh_everyware;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanlabex.gh_everyware.switchcontroller.LargeSwitchControlPanel;
import com.lanlabex.gh_everyware.switchcontroller.MediumSwitchControlPanel;
import com.lanlabex.gh_everyware.switchcontroller.SmallSwitchControlPanel;
import com.lanlabex.gh_everyware.switchcontroller.SwitchModel;
import com.lanlabex.gh_everyware.switchcontroller.TornadoTunerRotorPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The devices of stubs/server/devices.txt as the client shows them: the stack match of a rotor
 * panel, the antenna switch at each size, the band switch under software control, the Tornado
 * tuner, a preset chosen for a rotor, open preset windows after an edit and a jog at each rotor
 * size. By name order: a resize leaves switches unselected until the server's next report.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerDevicesTest {

    private static final String US = ConnectionManager.US;
    private static RotorUI ui;
    private static ServerStandIn server;

    @BeforeClass
    public static void connect() throws Exception {
        // The client starts before the server, and the connect comes last so it has a server port
        // to reach.
        ui = ClientTestSupport.start();
        server = ServerStandIn.start();
        server.connect(ui);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void aStackItemClickSetsTheStackAndShowsTheServersState() throws Exception {
        // The stack item is used only once Tower shows and its stack item is enabled.
        assertTrue(ClientTestSupport.waitFor(10000, () -> rotor("Tower") != null && stack().isEnabled()));
        // A button-1 release at (5, 5) on the stack item acts as the click.
        edt(() -> stack().dispatchEvent(new MouseEvent(stack(), MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
        assertNotNull(server.waitForLine("SET_STACK" + US + "Tower" + US + "true", 5000));
        // The stack item's state is checked after SET_STACK, once the client has taken the
        // server's state.
        assertTrue(ClientTestSupport.waitFor(5000, () -> stack().getState()));
    }

    @Test
    public void bBandMenuTurnsASoftwareControlledBandSwitch() throws Exception {
        // The band switch must first show the server's 80m before the menu changes it.
        assertTrue(ClientTestSupport.waitFor(10000, () -> selected("Bands", "80m")));
        // The menu item reads "40M", while the switch position and the line sent use "40m".
        edt(() -> ClientTestSupport.menuItem(ui.getJMenuBar(), "40M").doClick());
        assertNotNull(server.waitForLine("SET_SWITCH" + US + "Bands" + US + "40m", 5000));
        assertTrue(ClientTestSupport.waitFor(5000, () -> selected("Bands", "40m")));
    }

    @Test
    public void cAntennaSwitchOfEachSizeSendsAClickAndShowsTheServersPosition() throws Exception {
        // Each row holds the Switches menu size, the panel class expected, the position this
        // client clicks, and the position another client sets.
        Object[][] sizes = {{"Small", SmallSwitchControlPanel.class, "Dipole", "Beverage"},
            {"Medium", MediumSwitchControlPanel.class, "Tribander", "Dipole"},
            {"Large", LargeSwitchControlPanel.class, "Beverage", "Tribander"}};
        // A second raw connection plays the other client; its println flushes each line because
        // autoFlush is on.
        try (Socket other = new Socket(InetAddress.getLoopbackAddress(), server.port)) {
            PrintStream out = new PrintStream(other.getOutputStream(), true);
            for (Object[] s : sizes) {
                edt(() -> ClientTestSupport.menuItem(ClientTestSupport.menuItem(ui.getJMenuBar(), "Switches"), (String) s[0]).doClick());
                // Waits until the Antenna panel has been replaced by the class for this size and
                // is showing, before clicking in it.
                assertTrue(ClientTestSupport.waitFor(10000, () -> ((Class<?>) s[1]).isInstance(panel("Antenna"))
                        && ((Component) panel("Antenna")).isShowing()));
                edt(() -> position(panel("Antenna"), (String) s[2]).doClick());
                assertNotNull(server.waitForLine("SET_SWITCH" + US + "Antenna" + US + s[2], 5000));
                // Another client moves the switch; the server's SWITCHUPDATE reaches this one.
                String set = "SET_SWITCH" + US + "Antenna" + US + s[3];
                out.println(set);
                assertNotNull(server.waitForLine(set, 5000));
                // The position set through the other connection must become selected here, so the
                // server's update reached this client.
                assertTrue(ClientTestSupport.waitFor(5000, () -> selected("Antenna", (String) s[3])));
            }
        }
    }

    @Test
    public void dTornadoPositionClickAndRotorHeadingFromTheServer() throws Exception {
        assertTrue(ClientTestSupport.waitFor(10000, () -> panel("Tornado") != null && ((Component) panel("Tornado")).isShowing()));
        // t1 is looked up once and used for both the "<<" button and the heading field.
        TornadoTunerRotorPanel t1 = ClientTestSupport.find((Container) panel("Tornado"), TornadoTunerRotorPanel.class);
        edt(() -> position(panel("Tornado"), "20m").doClick());
        edt(() -> ClientTestSupport.find(t1, JButton.class).doClick()); // "<<"
        assertNotNull(server.waitForLine("SET_TORNADO" + US + "Tornado" + US + "20m", 5000));
        assertNotNull(server.waitForLine("TORNADOTURN" + US + "Tornado" + US + "T1" + US + "CCW", 5000));
        // After the CCW turn, t1's first text field must show heading 355.
        assertTrue(ClientTestSupport.waitFor(5000, () -> "355".equals(ClientTestSupport.find(t1, JTextField.class).getText())));
    }

    @Test
    public void ePresetSavedInTheDialogTurnsTheRotorChosenFrom() throws Exception {
        assertTrue(ClientTestSupport.waitFor(10000, () -> rotor("Tower") != null));
        // Row 0 of the presets dialog becomes North at 45.
        editPresets(0, "North", "45");
        // Two buttons appear, North and Close, once the edited preset reaches Tower's window.
        assertTrue(ClientTestSupport.waitFor(5000, () -> rotor("Tower").getPresetEntryFrame().getVisibleButtons().size() == 2));
        // The first button is North, so Tower turns to 45.0.
        edt(() -> rotor("Tower").getPresetEntryFrame().getVisibleButtons().get(0).doClick());
        assertNotNull(server.waitForLine("TURN" + US + "Tower" + US + "45.0", 5000));
    }

    @Test
    public void fOpenPresetWindowsShowTheEditedPresetsAtOnce() throws Exception {
        assertTrue(ClientTestSupport.waitFor(10000, () -> rotor("Tower") != null));
        editPresets(0, "North", "0");
        edt(() -> {
            // Tower's preset window and the global one are opened before the second edit, so the
            // edit must update windows already showing.
            rotor("Tower").getPresetEntryFrame().setVisible(true);
            ClientTestSupport.menuItem(ui.getJMenuBar(), "Show Global Presets").doClick();
        });
        editPresets(1, "Asia", "270");
        // Tower's and the global one: each shows exactly the presets, every button laid out.
        assertTrue(ClientTestSupport.waitFor(5000, () -> Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof PresetEntryFrame && w.isShowing()).map(w -> ((PresetEntryFrame) w).getVisibleButtons()
                .stream().map(b -> b.getWidth() > 0 ? b.getText() : "").collect(Collectors.toList()))
                .filter(List.of("North", "Asia", "Close")::equals).count() == 2));
    }

    @Test
    public void gJogAfterOfflineThenNormalTurnsFromTheHeadingAtEachSize() throws Exception {
        // Rotors that no other test turns: one that turns disables the jog and Turn buttons.
        for (Object[] s : new Object[][] {{"Medium", MediumRotorControlPanel.class, "Yagi"}, {"Large", LargeRotorControlPanel.class, "Lower"}}) {
            String name = (String) s[2];
            edt(() -> ClientTestSupport.menuItem(ClientTestSupport.menuItem(ui.getJMenuBar(), "Rotors"), (String) s[0]).doClick());
            // A heading of at least 0 means the server has updated the panel.
            assertTrue(ClientTestSupport.waitFor(10000, () -> ((Class<?>) s[1]).isInstance(rotor(name)) && rotor(name).getHeading() >= 0));
            // A fresh spinner model set to the heading gives the value one jog step on; the TURN
            // sent must carry that value as a double.
            IntegerRotorSpinnerModel expected = new IntegerRotorSpinnerModel();
            edt(() -> {
                IRotorControlPanel p = rotor(name);
                p.setStatus('1'); // offline: the display holds HTML
                p.setStatus('0'); // normal again: the display still holds that HTML
                expected.setValue(p.getHeading());
                // The jog button is found by its exact HTML text, after offline and back to
                // normal.
                assertTrue(ClientTestSupport.click((Container) p, "<html><center><b>&gt&gt</b><br></html>")); // jog CW
            });
            assertNotNull(server.waitForLine("TURN" + US + name + US + ((Number) expected.getNextValue()).doubleValue(), 5000));
        }
    }

    /** Configuration > Edit Presets...: types a name and heading in this row, then OK. */
    private static void editPresets(int row, String name, String heading) throws Exception {
        // The dialog is modal.
        SwingUtilities.invokeLater(() -> ClientTestSupport.menuItem(ui.getJMenuBar(), "Edit Presets...").doClick());
        assertTrue(ClientTestSupport.waitFor(5000, () -> presetsDialog() != null));
        edt(() -> {
            PresetsDialog d = presetsDialog();
            // Row r's name field is component 2 + 2r and its heading field is 3 + 2r, so row 0
            // uses 2 and 3, and row 1 uses 4 and 5.
            Container rows = (Container) d.getContentPane().getComponent(0);
            ((JTextField) rows.getComponent(2 + 2 * row)).setText(name);
            ((JTextField) rows.getComponent(3 + 2 * row)).setText(heading);
            // The first JButton found in the dialog is OK.
            ClientTestSupport.find(d, JButton.class).doClick(); // OK
        });
    }

    /**
     * Runs r on the EDT and waits for it to finish, passing on what onEdt throws.
     */
    private static void edt(Runnable r) throws Exception {
        ClientTestSupport.onEdt(() -> {
            r.run();
            return null;
        });
    }

    /**
     * The first visible panel with this short name that is showing, or null while none is.
     */
    private static IRotorControlPanel rotor(String name) {
        return ui.getVisibleRotorControlPanels().stream().map(RotorModel::getRCP)
                .filter(p -> p.getShortName().equals(name) && ((Component) p).isShowing()).findFirst().orElse(null);
    }

    private static StackItem stack() {
        return ClientTestSupport.find((Container) rotor("Tower"), StackItem.class);
    }

    private static Object panel(String name) {
        SwitchModel m = ConnectionManager.getInstance().getSwitches().get(name + "\u001e:" + server.port);
        return m == null ? null : m.getSCP();
    }

    private static boolean selected(String name, String pos) {
        AbstractButton b = position(panel(name), pos);
        // False when the panel or the position button is not there yet, so waits keep polling.
        return b != null && b.isSelected();
    }

    /** The position button at any depth under c (a switch panel), found by its action command. */
    private static AbstractButton position(Object c, String pos) {
        // A non-Container, including null, yields no children, so the search returns null there.
        // Otherwise it checks each child and then searches below it.
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            AbstractButton b = child instanceof AbstractButton && pos.equals(((AbstractButton) child).getActionCommand())
                    ? (AbstractButton) child : position(child, pos);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    private static PresetsDialog presetsDialog() {
        return ClientTestSupport.showing(PresetsDialog.class);
    }
}
