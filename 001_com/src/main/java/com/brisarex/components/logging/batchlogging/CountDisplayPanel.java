/*
 * Shows a caption above a large centered number on a white rectangle. The panel is non-opaque and
 * paints its own background before Swing paints the labels.
 */
package com.brisarex.components.logging.batchlogging;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CountDisplayPanel extends JPanel {

    private final JLabel countLabel;

    /**
     * The count is turned into text once here; later updates go through setCount, which accepts
     * any string.
     */
    public CountDisplayPanel(final String text, final int count, final int labelFontSize, final int countFontSize) {
        super();
        // Non-opaque, so the superclass paint does not cover the white fill drawn in
        // paintComponent.
        setOpaque(false);
        setLayout(new BorderLayout());

        final Color deliveryPromptColor = new Color(50, 50, 50);

        final JLabel deliveryPromptLabel = new JLabel(text, SwingConstants.CENTER);
        deliveryPromptLabel.setFont(new Font("Segoe UI", Font.BOLD, labelFontSize));
        deliveryPromptLabel.setForeground(deliveryPromptColor);
        deliveryPromptLabel.setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));
        add(deliveryPromptLabel, BorderLayout.NORTH);

        countLabel = new JLabel(count + "", SwingConstants.CENTER);
        countLabel.setFont(new Font("Segoe UI", Font.BOLD, countFontSize));
        countLabel.setForeground(deliveryPromptColor);
        countLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        add(countLabel, BorderLayout.CENTER);
    }

    public void setCount(final String aCount) {
        countLabel.setText(aCount);
    }

    /**
     * Returns the label text, which need not be a number after setCount.
     */
    public String getCount() {
        return countLabel.getText();
    }

    @Override
    protected void paintComponent(final Graphics aGraphics) {
        // Painting uses a copy of the Graphics so the antialiasing hint and paint do not carry
        // into super.paintComponent. The copy is disposed before that call.
        final Graphics2D g2d = (Graphics2D) aGraphics.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        final int w = getWidth();
        final int h = getHeight();

        // Zero arcs make the rounded rectangle a plain rectangle, and a gradient from white to
        // white is a solid white fill.
        final int arcWidth = 0;
        final int arcHeight = 0;

        final Paint backgroundPaint = new GradientPaint(0, 0, Color.WHITE, w, h, Color.WHITE);

        g2d.setPaint(backgroundPaint);
        g2d.fill(new RoundRectangle2D.Float(0, 0, w, h, arcWidth, arcHeight));

        g2d.dispose();

        super.paintComponent(aGraphics);
    }

}
