/*
 * Draws a toggle button that, while selected, fills its whole area with a settable color and then
 * paints only its border; unselected, it turns opaque again and uses the normal painting.
 */
package com.lanlabex.gh_everyware.switchcontroller;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JToggleButton;

public class CustomToggleButton extends JToggleButton {

    private Color _unselectedBackgroundColor = Color.GRAY;
    private Color _selectedBackgroundColor = Color.GREEN;

    public CustomToggleButton() {
        super();
    }

    public CustomToggleButton(String text) {
        super(text);
    }

    public void setSelectedBackgroundColor(Color selectedBackgroundColor) {
        _selectedBackgroundColor = selectedBackgroundColor;
    }

    @Override
    protected void paintComponent(java.awt.Graphics g) {
        // Works on a copy of the Graphics, so the dispose at the end leaves the caller's context
        // untouched.
        g = g.create();
        if (this.isSelected()) {
            Graphics2D g2d = (Graphics2D) g;
            setOpaque(false);
            g2d.setColor(_selectedBackgroundColor);
            g2d.fillRect(0, 0, getWidth(), getHeight());
            paintBorder(g);

        } else {
            setOpaque(true);
            super.paintComponent(g);
        }
        g.dispose();
    }
}
