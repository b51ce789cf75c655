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
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * Listens for Win-Test's UDP broadcast frames on the bind address and port (default 9871) and is
 * both the radio and the rotor monitor of the Win-Test mode. A frame is text such as
 * {@code RCVDFREQ: "RUN1" "" 1 5 142000}, then one checksum byte (not checked) and a NUL. Every
 * frame goes to the action listeners; then frames from another station than the station text
 * are dropped (an empty station text follows every station). Read are RCVDFREQ
 * (radio, band, frequency in 100 Hz), which sets the bands and band switches by the rules of
 * N1MM_RadioMonitor, SETAZIMUTH (its last field is the azimuth), which turns the active rotors,
 * and STOPROTOR, which stops them.
 */
public class WintestMonitor extends Thread implements IRadioMonitor, IRotorMonitor {

    private static final Pattern FRAME = Pattern.compile("(\\w+): \"([^\"]*)\" \"[^\"]*\"(.*)");

    private int port = 9871;
    private InetAddress bindAddress;
    private String stationText = "";
    private int vfo = 1;
    private EventListenerList listenerList = new EventListenerList();
    private ConnectionManager cm;
    private volatile DatagramSocket socket;
    private volatile boolean isRunning;

    public WintestMonitor(ConnectionManager cm) {
        Logging.Start(this.getClass().getName());
        this.cm = cm;
    }

    public void run() {
        try {
            startMonitoring();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The address is reusable so that Win-Test on the same computer can listen on the port too.
     * Each frame is handled on the Swing event thread; closing the socket ends the loop.
     */
    public synchronized void startMonitoring() throws IOException {
        try {
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(bindAddress, port));
            isRunning = true;
            while (isRunning) {
                byte[] buf = new byte[512];
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                // Drops the closing NUL and the checksum byte before it.
                int end = packet.getLength();
                if (end > 0 && buf[end - 1] == 0) {
                    end--;
                }
                String frame = new String(buf, 0, Math.max(end - 1, 0), StandardCharsets.ISO_8859_1);
                SwingUtilities.invokeLater(() -> parse(frame));
            }
        } catch (SocketException ex) {
            isRunning = false;
        }
    }

    /** Closes the socket, which ends the receive loop at once; a second call does nothing more. */
    public void stopMonitoring() {
        isRunning = false;
        if (socket != null) {
            socket.close();
        }
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /** Win-Test is only listened to; there is no address to send to. */
    public void setIPAddress(InetAddress ip) {
    }

    public void setBindAddress(InetAddress bindAddress) {
        this.bindAddress = bindAddress;
    }

    public void setStationText(String stationText) {
        this.stationText = stationText;
    }

    /** 1 or 2 follows that radio alone on both bands, 3 radio 1 on band A and radio 2 on band B. */
    public void setVFO(int v) {
        vfo = v;
    }

    /**
     * RotorUI registers the Test communication window as the radio and as the rotor listener of
     * this one object; it is kept once, so each frame shows once.
     */
    public void addActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
        listenerList.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

    private void parse(String frame) {
        for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
            l.actionPerformed(new ActionEvent(this, 123456, frame));
        }
        Matcher m = FRAME.matcher(frame);
        if (!m.matches() || !stationText.isEmpty() && !stationText.equals(m.group(2))) {
            return;
        }
        String[] args = m.group(3).trim().split(" +");
        try {
            if ("RCVDFREQ".equals(m.group(1))) {
                freqChanged("2".equals(args[0]), Double.parseDouble(args[2]) / 10);
            } else if ("SETAZIMUTH".equals(m.group(1))) {
                cm.turnRotor(args[args.length - 1]);
            } else if ("STOPROTOR".equals(m.group(1))) {
                cm.stopRotor();
            }
        } catch (IndexOutOfBoundsException | NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * As in N1MM_RadioMonitor: radio 2 is VFO B and any other radio VFO A. The visible
     * software-controlled band switches of that VFO always follow; the bands change only when
     * the radio is the selected one (or both are), and radio 1 or 2 selected alone sets both.
     */
    private void freqChanged(boolean radio2, double kHz) {
        for (SwitchModel m : cm.getSwitches().values()) {
            if (m.getSCP() instanceof IBandSwitch) {
                IBandSwitch bs = (IBandSwitch) m.getSCP();
                if (bs.isVisible() && bs.isSoftwareControl() && (radio2 ? bs.isVfoB() : bs.isVfoA())) {
                    bs.freqChanged(kHz / 1000);
                }
            }
        }
        // getBandString takes N1MM's 10 Hz units.
        String band = N1MM_RadioMonitor.getBandString(Double.toString(kHz * 100));
        if (vfo == 3 || vfo == (radio2 ? 2 : 1)) {
            if (!radio2 || vfo == 2) {
                cm.bandChangedA(band);
            }
            if (radio2 || vfo == 1) {
                cm.bandChangedB(band);
            }
        }
    }
}
