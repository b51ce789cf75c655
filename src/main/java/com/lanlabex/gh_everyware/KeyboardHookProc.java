/*
 * Starts an external keyboard-hook program as a child process and destroys it later, both only
 * while RotorUI.use2ndRadio is false. The methods lock the class, so a start and a kill never
 * interleave, and a failed start is only logged.
 */
package com.lanlabex.gh_everyware;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeyboardHookProc {
    private static Process process;
        
    public static synchronized void execute() {
        if (!RotorUI.use2ndRadio)
        {
            ProcessBuilder pb;
            try {
                pb = new ProcessBuilder("GHE Keyhook.exe");
                process = pb.start();
            } catch (IOException ex) {
                Logger.getLogger(KeyboardHookProc.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    public static synchronized void kill() {
        if (!RotorUI.use2ndRadio && process != null)
            process.destroy();
    }
    
}
