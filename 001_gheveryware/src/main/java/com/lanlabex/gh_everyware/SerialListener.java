/*
 * Reacts to serial control-line changes, calling CommPortDialog.jumpToStickyPosition when CTS
 * drops or DSR rises.
 */
package com.lanlabex.gh_everyware;

import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

class SerialListener implements SerialPortEventListener {

    // This is a callback, do not consume too much CPU time here!
    SerialPort serialPort = null;

    public SerialListener(SerialPort sp) {
        serialPort = sp;
    }

    /**
     * Synchronized, so events are handled one at a time; all other event types are ignored.
     */
    public synchronized void serialEvent(SerialPortEvent event) {
        switch (event.getEventType()) {
            case SerialPortEvent.CTS:
                if (!(serialPort.isCTS())) {
                    CommPortDialog.jumpToStickyPosition();
                }
            
                break;
            case SerialPortEvent.DSR:
                if (serialPort.isDSR()) {
                    CommPortDialog.jumpToStickyPosition();
                }
                break;
            default:
                break;
        }
    }
}
