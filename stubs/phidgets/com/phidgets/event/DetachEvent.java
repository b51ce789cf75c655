/*
 * Stand-in for the Phidgets library: see com.phidgets.EncoderPhidget and README.md, "Stand-ins".
 */
package com.phidgets.event;

import com.phidgets.EncoderPhidget;

public class DetachEvent {

    private final EncoderPhidget source;

    public DetachEvent(EncoderPhidget source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return source + " detach";
    }
}
