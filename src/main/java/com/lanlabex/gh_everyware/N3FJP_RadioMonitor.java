/*
 * Connects to N3FJP over TCP at a configured address and port, reads text line by line, and turns
 * each FREQ tag into band-switch frequency updates and a side A band change on ConnectionManager.
 * startMonitoring loops until stopMonitoring clears isRunning and closes the socket; a failed
 * connect, read error or closed stream goes through reConnectMonitor, which waits a second and
 * opens a fresh socket that the loop picks up on its next pass. Every line read is also sent to
 * listeners as an ActionEvent on the reading thread.
 */
package com.lanlabex.gh_everyware;

import com.lanlabex.gh_everyware.switchcontroller.IBandSwitch;
import com.lanlabex.gh_everyware.switchcontroller.SwitchModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public class N3FJP_RadioMonitor extends Thread implements IRadioMonitor {

    /**
     * Like ipAddress, used only when a socket is opened, so a change takes effect at the next
     * connect or reconnect.
     */
    private int radioPort = 1200;
    private InetAddress ipAddress = null;
    private N3FJPConfigDialog n3fjpConfig = null;
    private int n1mmHandle = 0;
	private int vfo = 1;
    private EventListenerList listenerList;
    private ConnectionManager cm;
    private Socket clientSocket;
    /**
     * Cleared by stopMonitoring; reConnectMonitor and the read-error handler check it so no new
     * connection is opened after a stop.
     */
    private boolean isRunning;
	
    public N3FJP_RadioMonitor(ConnectionManager cm) {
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
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
    public void reConnectMonitor() {

		try 
		{
            // Listeners see this on every retry, roughly once a second while the peer is
            // unreachable.
            fireActionEvent(new ActionEvent(this, 123456, "Waiting for N3FJP Connection!"));

			if (clientSocket != null) {
				clientSocket.close();
			}

			try
			{
				Thread.sleep(1000);//sleep 1 second and try connection again.
			}
			catch (InterruptedException ex)
			{
				ex.printStackTrace();
			}

			// Checked after the sleep so a stop during the wait does not open a new connection.
			if (isRunning) {
				// If this throws, clientSocket keeps the closed socket or stays null, so the next
				// read fails or the null check fails and the loop calls back here.
				clientSocket = new Socket(ipAddress, radioPort);
			}
		} 
        catch (SocketException ex) 
		{
            //ignored; the monitor loop tries to reconnect again.
		}
    	catch (IOException ex) {
			ex.printStackTrace();
		}
    }
    
	public synchronized void startMonitoring()
	{
		// Set before the first connect so reConnectMonitor, called when it fails, actually tries
		// again.
		isRunning = true;

        try {
            clientSocket = new Socket(ipAddress, radioPort);
        }
        catch (IOException ioe) { 
            ioe.printStackTrace();
            reConnectMonitor();
        }

        Socket readerSocket = null;
        BufferedReader reader = null;
        while (isRunning) {
            if(clientSocket != null)
            {
                try {
                    // One reader per connection, so lines already buffered are not lost.
                    if (readerSocket != clientSocket) {
                        InputStream input = clientSocket.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(input));
                        readerSocket = clientSocket;
                    }
                    // Blocks until a full line arrives; null means the peer closed the stream.
                    String dataString = reader.readLine();

                    if(dataString != null) {
                        try {
                            parse(dataString);
                        }
                        catch (IndexOutOfBoundsException | NumberFormatException ex) {
                            ex.printStackTrace();
                        }
                    }
                    else
                    {
                        // After the reconnect clientSocket is a new object, so the next pass
                        // builds a new reader for it.
                        if (clientSocket != null) {
                            clientSocket.close();
                            reConnectMonitor();
                        }
                    }
                }
                catch (IOException ioe) {
                    // After stopMonitoring closes the socket the blocked readLine throws;
                    // isRunning is already false, so nothing is logged and the loop ends.
                    if (isRunning) {
                        ioe.printStackTrace();
                        reConnectMonitor();
                    }
                }
            }
            else {
                reConnectMonitor();
            }
        }
	}

    public int getPort() {
        return radioPort;
    }

    public InetAddress getIPAddress() {
        return ipAddress;
    }

	public void stopMonitoring()
	{
      	isRunning = false;
        removeActionListener(cm);

        try {
            if (clientSocket != null) {
                // Closing the socket unblocks the readLine in startMonitoring.
                clientSocket.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        removeActionListener(cm);
	}

    public void setPort(int port) {
        this.radioPort = port;
    }
    public void setIPAddress(InetAddress ip) {
        this.ipAddress = ip;
    }

    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

	public void setVFO(int v) {
        vfo = v;
    }
	
	private void parse(String dataString)
	{
        // Listeners get every line, including ones without a FREQ tag.
        fireActionEvent(new ActionEvent(this, 123456, dataString));

		if(dataString.contains("<FREQ>")) {

			String[] strs = dataString.split("<FREQ>");
			final String str = strs[1].split("</FREQ>")[0].toString();
            // The band is worked out on the reading thread, so a bad number throws here before
            // anything is queued, and startMonitoring logs it.
            final String band = getBandString(str);

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (SwitchModel m : cm.getSwitches().values()) {
						if (m.getSCP() instanceof IBandSwitch) {
							IBandSwitch bs = (IBandSwitch) m.getSCP();
							if(bs.isVisible() && bs.isSoftwareControl()) {
									// Goes to every visible, software-controlled band switch with
									// no VFO check; commas are replaced because str still holds
									// the raw text, e.g. "7,150" becomes 7.15.
									bs.freqChanged(Double.parseDouble(str.replace(",", ".")));
							}
						}
					}
				}
			});

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Only side A is changed for this source.
					cm.bandChangedA(band);

				}
			});
		}
	}
	

    private String getBandString(String freqString)
    {
        // Returned when the value is below 1.8, including zero.
        String band = "???";

        freqString = freqString.replace(",",".");//Be sure to replace ',' with '.' if the number is such as 1,294

        double frequency = 0;
        // The checks below run in ascending order and the last one met wins, e.g. 14.074 ends as
        // "20M" and 7.15 as "40M".
        frequency = Double.parseDouble(freqString);
        // use freq to determine band
        if (1.8 <= frequency)
            band = "160M";
        if (3.5 <= frequency)
            band = "80M";
        if(5 <= frequency)
            band = "60M";
        if (7 <= frequency)
            band = "40M";
        if (10 <= frequency)
            band = "30M";
        if (14 <= frequency)
            band = "20M";
        if (18 <= frequency)
            band = "17M";
        if (21 <= frequency)
            band = "15M";
        if (24 <= frequency)
            band = "12M";
        if (28 <= frequency)
            band = "10M";
        if (50 <= frequency)
            band = "50";
        if (144 <= frequency)
            band = "144";
        if (220 <= frequency)
            band = "222";
        if (420 <= frequency)
            band = "432";
        if (902 <= frequency)
            band = "902";
        if (1220 <= frequency)
            band = "1.2G";
        if (2300 <= frequency)
            band = "2.3G";
        if (3400 <= frequency)
            band = "3.4G";
        if (5660 <= frequency)
            band = "5.7G";
        if (10000 <= frequency)
            band = "10G";
        if (24000 <= frequency)
            band = "24G";
        if (45000 <= frequency)
            band = "47G";

        return band;
    }
}
