/*
 * Paints an ImageIcon's image stretched to fill the component, and registers itself as the icon's
 * image observer so that new frames or a fully loaded image trigger a repaint, which keeps
 * animated images moving.
 */
package com.brisarex.dortara.app.utils.visualsignature;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

class ImageIconComponent extends JComponent implements ImageObserver {
    private final ImageIcon icon;

    public ImageIconComponent(ImageIcon icon) {
        this.icon = icon;
        icon.setImageObserver(this);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Image image = icon.getImage();

        if (image == null) {
            return;
        }

        // The image is stretched to the component's width and height, ignoring its aspect ratio.
        // Passing this routes loading updates to imageUpdate.
        g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
    }

    @Override
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        // repaint if the ImageIcon's image has changed
        if ((infoflags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0) {
            repaint();
        }

        // keep receiving updates until the image is complete or loading was aborted
        return (infoflags & (ImageObserver.ABORT | ImageObserver.ALLBITS)) == 0;
    }
}
