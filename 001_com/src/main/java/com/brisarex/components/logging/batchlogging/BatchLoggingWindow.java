package com.brisarex.components.logging.batchlogging;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Modeless window showing the progress of a batch. The window can be closed or cancelled by the
 * user; isCancelled then reports true.
 */
public class BatchLoggingWindow {

  private final BatchLoggingPanel panel;
  private JDialog dialog;
  private volatile boolean closedByUser;

  public BatchLoggingWindow(BatchLoggingPanel panel) {
    this.panel = panel;
  }

  public void show(Window owner) {
    SwingUtilities.invokeLater(() -> {
      dialog = new JDialog(owner, "Dávkové podpisovanie");
      dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      dialog.addWindowListener(new java.awt.event.WindowAdapter() {
        @Override
        public void windowClosing(java.awt.event.WindowEvent e) {
          closedByUser = true;
        }
      });
      dialog.getContentPane().add(panel);
      dialog.pack();
      dialog.setLocationRelativeTo(owner);
      dialog.setVisible(true);
    });
  }

  public boolean isCancelled() {
    return closedByUser || panel.isCancelled();
  }

  public void recordSuccess() {
    SwingUtilities.invokeLater(panel::recordSuccess);
  }

  public void recordFailure(Object failure) {
    SwingUtilities.invokeLater(() -> panel.recordFailure(failure));
  }

  public void close() {
    SwingUtilities.invokeLater(() -> {
      if (dialog != null) {
        dialog.dispose();
      }
    });
  }

  /**
   * Shows the final counts; the cancel button then closes the window.
   */
  public void showSummary() {
    SwingUtilities.invokeLater(() -> {
      panel.cancelButton.setEnabled(false);
      JOptionPane.showMessageDialog(dialog, panel.summary());
      if (dialog != null) {
        dialog.dispose();
      }
    });
  }
}
