package com.lanlabex.gh_everyware;

import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

/**
 * Handles serial port line events.
 *
 */
class SerialListener 
implements SerialPortEventListener 
{
	SerialPort serialPort = null;
     
	/**
	 * Constructor
	 * @param sp SerialPort
	 */
	public SerialListener(SerialPort sp)
	{   
		serialPort = sp;
	}
        
	/**
	 * Called when the CTS or DSR line of the serial port changes.
	 * 
	 * @param event SerialPortEvent
	 */
	public synchronized void serialEvent(SerialPortEvent event) 
	{
		// Synchronized, so events for this port are handled one at a time. Only a rising DSR acts;
		// a falling DSR is ignored.
		switch (event.getEventType()) 
		{
		// listen to DSR pin
                case SerialPortEvent.DSR:
                    if(serialPort.isDSR())
                    {
                    System.out.println("DSR asserted");
                    CommPortDialog.jumpToStickyPosition();
                    }
                    break;
		case SerialPortEvent.CTS:
			// CTS low sets the PTT lock before the jump. CTS high only clears the lock.
			if (!serialPort.isCTS()) 
			{
				System.out.println("PTT Lock");
            CommPortDialog.PTTLockSwitch(true);
            CommPortDialog.jumpToStickyPosition();
            }
            if(serialPort.isCTS())
                {
                 System.out.println("PTT Unlocked");
                 CommPortDialog.PTTLockSwitch(false);
                }
                break;
        }
    }
}
// end class SerialListener
