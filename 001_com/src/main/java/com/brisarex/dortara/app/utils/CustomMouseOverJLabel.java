/*
 * A bold label that turns primary red while the mouse is over it and black when the mouse leaves.
 */
package com.brisarex.dortara.app.utils;

import com.brisarex.common.QConstants;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

public class CustomMouseOverJLabel extends JLabel {

    public CustomMouseOverJLabel(String txt) {
        super(txt);
        this.setFont(UiUtils.boldFont.get());
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                CustomMouseOverJLabel.this.setForeground(QConstants.PRIMARY_RED);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Exit always sets black, so any other foreground colour is lost after the first
                // hover.
                CustomMouseOverJLabel.this.setForeground(Color.BLACK);
            }
        });
    }
}
