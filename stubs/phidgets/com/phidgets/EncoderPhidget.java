/*
 * Stand-in for the Phidgets library, which no registry serves here: only what
 * PhidgetRotaryMonitor calls. No USB device is read. When the system property
 * phidget.stub.port names a UDP port, lines sent to 127.0.0.1 on that port drive the encoders:
 *   attach SERIAL          an encoder with that serial number attaches
 *   move SERIAL DELTA      its position changes by DELTA
 *   press SERIAL           its button goes down
 *   release SERIAL         its button comes up
 * The listeners are called from the stand-in's own thread, as the library does. Without the
 * property nothing ever attaches and waitForAttachment blocks, as with no encoder plugged in.
 * See README.md, "Stand-ins".
 */
package com.phidgets;

import com.phidgets.event.AttachEvent;
import com.phidgets.event.AttachListener;
import com.phidgets.event.DetachListener;
import com.phidgets.event.EncoderPositionChangeEvent;
import com.phidgets.event.EncoderPositionChangeListener;
import com.phidgets.event.ErrorListener;
import com.phidgets.event.InputChangeEvent;
import com.phidgets.event.InputChangeListener;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class EncoderPhidget {

    /** Serial numbers announced by "attach" lines, waiting for an opened encoder. */
    private static final BlockingQueue<Integer> arrivals = new LinkedBlockingQueue<Integer>();
    private static final Map<Integer, EncoderPhidget> attached = new ConcurrentHashMap<Integer, EncoderPhidget>();
    private static Thread driver;

    private int serialNumber = -1;
    private final List<AttachListener> attachListeners = new CopyOnWriteArrayList<AttachListener>();
    private final List<InputChangeListener> inputListeners = new CopyOnWriteArrayList<InputChangeListener>();
    private final List<EncoderPositionChangeListener> positionListeners = new CopyOnWriteArrayList<EncoderPositionChangeListener>();

    public void openAny() throws PhidgetException {
        startDriver();
    }

    public void waitForAttachment() throws PhidgetException {
        try {
            serialNumber = arrivals.take();
        } catch (InterruptedException e) {
            throw new PhidgetException("interrupted while waiting for an encoder");
        }
        attached.put(serialNumber, this);
        for (AttachListener l : attachListeners) {
            l.attached(new AttachEvent(this));
        }
    }

    public int getSerialNumber() throws PhidgetException {
        if (serialNumber < 0) {
            throw new PhidgetException("no encoder attached");
        }
        return serialNumber;
    }

    public void addAttachListener(AttachListener l) {
        attachListeners.add(l);
    }

    /** Nothing detaches in the stand-in. */
    public void addDetachListener(DetachListener l) {
    }

    /** The stand-in reports no errors. */
    public void addErrorListener(ErrorListener l) {
    }

    public void addInputChangeListener(InputChangeListener l) {
        inputListeners.add(l);
    }

    public void addEncoderPositionChangeListener(EncoderPositionChangeListener l) {
        positionListeners.add(l);
    }

    @Override
    public String toString() {
        return "Encoder " + serialNumber;
    }

    private static synchronized void startDriver() throws PhidgetException {
        String port = System.getProperty("phidget.stub.port");
        if (driver != null || port == null) {
            return;
        }
        final DatagramSocket socket;
        try {
            socket = new DatagramSocket(Integer.parseInt(port.trim()), InetAddress.getLoopbackAddress());
        } catch (Exception e) {
            throw new PhidgetException("cannot listen on UDP port " + port + ": " + e);
        }
        driver = new Thread("Phidget stand-in") {
            @Override
            public void run() {
                byte[] buf = new byte[256];
                while (true) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        socket.receive(p);
                        handle(new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII).trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        driver.setDaemon(true);
        driver.start();
    }

    private static void handle(String line) {
        String[] words = line.split("\\s+");
        if (words.length < 2) {
            return;
        }
        int serial = Integer.parseInt(words[1]);
        if (words[0].equals("attach")) {
            arrivals.add(serial);
            return;
        }
        EncoderPhidget enc = attached.get(serial);
        if (enc == null) {
            return;
        }
        if (words[0].equals("move") && words.length > 2) {
            EncoderPositionChangeEvent e = new EncoderPositionChangeEvent(enc, Integer.parseInt(words[2]));
            for (EncoderPositionChangeListener l : enc.positionListeners) {
                l.encoderPositionChanged(e);
            }
        } else if (words[0].equals("press") || words[0].equals("release")) {
            InputChangeEvent e = new InputChangeEvent(enc, words[0].equals("press"));
            for (InputChangeListener l : enc.inputListeners) {
                l.inputChanged(e);
            }
        }
    }
}
