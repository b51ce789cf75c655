/*
 * Stand-in for the Phidgets library: see com.phidgets.EncoderPhidget and README.md, "Stand-ins".
 */
package com.phidgets.event;

import com.phidgets.EncoderPhidget;

/**
 * Unlike Phidgets, there is no getIndex(), so which input changed is lost.
 */
public class InputChangeEvent {

    private final EncoderPhidget source;
    private final boolean state;

    public InputChangeEvent(EncoderPhidget source, boolean state) {
        this.source = source;
        this.state = state;
    }

    public boolean getState() {
        return state;
    }

    @Override
    public String toString() {
        return source + " input " + state;
    }
}
