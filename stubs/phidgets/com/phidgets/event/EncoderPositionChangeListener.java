/*
 * Stand-in for the Phidgets library: see com.phidgets.EncoderPhidget and README.md, "Stand-ins".
 */
package com.phidgets.event;

public interface EncoderPositionChangeListener {

    void encoderPositionChanged(EncoderPositionChangeEvent e);
}
