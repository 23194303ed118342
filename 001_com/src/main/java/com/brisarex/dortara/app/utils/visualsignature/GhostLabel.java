/*
 * A transparent overlay the size of the document viewer, placed at its origin, that draws dashed
 * guide lines out from each corner of the controller's current signature field label and decides
 * what mouse input does. It has two modes. With leading lines enabled, which is the constructor's
 * default, the wheel pages through the viewer and clicks and presses are consumed. With them
 * disabled, the lines are drawn in a fully transparent colour and the wheel steps to the previous
 * or next signature field instead. The line colour is static, so switching mode on one instance
 * changes what every GhostLabel paints, while the listeners belong to each instance.
 */
package com.brisarex.dortara.app.utils.visualsignature;

import app.controllers.VisualSignatureController;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class GhostLabel extends JLabel {
    private final VisualSignatureController visualSignatureSettingsController;

    private static final Color ACTIVE_COLOR = new Color(255, 0, 0, 125);
    private static final Color INACTIVE_COLOR = new Color(255, 255, 255, 0);

    /**
     * Static and shared by all instances; the enable and disable methods are the only writers.
     */
    private static Color leadingLinesColor = ACTIVE_COLOR;

    public GhostLabel(VisualSignatureController visualSignatureSettingsController) {
        this.visualSignatureSettingsController = visualSignatureSettingsController;
        enableLeadingLinesInGhostLabel();
        configureGhostLabel();
        addListeners();
    }

    private void configureGhostLabel() {
        setOpaque(false);
        setSize(visualSignatureSettingsController.getDocumentViewer().getSize());
        setLocation(0, 0);
    }

    /**
     * Drops every mouse, motion and wheel listener, including any registered from outside, so
     * reinstalling a mode's listeners never stacks duplicate handlers.
     */
    private void removeListeners() {
        for (MouseListener listener : getMouseListeners()) removeMouseListener(listener);
        for (MouseMotionListener listener : getMouseMotionListeners()) removeMouseMotionListener(listener);
        for (MouseWheelListener listener : getMouseWheelListeners()) removeMouseWheelListener(listener);
    }

    /**
     * Installs only a wheel listener, so clicks are no longer consumed in this mode. A negative
     * precise rotation steps to the previous field; zero or positive steps to the next one.
     */
    private void addSpecialListener() {
        removeListeners();
        addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                if (e.getPreciseWheelRotation() < 0) {
                    visualSignatureSettingsController.previousSignatureField();
                } else {
                    visualSignatureSettingsController.nextSignatureField();
                }
            }
        });
    }

    private void addListeners() {
        removeListeners();
        addMouseWheelListener(new MouseAdapter() {
            public void mouseWheelMoved(MouseWheelEvent e) {

                int pageNumber = visualSignatureSettingsController.getDocumentViewer().getCurrentPageNumber();

                // An integer rotation below zero goes back one page and anything else goes forward
                // one, so from page 3 a rotation of -1 gives page 2. The page number is not
                // clamped here.
                if (e.getWheelRotation() < 0) {
                    visualSignatureSettingsController.getDocumentViewer().setCurrentPage(pageNumber - 1);
                } else {
                    visualSignatureSettingsController.getDocumentViewer().setCurrentPage(pageNumber + 1);
                }
            }
        });

        // Click and press events are only marked consumed; the label does nothing else with them.
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                evt.consume();
            }

            @Override
            public void mousePressed(MouseEvent e) {
                e.consume();
            }
        });
    }


    @Override
    protected void paintComponent(Graphics g) {
        // Hints, stroke and colour are set on a copy of the Graphics, so none of them leak into
        // the g passed to super.paintComponent or to later painting; the copy is disposed at the
        // end.
        Graphics2D g2d = (Graphics2D) g.create();
        if (leadingLinesColor.equals(INACTIVE_COLOR)) {
            g2d.setColor(new Color(255, 255, 255, 0));
            g2d.fillRect(0, 0, getWidth(), getHeight());
        }
        super.paintComponent(g);
        // Guides are drawn only while the controller's static signature field label exists. Its
        // bounds are used directly as coordinates in this label.
        if (VisualSignatureController.getSignatureFieldLabel() != null) {
            configureGraphics(g2d);
            drawSignatureFieldBounds(g2d, VisualSignatureController.getSignatureFieldLabel().getBounds());
        }
        g2d.dispose();
    }

    /**
     * A one-pixel dashed stroke, five pixels on and two off. In disabled mode the colour has zero
     * alpha, so the lines are drawn but not visible.
     */
    private void configureGraphics(Graphics2D g2d) {
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        float[] dash = {5.0f, 2.0f};
        g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f));
        g2d.setColor(leadingLinesColor);
    }

    /**
     * For bounds (100, 50, 40, 20) the corners are (100,50), (140,50), (100,70) and (140,70).
     */
    private void drawSignatureFieldBounds(Graphics2D g2d, Rectangle labelBounds) {
        Point topLeft = new Point(labelBounds.x, labelBounds.y);
        Point topRight = new Point(labelBounds.x + labelBounds.width, labelBounds.y);
        Point bottomLeft = new Point(labelBounds.x, labelBounds.y + labelBounds.height);
        Point bottomRight = new Point(labelBounds.x + labelBounds.width, labelBounds.y + labelBounds.height);

        drawBoundingLines(g2d, topLeft, topRight, bottomLeft, bottomRight);
    }

    private void drawBoundingLines(Graphics2D g2d, Point topLeft, Point topRight, Point bottomLeft, Point bottomRight) {
        // Each corner gets one horizontal and one vertical line, 1000 pixels long, pointing away
        // from the field. Left corners extend left, right corners right, top corners up and bottom
        // corners down. For a top-left corner at (100,50) the lines run from (-900,50) and from
        // (100,-950) to the corner. Parts outside the label are clipped.
        final int lineLength = 1000;

        // Top-left corner
        g2d.drawLine(topLeft.x - lineLength, topLeft.y, topLeft.x, topLeft.y);
        g2d.drawLine(topLeft.x, topLeft.y - lineLength, topLeft.x, topLeft.y);

        // Top-right corner
        g2d.drawLine(topRight.x + lineLength, topRight.y, topRight.x, topRight.y);
        g2d.drawLine(topRight.x, topRight.y - lineLength, topRight.x, topRight.y);

        // Bottom-left corner
        g2d.drawLine(bottomLeft.x - lineLength, bottomLeft.y, bottomLeft.x, bottomLeft.y);
        g2d.drawLine(bottomLeft.x, bottomLeft.y + lineLength, bottomLeft.x, bottomLeft.y);

        // Bottom-right corner
        g2d.drawLine(bottomRight.x + lineLength, bottomRight.y, bottomRight.x, bottomRight.y);
        g2d.drawLine(bottomRight.x, bottomRight.y + lineLength, bottomRight.x, bottomRight.y);
    }


    /**
     * Restores the visible colour and the paging and click-consuming listeners; the revalidate and
     * repaint are queued on the Swing event thread.
     */
    public void enableLeadingLinesInGhostLabel() {
        leadingLinesColor = ACTIVE_COLOR;
        addListeners();
        SwingUtilities.invokeLater(() -> {
            revalidate();
            repaint();
        });
    }

    /**
     * Makes the guides invisible and leaves only the wheel listener that steps between signature
     * fields.
     */
    public void disableLeadingLinesInGhostLabel() {
        leadingLinesColor = INACTIVE_COLOR;
        removeListeners();
        addSpecialListener();
        SwingUtilities.invokeLater(() -> {
            revalidate();
            repaint();
        });

    }
}
