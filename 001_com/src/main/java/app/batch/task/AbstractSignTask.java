package app.batch.task;

import app.batch.view.BatchLogPanel;

import signing3.DefaultSignController;

/**
 * Common state of the sign tasks: the configuration and the controller that receives the results.
 */
public abstract class AbstractSignTask implements SignTask {
  protected final SignTask.SignTaskConfig config;
  protected final DefaultSignController signController;

  /**
   * Both values are kept as given. Subclasses read documents, user, login and output path from
   * config.
   */
  protected AbstractSignTask(final SignTask.SignTaskConfig config, final DefaultSignController signController) {
    this.config = config;
    this.signController = signController;
  }

  /**
   * Opens a log window with a progress bar for taskCount documents.
   */
  protected BatchLogPanel createLogPanel(final String title, final int taskCount) {
    // The window is shown before any document is processed, so progress appears as the run goes.
    final BatchLogPanel logPanel = new BatchLogPanel(title, taskCount);
    logPanel.show();
    return logPanel;
  }
}
