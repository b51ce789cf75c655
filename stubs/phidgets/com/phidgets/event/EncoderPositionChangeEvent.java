/*
 * Stand-in for the Phidgets library: see com.phidgets.EncoderPhidget and README.md, "Stand-ins".
 */
package com.phidgets.event;

import com.phidgets.EncoderPhidget;

/**
 * Unlike Phidgets, there is no getIndex(), so the encoder index is lost.
 */
public class EncoderPositionChangeEvent {

    private final EncoderPhidget source;
    private final int value;

    public EncoderPositionChangeEvent(EncoderPhidget source, int value) {
        this.source = source;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return source + " position change " + value;
    }
}
