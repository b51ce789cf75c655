package com.lanlabex.gh_everyware;

import java.awt.event.ActionListener;
import java.io.IOException;

/**
 * Monitors and responds to rotor traffic.
 */
public interface IRotorMonitor {
    /**
     * Add the listener who should listen to ActionEvents.
     * @param listener The listener.
     */
    public void addActionListener(ActionListener listener);

    /**
     * Gets the port for this monitor.
     * @return The port used by this monitor.
     */
    public int getPort();

    /**
     * Removes the listener who should listen to ActionEvents.
     * @param listener The listener.
     */
    public void removeActionListener(ActionListener listener);

    /**
     * Sets the port.  If the monitor was already on a port,
     * the monitor switches to the new port on the next startMonitoring()
     * call.
     * @param newPort The new port.
     */
    public void setPort(int newPort);

    /**
     * Starts monitoring on given port and address.
     * @throws IOException Thrown if the port is illegal.
     */
    public void startMonitoring() throws IOException;

    /**
     * Stops monitoring.
     */
    public void stopMonitoring();
    
    /**
     * Starts the monitoring in the thread.
     */
    public void start();
}
