/*
 * Stand-in for the Phidgets library: see com.phidgets.EncoderPhidget and README.md, "Stand-ins".
 */
package com.phidgets.event;

import com.phidgets.EncoderPhidget;

public class AttachEvent {

    private final EncoderPhidget source;

    public AttachEvent(EncoderPhidget source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return source + " attach";
    }
}
