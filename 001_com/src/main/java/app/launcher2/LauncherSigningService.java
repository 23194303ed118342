/*
 * Answers launcher signing requests through the desktop window rather than signing directly.
 * signDocument writes the request document into a temporary work directory, may fill the static
 * SigningConfig from an XML request, opens MainWindowController with command-line style arguments,
 * and polls until a signed .asice container appears or the user cancels. The result is read from
 * that container and its JSON metadata before SigningConfig is cleared and the work files are
 * removed. showDocument opens a container the same way without polling, and the PDF/A check and
 * the signature id conversion need no window.
 */
package app.launcher2;

import app.conversion.FileDocument2;
import app.controllers.DocumentVerifyController;
import app.rpc.params.ConvertToPdfaParams;
import app.rpc.params.DocumentBytesParams;
import app.rpc.params.SignDocumentParams;
import app.rpc.params.SignatureIdParams;
import app.rpc.params.XmlDocumentParams;
import app.signing3.SignResult2;
import app.signing3.SignatureFileRewriter;
import app.signing3.SignedDocumentResult;
import app.signing3.SigningService;
import app.signing3.SimpleResult;

import com.brisarex.config.SigningConfig;
import com.brisarex.crypto.signcontainers.xades.xades_sk.UrlAddressTypeLocation;
import com.brisarex.crypto.signcontainers.xades.xades_sk.XadesSkDocument;
import com.brisarex.documentconversion.DelegatingConverter;
import com.brisarex.dortara.app.MainWindowController;
import com.brisarex.dortara.app.SplashScreen;
import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.brisarex.dortara.app.utils.BackgroundTaskRunner;
import com.brisarex.dortara.app.utils.ErrorReporter;
import com.brisarex.dortara.app.utils.DortaRaArgs;
import com.brisarex.dortara.launcher.rpcapi.enums.PdfConformanceLevel;
import com.brisarex.dortara.launcher.rpcapi.enums.ResultCode;
import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;
import com.thetransactioncompany.jsonrpc2.JSONRPC2ParseException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pdfa.PdfaValidator;

public class LauncherSigningService extends SigningService {

    private static final Logger LOGGER = LogManager.getLogger(LauncherSigningService.class);

    /**
     * Taken from the JVM temp directory once, at class load. resolveWorkFile keeps every work file
     * inside it.
     */
    public static final String WORK_DIR = Paths.get(System.getProperty("java.io.tmpdir"), "qsignlauncher").toString();

    @Override
    public SignResult2 convertToPdfa(ConvertToPdfaParams param) {
        try {
            // Nothing is converted here. LEVEL_NONE succeeds without reading the document, 1A and
            // 1B only check that the decoded bytes already are PDF/A, and any other level, null
            // included, fails with a message naming it.
            if (PdfConformanceLevel.LEVEL_NONE.equals(param.getConformanceLevel())) {
                return new SignResult2(ResultCode.OK.value, "");
            }
            if (PdfConformanceLevel.LEVEL_1A.equals(param.getConformanceLevel())) {
                return validatePdfaDocument(param);
            }
            if (PdfConformanceLevel.LEVEL_1B.equals(param.getConformanceLevel())) {
                return validatePdfaDocument(param);
            }
            return new SignResult2(ResultCode.CHECK_PDFA_CONFORMAMCE_FAILED.value, "neplatny parameter conformanceLevel: " + param.getConformanceLevel());
        } catch (Exception e) {
            ErrorReporter.showError(SplashScreen.getInstance(), e);
            return new SignResult2(ResultCode.CHECK_PDFA_CONFORMAMCE_FAILED.value, e.getMessage());
        }
    }

    private SignResult2 validatePdfaDocument(ConvertToPdfaParams param) {
        try {
            // Malformed Base64 throws here and is reported as a failed check carrying the
            // decoder's message.
            if (PdfaValidator.isPdfA(Base64.getDecoder().decode(param.getDocument()))) {
                return new SignResult2(ResultCode.OK.value, "");
            }
            return new SignResult2(ResultCode.CHECK_PDFA_CONFORMAMCE_FAILED.value, "nie je pdfa compliance");
        } catch (Exception e) {
            ErrorReporter.showError(SplashScreen.getInstance(), e);
            LOGGER.error("Chyba pri zistovani ci PDF je PDFA compliance.", e);
            return new SignResult2(ResultCode.CHECK_PDFA_CONFORMAMCE_FAILED.value, e.getMessage());
        }
    }

