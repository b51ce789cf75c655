/*
 * Listens for N1MM rotor datagrams on a UDP port and turns each azimuth or stop command into a
 * ConnectionManager rotor call on the Swing event thread, after announcing it to registered
 * listeners. The active radio, set statically by N1MM_RadioMonitor, together with an SO2R marker
 * file and RotorUI.use2ndRadio, decides whether a command is dropped.
 */
package com.lanlabex.gh_everyware;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public class N1MM_RotorMonitor extends Thread implements IRotorMonitor {

    private int rotorPort = 12050;
    DatagramSocket socket;
    private EventListenerList listenerList;
    private ConnectionManager cm;
    /**
     * Static so the radio monitor can set it without holding this instance; until set it is the
     * zero char, which matches no ignore rule.
     */
    private static char activeRadio;
    private boolean isRunning;
    /**
     * Checked on every packet, so creating or deleting the file switches the SO2R rule on or off
     * without a restart.
     */
    File SO2RFile = new File(RotorUI.getCommonUserDirectory() + "SO2Rrunning.txt");

    public N1MM_RotorMonitor(ConnectionManager cm) {
	 	Logging.Start(this.getClass().getName());   	
        listenerList = new EventListenerList();
    	this.cm = cm;
    }

    public void fireActionEvent(ActionEvent evt) {
	    Object[] listeners = listenerList.getListenerList();
    	for(int i = 0; i < listeners.length; i+=2) {
     		if (listeners[i] == ActionListener.class) {
      			((ActionListener) listeners[i+1]).actionPerformed(evt);
        	}
    	}
	}
	
	public void run() {
		try {
			startMonitoring();
		} catch (SocketException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	public synchronized void startMonitoring() throws IOException
	{
		try {
			// Reusable before the bind, so a new monitor can bind while the one just stopped lets go.
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(rotorPort));
			socket.setBroadcast(true);

			isRunning =	true;

			while (isRunning) {
		  		byte[] buf = new byte[256];
		  		DatagramPacket packet = 
		  		  new DatagramPacket(buf, buf.length);
		  		// Blocks until a datagram arrives; stopMonitoring closes the socket so this throws
		  		// SocketException and the loop ends.
		  		socket.receive(packet);

				String dataString = new String(packet.getData(), 0, packet.getLength());
				try {
					parse(dataString);
				} catch (IndexOutOfBoundsException | NumberFormatException ex) {
					ex.printStackTrace();
				}
			}
		} catch (SocketException ex) {
	       isRunning = false;
		}
	}

    public static void setActiveRadio(char c)
	{
		activeRadio = c;
		System.out.println("set active radio to "+c);
	}
	
    public int getPort() {
        return rotorPort;
    }

	public void stopMonitoring()
	{
	    isRunning = false;

		if (socket != null) {
			socket.close();
		}
		removeActionListener(cm);
	}

    public void setPort(int port) {
        this.rotorPort = port;
    }

    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

	private void parse(String dataString)
	{
		boolean ignoreRotor = false;

			if (SO2RFile.exists()) {
				// With the marker file present this monitor follows radio 2 when use2ndRadio is
				// set and radio 1 otherwise, e.g. use2ndRadio true with active radio '1' drops the
				// command.
				if (RotorUI.use2ndRadio && activeRadio == '1') {
					ignoreRotor = true;
					System.out.println(dataString + " rotor command Ignored so2r");
				}
				if (!RotorUI.use2ndRadio && activeRadio == '2') {
					ignoreRotor = true;
					System.out.println(dataString + " rotor command ignored so2r");
				}
			}
			
            // goazi takes precedence over stop when a datagram holds both.
            if(!ignoreRotor && dataString.contains("<goazi>")) {

				String[] strs = dataString.split("<goazi>");
				// The azimuth text is passed on unparsed; a tag with nothing after it throws, and
				// startMonitoring catches it.
				final String str = strs[1].split("</goazi>")[0].toString();
            
                if (!ignoreRotor)
                {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// Inside the Runnable this refers to the Runnable, so listeners see it
							// as the event source rather than the monitor.
							fireActionEvent(new ActionEvent(this, 12345, "Rotor: " + str));
							cm.turnRotor(str);
							}
					});
				}
			}
			else if (!ignoreRotor && dataString.contains("<stop>"))
			{
				SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							fireActionEvent(new ActionEvent(this, 12345, "Rotor: stop"));
							cm.stopRotor();
						}
				});
			}
	}
}
