/*
 * Paints a round lamp centred in the panel, filled with a colour picked from the last value passed
 * to setStatus and outlined in dark grey; each setStatus call asks for a repaint.
 */
package com.lanlabex.gh_everyware;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * The lamp of a server row in Configuration > Servers...: green while connected or connecting,
 * yellow while retrying or disconnecting, grey when disconnected and red on an error.
 */
public class ConnectionLED extends JPanel {

    /**
     * getLampColor names three of these values; DISCONNECTED and any other number fall to the
     * default grey.
     */
    private static final int CONNECTED = 893724;
    private static final int RETRYING = 1344325;
    private static final int DISCONNECTED = 9837825;
    private static final int ERROR = 234235;

    private int status = DISCONNECTED;

    public void setStatus(int status) {
        this.status = status;
        repaint();
    }

    private Color getLampColor() {
        switch (status) {
            case CONNECTED:
                return Color.GREEN;
            case RETRYING:
                return Color.YELLOW;
            case ERROR:
                return Color.RED;
            default:
                return Color.GRAY;
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The diameter leaves room for the outline, which drawOval paints one pixel past d: on a
        // 20 x 14 panel d is 12, x 4 and y 1, and Math.max keeps d at zero on tiny panels.
        int d = Math.max(0, Math.min(getWidth(), getHeight()) - 2);
        int x = (getWidth() - d) / 2;
        int y = (getHeight() - d) / 2;
        g2.setColor(getLampColor());
        g2.fillOval(x, y, d, d);
        g2.setColor(Color.DARK_GRAY);
        g2.drawOval(x, y, d, d);
    }
}