    @Override
    public SimpleResult getSignatureId(SignatureIdParams param) throws IOException {
        try {
            // Decodes the Base64 id, converts it with DelegatingConverter and re-encodes it. Any
            // failure is shown to the user and returns GENERAL_ERROR with an empty value instead
            // of throwing.
            byte[] converted = new DelegatingConverter().convert(Base64.getDecoder().decode(param.getSignatureId()));
            return new SimpleResult(ResultCode.OK.value, Base64.getEncoder().encodeToString(converted));
        } catch (Exception e) {
            ErrorReporter.showError(SplashScreen.getInstance(), e);
            return new SimpleResult(ResultCode.GENERAL_ERROR.value, "");
        }
    }

    /**
     * A mutable holder is needed because the window callback lambda can only capture effectively
     * final locals, yet it must stop the polling loop.
     */
    private static class CancelFlag {
        public boolean cancelled = false;

        public CancelFlag(boolean cancelled) {this.cancelled = cancelled;}
    }

    @Override
    public SignedDocumentResult signDocument(SignDocumentParams param) throws JSONRPC2ParseException, JSONRPC2Error {
        // Names come from getRequest(), the request kept by the base class. param only supplies
        // the name passed to the signature rewriter.
        String inputFileName = getRequest().getFileName();
        // Example: "contract.pdf" becomes "contract", giving contract.asice and contract.json
        // beside the input in the work directory.
        String outputFileName = FilenameUtils.removeExtension(inputFileName);

        boolean hasModifiedSigningParams = getRequest() instanceof XmlDocumentParams;
        File inputFile = resolveWorkFile(inputFileName);
        LOGGER.info("Podpis dokumentu dortara launcher: {}", inputFile.getAbsolutePath());

        File outputFile = resolveWorkFile(outputFileName + ".asice");
        File outputMetadataFile = resolveWorkFile(outputFileName + ".json");

        try {
            Files.write(inputFile.toPath(), getRequest().getDocumentBytes());
            // Stale outputs from an earlier run must be removed, otherwise the existence poll
            // below would return at once with an old container.
            outputFile.delete();
            outputMetadataFile.delete();

            List<String> args = new LinkedList<>();

            // Both general and PDF inputs are signed as ASiC-E XAdES.
            args.add("--sign");
            args.add("--in");
            args.add(inputFile.getAbsolutePath());
            args.add("--out");
            args.add(outputFile.getAbsolutePath());
            args.add("--signFormat");
            args.add("asice_xades");
            args.add("--pdfSignFormat");
            args.add("asice_xades");
            args.add("--outMetadata");
            args.add(outputMetadataFile.getAbsolutePath());

            if (hasModifiedSigningParams) {
                XmlDocumentParams request = (XmlDocumentParams) getRequest();

                // For ORSR, the endpoint and token come from the XML document's schema and visual
                // transform URIs; for DEFAULT, from the request's label and subject. Key id and
                // pin come from the request either way, and other locations leave SigningConfig
                // unchanged.
                UrlAddressTypeLocation location = UrlAddressTypeLocation.fromString(request.getLabel());

                switch (location) {
                    case ORSR:
                        XadesSkDocument xadesDocument = new XadesSkDocument(request.getDocumentBytes());
                        SigningConfig.endpoint = xadesDocument.getSchemaUri();
                        SigningConfig.token = xadesDocument.getVisualTransformUri();
                        SigningConfig.keyId = request.getDataBytes();
                        SigningConfig.pin = request.getLabelBytes();
                        break;
                    case DEFAULT:
                        SigningConfig.endpoint = request.getLabel();
                        SigningConfig.token = request.getSubject();
                        SigningConfig.keyId = request.getDataBytes();
                        SigningConfig.pin = request.getLabelBytes();
                        break;
                    default:
                        break;
                }
            }

            CancelFlag cancelFlag = new CancelFlag(false);
            cancelFlag.cancelled = false;
            // The callback given here is the only writer of the cancel flag. Once it is set, the
            // loop below stops and a cancelled result is returned.
            MainWindowController mainWindow = new MainWindowController().showSignOrVerifyThen(() -> cancelFlag.cancelled = true);
            // The window is filled through the background runner: the document is loaded from the
            // arguments, verified with the output path attached, and locked in both controller and
            // view, and the sign settings are hidden.
            BackgroundTaskRunner.runInBackground(mainWindow.getComponent(), () -> {
                    mainWindow.getController().setDocument(DortaRaOptions.fromArgs(DortaRaArgs.create(args.toArray(new String[args.size()]))));
                    DocumentVerifyController dcontroller = mainWindow.getView().getDocumentVerifyComponent().getController();
                    dcontroller.checkDocument(new FileDocument2(inputFile, Optional.of(outputFile.getAbsolutePath())));
                    dcontroller.lock();
                    mainWindow.getView().lockDocument();
                    hideSignSettings(mainWindow);
                },
                Functions.identity());

            // poll until the signed container is written or the signing window is closed
            while (!outputFile.exists() && !cancelFlag.cancelled) {
                try {
                    // There is no timeout: the call blocks until the container exists or the flag
                    // is set.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // Interruption reaches the outer catch and ends as a cancelled result.
                    throw new RuntimeException(e);
                }
            }
            try {

                if (!cancelFlag.cancelled) {
                    new SignatureFileRewriter().rewriteSignatureInJar(outputFile.getAbsolutePath(), param.getFileName());
                    LOGGER.info("V parametri som dostal SignatureID: {} in {}", param.getFileName(), outputFile.getAbsolutePath());
                    // The return value is built before the finally block runs, so the container
                    // and metadata are read before they are deleted.
                    return SignedDocumentResult.readSignedDocument(outputFile.getAbsolutePath(), outputMetadataFile.getAbsolutePath());
                } else {
                    return SignedDocumentResult.cancelled();
                }
            } finally {
                // Runs on both success and cancellation, so this request's pin and settings are
                // not left in static state for the next call.
                SigningConfig.clear();
                outputFile.delete();
                outputMetadataFile.delete();
                inputFile.delete();
            }

        } catch (Exception ex) {
            LOGGER.catching(ex);
            ErrorReporter.showError(SplashScreen.getInstance(), ex);
            // Failures, such as a rejected work file name, are shown to the user and returned as a
            // cancellation.
            return SignedDocumentResult.cancelled();
        }
    }

