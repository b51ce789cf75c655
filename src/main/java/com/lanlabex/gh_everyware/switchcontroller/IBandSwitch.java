/*
 * Contract for a band switch that reacts to frequency changes and exposes three on/off indicators:
 * VFO A, VFO B and software control.
 */
package com.lanlabex.gh_everyware.switchcontroller;

public interface IBandSwitch {

    void freqChanged(double frequency);

    String[] getInitialPositionString();

    boolean isVisible();

    // "getters" and "setters" for the indicators
    boolean isVfoA();

    void setVfoA(boolean state);

    boolean isVfoB();

    void setVfoB(boolean state);

    boolean isSoftwareControl();

    void setSoftwareControl(boolean state);
}
