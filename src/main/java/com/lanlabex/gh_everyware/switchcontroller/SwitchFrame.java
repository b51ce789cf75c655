/*
 * Wraps a switch control panel in its own dialog window, passing most calls on to the panel and
 * keeping the last status and signal strength for the title. Moves and resizes are written to
 * SwitchUI's config manager, keyed by switch name, but only after enableChangeListeners(true) has
 * been called. Until then, placing the window programmatically does not overwrite the saved
 * location and size.
 */
package com.lanlabex.gh_everyware.switchcontroller;

import com.lanlabex.gh_everyware.RotorUI;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ComponentEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class SwitchFrame extends JDialog implements ISwitchControlPanel {

    private final ISwitchControlPanel panel;

    // When false, moves and resizes are not saved to the config manager.
    private volatile boolean enableChangeListeners = false;
    private int remoteRSSI;
    private int status;

    public SwitchFrame(ISwitchControlPanel panel) {
        this.panel = panel;
        this.setIconImage(RotorUI.IMAGE_ICON.getImage());

        this.initComponents();

        // The panel must also be a JPanel, or this cast throws ClassCastException.
        this.add((JPanel) panel);
        this.pack();
    }

    /**
     * The title is rebuilt because it shows the controlling serial number.
     */
    public void setControllingPhidgetSN(int serialNumber) {
        panel.setControllingPhidgetSN(serialNumber);
        updateTitle();
    }

    public int getControllingPhidgetSN() {
        return panel.getControllingPhidgetSN();
    }

    public void setImage(Image image) {
        panel.setImage(image);
    }

    public void resetImage() {
        panel.resetImage();
    }

    public void setBeamColor(Color color) {
        this.panel.setBeamColor(color);

    }

    /**
     * The BoxLayout with LINE_AXIS lays the added panel out horizontally inside the content pane.
     */
    private void initComponents() {

        this.addComponentListener(new java.awt.event.ComponentAdapter() {

            @Override
            public void componentMoved(ComponentEvent evt) {
                formComponentMoved(evt);
            }

            @Override
            public void componentResized(ComponentEvent evt) {
                formComponentResized(evt);
            }
        });

        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.LINE_AXIS));

        pack();
    }

    private void formComponentMoved(ComponentEvent evt) {
        // Save the location 
        if (this.enableChangeListeners) {
            SwitchUI.getInstance().getConfigMgr().setLocation(getSwitchName(), this.getLocation());
        }
    }

    /**
     * The size is saved only when listeners are enabled, but the image is reset on every resize so
     * the panel redraws it for the new size.
     */
    private void formComponentResized(ComponentEvent evt) {

        // Save the size
        if (this.enableChangeListeners) {
            SwitchUI.getInstance().getConfigMgr().setSize(getSwitchName(), this.getSize());
        }

        resetImage();

    }

    public synchronized void enableChangeListeners(boolean b) {
        this.enableChangeListeners = b;
    }

    public void setPosition(String position) {
        panel.setPosition(position);
    }

    public void showDropDownMenu(boolean selected) {
        panel.showDropDownMenu(selected);
    }

    public void updateSwitch(String position, int status, int remoteRSSI) {
        panel.updateSwitch(position, status, remoteRSSI);

        this.status = status;
        this.remoteRSSI = remoteRSSI;
        updateTitle();
    }

    public void updateSwitchLocks(String[] position) {
        panel.updateSwitchLocks(position);
    }

    /**
     * The Integer arguments are unboxed into int fields, so a null status or remoteRSSI throws
     * NullPointerException after the panel has already been updated.
     */
    public void updateTornado(String[] headings, Integer status, Integer remoteRSSI, String position) {
        panel.updateTornado(headings, status, remoteRSSI, position);

        this.status = status;
        this.remoteRSSI = remoteRSSI;
        updateTitle();
    }

    /**
     * Example: status 0, RSSI -70 and serial 12345 give "-70dBm EK: 12345"; status 3 with serial 0
     * gives "Error".
     */
    public void updateTitle() {

        StringBuffer sb = new StringBuffer();
        // status codes 0 and 9 are treated as online
        boolean onLine = status == 0 || status == 9;
        if (onLine) {
            sb.append(remoteRSSI + "dBm");
            this.setTitle(remoteRSSI + "dBm");
        } else {
            sb.append("Error");
        }

        if (panel.getControllingPhidgetSN() != 0) {
            sb.append(" EK: " + panel.getControllingPhidgetSN());
        }
        // This call replaces the title set in the online branch, so the combined text is what is
        // finally shown.
        this.setTitle(sb.toString());

    }

    @Override
    public void setVisible(boolean b) {
        // The frame and the panel are only changed when the visibility actually changes, which
        // keeps the two in step and skips repeated calls.
        if (b && !isVisible()) {
            super.setVisible(b);
            this.panel.setVisible(b);
        } else if (!b && isVisible()) {
            super.setVisible(b);
            this.panel.setVisible(b);
        }
    }

    @Override
    public String getSwitchName() {
        return this.panel.getSwitchName();
    }

    @Override
    public String[] getPositions() {
        return this.panel.getPositions();
    }

    public void updateKeystrokes() {
        // not implemented
    }

    public void movePosition(int numPositions) {
        this.panel.movePosition(numPositions);
    }

}
