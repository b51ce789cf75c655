package com.lanlabex.gh_everyware;

import java.io.Serializable;

/**
 * A RotorKeyCommand is an object that associates a command with the name of a
 * rotor panel. The command is one of the command constants defined in this
 * class. The short panel name is the name of the panel up to the record
 * separator character (U+001E). This key command is used for keyboard
 * shortcuts.
 * @see RotorUI
 */
public class RotorKeyCommand implements Serializable {

    /**
     * Keyboard command constants. These determine what the calling program
     * does.
     */
    public static final String PRESET_TURN_CW = "PRESET_TURN_CW";
    public static final String PRESET_TURN_CCW = "PRESET_TURN_CCW";
    public static final String EXECUTE_TURN = "EXECUTE_TURN";
    /**
     * The constant's name and value differ. The value "EXECUTE_STOP" is what toString and equals
     * use.
     */
    public static final String STOP = "EXECUTE_STOP";
    public static final String TURN_CW = "TURN_CW";
    public static final String TURN_CCW = "TURN_CCW";

    /**
     * The command encapsulated by this command object.
     */
    private final String command;

    /**
     * The name of the panel or rotor model to which this command will be
     * applied.
     */
    private final String panelName;

    /**
     * Constructor, creates a new rotor key command with the given command
     * and the given panel name.
     * @param panelName The panel name.
     * @param command The command.
     */
    public RotorKeyCommand(String panelName, String command) {
        this.panelName = panelName;
        this.command = command;
    }

    /**
     * Returns the command.
     * @return The command.
     */
    public String getCommand() {
        return command;
    }

    /**
     * Returns the panel name. This is not necessarily the 'short' name, so
     * use getShortPanelName if that is what is required.
     * @return The name of the panel.
     */
    public String getPanelName() {
        return panelName;
    }

    /**
     * Returns the short name of the rotor. A rotor can have a name with an
     * inserted record separator character (U+001E), so if that is present,
     * the short name becomes the name up to that character.
     * @return The name of the panel or the short name.
     */
    public String getShortPanelName() {
        // A name without U+001E comes back whole. A name that starts with U+001E gives an empty
        // string.
        return panelName.split("\u001e")[0];
    }

    /**
     * Returns the panel name + '|' + the command.
     * @return The string representation of the object.
     */
    @Override
    public String toString() {
        // This text is what equals compares.
        return panelName + "|" + command.toString();
    }

    /**
     * Checks to see if the string representations are equal.
     * @param o The object to compare with.
     * @return True if the string representations are equal, false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        // Any object whose toString yields the same text counts as equal, not only another
        // RotorKeyCommand.
        return o != null && o.toString().equals(toString());
    }

    /**
     * Returns a hashcode for this object.
     * @return The hash code.
     */
    @Override
    public int hashCode() {
        // Combines both fields with the usual 7 and 53 multipliers; a null field contributes 0.
        int hash = 7;
        hash = 53 * hash + (this.command != null ? this.command.hashCode() : 0);
        hash = 53 * hash + (this.panelName != null ? this.panelName.hashCode() : 0);
        return hash;
    }
}
