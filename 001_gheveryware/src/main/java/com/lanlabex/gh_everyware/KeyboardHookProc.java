package com.lanlabex.gh_everyware;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * execute()
 * The parent class will run this startup application so that the
 * Keyboard Hook application can begin running
 * 
 */
public class KeyboardHookProc {

    private static Process process;

    public static synchronized void execute() {
        try {
            // Only the latest process is kept, so kill() cannot stop one from an earlier call. On
            // failure the error is logged and the previous reference stays.
            process = new ProcessBuilder("GH Everyware .NET Component.exe").start();
        } catch (IOException ex) {
            Logger.getLogger(KeyboardHookProc.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static synchronized void kill() {
        // Does nothing if execute() never succeeded.
        if (process != null) {
            process.destroy();
        }
    }
}
