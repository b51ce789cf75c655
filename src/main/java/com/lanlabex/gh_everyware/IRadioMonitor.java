package com.lanlabex.gh_everyware;

import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Monitors and responds to radio traffic.
 */
public interface IRadioMonitor {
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
     * Tells the system which address to send messages to.
     * @param ipAddress The address.
     */
    public void setIPAddress(InetAddress ipAddress);

    /**
     * Starts monitoring on given port.
     * @throws SocketException Thrown if the port is already in use.
     * @throws IOException Thrown if the port is illegal.
     */
    public void startMonitoring() throws SocketException, IOException;

    /**
     * Stops monitoring.
     */
    public void stopMonitoring();
    
    /**
     * Set the active VFO for the radio monitor
     * @param vfo The active VFO.
     */
    public void setVFO(int vfo);
    
    /**
     * Starts the monitoring in the thread.
     */
    public void start();
}