    private static void hideSignSettings(MainWindowController mainWindow) {
        mainWindow.getView().getDocumentVerifyComponent().getView().getDocumentSignComponent().getView().setSignSettingsVisibility(false);
    }

    private static File resolveWorkFile(String filename) {

        String workspace = WORK_DIR;
        File dir = new File(workspace);
        if (!dir.exists())
            dir.mkdir();
        Path base = Paths.get(workspace).toAbsolutePath().normalize();
        Path resolved = base.resolve(filename).normalize();
        // Checking after normalization rejects names that escape or equal the work directory:
        // "../x.pdf" lands beside it and "" resolves to it, so both throw
        // IllegalArgumentException, while "a.pdf" passes.
        if (!resolved.startsWith(base) || resolved.equals(base)) {
            throw new IllegalArgumentException("Invalid file name: " + filename);
        }
        File inputFile = new File(resolved.toString());
        return inputFile;

    }

    @Override
    public void showDocument(DocumentBytesParams param) {
        // The name is fixed, so each call overwrites the previous container.
        File inputFile = resolveWorkFile("dokument.asice");
        try {
            Files.write(inputFile.toPath(), param.getContentBytes());

            // --open loads the container for viewing. Unlike signDocument, there is no cancel
            // callback, polling or output path.
            String[] arguments = new String[] {"--open", "--in", inputFile.getAbsolutePath()};

            MainWindowController mainWindow = new MainWindowController().showSignOrVerify();

            BackgroundTaskRunner.runInBackground(mainWindow.getComponent(), () -> {
                    mainWindow.getController().setDocument(DortaRaOptions.fromArgs(DortaRaArgs.create(arguments)));

                    DocumentVerifyController dcontroller = mainWindow.getView().getDocumentVerifyComponent().getController();
                    dcontroller.checkDocument(new FileDocument2(inputFile));
                    dcontroller.lock();
                    mainWindow.getView().lockDocument();
                },
                Functions.identity());
        } catch (Exception ex) {
            LOGGER.catching(ex);
            ErrorReporter.showError(SplashScreen.getInstance(), ex);

            // Errors on the calling thread are shown and then rethrown wrapped, unlike the other
            // methods, which return result codes.
            throw new RuntimeException(ex);
        }
    }
}
