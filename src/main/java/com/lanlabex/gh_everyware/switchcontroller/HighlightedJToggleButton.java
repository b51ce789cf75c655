package com.lanlabex.gh_everyware.switchcontroller;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

public class HighlightedJToggleButton extends JToggleButton {

    public HighlightedJToggleButton(String s) {
        super(s);
        // The icon file is looked up relative to this class's package.
        setSelectedIcon(new ImageIcon(this.getClass().getResource("connected.jpg")));
    }

    /**
     * Recolours the background on every call, then passes the state on.
     */
    @Override
    public void setSelected(boolean pushed) {
        // highlight the background of the button that is selected or not selected
        if (pushed)
            setBackground(Color.GREEN);

        else
            setBackground(Color.GRAY);

        super.setSelected(pushed);
    }

}
