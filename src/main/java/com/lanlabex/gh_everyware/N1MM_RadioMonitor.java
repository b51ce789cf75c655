/*
 * Listens for UDP datagrams from N1MM on a local port and turns their tags into focus,
 * active-radio, frequency and band updates. run calls startMonitoring, which binds the socket and
 * passes each datagram's text to parse until stopMonitoring closes the socket. Frequency and band
 * work goes to the Swing event thread through SwingUtilities.invokeLater, while focus,
 * active-radio and listener events happen on the receiving thread. The vfo value set through
 * setVFO decides which radio numbers may drive band changes on ConnectionManager, and the active
 * radio found here is shared with N1MM_RotorMonitor through its static setter.
 */
package com.lanlabex.gh_everyware;

import com.lanlabex.gh_everyware.switchcontroller.IBandSwitch;
import com.lanlabex.gh_everyware.switchcontroller.SwitchModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public class N1MM_RadioMonitor extends Thread implements IRadioMonitor {

    /**
     * Read only when startMonitoring binds, so setPort has to be called before the thread starts
     * to take effect.
     */
    private int radioPort = 12060;
    private int n1mmHandle = 0;
	private int vfo = 1;
    private EventListenerList listenerList;
    private ConnectionManager cm;
    /**
     * Written by the monitor thread and closed by stopMonitoring from another thread; closing it
     * is what ends the blocking receive.
     */
    volatile DatagramSocket socket;
    private volatile boolean isRunning;
    /**
     * Set only by stopMonitoring and never cleared, so once this monitor is stopped a later
     * startMonitoring on it leaves the loop before reading anything.
     */
    private volatile boolean stopRequested;
	
    public N1MM_RadioMonitor(ConnectionManager cm) {
	 	Logging.Start(this.getClass().getName());   	
        listenerList = new EventListenerList();
    	this.cm = cm;
    }

    public void fireActionEvent(ActionEvent evt) {
	    // EventListenerList stores alternating class and listener entries, hence the step of two
	    // and the listener at i+1.
	    Object[] listeners = listenerList.getListenerList();
    	for(int i = 0; i < listeners.length; i+=2) {
     		if (listeners[i] == ActionListener.class) {
      			((ActionListener) listeners[i+1]).actionPerformed(evt);
    		}
    	}
	}
	
	public void run() {
		try {
			// Creation and bind failures are SocketExceptions caught inside startMonitoring, so
			// only other I/O errors from receiving reach these handlers.
			startMonitoring();
		} catch (SocketException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	public synchronized void startMonitoring() throws SocketException, IOException
	{
  		try {
			// Reusable before the bind, so a new monitor can bind while the one just stopped lets go.
			socket = new DatagramSocket(null);
      		socket.setReuseAddress(true);
      		socket.bind(new InetSocketAddress(radioPort));
      		socket.setBroadcast(true);

			// If stopMonitoring ran before this point the loop is skipped and the new socket is
			// closed again in the finally block.
			isRunning =	!stopRequested;
			while (isRunning) {
		  		byte[] buf = new byte[512];
		  		DatagramPacket packet = 
		  		  new DatagramPacket(buf, buf.length);
		  		// Blocks until a datagram arrives; a datagram longer than 512 bytes is cut to the
		  		// buffer size.
		  		socket.receive(packet);

				String dataString = new String(packet.getData(), 0, packet.getLength());
				try {
					// A tag with nothing after it, an empty radio number or an unparsable
					// frequency throws here and is only logged, so one bad datagram does not end
					// the loop.
					parse(dataString);
				} catch (IndexOutOfBoundsException | NumberFormatException ex) {
					ex.printStackTrace();
				}
				
			}
		}
  		catch (SocketException ex) {
	      	// Reached when stopMonitoring closes the socket during receive, and also when creating
	      	// or binding the socket fails; in both cases the stored focus handle is reset to "0".
	      	isRunning = false;
           	FocusReturnWindow.SetFocusHandle("0");
      	}
  		finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

    public int getPort() {
        return radioPort;
    }

	public void stopMonitoring()
	{
      	stopRequested = true;
      	isRunning = false;
      	removeActionListener(cm);
		// Closing the socket makes the blocked receive throw SocketException, which ends
		// startMonitoring.
		if (socket != null) {
			socket.close();
		}
		removeActionListener(cm);
        	FocusReturnWindow.SetFocusHandle("0");
	}

    public void setIPAddress(InetAddress ip) {
    }

    public void setPort(int port) {
        this.radioPort = port;
    }

    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

	/**
	 * Used by parse to choose which radio numbers drive band changes: 1 accepts radios 1 and 3, 2
	 * accepts radios 2 and 4, 3 accepts all four.
	 */
	public void setVFO(int v) {
        vfo = v;
    }
	
	private void parse(String dataString)
	{
		boolean process = false;
		
        if(dataString.contains("<FocusEntry>")) {

			String[] strs = dataString.split("<FocusEntry>");
			// Takes the text between the first opening tag and its closing tag; with nothing after
			// the opening tag strs[1] does not exist and the exception is caught in
			// startMonitoring.
			String entryWindowHnd = strs[1].split("</FocusEntry>")[0].toString();
			FocusReturnWindow.SetFocusHandle(entryWindowHnd);
		}

        if(dataString.contains("<FocusRadioNr>")) {

			String[] strs = dataString.split("<FocusRadioNr>");
			String activeRadio = strs[1].split("</FocusRadioNr>")[0].toString();
			// Only the first character is passed on, so "2" becomes '2'; an empty value throws
			// StringIndexOutOfBoundsException.
			KeyboardUDPMonitor.getInstance().setActiveRadio(activeRadio.charAt(0));
			N1MM_RotorMonitor.setActiveRadio(activeRadio.charAt(0));
		}

		String vfoString;
			if(dataString.contains("<RadioNr>")) {
				String[] strs = dataString.split("<RadioNr>");
				String vfoStr = strs[1].split("</RadioNr>")[0].toString();
				// Listeners get the whole datagram, only when it carries a RadioNr tag, and on the
				// receiving thread rather than the event thread.
				fireActionEvent(new ActionEvent(this, 123456, dataString));

				// process says whether this datagram may change bands: RadioNr 4 with vfo 2 gives
				// true, RadioNr 4 with vfo 1 gives false, and a radio number outside 1 to 4 leaves
				// it false.
				if("1".equals(vfoStr) || "3".equals(vfoStr))
				{
					if(vfo == 1 || vfo == 3) process = true;
				}
				else if("2".equals(vfoStr) || "4".equals(vfoStr))
				{
					if(vfo == 2 || vfo == 3) process = true;
				}
				
				if("1".equals(vfoStr) || "3".equals(vfoStr))
				{
					vfoString = "1";
				}
				else if("2".equals(vfoStr) || "4".equals(vfoStr))
				{
					vfoString = "2";
				}
				else
				{
					vfoString = "1";
				}
			}
			else
			{
				// Datagrams without a radio number are treated as VFO "1" and may always change
				// bands.
				process = true;
				vfoString = "1";
			}
				
		// TXFreq takes precedence over Freq; only one of the two is used per datagram.
		if(dataString.contains("<TXFreq>")) {

			String[] strs = dataString.split("<TXFreq>");
			String str = strs[1].split("</TXFreq>")[0].replace(",", ".");
            // Computing the band here means an unparsable frequency throws on this thread before
            // any Runnable is queued, so the later parseDouble calls see a valid string.
            String band = getBandString(str);
  
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (SwitchModel m : cm.getSwitches().values()) {
						if (m.getSCP() instanceof IBandSwitch) {
							IBandSwitch bs = (IBandSwitch) m.getSCP();
							if(bs.isVisible() && bs.isSoftwareControl()) {
								if ("1".equals(vfoString) && bs.isVfoA()) {
									// Dividing by 100000 gives the same scale N3FJP_RadioMonitor
									// passes unscaled, e.g. "1407400" becomes 14.074.
									bs.freqChanged(Double.parseDouble(str) / (double) 100000);

								} else if ("2".equals(vfoString) && bs.isVfoB()) {
									bs.freqChanged(Double.parseDouble(str) / (double) 100000);
								}
							}
						}
					}
				}
			});
			
			// vfo is read when the Runnable runs on the event thread, not when the datagram
			// arrived; with vfo 1 a VFO "1" frequency sets both A and B, with vfo 3 only A.
			if("1".equals(vfoString) && process)
			{
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						cm.bandChangedA(band);
						if(vfo ==1) {
						   cm.bandChangedB(band);
						}
					}
				});
			}
			else if("2".equals(vfoString) && process) {
				// Mirror case: with vfo 2 a VFO "2" frequency also sets A, so one radio drives
				// both sides.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						cm.bandChangedB(band);
						if (vfo == 2) {
							cm.bandChangedA(band);
						}
					}
				});
			}

		}
		else if(dataString.contains("<Freq>")) {

			// Same handling as the TXFreq branch, used when only a Freq tag is present.
			String[] strs = dataString.split("<Freq>");
			String str = strs[1].split("</Freq>")[0].replace(",", ".");
            String band = getBandString(str);
 
 			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (SwitchModel m : cm.getSwitches().values()) {
						if (m.getSCP() instanceof IBandSwitch) {
							IBandSwitch bs = (IBandSwitch) m.getSCP();
							if(bs.isVisible() && bs.isSoftwareControl()) {
								if ("1".equals(vfoString) && bs.isVfoA()) {
									bs.freqChanged(Double.parseDouble(str) / (double) 100000);

								} else if ("2".equals(vfoString) && bs.isVfoB()) {
									bs.freqChanged(Double.parseDouble(str) / (double)100000);
								}
							}
						}
					}
				}
			});

 			if("1".equals(vfoString) && process)
			{
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						cm.bandChangedA(band);
						if(vfo == 1)
						    cm.bandChangedB(band);
					}
				});
			}
			else if("2".equals(vfoString) && process) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						cm.bandChangedB(band);
						if (vfo==2) {
							cm.bandChangedA(band);
						}	
					}
				});
			}
		}
	}
	

    static String getBandString(String freqString)
    {
        // Returned unchanged when the scaled value is below 1800, including zero and negative
        // numbers.
        String band = "???";

        freqString = freqString.replace(",",".");//Be sure to replace ',' with '.' if the number is such as 1,294

        double frequency = 0;
        // A non-numeric string throws NumberFormatException to the caller, which startMonitoring
        // logs.
        frequency = Double.parseDouble(freqString);
        // Dividing by 100 puts the value in the unit of the thresholds; the checks below run in
        // ascending order and the last one met wins, so "1407400" gives 14074, passes 1800 through
        // 14000 and ends as "20M".
        double freq = frequency / 100;

        // use freq to determine band
        if (1800 <= freq)
            band = "160M";
        if (3500 <= freq)
            band = "80M";
        if(5000 <= freq)
            band = "60M";
        if (7000 <= freq)
            band = "40M";
        if (10000 <= freq)
            band = "30M";
        if (14000 <= freq)
            band = "20M";
        if (18000 <= freq)
            band = "17M";
        if (21000 <= freq)
            band = "15M";
        if (24000 <= freq)
            band = "12M";
        if (28000 <= freq)
            band = "10M";
        if (50000 <= freq)
            band = "50";
        if (144000 <= freq)
            band = "144";
        if (220000 <= freq)
            band = "222";
        if (420000 <= freq)
            band = "432";
        if (902000 <= freq)
            band = "902";
        if (1220000 <= freq)
            band = "1.2G";
        if (2300000 <= freq)
            band = "2.3G";
        if (3400000 <= freq)
            band = "3.4G";
        if (5660000 <= freq)
            band = "5.7G";
        if (10000000 <= freq)
            band = "10G";
        if (24000000 <= freq)
            band = "24G";
        if (45000000 <= freq)
            band = "47G";

        return band;
    }
}
