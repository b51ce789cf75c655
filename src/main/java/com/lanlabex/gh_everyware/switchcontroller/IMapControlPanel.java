/*
 * Switch control panel that also reports its initial position strings.
 */
package com.lanlabex.gh_everyware.switchcontroller;

public interface IMapControlPanel extends ISwitchControlPanel {

    String[] getInitialPositionString();
}
