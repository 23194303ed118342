package com.brisarex.components;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Panel with an indeterminate progress bar, shown while work runs in the background.
 */
public class ProgressPanel extends JPanel {

  public ProgressPanel() {
    super(new BorderLayout());
    JProgressBar progressBar = new JProgressBar();
    // Shows activity without a percentage, since no amount of work is passed in.
    progressBar.setIndeterminate(true);
    add(progressBar, BorderLayout.CENTER);
  }
}
