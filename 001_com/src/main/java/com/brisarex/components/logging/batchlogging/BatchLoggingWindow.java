/*
 * Shows a batch's progress in a modeless dialog. Every change to the dialog or panel is posted to
 * the event thread with invokeLater, so those steps run in call order. isCancelled can be read
 * from any thread. show has to be called before the other calls for them to reach a dialog, and
 * showSummary ends the run.
 */
package com.brisarex.components.logging.batchlogging;

import app.bundles.BatchLoggingStrings;
import app.bundles.StringBundles;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Modeless window showing the progress of a batch. Closing the window or pressing cancel makes
 * isCancelled true. All changes of the window run on the event thread.
 */
public class BatchLoggingWindow {

  private final BatchLoggingPanel panel;
  private JDialog dialog;
  /**
   * Volatile because the window listener writes it on the event thread and isCancelled reads it on
   * the caller's thread.
   */
  private volatile boolean closedByUser;

  public BatchLoggingWindow(BatchLoggingPanel panel) {
    this.panel = panel;
  }

  public void show(Window owner) {
    SwingUtilities.invokeLater(() -> {
      dialog = new JDialog(owner, StringBundles.batchLoggingStrings.windowTitle());
      dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      dialog.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
          // Only records that the user closed the window; DISPOSE_ON_CLOSE already disposes the
          // dialog.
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
      // dialog is null when show was never called; otherwise the task that show posted ran first
      // and set it.
      if (dialog != null) {
        dialog.dispose();
      }
    });
  }

  /**
   * Tells the outcome (all signed, some failed, all failed) and closes the window.
   */
  public void showSummary() {
    SwingUtilities.invokeLater(() -> {
      BatchLoggingStrings strings = StringBundles.batchLoggingStrings;
      panel.cancelButton.setEnabled(false);
      // Failures are checked first, so a batch with no results at all gets the success message; 3
      // succeeded and 1 failed gives the warning.
      if (panel.getFailed() == 0) {
        JOptionPane.showMessageDialog(dialog, strings.finishSignSuccess(), strings.finishSignSuccessTitle(), JOptionPane.INFORMATION_MESSAGE);
      } else if (panel.getSucceeded() == 0) {
        JOptionPane.showMessageDialog(dialog, strings.finishSignError(), strings.finishSignErrorTitle(), JOptionPane.ERROR_MESSAGE);
      } else {
        JOptionPane.showMessageDialog(dialog, strings.finishSignPartialSuccess(), strings.finishSignPartialSuccessTitle(), JOptionPane.WARNING_MESSAGE);
      }
      if (dialog != null) {
        dialog.dispose();
      }
    });
  }
}
