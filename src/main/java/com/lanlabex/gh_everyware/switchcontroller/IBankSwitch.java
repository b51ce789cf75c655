package com.lanlabex.gh_everyware.switchcontroller;

/**
 * Marker type that adds nothing, so implementers need only ISwitchControlPanel's methods.
 */
public interface IBankSwitch extends ISwitchControlPanel {

    // no new methods
}
