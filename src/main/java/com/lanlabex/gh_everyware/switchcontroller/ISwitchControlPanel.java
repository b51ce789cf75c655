/*
 * Contract for a switch control panel view that takes status, lock and tornado updates, shows its
 * position, image and beam color, and can move to or report its positions.
 */
package com.lanlabex.gh_everyware.switchcontroller;

import java.awt.Color;
import java.awt.Image;

public interface ISwitchControlPanel {

    /**
     * Status codes run from -1 for unknown through 0 to 4, then jump to 9 for STATUS_IN_MOTION, so
     * code must not assume a contiguous range.
     */
    int STATUS_UNKNOWN = -1;
    int STATUS_GOOD = 0;
    int STATUS_ERROR = 1;
    int STATUS_INVALID_COMMAND = 2;
    int STATUS_INVALD_PARAMETER = 3;
    int STATUS_NO_RESPONSE = 4;
    int STATUS_IN_MOTION = 9;

    void setBeamColor(Color color);

    void setImage(Image image);

    void resetImage();

    void setPosition(String position);

    void showDropDownMenu(boolean show);

    void updateKeystrokes();

    void updateSwitch(String positionRequest, int status, int expectedPosition);

    void updateSwitchLocks(String[] locks);

    void updateTornado(String[] positions, Integer interval, Integer positionCount, String command);

    void setVisible(boolean visible);

    boolean isVisible();

    String getSwitchName();

    String[] getPositions();

    void setControllingPhidgetSN(int phidgetSN);

    int getControllingPhidgetSN();

    void movePosition(int position);
}
