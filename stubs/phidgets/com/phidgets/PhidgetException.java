/*
 * Stand-in for the Phidgets library, which no registry serves here: only what
 * PhidgetRotaryMonitor calls. See README.md, "Stand-ins".
 */
package com.phidgets;

public class PhidgetException extends Exception {

    public PhidgetException(String message) {
        super(message);
    }
}
