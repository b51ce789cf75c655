/*
 * Starts the client once for the class and checks its main window: that the menu bar carries the
 * expected top-level menus, that the window is the RotorUI singleton, and that a move is undone
 * while all windows are locked but kept once they are unlocked.
 */
package com.lanlabex.gh_everyware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartupTest {

    private static RotorUI ui;

    @BeforeClass
    public static void startClient() throws Exception {
        ui = ClientTestSupport.start();
    }

    @Test
    public void mainOpensTheMainWindowWithItsMenus() throws Exception {
        assertTrue(ClientTestSupport.waitFor(5000, ui::isShowing));
        List<String> menus = ClientTestSupport.onEdt(() -> {
            JMenuBar bar = ui.getJMenuBar();
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                names.add(bar.getMenu(i).getText());
            }
            return names;
        });
        // Only inclusion is checked, so extra menus or another order still pass; the list's text
        // is the failure message.
        assertTrue(menus.toString(), menus.containsAll(List.of("File", "Configuration", "Band", "Help")));
        assertEquals(ui, RotorUI.getInstance());
    }

    @Test
    public void lockedWindowsStayWhereTheyAreUntilUnlocked() throws Exception {
        assertTrue(ClientTestSupport.waitFor(5000, ui::isShowing));
        Point start = ClientTestSupport.onEdt(() -> {
            // While locked, the window is moved 40 right and 30 down; the wait below passes only
            // once its location is back at the point read before the move.
            ClientTestSupport.menuItem(ui.getJMenuBar(), "Lock All Windows").doClick();
            Point p = ui.getLocation();
            ui.setLocation(p.x + 40, p.y + 30);
            return p;
        });
        assertTrue(ClientTestSupport.waitFor(5000, () -> ui.getLocation().equals(start)));
        ClientTestSupport.onEdt(() -> {
            ClientTestSupport.menuItem(ui.getJMenuBar(), "Unlock All Windows").doClick();
            ui.setLocation(start.x + 40, start.y + 30);
            return null;
        });
        // Gives a move that would be undone, as in the locked case, time to happen before the
        // location is compared.
        Thread.sleep(500);
        assertEquals(new Point(start.x + 40, start.y + 30), ClientTestSupport.onEdt(ui::getLocation));
    }
}
