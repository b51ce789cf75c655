/*
 * Draws a circular map of an antenna switch's beam: an optional background image scaled into a
 * centred square, a half-transparent wedge for the current heading and beamwidth (mirrored when
 * bidirectional), an optional centred text label and an optional black line for a fixed sticky
 * heading. Callers push state through the setters, and paintComponent picks the normal drawing or
 * a full red error panel from the status value. The arc setters, setStatus, setImage and
 * setBeamColor repaint on their own; the sticky, string and label setters only store values that
 * show at the next repaint. A hierarchy listener rescales the image when an ancestor is resized.
 */
package com.lanlabex.gh_everyware.switchcontroller;

import com.lanlabex.gh_everyware.RotorUI;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

public class MapPanel extends JPanel implements MouseListener {

    /**
     * Compass degrees, clockwise from the top; converted to Java arc angles only when painting.
     */
    private int heading = 0;
    private int stickyHeading = 0;
    private boolean stickyMode = false;
    private int beamwidth = 0;
    private String drawString = "";
    private boolean showString;
    private Image image;
    /**
     * 0 draws the normal map; 2, 3 and 4 pick specific error texts and any other non-zero value
     * shows a plain "ERROR".
     */
    private int status = 0;
    private boolean bidirectional;
    /**
     * Copy of image that is actually drawn; null means the wedge is drawn over a grey disc instead
     * of a picture.
     */
    private Image renderedImage;
    private Color beamColor = Color.GREEN;

    public MapPanel() {
        initComponents();
    }

    public MapPanel(Image image) {
        this.image = image;
        if (image != null) {
            // Before layout the panel has zero size, so the image is kept unscaled and drawImage
            // stretches it later.
            if (getWidth() > 0 && getHeight() > 0) {
                renderedImage = image.getScaledInstance(getWidth(), getHeight(), Image.SCALE_SMOOTH);
            } else {
                renderedImage = image;
            }
        } else {
            renderedImage = null;
        }
        initComponents();
    }

    public void setImage(Image image) {
        this.image = image;
        if (image != null) {
            // When the panel has no size yet, renderedImage keeps whatever it held before, so a
            // new image only takes effect once the panel is sized.
            if (getWidth() > 0 && getHeight() > 0) {
                renderedImage = image.getScaledInstance(getWidth(), getHeight(), Image.SCALE_SMOOTH);
            }
        } else {
            renderedImage = null;
        }
        repaint();
    }

    void setStatus(int st) {
        // Compared before assigning so an unchanged status causes no repaint.
        boolean repaint = st != status;
        status = st;
        if (repaint) {
            repaint();
        }
    }

    private AlphaComposite makeComposite(float alpha) {
        int type = AlphaComposite.SRC_OVER;
        return (AlphaComposite.getInstance(type, alpha));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // status 0 means the switch is OK. The paint methods get a copy, which they dispose, so the
        // Graphics Swing passes in stays usable for the children (the hotkey label).
        if (status == 0) {
            paintNormal(g.create());
        } else {
            paintError(g.create());
        }
    }

    private void paintError(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        String errorString;
        switch (status) {
            case 2:
                errorString = "INV. COMMAND";
                break;
            case 3:
                errorString = "INV. PARAM.";
                break;
            case 4:
                errorString = "NO RESPONSE";
                break;
            default:
                errorString = "ERROR";
        }
        int strWidth = g2d.getFontMetrics().stringWidth(errorString);
        int strHeight = g2d.getFontMetrics().getHeight();

        // Centres the text horizontally, e.g. a panel 200 wide and text 80 wide start at x = 60;
        // adding a quarter of the font height to the midline roughly centres it vertically.
        int startWidth = getWidth() / 2 - strWidth / 2;
        int startHeight = getHeight() / 2 + strHeight / 4;

        g.setColor(Color.RED);
        g.fillRect(0, 0, getWidth(), getHeight());

        g.setColor(Color.WHITE);
        g.drawString(errorString, startWidth, startHeight);
        g.dispose();
    }

    public Color getBeamColor() {
        return beamColor;
    }

    public void setStickyMode(boolean mode) {
        stickyMode = mode;
    }

    public void setBeamColor(Color color) {
        // A null colour falls back to the application-wide switch colour.
        Color globalBeamColor = RotorUI.getSwitchColor();
        if (color == null) {
            beamColor = globalBeamColor;
        } else {
            beamColor = color;
        }
        repaint();
    }

