package app.batch.view;

import com.brisarex.components.logging.QLoggingPanel;

import java.awt.Component;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Marker;

/**
 * Log window of a batch signing run: one line per document, a progress bar, and a cancel button
 * that marks the run as cancelled. The OK button is enabled once the run ends (resetButtons).
 */
public class BatchLogPanel {
  private final QLoggingPanel panel;
  /**
   * Set by the cancel callback on the event dispatch thread and read by the worker thread, hence
   * volatile.
   */
  private volatile boolean cancelled;
  private volatile int errorCount;

  public BatchLogPanel(final String title, final int taskCount) {
    panel = new QLoggingPanel(title, taskCount, null, () -> {
    }, () -> cancelled = true);
    // OK stays disabled until resetButtons.
    panel.postAction.setEnabled(false);
  }

  public void show() {
    onEdt(panel::showWindow);
  }

  public void logInfo(final Marker marker, final String message) {
    onEdt(() -> panel.addMarkedMessage(marker, message));
  }

  /**
   * Logs the message and counts it as a failed document.
   */
  public void logError(final Marker marker, final String message) {
    // Counted on the calling thread, before the message reaches the panel.
    errorCount++;
    onEdt(() -> panel.addMarkedMessage(marker, message));
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public int getErrorCount() {
    return errorCount;
  }

  public Component getComponent() {
    return panel;
  }

  public void updateData() {
    onEdt(panel::repaint);
  }

  public void resetButtons() {
    onEdt(() -> {
      panel.postAction.setEnabled(true);
      panel.cancelAction.setEnabled(false);
    });
  }

  /**
   * Runs at once on the event dispatch thread, otherwise it is queued. Calls from the worker can
   * return before the panel updates.
   */
  private static void onEdt(final Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    } else {
      SwingUtilities.invokeLater(runnable);
    }
  }
}
