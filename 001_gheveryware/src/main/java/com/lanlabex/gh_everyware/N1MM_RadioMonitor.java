/*
 * Receives UDP datagrams on a local port and turns their tags into band and frequency updates for
 * the ConnectionManager and its band switches. The thread's run calls startMonitoring, which
 * blocks in a receive loop and hands each datagram's text to parse. parse reads the FocusEntry,
 * RadioNr and TXFreq or Freq tags, notifies the registered ActionListeners, and queues the switch
 * and band work onto the Swing event thread. The vfo setting decides which radio's packets drive
 * the A and B band selections. stopMonitoring ends the loop by closing the socket, which unblocks
 * the pending receive.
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
import java.net.SocketException;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public class N1MM_RadioMonitor extends Thread implements IRadioMonitor {

    /**
     * Port that the socket binds in startMonitoring. setPort only affects the next start, because
     * an already bound socket keeps its port.
     */
    private int radioPort = 12060;
    private int n1mmHandle = 0;
    /**
     * Chooses which radio's packets drive band changes: 1 means radio 1 only, 2 means radio 2
     * only, 3 means both. With 1 or 2, the chosen radio also sets the other band selection.
     */
    private int vfo = 1; // 1, 2, 3 (SO2R/V)
    /**
     * Holds the ActionListeners that are told about every packet carrying a RadioNr tag.
     */
    private EventListenerList listenerList;
    /**
     * Supplies the switch models and receives bandChangedA/B. It is also the listener that
     * stopMonitoring removes.
     */
    private ConnectionManager cm;
    DatagramSocket socket;
    /**
     * Loop flag, cleared by stopMonitoring or when the socket fails.
     */
    private boolean isRunning;

    public N1MM_RadioMonitor(ConnectionManager cm) {
        Logging.Start(this.getClass().getName());
        listenerList = new EventListenerList();
        this.cm = cm;
    }

    /**
     * The EventListenerList array stores class/listener pairs side by side, so even indexes hold
     * the class and the next index holds the listener. Listeners run on the calling thread, which
     * here is the monitor thread.
     */
    public void fireActionEvent(ActionEvent evt) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Notify those that are interested in this event
        for(int i = 0; i < listeners.length; i += 2)
            if(listeners[i] == ActionListener.class)
                ((ActionListener)listeners[i + 1]).actionPerformed(evt);
    }

    @Override
    public void run() {
        try {
            // A SocketException or IOException is printed and then ends the thread; nothing here
            // restarts it.
            startMonitoring();
        }
        catch (SocketException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public synchronized void startMonitoring() throws SocketException, IOException {
        try {
            // If the port is already bound, this throws a SocketException, which the catch below
            // handles, so the loop never starts.
            socket = new DatagramSocket(radioPort);
            isRunning=true;

            while(isRunning) {
                // A fresh buffer for each packet means bytes past the received length are zeros,
                // not text from an earlier packet. The String spans the whole 512 bytes, but parse
                // only searches it for tags.
                byte[] buf = new byte[512];
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                // Blocks until a datagram arrives. When stopMonitoring closes the socket, this
                // throws a SocketException, which ends the loop.
                socket.receive(packet);
                String dataString = new String(packet.getData());

                parse(dataString);
            }
        }
        catch(SocketException ex) {
            isRunning = false;
            // Resets the stored focus handle to "0" when the socket closes or fails.
            FocusReturnWindow.SetFocusHandle("0");
        }
    }

    @Override
    public int getPort() {
        return radioPort;
    }

    @Override
    public void stopMonitoring() {
        isRunning = false;
        removeActionListener(cm);
        // Closing the socket is what actually stops startMonitoring, because the flag is checked
        // only between packets.
        if(socket!=null)
            socket.close();
        removeActionListener(cm);
        FocusReturnWindow.SetFocusHandle("0");
    }

    @Override
    public void setIPAddress(InetAddress ip) { /* N/A */ }

    @Override
    public void setPort(int port) {
        radioPort = port;
    }

    @Override
    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    @Override
    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

    @Override
    public void setVFO(int v) {
        this.vfo = v;
    }

    private void parse(String dataString) {
        boolean process = false;
        
        // Only the text inside the first FocusEntry tag pair is used. If the closing tag is
        // missing, the rest of the datagram becomes the handle.
        if(dataString.contains("<FocusEntry>")) {
            String[] strs = dataString.split("<FocusEntry>");
            String entryWindowHnd = strs[1].split("</FocusEntry>")[0];
            FocusReturnWindow.SetFocusHandle(entryWindowHnd);
        }

        final String vfoString;
        if(dataString.contains("<RadioNr>")) {
            String[] strs = dataString.split("<RadioNr>");
            String vfoStr = strs[1].split("</RadioNr>")[0];
            // Listeners receive the whole datagram as the action command, with id 123456, before
            // any VFO filtering, so they see packets for every radio.
            fireActionEvent(new ActionEvent(this, 123456, dataString));
            // process becomes true when the packet's radio matches vfo: radio "1" with vfo 1 or 3,
            // radio "2" with vfo 2 or 3. Any other RadioNr value leaves process false and also
            // matches neither VFO test below, so it causes no switch or band update.
            if("1".equals(vfoStr)) {
                if(vfo == 1 || vfo == 3) process=true;
            }
            else if("2".equals(vfoStr)) {
                if(vfo == 2 || vfo == 3) process=true;
            }
            vfoString = vfoStr;
        }
        else {
            // Datagrams without a RadioNr tag count as radio 1 and are always processed.
            process=true;
            vfoString="1";
        }

        final String band;
        // TXFreq wins; Freq is read only when no TXFreq tag exists.
        if(dataString.contains("<TXFreq>")) {
            String[] strs = dataString.split("<TXFreq>");
            // Commas become dots so that decimal-comma values parse. A value that is not a number
            // makes Double.parseDouble throw NumberFormatException out of parse.
            final String str = strs[1].split("</TXFreq>")[0].replace(",", ".");
            band = getBandString(str);

            // Each visible, software-controlled band switch bound to the packet's VFO gets the
            // frequency divided by 100000, so "1402500" becomes 14.025. This ignores process, so
            // it follows both radios whatever vfo is set to.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    for(SwitchModel m : cm.getSwitches().values()) {
                        if(m.getSCP() instanceof IBandSwitch) {
                            IBandSwitch bs = (IBandSwitch)m.getSCP();
                            if(bs.isVisible() && bs.isSoftwareControl()) {
                                if("1".equals(vfoString) && bs.isVfoA()) {
                                    bs.freqChanged(Double.parseDouble(str)/100000.0);
                                }
                                else if("2".equals(vfoString) && bs.isVfoB()) {
                                    bs.freqChanged(Double.parseDouble(str)/100000.0);
                                }
                            }

                        }
                    }
                }
            });

            // Radio 1 sets band A, and with vfo 1 it sets band B too, so both selections follow
            // radio 1. vfo is read when the queued task runs, not when the packet arrived.
            if("1".equals(vfoString) && process) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        cm.bandChangedA(band);
                        if(vfo==1) {
                            cm.bandChangedB(band);
                        }
                    }
                });
            }
            else if("2".equals(vfoString) && process) {
                // Mirrors the radio 1 case: radio 2 sets band B, and with vfo 2 it also sets band
                // A.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        cm.bandChangedB(band);
                        if(vfo==2) {
                            cm.bandChangedA(band);
                        }
                    }
                });
            }
        }
        else if(dataString.contains("<Freq>")) {
            // Datagrams that carry only Freq get the same handling as TXFreq.
            String[] strs = dataString.split("<Freq>");
            final String str = strs[1].split("</Freq>")[0].replace(",", ".");
            band = getBandString(str);

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    for(SwitchModel m : cm.getSwitches().values()) {
                        if(m.getSCP() instanceof IBandSwitch) {
                            IBandSwitch bs = (IBandSwitch)m.getSCP();
                            if(bs.isVisible() && bs.isSoftwareControl()) {
                                if("1".equals(vfoString) && bs.isVfoA()) {
                                    bs.freqChanged(Double.parseDouble(str)/100000.0);
                                }
                                else if("2".equals(vfoString) && bs.isVfoB()) {
                                    bs.freqChanged(Double.parseDouble(str)/100000.0);
                                }
                            }

                        }
                    }
                }
            });


            if("1".equals(vfoString) && process) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        cm.bandChangedA(band);
                        if(vfo==1) {
                            cm.bandChangedB(band);
                        }
                    }
                });
            }
            else if("2".equals(vfoString) && process) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        cm.bandChangedB(band);
                        if(vfo==2) {
                            cm.bandChangedA(band);
                        }
                    }
                });
            }
        }
    }

    /**
     * Checks the band's lower edges in rising order, and each match overwrites the last, so the
     * highest edge not above the value wins. The input is divided by 100 to give kHz. For example,
     * "703000" becomes 7030.0, which passes 1800, 3500 and 7000 but not 10000, giving "40M".
     * Values below 1800 stay "???". Labels from 50 upward carry no "M".
     */
    private String getBandString(String freqString) {
        /** Determine the band string */
        String band = "???";
        freqString = freqString.replace(",", ".");
        double freq = Double.parseDouble(freqString);
        freq /= 100.0;
        if(1800.0 <= freq) band = "160M";
        if(3500.0 <= freq) band = "80M";
        if(7000.0 <= freq) band = "40M";
        if(10000.0 <= freq) band = "30M";
        if(14000.0 <= freq) band = "20M";
        if(18000.0 <= freq) band = "17M";
        if(21000.0 <= freq) band = "15M";
        if(24000.0 <= freq) band = "12M";
        if(28000.0 <= freq) band = "10M";
        if(50000.0 <= freq) band = "50";
        if(144000.0 <= freq) band = "144";
        if(220000.0 <= freq) band = "222";
        if(420000.0 <= freq) band = "432";
        if(902000.0 <= freq) band = "902";
        if(1220000.0 <= freq) band = "1.2G";
        if(2300000.0 <= freq) band = "2.3G";
        if(3400000.0 <= freq) band = "3.4G";
        if(5660000.0 <= freq) band = "5.7G";
        if(10000000.0 <= freq) band = "10G";
        if(24000000.0 <= freq) band = "24G";
        if(45000000.0 <= freq) band = "47G";
        return band;
    }
}
