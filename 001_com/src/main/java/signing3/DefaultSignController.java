/*
 * Performs batch signing of the listed documents on a background worker and post-processes the
 * outcome. signFiles picks an output directory, builds a SignRequest and applies it to the session
 * state. A SwingWorker then creates a token login manager, builds a SignTask config and runs
 * either a BatchSignTask for QMobile certificates or a SignDocumentsTask otherwise, passing this
 * controller to the task. The static helpers turn a single sign response into a target file name
 * or a typed exception. handleResult finishes a run from a BatchLogPanel and the collected
 * DocumentResult pairs.
 */
package signing3;

import app.batch.task.BatchSignTask;
import app.batch.task.SignDocumentsTask;
import app.batch.task.SignTask;
import app.batch.task.SignTaskConfigBuilder;
import app.batch.view.BatchLogPanel;
import app.batch.view.RecordConversion;
import app.controllers.SignHelper;
import app.conversion.ByteArrayDocument;
import app.conversion.ConversionWebServiceDocument;
import app.conversion.FileDocument2;
import app.documents.Document2;
import app.enums.SignOperation;
import app.filechooser.OutputFileNameTemplate;
import app.ui.Services;

import com.brisarex.common.QConstants;
import com.brisarex.crypto.exceptions.CannotFindPrivateKeyException;
import com.brisarex.crypto.exceptions.CannotFindTokenException;
import com.brisarex.crypto.exceptions.DeviceDriverErrorException;
import com.brisarex.crypto.exceptions.InvalidPinException;
import com.brisarex.crypto.exceptions.PinLockedException;
import com.brisarex.crypto.exceptions.ProcessCanceledException;
import com.brisarex.document.DocumentFormatException;
import com.brisarex.document.DocumentValidationException;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import com.brisarex.dortara.app.interfaces.models.SignStateModel;
import com.brisarex.dortara.app.settings.generated.UserPreferences;
import com.brisarex.dortara.app.settings.interfaces.SettingsModelInterface;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.app.utils.DocumentTypeChecks;
import com.brisarex.dortara.app.utils.ErrorReporter;
import com.brisarex.dortara.app.utils.FormDocumentConverter;
import com.brisarex.dortara.app.utils.LicenseStatus;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.brisarex.dortara.app.utils.SignRequest;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.qsigncommons.file.QFiles;
import com.brisarex.dortara.web.sign.SignResponse;
import com.brisarex.dortara.web.sign.SignResult;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.SwingWorker;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DefaultSignController extends AbstractMultiFilesSignController {
    public static final Logger logger = LogManager.getLogger(DefaultSignController.class);

    @Override
    protected boolean isSignEnabled() {
        // When a signature is not available, the batch path is gated by ensureSignable and the
        // BATCH_SIGN licence; otherwise signing is allowed without a licence check.
        if (!DocumentTypeChecks.isSignatureAvailable(getSignature())) {
            SignHelper.ensureSignable(getView(), SignOperation.BATCH_SIGN, getSignPanel());
            return LicenseStatus.isProductLicensed(SignOperation.BATCH_SIGN);
        }
        return true;
    }

    @Override
    protected void signFiles(final CertificateForSignModelInterface certificate, final List<Document2> documents, final SignStateModel state) {
        // Each XML document's data is passed to FormDocumentConverter.getStylesheet before
        // signing; the returned value is not kept.
        documents.stream().filter(d -> "xml".equalsIgnoreCase(QFileNames.getExtension(d.getFileName()))).forEach(fd -> {
            FormDocumentConverter.getStylesheet(fd.getData());
        });

        // True when at least one document is a FileDocument2, which is the only case in which the
        // ASK naming strategy prompts for a directory.
        final boolean pdf = documents.stream().anyMatch(document -> document instanceof FileDocument2);
        final UserPreferences.CommonSettings commonSettings = AppSettingsAccessor.getUserPreferences().getCommonSettings();
        final Optional<File> outputFile;
        // Output directory resolution, where the first match wins: no directory when a signature
        // is available; the options' output path when one is given; a chosen directory when the
        // ASK strategy applies to file documents; otherwise none. For example, options with output
        // path "/out" yield the File /out whatever the naming strategy is.
        if (DocumentTypeChecks.isSignatureAvailable(getSignature())) {
            outputFile = Optional.absent();
        } else if (getSignature().isPresent() && getSignature().get().getOutput().isPresent()) {
            outputFile = Optional.of(new File(getSignature().get().getOutput().get()));
        } else if (pdf &&
                commonSettings.getSignedDocumentNameStrategy() == SettingsModelInterface.SIGNED_DOCUMENT_NAME_STRATEGY.ASK.ordinal()) {
            outputFile = UiUtils.chooseOpenDirectory(getView(), app.common.strings.StringBundles.actions.selectDestinationDirectory());

            // Cancelling the directory chooser aborts signing before the state is changed or the
            // worker starts.
            if (!outputFile.isPresent())
                return;
            QFiles.createFolderIfNeeded(outputFile.get().getAbsolutePath());
        } else {
            outputFile = Optional.absent();
        }

        // Set when any file name has a pdf extension, compared case-insensitively (e.g.
        // "Report.PDF"); it triggers the format log line and also feeds setPdfFormat.
        boolean result = documents.stream().anyMatch(document -> "pdf".equalsIgnoreCase(QFileNames.getExtension(document.getFileName())));
        if (result)
            writeStatus(state);

        // PDF format is requested only when there are PDF files and either there are no options or
        // the options are not in hash mode.
        final SignRequest request = SignRequest.builder()
                .setParentComponent(getView())
                .setOptions(getSignature().orNull())
                .setInteractive(!state.getAutoSign())
                .setCallbacks(state.getFileSelection())
                .setPdfFormat(result && (!getSignature().isPresent() || !getSignature().get().isHashmode()))
                .build();
        // The request's settings and the options are written into the shared state before the
        // worker starts, and one signing date is stamped for the whole batch.
        SignStateModel.applyRequest(state, request.buildSettings(), getSignature());
        state.setSigningDate(new Date());

        // Signing runs off the event dispatch thread; exceptions are handled inside
        // doInBackground, so the worker's own result stays null.
        new SwingWorker() {
            @Override
            protected Object doInBackground() {
                // A login manager is created for each run and is closed in the finally block
                // whatever the outcome.
                final TokenLoginManager loginManager = SignHelper.createLoginManager(state, true, getView().getViewComponent());

                try {
                    final SignTask.SignTaskConfig signTaskConfig = SignTaskConfigBuilder.create()
                            .setFiles(documents)
                            .setUser(state)
                            .setOutputFile(outputFile)
                            .setLoginManager(loginManager)
                            .build();

                    // The certificate from the state is sent before any task starts, so a failure
                    // here is reported the same way as a signing failure.
                    ConversionWebServiceDocument.sendSignCertificate(signTaskConfig.user, getSignature());

                    SignTask signTask;
                    // QMobile certificates take the batch task and all others go through
                    // SignDocumentsTask; both receive this controller.
                    if (isQMobileCertificate(certificate)) {
                        signTask = new BatchSignTask(signTaskConfig, DefaultSignController.this);
                    } else {
                        signTask = new SignDocumentsTask(signTaskConfig, DefaultSignController.this);
                    }
                    signTask.execute();
                } catch (ProcessCanceledException ex) {
                    logger.info(ex.getMessage(), ex);
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                    // Format and validation problems, recognized by the exception's cause, go to
                    // ErrorReporter without a parent; any other failure shows a dialog over this
                    // view.
                    if (ex.getCause() instanceof DocumentFormatException || ex.getCause() instanceof DocumentValidationException) {
                        ErrorReporter.showError(null, ex);
                    } else {
                        MessageDialogs.showError(getView(), ex);
                    }
                } finally {
                    if (loginManager != null) {
                        try {
                            // A failing close is logged and swallowed so that it cannot hide the
                            // signing outcome or escape the worker.
                            loginManager.close();
                        } catch (Exception ex) {
                            logger.error("Could not close token login manager", ex);
                        }
                    }
                }

                return null;
            }
        }.execute();
    }

    private void writeStatus(SignStateModel state) {
        logger.info("Signature format: {}", state.getSignatureFormat());
    }

    public void handleResult(final BatchLogPanel logPanel, final List<DocumentResult> results) {
        logPanel.resetButtons();

        // Record conversion runs only when the log shows zero errors and a signature is available;
        // it converts the results and then opens the record file.
        if (logPanel.getErrorCount() == 0 && DocumentTypeChecks.isSignatureAvailable(getSignature())) {
            RecordConversion recordConversion = new RecordConversion(getSignature(), getView(), results);
            recordConversion.convert();
            recordConversion.openRecordFile();
        }

        // Signing is reported as SIGN_OK only for an error-free run; otherwise the method only
        // resets the log panel's buttons.
        if (logPanel.getErrorCount() == 0) {
            SignHelper.finishSigning(QConstants.ExitCode.SIGN_OK, getSignature(), getSignPanel());
        }
    }

    /**
     * Resolves output path for signature
     */
    public static String resolveOutputPath(Document2 document2, final SignResponse response, final Optional<File> outputFile) {
        String filename;

        // File-backed and byte-array documents get a computed path; other document types use the
        // response's request id unchanged as their file name.
        if (document2 instanceof FileDocument2 || document2 instanceof ByteArrayDocument) {

            if (outputFile.isPresent()) {
                QFiles.createFolderIfNeeded(outputFile.get().getAbsolutePath());
                // Only the last name element of the request id is kept and placed in the chosen
                // directory, which is created first if needed. For example, directory /out with
                // request id "in/report.pdf" gives /out/report.pdf.
                filename = Paths.get(outputFile.get().getAbsolutePath(), new File(response.getRequestId()).getName()).toAbsolutePath().toString();
            } else {
                // read per call, so naming changed in the settings applies at once
                filename = new OutputFileNameTemplate().fileNameForTarget(response.getRequestId(), document2.getFileName());
            }
        } else {
            filename = response.getRequestId();
        }

        // The signed content from the response is attached to the document under the resolved
        // name, and the same name is returned to the caller.
        document2.withSignature(response.getSignedDocument(), filename);

        return filename;
    }

    /**
     * Pairs a document with the sign response it received; handleResult works on lists of these
     * pairs.
     */
    public static class DocumentResult {
        public final Document2 document;

        public final SignResponse result;

        public DocumentResult(final Document2 document, final SignResponse result) {
            this.document = document;
            this.result = result;
        }
    }

    public static Exception mapSignResultToException(SignResponse result) {
        // The map and every exception in it are built anew on each call, so the returned exception
        // is a fresh instance.
        final Map<SignResult, Exception> resultMap = ImmutableMap.<SignResult, Exception>builder()
                .put(SignResult.ERROR_INVALID_PIN, new InvalidPinException(app.bundles.StringBundles.signServiceResultBundle.errorInvalidPin()))
                .put(SignResult.ERROR_PIN_LOCKED, new PinLockedException(app.bundles.StringBundles.signServiceResultBundle.errorPinLocked()))
                .put(SignResult.ERROR_INVALID_CERTIFICATE, new PinLockedException(app.bundles.StringBundles.signServiceResultBundle.errorInvalidCertificate()))
                .put(SignResult.ERROR_PROCESS_CANCELED, new ProcessCanceledException(app.bundles.StringBundles.signServiceResultBundle.errorProcessCanceled()))
                .put(SignResult.ERROR_UNABLE_TO_FIND_SLOT, new CannotFindTokenException(app.bundles.StringBundles.signServiceResultBundle.errorUnableToFindSlot()))
                .put(SignResult.ERROR_UNABLE_TO_FIND_PRIVATE_KEY, new CannotFindPrivateKeyException(app.bundles.StringBundles.signServiceResultBundle.errorUnableToFindPrivateKey()))
                .put(SignResult.ERROR_DEVICE_DRIVER_ERROR, new DeviceDriverErrorException(app.bundles.StringBundles.signServiceResultBundle.errorDeviceDriverError()))
                .build();
        // Result codes missing from the map yield null here and fall through to the checks below.
        Exception exception = resultMap.get(result.getResult());

        // a token cancellation may only be visible in the message text
        if (exception == null && result.getMessage().contains("CKR_FUNCTION_CANCELED")) {
            exception = resultMap.get(SignResult.ERROR_PROCESS_CANCELED);
        }

        if (exception == null) {
            // Unmapped results become a plain RuntimeException whose message joins the code and
            // the message with a semicolon; for example, code X with message "timeout" gives
            // "X;timeout".
            exception = new RuntimeException(result.getResult() + ";" + result.getMessage());
        }

        return exception;
    }
}
