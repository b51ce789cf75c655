package com.lanlabex.gh_everyware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;

import org.junit.Test;

public class StartupTest {

    @Test
    public void mainOpensTheMainWindowWithItsMenus() throws Exception {
        RotorUI ui = ClientTestSupport.start();
        assertTrue(ClientTestSupport.waitFor(5000, ui::isShowing));
        List<String> menus = ClientTestSupport.onEdt(() -> {
            JMenuBar bar = ui.getJMenuBar();
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                names.add(bar.getMenu(i).getText());
            }
            return names;
        });
        assertTrue(menus.toString(), menus.containsAll(List.of("File", "Configuration", "Band", "Help")));
        assertEquals(ui, RotorUI.getInstance());
    }
}
