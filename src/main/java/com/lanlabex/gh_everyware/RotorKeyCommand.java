/*
 * Pairs a panel name with a command string, and the constants supply the command strings. Equality
 * and hashing use both fields and accept nulls, so two instances with the same pair match as map
 * keys.
 */
package com.lanlabex.gh_everyware;

import java.io.Serializable;

public class RotorKeyCommand implements Serializable {

    /**
     * STOP's value is EXECUTE_STOP, while each other constant's value equals its name.
     */
    public static final String 
            PRESET_TURN_CW = "PRESET_TURN_CW",
            PRESET_TURN_CCW = "PRESET_TURN_CCW",
            EXECUTE_TURN = "EXECUTE_TURN",
            STOP = "EXECUTE_STOP",
            TURN_CW = "TURN_CW",
            TURN_CCW = "TURN_CCW",
            JOG_CW = "JOG_CW",
            JOG_CCW = "JOG_CCW";
    private final String command;
    private final String panelName;
    
    public RotorKeyCommand(String _panelName, String _command) {
        panelName = _panelName;
        command = _command;
    }
    
    public String getCommand() {
        return command;
    }
    
    public String getPanelName() {
        return panelName;
    }
    
    public String getShortPanelName() {
        return panelName.split("\u001e")[0];
    }
    
    @Override
    public String toString() {
        // Needs a non-null command.
        return panelName + "|" + command.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Compares the same two fields that hashCode mixes.
        if (!(o instanceof RotorKeyCommand)) {
            return false;
        }
        RotorKeyCommand other = (RotorKeyCommand) o;
        return (command == null ? other.command == null : command.equals(other.command))
                && (panelName == null ? other.panelName == null : panelName.equals(other.panelName));
    }
    
    @Override
    public int hashCode() {
        int hash = 7;
        // A null field adds 0, so with both fields null the hash is 53 × (53 × 7) = 19663.
        hash = 53 * hash + (this.command != null ? this.command.hashCode() : 0);
        hash = 53 * hash + (this.panelName != null ? this.panelName.hashCode() : 0);
        return hash;
    }
    
}
