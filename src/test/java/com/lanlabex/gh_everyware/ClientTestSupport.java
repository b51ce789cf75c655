package com.lanlabex.gh_everyware;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

/**
 * Starts the client as RotorUI.main does, in a fresh home folder, for the tests. Surefire gives
 * every test class a JVM of its own, so each class starts the program once.
 */
final class ClientTestSupport {

    private static File userDir;

    private ClientTestSupport() {
    }

    /**
     * The user folder (RotorUI.getUserDirectory()) under a new temporary user.home, with
     * Images/compass.png and the output files in place, so that the start asks nothing and
     * prints to the console. Write settings here before start().
     */
    static synchronized File userDir() throws Exception {
        if (userDir == null) {
            File home = Files.createTempDirectory("ghe-home").toFile();
            System.setProperty("user.home", home.getPath());
            userDir = new File(home, "Documents/GH Everyware Client");
            File images = new File(userDir, "Images");
            images.mkdirs();
            Files.copy(Paths.get("Images/compass.png"), new File(images, "compass.png").toPath());
            new File(userDir, "gh_client_output.txt").createNewFile();
            new File(userDir, "gh_client_error.txt").createNewFile();
        }
        return userDir;
    }

    /** Runs RotorUI.main with these arguments and gives the main window. */
    static RotorUI start(String... args) throws Exception {
        userDir();
        RotorUI.main(args);
        return RotorUI.getInstance();
    }

    static <T> T onEdt(Callable<T> c) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(c.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** Waits up to ms for the condition, checked on the event thread; false if it never held. */
    static boolean waitFor(long ms, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (onEdt(condition::getAsBoolean)) {
                return true;
            }
            Thread.sleep(50);
        }
        return onEdt(condition::getAsBoolean);
    }

    /** The menu item with this text, at any depth of the menus under e (a menu bar, say). */
    static JMenuItem menuItem(MenuElement e, String text) {
        if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) {
            return (JMenuItem) e;
        }
        for (MenuElement c : e.getSubElements()) {
            JMenuItem found = menuItem(c, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first showing window of this type, or null. */
    static <T extends Window> T showing(Class<T> type) {
        return type.cast(Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing())
                .findFirst().orElse(null));
    }

    /** The first component of this type at any depth under c, or null. */
    static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            T r = type.isInstance(child) ? type.cast(child) : child instanceof Container ? find((Container) child, type) : null;
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** Clicks the first button with this text at any depth under c; false if there is none. */
    static boolean click(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                ((AbstractButton) child).doClick();
                return true;
            }
            if (child instanceof Container && click((Container) child, text)) {
                return true;
            }
        }
        return false;
    }

    /** Writes a properties file of the user folder (a settings file) from key, value pairs. */
    static void store(File dir, String file, String... pairs) throws Exception {
        Properties p = new Properties();
        for (int i = 0; i < pairs.length; i += 2) {
            p.setProperty(pairs[i], pairs[i + 1]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, file))) {
            p.store(out, null);
        }
    }
}
