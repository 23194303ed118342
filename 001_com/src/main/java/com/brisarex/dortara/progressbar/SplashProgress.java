/*
 * Shows a single shared splash window with a message label and an indeterminate progress bar,
 * centred over the given parent. All work is posted to the event dispatch thread, so show and hide
 * can be called from any thread and run in call order.
 */
package com.brisarex.dortara.progressbar;

import com.brisarex.common.QConstants;
import com.brisarex.components.PanelToWindowAdapter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class SplashProgress {

    private static PanelToWindowAdapter splashAdapter;
    private static JProgressBar progressBar;
    private static JLabel messageLabel;

    public static void show(String message, Window parent) {
        SwingUtilities.invokeLater(() -> {
            // The first show builds the panel and window; later shows only replace the label text
            // and redisplay the existing window, so the parent argument is used only when
            // building.
            if (splashAdapter == null) {
                JPanel panel = new JPanel(new GridBagLayout());
                panel.setBorder(new EmptyBorder(20, 20, 20, 20));
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 0;
                gbc.anchor = GridBagConstraints.CENTER;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1.0;

                messageLabel = new JLabel(message);
                messageLabel.setFont(new Font("Arial", Font.BOLD, 11));
                messageLabel.setForeground(Color.BLACK);
                messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
                panel.add(messageLabel, gbc);

                gbc.gridy++;
                gbc.insets = new Insets(10, 0, 0, 0);
                progressBar = new JProgressBar();
                progressBar.setIndeterminate(true);
                progressBar.setPreferredSize(new Dimension(300, 8));
                progressBar.setBackground(QConstants.DARK_GREY);
                progressBar.setForeground(QConstants.PRIMARY_RED);
                panel.add(progressBar, gbc);

                // The fixed size of 340 by 80 pixels fits the 300-pixel bar plus the 20-pixel
                // border on each side.
                splashAdapter = PanelToWindowAdapter.defaults().setComponent(panel).setSize(new Dimension(340, 80)).centerOnScreen(parent)
                        .windowType(PanelToWindowAdapter.WINDOW_TYPE.SPLASH).createWindow(false).build().show();
            } else {
                messageLabel.setText(message);
                splashAdapter.show();
            }
        });
    }

    public static void hide() {
        SwingUtilities.invokeLater(() -> {
            if (splashAdapter != null) {
                // Setting the adapter to null makes the next show rebuild the whole window, with a
                // new label and bar.
                splashAdapter.dispose();
                splashAdapter = null;
            }
        });
    }
}
