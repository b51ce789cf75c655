package com.lanlabex.gh_everyware;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Vector;

/**
 * The definition for a rotor panel, which allows for much customization
 * in the implementation of the underlying logic and formatting.
 */
public interface IRotorControlPanel extends ActionListener, Comparable {

    /**
     * The unit separator that separates hotkey fields.
     */
    public static final String US = ((char) 31) + "";
    /**
     * Option that denotes a normal rotor option in the RotorControlPanel class.
     */
    public static final int NORMAL_ROTOR = 738482;
    /**
     * Option that denotes a fixed rotor option in the RotorControlPanel class.
     */
    public static final int FIXED_ROTOR = 3465364;
    /**
     * Option that denotes a cloned rotor option in the RotorControlPanel class.
     */
    public static final int CLONED_ROTOR = 98675;

    /**
     * Gets the full name (host name)
     * associated with this rotor panel.
     * @return The full name.
     */
    public String getName();

    /**
     * Gets the short name associated with this rotor panel.
     * @return The short name.
     */
    public String getShortName();

    /**
     * Gets the current heading.
     * @return The heading.
     */
    public int getHeading();

    /**
     * Executes the code necessary for a keyboard update to occur.
     */
    public void keyboardUpdate();

    /**
     * Executes the code necessary for a preset item
     * to be selected.
     * @param presetName The preset item's name.
     */
    public void presetItemSelected(String presetName);

    /**
     * Executes the code necessary for a rotor key command
     * to occur.
     * @param o The rotor key command.
     */
    public void rotorKeyCommandOccurred(RotorKeyCommand o);

    /**
     * Sets the remote signal strength.
     * @param rssi The strength.
     */
    public void setRemoteRSSI(int rssi);

    /**
     * Sets the "turn" status.
     * @param status The status.
     */
    public void setStatus(char status);

    /**
     * Sets the color for this rotor panel.
     * @param color The color.
     */
    public void setColor(Color color);

    /**
     * Sets the visibility of this rotor panel.
     * @param bol The visibility.
     */
    public void setVisible(boolean bol);

    /**
     * Gets the visibility of the rotor panel
     * as a boolean.
     * @return TRUE if visible, otherwise FALSE.
     */
    public boolean isVisible();

    /**
     * Gets the rotor type of this rotor panel.
     * @return The rotor type.
     */
    public int getRotorType();

    /**
     * Regulates the response to any commands from necessary buttons through
     * an action listener.
     * @param e The act event.
     */
    @Override
    public void actionPerformed(ActionEvent e);

    /**
     * Adds the specified action listener to the array of action listeners.
     * @param listener The listener to be added.
     */
    public void addActionListener(ActionListener listener);

    /**
     * Regulates events from the band popup items.
     * @param evt The act event.
     */
    public void bandPopupItemActionPerformed(java.awt.event.ActionEvent evt);

    /**
     * A comparator function to compare two RotorControlPanels against
     * each other.
     * @param o1 Comparable rotor control panel 1.
     * @return Negative number on less than, positive number on
     * greater than, and an 0 number on "equal to".
     */
    @Override
    public int compareTo(Object o1);

    /**
     * Simulates a click on the selected stack item.
     */
    public void doClickStackItem();

    /**
     * Enables or disables all of the children of the rotor panel
     * in a recursive fashion.
     * @param b If the components should be enabled.
     */
    public void enableChildren(boolean b);

    /**
     * Fires a action event for all of the action listeners that listen to this class.
     */
    public void fireActionEvent(ActionEvent e);

    /**
     * Obtains the address the Rotor Controller maps to this Rotor Control Panel.
     */
    public String getIPAddress();

    /**
     * Obtains the rotor model object for this rotor control panel.
     * @return The rotor model.
     */
    public RotorModel getModel();

    /**
     * Executed for when a button event occurs for the presets popup menu.
     * @param e The act event.
     */
    public void presetsPopupItemActionPerformed(java.awt.event.ActionEvent e);

    /**
     * Removes the specified action listener to the array of action listeners.
     * @param listener The listener to be removed.
     */
    public void removeActionListener(ActionListener listener);

    /**
     * Sets the model of the band for displaying the band specific controls
     * in the popup menu.
     * @param bandPlan The bandplan.
     */
    public void setBandModel(String[] bandPlan);

    /**
     * Sets the model of the presets in the graphical user interface
     * for displaying and executing the different combo boxs and
     * buttons associated to it.
     */
    public void setPresetModel(Map m, Vector<String> vector);

    /**
     * Sets the rotor heading string information.
     * @param heading The heading.
     */
    public void setRotorDisplay(String heading);

    /**
     * Sets the stack match display.
     */
    public void setStackMatch(boolean display, int otherVFO, int vfo);

    /**
     * Gets the short host name associated with this rotor panel.
     * @return The short name.
     */
    @Override
    public String toString();

    /**
     * Executes turning up for a rotor panel.
     */
    public void spinnerUp();

    /**
     * Executes turning down for a rotor panel.
     */
    public void spinnerDown();

    /**
     * Sets the heading without turning the rotor to that heading.
     * @param heading The heading.
     */
    public void setSpinner(int heading);

    /**
     * Forces the rotor to turn to a given heading.
     */
    public void forceTurn();

    /**
     * Forces the stop to stop rotator movement.
     */
    public void forceStop();
    
    /**
     * Gets the preset entry frame belonging to this rotor panel.
     */
    public PresetEntryFrame getPresetEntryFrame();
}
