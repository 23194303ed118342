/*
 * Signs the batch's documents one at a time on the calling thread, logging each to one
 * BatchLogPanel. For each document it checks for cancellation, signs through SignUtils and records
 * a success. Any exception, including a cancel or a non-OK answer, is logged as an error and stops
 * the loop. The results gathered so far are then handed to the controller together with the panel.
 */
package app.batch.task;

import app.batch.view.BatchLogPanel;
import app.documents.Document;
import app.ui.Services;

import com.brisarex.components.logging.QLoggingPanel;
import com.brisarex.crypto.exceptions.ProcessCanceledException;
import com.brisarex.dortara.app.utils.SignUtils;
import com.brisarex.dortara.web.sign.SignResponse;
import com.brisarex.dortara.web.sign.SignResult;
import com.google.common.base.Strings;

import signing3.DefaultSignController;

import java.util.LinkedList;
import java.util.List;

/**
 * Signs the documents one after another with a mobile certificate, logging to one log panel. The
 * first failure ends the run; documents signed before it are still handed to the controller.
 */
public class BatchSignTask extends AbstractSignTask {

  public BatchSignTask(final SignTask.SignTaskConfig config, final DefaultSignController signController) {
    super(config, signController);
  }

  @Override
  public void execute() {
    final BatchLogPanel logPanel = createLogPanel(app.bundles.StringBundles.windowsTitlesBundle.batchSignPrepareWindowTitle(), config.files.size());
    final List<DefaultSignController.DocumentResult> results = new LinkedList<>();

    for (final Document document : config.files) {
      logPanel.logInfo(QLoggingPanel.TASK_START_MARKER, document.getName());
      try {
        // Cancellation is only seen between documents; a document already being signed finishes
        // first.
        if (logPanel.isCancelled()) throw new ProcessCanceledException(app.bundles.StringBundles.signServiceResultBundle.errorProcessCanceled());

        final SignResponse result = SignUtils.signSingleDocument(config.loginManager, document, config.user);
        // This call runs before the result check, so it also runs when the answer is not OK.
        document.remove();
        if (result.getResult() != SignResult.OK) throw DefaultSignController.mapSignResultToException(result);

        final String outputFileArg = DefaultSignController.resolveOutputPath(document, result, config.outputFile);
        results.add(new DefaultSignController.DocumentResult(document, result));
        logPanel.logInfo(QLoggingPanel.TASK_RESULT_OK_MARKER, Strings.nullToEmpty(outputFileArg));
      } catch (final Exception ex) {
        DefaultSignController.logger.error(ex.getMessage(), ex);
        logPanel.logError(QLoggingPanel.TASK_RESULT_ERROR_MARKER, ex.getMessage());
        break;
      } finally {
        // This also runs on the break, so the panel repaints after the failing document.
        logPanel.updateData();
      }
    }

    signController.handleResult(logPanel, results);
  }
}
