/*
 * Runs a batch signing job over the configured documents, signing them one at a time while showing
 * progress in two views: a log panel and a batch logging window. For each document, the task
 * checks for cancellation, signs, drops the document's cached data, checks for cancellation again,
 * and then logs a success or a failure. PIN errors show a dialog and stop the batch. Token,
 * private-key and cancellation errors stop it without a dialog. Any other error is recorded and
 * the batch moves on to the next document. The collected results and a summary are handled once
 * the loop ends.
 */
package app.batch.task;

import app.batch.view.BatchLogPanel;
import app.documents.Document;
import app.ui.Services;
import com.brisarex.components.logging.QLoggingPanel;
import com.brisarex.components.logging.batchlogging.BatchLoggingPanel;
import com.brisarex.components.logging.batchlogging.BatchLoggingWindow;
import com.brisarex.crypto.exceptions.CannotFindPrivateKeyException;
import com.brisarex.crypto.exceptions.CannotFindTokenException;
import com.brisarex.crypto.exceptions.InvalidPinException;
import com.brisarex.crypto.exceptions.PinLockedException;
import com.brisarex.crypto.exceptions.ProcessCanceledException;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import com.brisarex.dortara.app.utils.DocumentTypeChecks;
import com.brisarex.dortara.app.utils.FileResult;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.brisarex.dortara.app.utils.SignUtils;
import com.brisarex.dortara.web.sign.SignResponse;
import com.brisarex.dortara.web.sign.SignResult;
import com.google.common.base.Strings;
import com.install4j.api.Util;
import signing3.DefaultSignController;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SignDocumentsTask extends AbstractSignTask {
    public SignDocumentsTask(final SignTask.SignTaskConfig config, final DefaultSignController signController) {
        super(config, signController);
    }

    @Override
    public void execute() {
        DefaultSignController.logger.entry(config.files, config.user, config.outputFile);

        // The same signature check also decides, per document, whether a result is collected or
        // only the output path is logged, so the title and the later branch always agree.
        final String title = DocumentTypeChecks.isSignatureAvailable(signController.getSignature()) ? app.bundles.StringBundles.windowsTitlesBundle.batchSignSingleConversionModeWindowTitle() : app.bundles.StringBundles.windowsTitlesBundle.batchSignPrepareWindowTitle();

        final BatchLogPanel logPanel = createLogPanel(title, config.files.size());
        final BatchLoggingWindow batchLoggingWindow = new BatchLoggingWindow(new BatchLoggingPanel(config.files.size()));
        batchLoggingWindow.show(Util.getParentWindow());

        // Results are added only in the signature-available branch, so in the other mode
        // handleResult receives an empty list.
        final List<DefaultSignController.DocumentResult> results = new LinkedList<>();

        for(final Document document : config.files) {
            logPanel.logInfo(QLoggingPanel.TASK_START_MARKER, document.getName());

            try {
                // Cancellation from either view is checked before signing, so a cancel stops the
                // batch before the next document is sent for signing.
                if( logPanel.isCancelled() || batchLoggingWindow.isCancelled() ) throw new ProcessCanceledException(app.bundles.StringBundles.signServiceResultBundle.errorProcessCanceled());

                // short pause before signing with a Windows store token
                if( config.user.getCertificate().getSource() == CertificateForSignModelInterface.CERT_SOURCE.WINSTORE_TOKEN) Thread.sleep(2000);

                final SignResponse result = SignUtils.signSingleDocument(config.loginManager, document, config.user);

                // For documents built on AbstractDocument, remove() resets the memoized content
                // and file, so cached bytes are not kept across the rest of the batch and are
                // reloaded on next access.
                document.remove();

                // A cancel requested while signing was in progress is honoured here, before the
                // document is counted as a success.
                if( logPanel.isCancelled() || batchLoggingWindow.isCancelled() ) throw new ProcessCanceledException(app.bundles.StringBundles.signServiceResultBundle.errorProcessCanceled());

                // A non-OK result is turned into an exception so that it goes through the same
                // catch clauses as any other failure.
                if( result.getResult() != SignResult.OK ) throw DefaultSignController.mapSignResultToException(result);

                if( DocumentTypeChecks.isSignatureAvailable(signController.getSignature()) ) {
                    results.add(new DefaultSignController.DocumentResult(document, result));
                    logPanel.logInfo(QLoggingPanel.TASK_RESULT_OK_MARKER, Strings.nullToEmpty(result.getRequestId()));
                    batchLoggingWindow.recordSuccess();
                } else {
                    // In this mode the output path is resolved from the document, the response and
                    // the configured output file, and it is logged in place of a request id.
                    final String outputFileArg = DefaultSignController.resolveOutputPath(document, result, config.outputFile);
                    logPanel.logInfo(QLoggingPanel.TASK_RESULT_OK_MARKER, Strings.nullToEmpty(outputFileArg));
                    batchLoggingWindow.recordSuccess();
                }
            } catch (final InvalidPinException | PinLockedException ex) {
                logPanel.logError(QLoggingPanel.TASK_RESULT_ERROR_MARKER, ex.getMessage());
                MessageDialogs.showError(logPanel.getComponent(), ex.getMessage());
                batchLoggingWindow.close();
                break;
            } catch(final CannotFindTokenException | ProcessCanceledException | CannotFindPrivateKeyException ex) {
                logPanel.logError(QLoggingPanel.TASK_RESULT_ERROR_MARKER, ex.getMessage());
                batchLoggingWindow.close();
                break;
            } catch (final Throwable t) {
                DefaultSignController.logger.error(t.getMessage(), t);
                logPanel.logError(QLoggingPanel.TASK_RESULT_ERROR_MARKER, t.getMessage());
                batchLoggingWindow.recordFailure(new FileResult(document.getType(), t + ";" + Arrays.toString(t.getStackTrace())));
            }

            // The log panel is refreshed after each document that succeeded or failed without
            // breaking the loop.
            logPanel.updateData();
        }

        // This runs even after a break, so partial results are still handled and the summary is
        // still shown.
        signController.handleResult(logPanel, results);
        batchLoggingWindow.showSummary();
        DefaultSignController.logger.exit();
    }
}