    private void paintNormal(Graphics g) {

        if (renderedImage != null) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(
                    RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            // The image and wedge use the shorter side so they stay circular; e.g. 300x200 gives a
            // 200 square starting at x = 50, y = 0.
            int minDimension = getWidth();
            if (getHeight() < getWidth()) {
                minDimension = getHeight();
            }

            int squareCenterX = getWidth() / 2 - (minDimension / 2);
            int squareCenterY = getHeight() / 2 - (minDimension / 2);
            g2d.drawImage(renderedImage, squareCenterX, squareCenterY, minDimension, minDimension, this);

            // Draw heading indicators
            g2d.setComposite(makeComposite(0.5f));

            int tenPercH = (int) (getHeight() * 0.15);
            int tenPercW = (int) (getWidth() * 0.15);

            g2d.setColor(beamColor);
            // Java arcs start at 3 o'clock and run counter-clockwise, so 90 - heading maps compass
            // to arc angles; a heading and beamwidth that are both multiples of 360 fill the whole
            // disc.
            if (heading % 360 == 0 && beamwidth % 360 == 0) {
                g2d.fillArc(squareCenterX, squareCenterY, minDimension, minDimension, 90 - heading, 360);
            } else {
                // Heading 30, beamwidth 60 gives start 90 - 30 - 30 = 30 and extent 60, covering
                // compass 0 to 60.
                g2d.fillArc(squareCenterX, squareCenterY, minDimension, minDimension, 90 - heading - beamwidth / 2, beamwidth);
                if (bidirectional) {
                    // 270 instead of 90 draws the same-width wedge 180 degrees opposite.
                    g2d.fillArc(squareCenterX, squareCenterY, minDimension, minDimension, 270 - heading - beamwidth / 2, beamwidth);
                }
            }
            int strWidth = g2d.getFontMetrics().stringWidth(drawString);
            int strHeight = g2d.getFontMetrics().getHeight();

            int startWidth = getWidth() / 2 - strWidth / 2;
            int startHeight = getHeight() / 2 + strHeight / 4;

            if (showString) {
                // Full opacity for the label so it is not faded like the wedge.
                g2d.setComposite(makeComposite(1.0f));
                g2d.setColor(Color.BLACK);
                g2d.drawString(drawString, startWidth, startHeight);
            }

            // Draw sticky Heading
            if (stickyMode) {
                g2d.setColor(Color.BLACK);
                g2d.setStroke(new BasicStroke(8));
                Point center = new Point(getWidth() / 2, getHeight() / 2);
                // Evaluates to minus half the square, which with the +90 shift makes the line
                // point clockwise from the top: sticky 0 gives cos 90 = 0 and sin 90 = 1, so the
                // end is half a side above the centre; sticky 90 gives cos 180 = -1, so it ends to
                // the right.
                double radius = (minDimension / 2) - minDimension;
                Point lineEnd = new Point((int) (radius * Math.cos(Math.toRadians(stickyHeading + 90)) + center.x), (int) (radius * Math.sin(Math.toRadians(stickyHeading + 90))) + center.y);
                g2d.drawLine(center.x, center.y, lineEnd.x, lineEnd.y);
            }

        } else {
            Graphics2D g2d = (Graphics2D) g;
            g2d.getComposite();
            g2d.setComposite(makeComposite(0.5f));

            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setColor(beamColor);
            int minDimension = getWidth();
            if (getHeight() < getWidth()) {
                minDimension = getHeight();
            }
            g2d.setColor(Color.LIGHT_GRAY);
            if (renderedImage == null) {
                // Grey disc stands in for the missing map so the wedge has a background.
                g2d.fillArc(getWidth() / 2 - (minDimension / 2), getHeight() / 2 - (minDimension / 2), minDimension, minDimension, 90 - heading, 360);
            }
            g2d.setColor(beamColor);
            // Unlike the image branch, only exactly 0 and 0 here means a full circle.
            if (heading == 0 && beamwidth == 0) {
                g2d.fillArc(getWidth() / 2 - (minDimension / 2), getHeight() / 2 - (minDimension / 2), minDimension, minDimension, 90 - heading, 360);

            } else {
                g2d.fillArc(getWidth() / 2 - (minDimension / 2), getHeight() / 2 - (minDimension / 2), minDimension, minDimension, 90 - heading - beamwidth / 2, beamwidth);
                if (bidirectional) {
                    g2d.fillArc(getWidth() / 2 - (minDimension / 2), getHeight() / 2 - (minDimension / 2), minDimension, minDimension, 270 - heading - beamwidth / 2, beamwidth);
                }
            }
            int strWidth = g2d.getFontMetrics().stringWidth(drawString);
            int strHeight = g2d.getFontMetrics().getHeight();

            int startWidth = getWidth() / 2 - strWidth / 2;
            int startHeight = getHeight() / 2 + strHeight / 4;

            if (showString) {
                g2d.setComposite(makeComposite(1.0f));
                g2d.setColor(Color.BLACK);
                g2d.drawString(drawString, startWidth, startHeight);
            }

        }
        // Disposes the copy made in paintComponent, along with the composite, stroke and hints set
        // on it.
        g.dispose();
    }

    public void setStickyHeading(int sticky) {
        // Stored without repainting; it appears on the next paint and only while sticky mode is
        // on.
        stickyHeading = sticky;
    }

    /**
     * The first value becomes the heading and the second the beamwidth in degrees; a repaint
     * happens only if at least one of the three values changed.
     */
    public void setArc(int start, int end, boolean bidirectional) {
        boolean repaint = false;
        if (heading != start) {
            repaint = true;
            heading = start;
        }
        if (beamwidth != end) {
            repaint = true;
            beamwidth = end;
        }
        if (this.bidirectional != bidirectional) {
            repaint = true;
            this.bidirectional = bidirectional;
        }
        if (repaint) {
            repaint();
        }
    }

    void setString(String position) {
        // Not repainted here; the text shows at the next paint when showString is on.
        drawString = position;
    }

    void showString(boolean selected) {
        showString = selected;
    }

    /**
     * The MouseListener methods have empty bodies, so mouse events change nothing.
     */
    @Override
    public void mousePressed(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    private void initComponents() {

        // Only resizes of an ancestor trigger rescaling; moves are ignored.
        addHierarchyBoundsListener(new HierarchyBoundsListener() {
            public void ancestorMoved(HierarchyEvent evt) {
            }

            public void ancestorResized(HierarchyEvent evt) {
                formAncestorResized(evt);
            }
        });
        // BorderLayout lets a child component such as the hotkey label sit over the painted map.
        setLayout(new BorderLayout());
    }

    private void formAncestorResized(HierarchyEvent evt) {
        if (image != null) {
            // Rescales to the image's own width and height, passing this panel as the
            // ImageObserver.
            renderedImage = image.getScaledInstance(image.getWidth(this), image.getHeight(this), Image.SCALE_SMOOTH);
        }
    }

    void resetImage() {
        // Runs the image through setImage again, which rescales it to the current panel size and
        // repaints.
        setImage(image);
    }
}
