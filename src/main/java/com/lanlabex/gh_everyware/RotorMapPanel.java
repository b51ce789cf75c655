package com.lanlabex.gh_everyware;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPanel;

/**
 * The map of RotorMapFrame: the background image in a centred square, and one half-transparent
 * beam for each checked rotor of RotorUI.getVisibleRotorsForMapA(), at the heading its panel
 * shows and as wide as the rotor's beam width. Index i of that list matches check box i of the
 * frame and, when the rotor has no colour of its own, RotorMapFrame.MAP_COLORS[i].
 */
public class RotorMapPanel extends JPanel {

    private RotorMapFrame parentFrame;
    private Image image;
    private Image renderedImage;
    /**
     * The pointer position, or null while the pointer is outside the panel and no pop-up shows.
     */
    private Point mouse;

    public RotorMapPanel() {
        MouseAdapter tracker = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                mouse = e.getPoint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                mouse = e.getPoint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Kept while the pop-up shows, so its items still name the rotor it was opened over.
                if (getComponentPopupMenu() == null || !getComponentPopupMenu().isVisible()) {
                    mouse = null;
                }
            }
        };
        addMouseListener(tracker);
        addMouseMotionListener(tracker);
    }

    public void setParentFrame(RotorMapFrame frame) {
        parentFrame = frame;
    }

    public void setImage(Image image) {
        this.image = image;
        if (image == null) {
            renderedImage = null;
        } else if (getWidth() > 0 && getHeight() > 0) {
            // Before layout the size is zero; resetImage scales it once the panel has a size.
            renderedImage = image.getScaledInstance(getSquareSize(), getSquareSize(), Image.SCALE_SMOOTH);
        } else {
            renderedImage = image;
        }
        repaint();
    }

    public void resetImage() {
        setImage(image);
    }

    public void updateDisplay() {
        repaint();
    }

    /**
     * The checked rotor whose beam lies under the pointer (the one drawn last where beams
     * overlap), or null.
     */
    public RotorModel getRotorUnderMouse() {
        Point p = mouse;
        if (p == null || parentFrame == null) {
            return null;
        }
        double dx = p.x - getWidth() / 2.0;
        double dy = p.y - getHeight() / 2.0;
        if (Math.hypot(dx, dy) > getSquareSize() / 2.0) {
            return null;
        }
        // Compass bearing of the pointer: 0 up, clockwise.
        double bearing = Math.toDegrees(Math.atan2(dx, -dy));
        RotorModel found = null;
        List<RotorModel> rotors = RotorUI.getInstance().getVisibleRotorsForMapA();
        for (int i = 0; i < rotors.size(); i++) {
            int heading = rotors.get(i).getRCP().getHeading();
            if (parentFrame.isRotorChecked(i) && heading >= 0) {
                double off = Math.abs(((bearing - heading) % 360 + 540) % 360 - 180);
                if (off <= parentFrame.getBeamwidth(i) / 2.0) {
                    found = rotors.get(i);
                }
            }
        }
        return found;
    }

    private int getSquareSize() {
        return Math.min(getWidth(), getHeight());
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int size = getSquareSize();
        int x = getWidth() / 2 - size / 2;
        int y = getHeight() / 2 - size / 2;
        if (renderedImage != null) {
            g2d.drawImage(renderedImage, x, y, size, size, this);
        } else {
            g2d.setColor(Color.LIGHT_GRAY);
            g2d.fillOval(x, y, size, size);
        }
        if (parentFrame != null) {
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            List<RotorModel> rotors = RotorUI.getInstance().getVisibleRotorsForMapA();
            for (int i = 0; i < rotors.size(); i++) {
                RotorModel rotor = rotors.get(i);
                int heading = rotor.getRCP().getHeading();
                if (!parentFrame.isRotorChecked(i) || heading < 0) {
                    continue;
                }
                Color color = rotor.getColor();
                g2d.setColor(color != null ? color : RotorMapFrame.MAP_COLORS[i]);
                int beamwidth = parentFrame.getBeamwidth(i);
                // Java2D arcs start at 3 o'clock and run counterclockwise.
                g2d.fillArc(x, y, size, size, 90 - heading - beamwidth / 2, beamwidth);
            }
        }
        g2d.dispose();
    }
}
