/*
 * A signature preview label. It draws a logo scaled into the left fifth of its width and the
 * signature text line by line to the right of it, and switches its background colour between an
 * active and an inactive value. Its size is the base width and height from the constructor
 * multiplied by a scaling factor and zoom. Its location is offset by DEVIATION_ERROR and rounded
 * up. Every method that changes the image, text or background queues a revalidate and repaint on
 * the Swing event thread. If the logo resource cannot be read, the image is null and only the text
 * is drawn.
 */
package com.brisarex.dortara.app.utils.visualsignature;

import app.bundles.StringBundles;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignatureFieldLabel extends JLabel {
    private static final Logger log = LogManager.getLogger(SignatureFieldLabel.class);

    final int SIGNATURE_LABEL_WIDTH;
    final int SIGNATURE_LABEL_HEIGHT;
    final double DEVIATION_ERROR;

    /**
     * The text and image initializers run before the constructor body, so a new label already has
     * the default text and logo.
     */
    private String text = app.bundles.StringBundles.commonStrings.getSignatureFieldText();
    private Image image = loadImageFromResources();

    private static final int IMAGE_PADDING = 1;
    private static final int TEXT_PADDING = 8;

    private static final float IMAGE_RATIO = 0.2f;

    private static final Color ACTIVE_COLOR = new Color(190, 29, 45, 125);
    private static final Color INACTIVE_COLOR = new Color(196, 156, 116, 255);

    /**
     * Static, so this one index is shared by every instance.
     */
    public static int currentSignatureFieldIndex = 0;

    public SignatureFieldLabel(int SIGNATURE_LABEL_WIDTH, int SIGNATURE_LABEL_HEIGHT, double DEVIATION_ERROR) {
        this.SIGNATURE_LABEL_WIDTH = SIGNATURE_LABEL_WIDTH;
        this.SIGNATURE_LABEL_HEIGHT = SIGNATURE_LABEL_HEIGHT;
        this.DEVIATION_ERROR = DEVIATION_ERROR;
        enableSignatureField();
    }

    public void enableSignatureField() {
        setBackground(ACTIVE_COLOR);
        SwingUtilities.invokeLater(() -> {
            revalidate();
            repaint();
        });
    }

    public void disableSignatureField() {
        setBackground(INACTIVE_COLOR);
        SwingUtilities.invokeLater(() -> {
            revalidate();
            repaint();
        });
    }

    /**
     * Returns null instead of throwing when the resource is missing or unreadable, and logs an
     * error. ImageIO.read also yields null when no reader handles the format.
     */
    public static Image loadImageFromResources() {
        try (InputStream inputStream = SignatureFieldLabel.class.getResourceAsStream("/dortara-logo2.png")) {
            if (inputStream != null) {
                return ImageIO.read(inputStream);
            } else {
                log.error("Image resource not found!");
                return null;
            }
        } catch (IOException e) {
            log.error("Error loading image from resources", e);
            return null;
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        drawSignatureContent((Graphics2D) g);
    }

    private void drawSignatureContent(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int width = getWidth();
        int height = getHeight();
        // For a width of 200 the image area is 40 pixels wide and the text width is 200 - 40 - 16
        // = 144.
        int imageWidth = (int) (width * IMAGE_RATIO);
        int textWidth = width - imageWidth - (2 * TEXT_PADDING);

        if (image != null) {
            drawImage(g, imageWidth, height);
        }

        if (text != null) {
            drawText(g, textWidth, imageWidth, height);
        }
    }

    /**
     * The scale keeps the aspect ratio and fits the image into the given box. A 400x200 logo in a
     * 40x50 box gives min(0.1, 0.25) = 0.1, so it is drawn at 40x20. It is placed at x = 1 + 0 = 1
     * and y = 1 + 15 = 16, centred after the one-pixel padding shift. Dimensions of zero or less,
     * such as the -1 reported while an image is still loading, are skipped with a warning.
     */
    private void drawImage(Graphics2D g, int width, int height) {
        if (image == null) {
            log.warn("Attempted to draw an image, but no image is set.");
            return;
        }

        int imageWidth = image.getWidth(this);
        int imageHeight = image.getHeight(this);

        if (imageWidth > 0 && imageHeight > 0) {
            double scale = Math.min((double) width / imageWidth, (double) height / imageHeight);
            int scaledWidth = (int) (imageWidth * scale);
            int scaledHeight = (int) (imageHeight * scale);

            int imageX = IMAGE_PADDING + (width - scaledWidth) / 2;
            int imageY = IMAGE_PADDING + (height - scaledHeight) / 2;

            g.drawImage(image, imageX, imageY, scaledWidth, scaledHeight, this);
        } else {
            log.warn("Invalid image dimensions: width={}, height={}", imageWidth, imageHeight);
        }
    }

    private void drawText(Graphics2D g, int width, int imageWidth, int height) {
        g.setColor(Color.BLACK);
        // The font size is 24% of the label height, but never below 2. A height of 50 gives size
        // 12.
        int fontSize = Math.max(2, (int) (height * 0.24));
        g.setFont(new Font("Arial", Font.PLAIN, fontSize));
        FontMetrics fm = g.getFontMetrics();

        int textX = imageWidth + TEXT_PADDING;
        int textY = IMAGE_PADDING + fm.getAscent();
        // Splits only on CRLF, so a lone newline stays inside one line. Lines start 8 pixels right
        // of the image area, the first baseline sits at padding plus ascent, and each further line
        // moves down by the font height. Nothing is wrapped, so text past the label's edges is
        // clipped.
        String[] lines = text.split("\r\n");
        int lineHeight = fm.getHeight();

        for (String line : lines) {
            g.drawString(line, textX, textY);
            textY += lineHeight;
        }
    }

    /**
     * On an IOException the error is logged and the current image is kept. If ImageIO.read returns
     * null, the image is cleared.
     */
    public void setSignatureFieldLabelImage(String imagePath) {
        try {
            setSignatureFieldLabelImage(ImageIO.read(new File(imagePath)));
        } catch (IOException e) {
            log.error("Failed to load image from path: {}", imagePath, e);
        }
    }

    public void setSignatureFieldLabelImage(Image image) {
        this.image = image;
        SwingUtilities.invokeLater(() -> {
            revalidate();
            repaint();
        });
    }

    public void setSignatureFieldLabelText(String text) {
        this.text = text;
        SwingUtilities.invokeLater(() -> {
            revalidate();
            repaint();
        });
    }

    public void clearSignatureFieldLabelImage() {
        this.image = null;
        SwingUtilities.invokeLater(() -> {
            revalidate();
            repaint();
        });
    }

    /**
     * Moves the label, then resizes it; the two steps do not depend on each other.
     */
    public void adjustSignatureFieldLocationAndSize(final Point coordinates, float scalingFactor, float zoomValueLabel) {
        adjustSignatureFieldLocation(coordinates);
        adjustSignatureFieldSize(scalingFactor, zoomValueLabel);
    }

    public void adjustSignatureFieldLocation(final Point coordinates) {
        // The deviation is added before rounding up, so x = 10 with deviation 0.3 becomes
        // ceil(10.3) = 11, and with -0.3 it becomes ceil(9.7) = 10.
        int newX = (int) Math.ceil(coordinates.x + DEVIATION_ERROR);
        int newY = (int) Math.ceil(coordinates.y + DEVIATION_ERROR);
        setLocation(newX, newY);
    }

    public void adjustSignatureFieldSize(float scalingFactor, float zoomValueLabel) {
        // The cast truncates. A 150x50 base with scaling 1.5 and zoom 0.5 becomes 112x37, from
        // 112.5 and 37.5.
        int widthNew = (int) (SIGNATURE_LABEL_WIDTH * scalingFactor * zoomValueLabel);
        int heightNew = (int) (SIGNATURE_LABEL_HEIGHT * scalingFactor * zoomValueLabel);
        setSize(widthNew, heightNew);
    }

    /**
     * This overload ignores the base size and scaling factor and scales only the given width and
     * height by the zoom.
     */
    public void adjustSignatureFieldSize(float zoomValue, int width, int height) {
        setSize((int) (width * zoomValue), (int) (height * zoomValue));
    }

}
