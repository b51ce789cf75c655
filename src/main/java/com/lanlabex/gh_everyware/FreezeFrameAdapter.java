package com.lanlabex.gh_everyware;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Locks a window in place for File > Lock All Windows: while frozen, a move or a resize is undone
 * and the window goes back to the bounds it had when it was frozen. A null window is ignored.
 */
public class FreezeFrameAdapter extends ComponentAdapter {

    private final Component window;
    private Rectangle frozenBounds;

    public FreezeFrameAdapter(Component window) {
        this.window = window;
    }

    public void freeze() {
        if (window != null && frozenBounds == null) {
            frozenBounds = window.getBounds();
            window.addComponentListener(this);
        }
    }

    public void unfreeze() {
        if (window != null) {
            window.removeComponentListener(this);
        }
        frozenBounds = null;
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        restore();
    }

    @Override
    public void componentResized(ComponentEvent e) {
        restore();
    }

    private void restore() {
        if (frozenBounds != null && !frozenBounds.equals(window.getBounds())) {
            window.setBounds(frozenBounds);
        }
    }
}
