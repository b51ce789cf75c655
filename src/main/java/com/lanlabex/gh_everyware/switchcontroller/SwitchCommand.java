/*
 * Names one hotkey target: a panel name paired with a position or with one of the two cycle
 * constants. Equality and hashing both use the toString form "panelName|position", so equal
 * commands act as the same key in hash-based collections.
 */
package com.lanlabex.gh_everyware.switchcontroller;

import java.io.Serializable;

public class SwitchCommand implements Serializable{
    /**
     * Cycle commands store these constants as their position, so a real position with the same
     * text would compare equal to them.
     */
    public static final String UP = "CYCLE_FORWARD";
    public static final String DOWN = "CYCLE_BACKWARD";
    private final String position;
    private final String panelName;

    public SwitchCommand(String panelName, String position) {
        this.panelName = panelName;
        this.position = position;
    }

    public String getPosition() {
        return position;
    }

    public String getPanelName() {
        return panelName;
    }
    
    /**
     * Returns the short name for the panel.
     * 
     * @return panel name component before the RS character (0x1E).
     */
    public String getShortPanelName() {
        return panelName.split("\u001e")[0];
    }
    
    @Override
    public String toString()
    {
        return panelName + "|" + position;
    }

    @Override
    public boolean equals(Object o) {
        // Compares against the toString of another SwitchCommand.
        return o instanceof SwitchCommand && o.toString().equals(this.toString());
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + this.toString().hashCode();
        return hash;
    }
}
