/*
 * Progress bar that paints itself as a dark rounded track with a red gradient fill instead of
 * using the look-and-feel painting. Determinate mode fills a width proportional to the completed
 * fraction. Indeterminate mode draws a block sliding back and forth, timed by the system clock and
 * kept moving by repeated repaint requests. animateTo steps the value upward from a background
 * thread.
 */
package com.brisarex.dortara.progressbar;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ModernProgressBar extends JProgressBar {


    /**
     * Static, so the color is shared by every instance; setBackgroundColor changes it for all bars
     * but repaints only this one.
     */
    private static Color backgroundColor = new Color(0x1f1f1f);

    public ModernProgressBar() {
        super();
        setOpaque(false);
        setBorder(null);
    }

    public void setBackgroundColor(Color backgroundColor) {
        ModernProgressBar.backgroundColor = backgroundColor;
        repaint();
    }

    /**
     * Each call starts its own thread that raises the value by one every delayMs until it reaches
     * targetValue. If the target is not above the current value, nothing changes. Each setValue is
     * posted to the event dispatch thread.
     */
    public void animateTo(int targetValue, int delayMs) {
        new Thread(() -> {
            int current = getValue();
            while (current < targetValue) {
                current++;
                final int val = current;
                SwingUtilities.invokeLater(() -> setValue(val));
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }).start();
    }

    @Override
    protected void paintComponent(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        int arc = 12;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Color inner = backgroundColor;

        RoundRectangle2D trackRect = new RoundRectangle2D.Double(0, 0, width, height, arc, arc);

        g2.setColor(inner);
        g2.fill(trackRect);

        if (isIndeterminate()) {
            // The block is at least 48 pixels or a third of the width, capped at the full width:
            // width 300 gives a 100-pixel block with 200 pixels of travel, and width 90 gives 48
            // pixels.
            int barWidth = Math.min(width, Math.max(48, width / 3));
            int maxTravel = Math.max(0, width - barWidth);

            long cycle = 1400L; // ms for back-and-forth
            double p = (System.currentTimeMillis() % cycle) / (double) cycle;
            double tri = p < 0.5 ? (p * 2.0) : ((1.0 - p) * 2.0); // triangle wave 0->1->0
            // Example: 350 ms into the cycle gives p 0.25 and tri 0.5, and with 200 pixels of
            // travel startX is 100.
            int startX = (int) Math.round(tri * maxTravel);

            RoundRectangle2D barRect = new RoundRectangle2D.Double(startX, 0, barWidth, height, arc, arc);

            float[] fractions = new float[]{0f, 0.5f, 1f};
            Color[] colors = new Color[]{
                    new Color(0x91060B),
                    new Color(0xFF3266),
                    new Color(0x91060B)
            };

            LinearGradientPaint grad = new LinearGradientPaint(startX, 0f, startX + barWidth, 0f, fractions, colors);
            g2.setClip(trackRect);
            g2.setPaint(grad);
            g2.fill(barRect);

            g2.dispose();
            // request repaint for animation
            repaint(50);
            return;
        }

        // determinate progress
        int w = (int) (width * getPercentComplete());
        if (w > 0) {
            RoundRectangle2D barRect = new RoundRectangle2D.Double(0, 0, w, height, arc, arc);

            float[] fractions = new float[]{0f, 0.2f, 0.5f, 1f};
            Color[] colors = new Color[]{
                    new Color(0x91060B),
                    new Color(220, 40, 45),
                    new Color(230, 45, 80),
                    new Color(0xFF3266)
            };

            LinearGradientPaint grad = new LinearGradientPaint(0f, 0f, w, 0f, fractions, colors);
            g2.setPaint(grad);
            g2.fill(barRect);

            // subtle outer edge
            g2.setColor(inner);
            // Strokes the fill's outline 2 pixels wide in the track color, so its edge blends into
            // the track.
            g2.setStroke(new BasicStroke(2f));
            g2.draw(barRect);
        }

        g2.dispose();
    }
}
