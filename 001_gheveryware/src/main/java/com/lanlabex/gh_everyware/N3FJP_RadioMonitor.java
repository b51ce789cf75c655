/*
 * Runs as a thread that keeps a TCP connection open to ipAddress:radioPort and reads it line by
 * line. Each received line is passed to registered ActionListeners as the command string of an
 * ActionEvent. A line carrying a <FREQ> element is turned into a frequency and a band label, which
 * are handed on the Swing event thread to visible software-controlled band switches and to the
 * ConnectionManager. A lost or failed connection is retried about once a second until
 * stopMonitoring clears isRunning. Address and port are read on every connect attempt, so set them
 * before start().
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
	 * Port used on each connect attempt; replaced through setPort.
	 */
	private int radioPort = 1200;

	private InetAddress ipAddress = null;

	private N3FJPConfigDialog n3fjpConfig = null;

	private int n1mmHandle = 0;

	private int vfo = N3FJPConfigDialog.VFOA;

	private EventListenerList listenerList;

	/**
	 * Supplies the switch models and receives band changes; stopMonitoring also removes it from
	 * the listener list.
	 */
	private ConnectionManager cm;

	private Socket clientSocket;

	/**
	 * Volatile so that a stopMonitoring call from another thread is seen by the read loop on its
	 * next check.
	 */
	private volatile boolean isRunning;

	public N3FJP_RadioMonitor(ConnectionManager cm) {
		Logging.Start(this.getClass().getName());
		listenerList = new EventListenerList();
		this.cm = cm;
	}

	/*
	 * Notify all listeners that have registered interest for notification on
	 * this event type.
	 */
	public void fireActionEvent(ActionEvent evt) {
		// getListenerList returns class and listener side by side, so the loop steps by two and
		// dispatches only entries registered under ActionListener. Listeners run on the calling
		// thread, which for received lines is the monitor thread, not the Swing event thread.
		Object[] listeners = listenerList.getListenerList();
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == ActionListener.class) {
				((ActionListener) listeners[i + 1]).actionPerformed(evt);
			}
		}
	}

	public void run() {
		try {
			// Any exception the loop does not handle ends the thread after its stack trace is
			// printed.
			startMonitoring();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void reConnectMonitor() {

		try {
			// Reports the waiting state to listeners before every attempt.
			fireActionEvent(new ActionEvent(this, 123456, "Waiting for N3FJP Connection!"));

			if (clientSocket != null)
				clientSocket.close();
			try {
				// The one-second pause paces retries, since the read loop calls this method again
				// straight after each failure.
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			// If this throws, clientSocket keeps the closed previous socket or stays null, so the
			// next readLine fails or the null branch runs and another attempt follows.
			clientSocket = new Socket(ipAddress, radioPort);
		} catch (SocketException socketException) {

		} catch (IOException ex) {
			ex.printStackTrace();

		}
	}

	/**
	 * This method will be called when the thread is started. It creates a
	 * socket to the N3FJP client and opens an input stream for the socket. Then
	 * it cycles through reading the incoming data and calling the parse()
	 * method to see if anything needs to be done in response.
	 */
	public synchronized void startMonitoring() {
		isRunning = true;

		try {
			// A failed first connection falls through to reConnectMonitor, and the loop below
			// keeps retrying while clientSocket is unusable.
			clientSocket = new Socket(ipAddress, radioPort);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			reConnectMonitor();

		}

		BufferedReader reader = null;
		Socket readerSocket = null;
		while (isRunning) {
			if (clientSocket != null) {
				try {
					// A new reader is built whenever reconnecting has swapped clientSocket, so
					// reads never come from a stream of an earlier socket.
					if (reader == null || readerSocket != clientSocket) {
						InputStream input = clientSocket.getInputStream();
						reader = new BufferedReader(new InputStreamReader(input));
						readerSocket = clientSocket;
					}
					// Blocks until a full line arrives and returns null when the other end closes
					// the connection.
					String dataString = reader.readLine();

					if (dataString != null) {
						parse(dataString);
					} else {
						if (clientSocket != null) {
							clientSocket.close();
							reConnectMonitor();
						}
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
					// When stopMonitoring has closed the socket, the blocked read fails here with
					// isRunning already false, so no reconnect is made and the loop ends.
					if (isRunning)
						reConnectMonitor();
				}
			} else {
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

	/**
	 * Stops the monitoring loop, unregisters the connection manager and closes
	 * the socket to the N3FJP client.
	 */
	public void stopMonitoring() {
		// Cleared before the socket is closed so the read failure that the close causes is treated
		// as a shutdown.
		isRunning = false;
		removeActionListener(cm);
		try {
			if (clientSocket != null) clientSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		removeActionListener(cm);
	}

	public void setPort(int port) {
		radioPort = port;
	}

	public void setIPAddress(InetAddress ip) {
		ipAddress = ip;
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

	private void parse(final String dataString) {

		// Every line, tagged or not, goes to the listeners first.
		fireActionEvent(new ActionEvent(this, 123456, dataString));
		if (dataString.contains("<FREQ>")) {
			// Takes the text between the first <FREQ> and the following </FREQ>; for
			// "...<FREQ>14,074</FREQ>..." str is "14,074".
			String[] strs = dataString.split("<FREQ>");
			final String str = strs[1].split("</FREQ>")[0];
			final String band = getBandString(str);

			// Both updates are queued on the Swing event thread in this order, so the band
			// switches get the frequency before bandChangedA sees the band. Only IBandSwitch
			// panels that are visible and under software control are told, and the comma becomes a
			// decimal point before parsing.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (SwitchModel m : cm.getSwitches().values()) {
						if (m.getSCP() instanceof IBandSwitch) {
							IBandSwitch bs = (IBandSwitch) m.getSCP();
							if (bs.isVisible() && bs.isSoftwareControl()) {
								bs.freqChanged(Double.parseDouble(str.replace(",", ".")));
							}
						}
					}
				}
			});
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					cm.bandChangedA(band);
				}
			});
		}

	}

	private String getBandString(String freqString) {
		// Stays "???" when the value is below the first threshold.
		String band = "???";
		freqString = freqString.replace(",", ".");
		// Throws NumberFormatException when the text is not a number.
		double freq = Double.parseDouble(freqString);
		// Thresholds are checked in rising order and each match overwrites the previous one, so
		// the last one passed wins: 14.074 passes 1.8 through 14.0, fails 18.0 and yields "20M".
		if (1.8 <= freq) band = "160M";
		if (3.5 <= freq) band = "80M";

		if (7.0 <= freq) band = "40M";
		if (10.0 <= freq) band = "30M";
		if (14.0 <= freq) band = "20M";
		if (18.0 <= freq) band = "17M";
		if (21.0 <= freq) band = "15M";
		if (24.0 <= freq) band = "12M";
		if (28.0 <= freq) band = "10M";
		if (50.0 <= freq) band = "50";
		if (144.0 <= freq) band = "144";
		if (220.0 <= freq) band = "222";
		if (420.0 <= freq) band = "432";
		if (902.0 <= freq) band = "902";
		if (1220.0 <= freq) band = "1.2G";
		if (2300.0 <= freq) band = "2.3G";
		if (3400.0 <= freq) band = "3.4G";
		if (5660.0 <= freq) band = "5.7G";
		if (10000.0 <= freq) band = "10G";
		if (24000.0 <= freq) band = "24G";
		if (45000.0 <= freq) band = "47G";

		return band;
	}

}
