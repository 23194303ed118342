/*
 * Static helpers that start the signing core, switch the active signing certificate, build
 * certificate paths, sign documents and verify them. initDortaRa lets only one thread at a time
 * run SignatureService.start(); other threads wait on that thread's future in initFuture and get
 * the same result. The reinit methods store the database id and source of the last certificate
 * given to SignatureService in two static fields, so a repeat request for the same certificate is
 * skipped. Signing picks a signer from the certificate source and the document type. Verification
 * can download e-form templates and verify a second time, then sorts the signatures it reports.
 */
package com.brisarex.dortara.app.utils;

import com.brisarex.common.PerfMetrics;
import com.brisarex.common.VerifyPhases;
import com.brisarex.crypto.certificatePath.CertificatePath;
import com.brisarex.crypto.certificatePath.CertificatePathValidation;
import com.brisarex.crypto.dss.DssTypeConverter;
import com.brisarex.msgfw.qsignentity.DortaraInterface.CreateCertificatePathServiceResult;
import com.brisarex.dortara.app.Startup;
import com.brisarex.dortara.app.implementations.models.CertificateForSignModel;
import com.brisarex.dortara.app.implementations.models.CertificateModel;
import com.brisarex.dortara.app.interfaces.models.CertificateDetails;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import com.brisarex.dortara.app.interfaces.models.SignStateModel;
import com.brisarex.dortara.app.settings.generated.DefaultCertificateXsdModel;
import com.brisarex.dortara.app.settings.generated.TimeStampXsdModel;
import com.brisarex.dortara.dss.signing.SigningOptions;
import com.brisarex.dortara.dss.signing.SigningOptionsBuilder;
import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.qsigncommons.file.QFiles;
import com.brisarex.dortara.qsigncommons.zip.ZipUtils;
import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.brisarex.dortara.web.sign.SignResponse;
import com.brisarex.dortara.web.verify.SignatureValidationStatus;
import com.brisarex.dortara.web.verify.VerifyResult;
import com.brisarex.dortara.web.verify.verifyV5.SignatureStatusV5;
import com.brisarex.dortara.web.verify.verifyV5.SignedDocumentV5;
import com.brisarex.dortara.web.verify.verifyV5.VerifyDetailEnumV5;
import com.brisarex.dortara.web.verify.verifyV5.VerifyServiceResultV5;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import eu.europa.esig.dss.enumerations.ASiCContainerType;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.spi.x509.tsp.CompositeTSPSource;

import signing.Signer;
import app.bundles.StringBundles;
import com.brisarex.dortara.x509.CertificateHolder;
import app.conversion.FileDocument2;
import app.documents.Document2;
import eforms.EFormSupport;
import app.enums.SignatureContainerType;
import location.SignerLocationFactory;
import app.forms.CertificatePathFinder;
import pdfa.PdfaValidator;
import dortara.dss.support.PolicyUtils;
import app.signer.InitResult;
import app.signer.SignatureService;
import signing4.AbstractSigner;
import signing4.CertificateSigner;
import signing4.SignerFactory;
import signing4.XadesSigner;
import app.ui.Services;
import com.brisarex.dortara.xdc.IsvsXmlContainer;

import java.awt.Component;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static helpers for dortaRa core startup, signing-certificate reinitialization, signing and
 * verification. The remembered certificate lives in static fields shared by all callers.
 */
public class SignUtils {
    private static final Logger logger = LogManager.getLogger(SignUtils.class);
    /**
     * Database id of the certificate last handed to SignatureService, paired with
     * selectedCertificateSource; both are null until the first reinit and after any failed reinit.
     */
    private static Integer selectedCertificateIndex = null;
    private static CertificateForSignModelInterface.CERT_SOURCE selectedCertificateSource = null;
    /**
     * Holds the future of the init that is running now, or null when none is running. It is
     * cleared after each init, so a later call starts the core again rather than reusing an old
     * result.
     */
    private static final AtomicReference<CompletableFuture<Boolean>> initFuture = new AtomicReference<>();

    /**
     * Returns the getOk() flag of SignatureService.start(). The thread that installs its future
     * becomes the leader and runs start(). Any thread that finds a future already set is a
     * follower: it blocks in awaitInit and returns the leader's result, or gets the leader's
     * exception. The DORTARA_CORE readiness task is marked only on success, by the leader and by
     * each successful follower.
     */
    public static boolean initDortaRa() {
        long startNs = System.nanoTime();
        CompletableFuture<Boolean> future;
        // Single-flight: the first caller initializes the core, concurrent callers wait for its result.
        do {
            future = initFuture.get();
            if (future != null) {
                PerfUtils.logTask(logger, "core.init.singleflight.join", new String[]{"entry_point", "SignUtils.initDortaRa"});
                long joinWaitStart = System.nanoTime();
                // If the leader failed, awaitInit throws here, so this follower logs no wait or
                // end metrics.
                boolean joinResult = awaitInit(future);
                long joinWaitMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - joinWaitStart);
                PerfMetrics.logMetric(logger, "core.init.singleflight.wait", joinWaitMs,
                        PerfUtils.buildContext("entry_point", "SignUtils.initDortaRa", "success", String.valueOf(joinResult)));
                long joinTotalMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
                PerfMetrics.logMetric(logger, "core.init.end", joinTotalMs,
                        PerfUtils.buildContext(
                                "entry_point", "SignUtils.initDortaRa",
                                "single_flight_role", "follower",
                                "success", String.valueOf(joinResult)));
                if (joinResult) {
                    StartupReadinessTracker.getInstance().markReadyIfTracked(StartupReadinessTracker.WarmupTask.DORTARA_CORE);
                }
                return joinResult;
            }
            // A new future is made on each pass. Only the one that wins the compareAndSet below
            // becomes visible to other threads.
            future = new CompletableFuture<>();
        } while (!initFuture.compareAndSet(null, future));
        boolean leaderSuccess = false;
        try {
            PerfUtils.logTask(logger, "core.init.begin",
                    new String[]{"entry_point", "SignUtils.initDortaRa",
                    "single_flight_role", "leader"});
            leaderSuccess = SignatureService.start().getOk();
            return leaderSuccess;
        } catch (Throwable ex) {
            // Fails the future before rethrowing, so followers get the same cause. The finally
            // block then sees isDone() and does not complete it a second time.
            future.completeExceptionally(ex);
            throw ex;
        } finally {
            // Normal path: followers get the same boolean the leader returns, including false when
            // start() reports a failure.
            if (!future.isDone()) {
                future.complete(leaderSuccess);
            }
            // Clears the slot only if it still holds this leader's own future. From here on, the
            // next caller becomes a new leader.
            initFuture.compareAndSet(future, null);
            long totalMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
            PerfMetrics.logMetric(logger, "core.init.end", totalMs,
                    PerfUtils.buildContext(
                            "entry_point", "SignUtils.initDortaRa",
                            "single_flight_role", "leader",
                            "success", String.valueOf(leaderSuccess)));
            if (leaderSuccess) {
                StartupReadinessTracker.getInstance().markReadyIfTracked(StartupReadinessTracker.WarmupTask.DORTARA_CORE);
            }
        }
    }

    /**
     * Blocks until the leader finishes. An interrupt is restored on the thread and turned into
     * DortaRaRuntimeException. A leader failure is rethrown with its original cause, unchecked.
     */
    private static boolean awaitInit(CompletableFuture<Boolean> future) {
        try {
            return future.get().booleanValue();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new DortaRaRuntimeException("Interrupted while waiting for dortaRa core initialization.", ex);
        } catch (ExecutionException ex) {
            throw Throwables.propagate(ex.getCause());
        }
    }

    /**
     * Reads the default certificate saved in user preferences and copies it into a new
     * CertificateForSignModel; returns null when no certificate is saved.
     */
    public static CertificateForSignModelInterface getLastSelectedCertificate() {
        CertificateForSignModelInterface certModel = null;
        DefaultCertificateXsdModel cert = AppSettingsAccessor.getUserPreferences().getLastSelectedDefaultCertificate();
        if (cert != null) {
            certModel = CertificateForSignModel.fillFromModel(cert, new CertificateForSignModel());
        }
        return certModel;
    }

    /**
     * Dispatches on the certificate source. A null certificate does nothing. For hardware and file
     * tokens, placeholders in the stored path are expanded before the file check. The other reinit
     * methods are public and not synchronized; when reached through here they run under the class
     * lock, which reinitHwToken, resetDortaRaCore and both verify methods also take.
     */
    public static synchronized void reinitializeCertificate(CertificateForSignModelInterface certificate) {
        if (certificate == null) {
            return;
        }
        switch (certificate.getSource()) {
            case HW_TOKEN:
                reinitHwToken(certificate.getCertificate(), DriverPathResolver.PathPlaceholderExpander.expandPath(certificate.getPath()));
                break;
            case FILE_TOKEN:
                reinitFileToken(certificate.getCertificate(), DriverPathResolver.PathPlaceholderExpander.expandPath(certificate.getPath()));
                break;
            case WINSTORE_TOKEN:
                reinitWinstoreToken(certificate.getCertificate());
                break;
            case QMOBILE_TOKEN:
                reinitQMobileToken(certificate.getCertificate());
                break;
            default:
                // Any source without a case above, such as a new enum constant, ends in a runtime
                // exception instead of being ignored.
                throw new DortaRaRuntimeException("neplatny zdroj pre certifikat na podpisovanie");
        }
    }

    /**
     * Both the id and the source must match. Objects.equals copes with a null remembered index, so
     * before any successful reinit this returns false. Example: after id 7 is remembered as
     * HW_TOKEN, a request for id 7 as FILE_TOKEN returns false and runs a full reinit.
     */
    private static boolean isSameCertificate(int id, CertificateForSignModelInterface.CERT_SOURCE type) {
        return Objects.equals(Integer.valueOf(id), selectedCertificateIndex) && type.equals(selectedCertificateSource);
    }

    private static void rememberCertificate(int id, CertificateForSignModelInterface.CERT_SOURCE type) {
        selectedCertificateIndex = Integer.valueOf(id);
        selectedCertificateSource = type;
    }

    /**
     * Called after a failed init so that a retry with the same certificate is not skipped as
     * redundant. It also drops any certificate remembered earlier.
     */
    private static void clearRememberedCertificate() {
        selectedCertificateIndex = null;
        selectedCertificateSource = null;
    }

    /**
     * For hardware tokens, path is the device driver file. It must exist before addCertificatePath
     * is called with the built path and the file. A missing file throws a user exception and
     * leaves the remembered certificate unchanged.
     */
    public static synchronized void reinitHwToken(CertificateDetails details, String path) {
        logger.info("reinitializing sign certificate {} {}", details.getDisplayName(), path);
        if (isSameCertificate(details.getDatabaseId().intValue(), CertificateForSignModelInterface.CERT_SOURCE.HW_TOKEN)) {
            logger.debug("redundant reinitialization");
        } else {
            if (QFiles.fileExists(path)) {
                InitResult service = SignatureService.addCertificatePath(buildCertificatePath(details.getParsedCertificate()), path);
                // The certificate is remembered before the result is checked and then cleared on
                // failure. As a result, the fields describe only a certificate whose init
                // succeeded.
                rememberCertificate(details.getDatabaseId().intValue(), CertificateForSignModelInterface.CERT_SOURCE.HW_TOKEN);
                if (!service.getOk()) {
                    clearRememberedCertificate();
                    throw new DortaRaRuntimeException(service.getError());
                }
            } else {
                logger.error("device file not found: {}", path);
                throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.fileNotFound());
            }
        }
    }

    /**
     * Same flow as reinitHwToken, but the token file goes to replaceCertificatePath instead of
     * addCertificatePath.
     */
    public static void reinitFileToken(CertificateDetails details, String path) {
        logger.info("reinitializing sign certificate {} {}", details.getDisplayName(), path);
        if (isSameCertificate(details.getDatabaseId().intValue(), CertificateForSignModelInterface.CERT_SOURCE.FILE_TOKEN)) {
            logger.debug("redundant reinitialization");
            return;
        }
        if (QFiles.fileExists(path)) {
            InitResult service = SignatureService.replaceCertificatePath(buildCertificatePath(details.getParsedCertificate()), path);
            rememberCertificate(details.getDatabaseId().intValue(), CertificateForSignModelInterface.CERT_SOURCE.FILE_TOKEN);
            if (!service.getOk()) {
                clearRememberedCertificate();
                throw new DortaRaRuntimeException(service.getError());
            }
        } else {
            logger.error("token file not found: {}", path);
            throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.fileNotFound());
        }
    }

    /**
     * Windows-store certificates need no file, so there is no existence check. Only the
     * certificate path goes to addCertificatePath.
     */
    public static void reinitWinstoreToken(CertificateDetails details) {
        logger.info("reinitializing sign certificate {}", details.getDisplayName());
        if (isSameCertificate(details.getDatabaseId().intValue(), CertificateForSignModelInterface.CERT_SOURCE.WINSTORE_TOKEN)) {
            logger.debug("redundant reinitialization");
            return;
        }
        InitResult service = SignatureService.addCertificatePath(buildCertificatePath(details.getParsedCertificate()));
        rememberCertificate(details.getDatabaseId().intValue(), CertificateForSignModelInterface.CERT_SOURCE.WINSTORE_TOKEN);
        if (!service.getOk()) {
            clearRememberedCertificate();
            throw new DortaRaRuntimeException(service.getError());
        }
    }

    /**
     * Mobile-token certificates also need no file. The certificate path alone goes to
     * replaceCertificatePath.
     */
    public static void reinitQMobileToken(CertificateDetails details) {
        logger.info("reinitializing sign certificate {}", details.getDisplayName());
        if (isSameCertificate(details.getDatabaseId().intValue(), CertificateForSignModelInterface.CERT_SOURCE.QMOBILE_TOKEN)) {
            logger.debug("redundant reinitialization");
            return;
        }
        InitResult service = SignatureService.replaceCertificatePath(buildCertificatePath(details.getParsedCertificate()));
        rememberCertificate(details.getDatabaseId().intValue(), CertificateForSignModelInterface.CERT_SOURCE.QMOBILE_TOKEN);
        if (!service.getOk()) {
            clearRememberedCertificate();
            throw new DortaRaRuntimeException(service.getError());
        }
    }

    /**
     * Releases the signing core through SignatureService, under the same class lock as
     * reinitializeCertificate and verification.
     */
    public static synchronized void resetDortaRaCore() {
        SignatureService.release();
    }

    /**
     * Asks CertificatePathFinder for paths valid at the current time. It needs an OK result with
     * at least one path; otherwise it throws a user exception that carries the finder's
     * description. The result is seeded with signerCertificate2 and extended with the chosen
     * path's certificates from index 1 on. Example: for a path [signer, intermediate, root],
     * intermediate and then root are added.
     */
    public static CertificatePath buildCertificatePath(CertificateHolder signerCertificate2) {
        // The same timestamp is used for the path request and for the CertificatePath, so both
        // validate against one moment.
        Date validationDate = new Date();
        CreateCertificatePathServiceResult result = CertificatePathFinder.getInstance().requestCertificatePath(signerCertificate2, validationDate);
        if (result.getResult() == CreateCertificatePathServiceResult.Result.OK && result.getPaths().size() > 0) {
            CertificatePathValidation validationResult = selectTrustedPath(result);
            List<CertificateHolder> tmp = validationResult.getCertificates();
            CertificatePath certPath = new CertificatePath(signerCertificate2, validationDate);
            for (int i = 1; i < tmp.size(); i++) {
                try {
                    certPath.extendPath(tmp.get(i));
                } catch (IOException ex) {
                    // extendPath's checked IOException is rethrown unchecked, so one bad
                    // certificate aborts the whole build.
                    throw Throwables.propagate(ex);
                }
            }
            return certPath;
        }
        throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.certificatePathCreation(), result.getDescription());
    }

    // Prefers the path ending in the configured trust point, otherwise the first one.
    private static CertificatePathValidation selectTrustedPath(CreateCertificatePathServiceResult result) {
        // Compares the DER encoding of each path's last certificate byte for byte with the
        // configured trust point. The first match in result order wins. If encoding any
        // certificate fails, the whole selection fails instead of skipping that path. The get(0)
        // fallback relies on the caller having checked that the list is not empty.
        byte[] trustedRootData = AppSettingsAccessor.getServiceSettings().getTrustedListRunEntitySettings().getTrustPoint();
        return result.getPaths().stream().filter(path -> {
            try {
                return Arrays.equals(Iterators.getLast(path.getCertificates().iterator()).getEncoded(), trustedRootData);
            } catch (IOException ex) {
                logger.error(ex.getMessage(), ex);
                throw Throwables.propagate(ex);
            }
        }).findFirst().orElse(result.getPaths().get(0));
    }

    /**
     * Picks a signer in this order. A mobile-token certificate wins regardless of document type.
     * Next comes an xml or xdcf file whose content is an XML data container, then a zip archive.
     * Everything else goes by the container type resolved from settings. Timing, settings logging
     * and the first-sign timer are recorded in finally on every path, success or failure.
     */
    public static SignResponse signSingleDocument(TokenLoginManager loginManager, Document2 document, SignStateModel signState) {
        logger.entry(document.getName2(), signState);
        SettingsLogger.logSigningStart("single", ImmutableList.of(document), signState, loginManager);
        long startNs = System.nanoTime();
        PerfUtils.logTask(logger, "sign.begin", new String[]{"entry_point", "SignUtils.signDocument.single"});
        StartupTimer.startFirstSign();
        boolean success = false;
        SignResponse response = null;
        Throwable signError = null;
        try {
            // The mobile-token branch ignores signState apart from the certificate; only the
            // parsed certificate goes to CertificateSigner.
            if (signState.getCertificate().getSource() == CertificateForSignModelInterface.CERT_SOURCE.QMOBILE_TOKEN) {
                SignResponse result = applyOutputName(CertificateSigner.create(signState.getCertificate().getCertificate().getParsedCertificate()).createSigner(document, loginManager), document.getName2());
                success = true;
                response = result;
                return result;
            } else if ((QFileNames.getExtension(document.getName2()).equalsIgnoreCase("xml") || QFileNames.getExtension(document.getName2()).equalsIgnoreCase("xdcf")) && IsvsXmlContainer.isXmlDataContainer(document.getData())) {
                Signer signer = new XadesSigner(signState);
                SignResponse result = logger.exit(applyOutputName(signer.createSigner(document, loginManager), document.getName2()));
                success = true;
                response = result;
                return result;
            } else if (QFileNames.getExtension(document.getName2()).toLowerCase().equals("zip")) {
                // Each extracted file is wrapped as a FileDocument2, in the order returned by
                // ZipUtils.
                List documents = ZipUtils.extractZipToTempDir(document.getData()).stream()
                        .map(file -> new FileDocument2(file))
                        .collect(Collectors.toList());
                // For ASiC XAdES policies the entries go straight to XadesSigner. They keep their
                // order if the first entry is an OSV entry and are reversed otherwise; with an
                // empty archive, get(0) throws in this branch. Other policies go through
                // signMultipleDocuments, which logs and times the call again, using the zip's name
                // for the output.
                SignResponse result = SignatureContainerType.ASICE_XADES.equals(signState.getSettings().getPolicyValue()) || SignatureContainerType.ASICS_XADES.equals(signState.getSettings().getPolicyValue())
                        ? new XadesSigner(signState).createSigner(DocumentTypeChecks.isOsvEntry(((Document2) documents.get(0)).getName2()) ? documents : Lists.reverse(documents), loginManager)
                        : signMultipleDocuments(documents, signState, document, loginManager);
                success = true;
                response = result;
                return result;
            } else {
                // The container type can depend on the document itself. ASiC XAdES types use
                // XadesSigner; for all other types SignerFactory chooses the signer.
                SignatureContainerType format = signState.getSettings().resolveContainerType(document);
                Signer signer = SignatureContainerType.ASICE_XADES.equals(format) || SignatureContainerType.ASICS_XADES.equals(format)
                        ? new XadesSigner(signState)
                        : SignerFactory.createForDocument(signState, document);
                logger.info("SIGN strategy={}", signer.getClass().getSimpleName());
                SignResponse result = logger.exit(applyOutputName(signer.createSigner(document, loginManager), document.getName2()));
                success = true;
                response = result;
                return result;
            }
        } catch (Throwable ex) {
            // Records the error for the finally block and rethrows it. Java's precise rethrow
            // allows this here without a throws clause, because the try body throws only unchecked
            // exceptions.
            signError = ex;
            throw ex;
        } finally {
            // finally also runs after each return above; success tells a completed signing apart
            // from a thrown one.
            long elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
            PerfUtils.logEdtTask(logger, "sign", elapsedMs, new String[]{"entry_point", "SignUtils.signDocument.single", "success", String.valueOf(success)});
            SettingsLogger.logSigningEnd("single", response, elapsedMs, signError);
            StartupTimer.finishFirstSign(success, signError);
        }
    }

    /**
     * Signs all documents into one container made by SignerFactory.createForContainer. The
     * response is named after the separate document argument, not after any of the documents
     * inside.
     */
    public static SignResponse signMultipleDocuments(List<Document2> documents, SignStateModel signState, Document2 document, TokenLoginManager loginManager) {
        logger.entry(documents, signState);
        SettingsLogger.logSigningStart("multi", documents, signState, loginManager);
        long startNs = System.nanoTime();
        PerfUtils.logTask(logger, "sign.begin", new String[]{"entry_point", "SignUtils.signDocument.multi"});
        StartupTimer.startFirstSign();
        boolean success = false;
        SignResponse response = null;
        Throwable throwable = null;
        try {
            SignResponse result = applyOutputName(SignerFactory.createForContainer(signState).createSigner(documents, loginManager), document.getName2());
            success = true;
            response = result;
            return logger.exit(result);
        } catch (Throwable ex) {
            throwable = ex;
            throw ex;
        } finally {
            long elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
            PerfUtils.logEdtTask(logger, "sign", elapsedMs, new String[]{"entry_point", "SignUtils.signDocument.multi", "success", String.valueOf(success)});
            SettingsLogger.logSigningEnd("multi", response, elapsedMs, throwable);
            StartupTimer.finishFirstSign(success, throwable);
        }
    }

    /**
     * Renames the response after the input document. A non-null requestId gives only its
     * extension, which QFileNames.changeExtension applies to inputDocumentName. A null requestId
     * is replaced by the input name as is. The same object is changed and returned.
     */
    private static SignResponse applyOutputName(SignResponse inputSignResponse, String inputDocumentName) {
        if (inputSignResponse.getRequestId() != null) {
            String ext = QFileNames.getExtension(inputSignResponse.getRequestId());
            String responseName = QFileNames.changeExtension(inputDocumentName, ext);
            inputSignResponse.setRequestId(responseName);
        } else {
            inputSignResponse.setRequestId(inputDocumentName);
        }
        return inputSignResponse;
    }

    /**
     * Collects signing parameters for the DSS-based signer. Policy data is parsed according to the
     * container type. CAdES ASiC and PAdES use parsePolicy; XAdES ASiC uses parsePolicyAsn1Digest.
     * Any other type throws, after the policy data has already been fetched.
     */
    public static SigningOptions createSigningService(SignStateModel signStateModel, SignatureContainerType signatureContainerType) {
        Optional commitmentType;
        byte[] signaturePolicyContent = AbstractSigner.SignHelper.getPolicyData(signStateModel);
        if (ImmutableList.of(SignatureContainerType.ASICS_CADES, SignatureContainerType.ASICE_CADES).contains(signatureContainerType)) {
            commitmentType = PolicyUtils.parsePolicy(signaturePolicyContent);
        } else if (ImmutableList.of(SignatureContainerType.ASICS_XADES, SignatureContainerType.ASICE_XADES).contains(signatureContainerType)) {
            commitmentType = PolicyUtils.parsePolicyAsn1Digest(signaturePolicyContent);
        } else if (SignatureContainerType.PADES.equals(signatureContainerType)) {
            commitmentType = PolicyUtils.parsePolicy(signaturePolicyContent);
        } else {
            throw new DortaRaRuntimeException("Neplatná hodnota SIGN_FORMAT. Hodnota: " + signatureContainerType);
        }
        Optional tspSrc;
        // A timestamp source is set only when signing is allowed. The composite source holds at
        // most one TSP, keyed by its URL. If getSignParameters returns null, the composite is
        // still set but its map is empty.
        if (signStateModel.getSignAllowed()) {
            Map tspServerMap = new HashMap<>();
            TokenTimeStampServerInfo timeStampServerInfo = AbstractSigner.getSignParameters(signStateModel, null);
            if (timeStampServerInfo != null) {
                tspServerMap.put(timeStampServerInfo.getUrl(), DssTypeConverter.toTspSource(timeStampServerInfo));
            }
            CompositeTSPSource compositeTSPSource = new CompositeTSPSource();
            compositeTSPSource.setTspSources(tspServerMap);
            tspSrc = Optional.of(compositeTSPSource);
        } else {
            tspSrc = Optional.absent();
        }
        // EN 319 mode is on only when the creation settings exist, the flag is set and the flag is
        // true; a missing value counts as false.
        boolean en319 = AppSettingsAccessor.getServiceSettings().getSignatureCreationSettings() != null && AppSettingsAccessor.getServiceSettings().getSignatureCreationSettings().isUseEN319Xxx() != null && AppSettingsAccessor.getServiceSettings().getSignatureCreationSettings().isUseEN319Xxx().booleanValue();
        // Only the signer's own certificate is passed; no chain is added here.
        CertificateToken[] certTokens = {DssTypeConverter.toCertificateToken(signStateModel.getCertificate().getCertificate().getParsedCertificate())};
        return SigningOptionsBuilder.newBuilder()
                .setContainerType(Optional.of(ImmutableList.of(SignatureContainerType.ASICS_CADES, SignatureContainerType.ASICS_XADES).contains(signatureContainerType) ? ASiCContainerType.ASiC_S : ASiCContainerType.ASiC_E))
                .setPolicy(commitmentType)
                .setCommitmentType(DssTypeConverter.toDssCommitment(AbstractSigner.SignHelper.getCommitmentEnum(signStateModel.getCertificateType())))
                .setSignerLocation(DssTypeConverter.toSignerLocation(SignerLocationFactory.create(AbstractSigner.SignHelper.toCertificate(signStateModel.getSignPlace()))))
                .setSigningDate(Optional.of(Optional.fromNullable(signStateModel.getSigningDate()).or(new Date())))
                .setEn319Enabled(en319)
                .setTspSource(tspSrc)
                .setCertificates(certTokens)
                .setVisualSignature(signStateModel.getFileSelection()).build();
    }

    /**
     * Verifies with every detail requested and turns a non-OK result into a user exception. When
     * the result contains e-forms without their schema and transformation, each form template is
     * downloaded. If all downloads succeed, the document is verified again so the result can use
     * them. Signatures are then sorted by SignatureStatusComparator. Checked exceptions come out
     * wrapped by Throwables.propagate.
     */
    public static synchronized VerifyServiceResultV5 verifyDocument(String name, byte[] docData, Optional<Date> date, Optional<byte[]> detachedData) {
        logger.entry(name, date, detachedData);
        long startNs = System.nanoTime();
        PerfUtils.logTask(logger, "verify.begin", new String[]{"entry_point", "SignUtils.verifyDocument.outer"});
        StartupTimer.startFirstVerify();
        long totalStartNs = VerifyPhases.startPhase("total");
        boolean success = false;
        Exception throwable = null;
        try {
            VerifyServiceResultV5 verifyServiceResult = verifyDocumentCore(name, docData, date, detachedData, VerifyDetailEnumV5.ALL());
            if (!VerifyResult.OK.equals(verifyServiceResult.getResult())) {
                throw buildVerifyError(verifyServiceResult);
            }
            List<SignedDocumentV5> eforms = EFormDocuments.getEFormDocuments(verifyServiceResult);
            // The first download failure ends the loop, so later forms are not tried and the first
            // verification result is kept.
            if (!eforms.isEmpty()) {
                boolean allDownloaded = true;
                try {
                    Iterator<SignedDocumentV5> iterator = eforms.iterator();
                    while (iterator.hasNext()) {
                        SignedDocumentV5 eform = iterator.next();
                        FormDocumentConverter.downloadForm(EFormSupport.extractEFormContent(eform.getData()));
                    }
                } catch (Exception ex) {
                    logger.warn("Nepodarilo sa stiahnuť vzor eFormulára.", ex);
                    allDownloaded = false;
                }
                // Verify again once the form templates are available locally.
                if (allDownloaded) {
                    verifyServiceResult = verifyDocumentCore(name, docData, date, detachedData, VerifyDetailEnumV5.ALL());
                }
            }
            // A null signature list becomes an empty one, so sorting and callers never see null
            // here.
            List<SignatureStatusV5> signatures = Optional.fromNullable(verifyServiceResult.getSignatures()).or(new LinkedList());
            // sortedCopy builds a new list, so the order reported by the service is not kept.
            verifyServiceResult.setSignatures(Ordering.from(new SignatureStatusComparator()).sortedCopy(signatures));
            success = true;
            logger.exit();
            return verifyServiceResult;
        } catch (Exception ex) {
            throwable = ex;
            throw Throwables.propagate(ex);
        } finally {
            VerifyPhases.endPhase("total", totalStartNs);
            long fullElapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
            PerfUtils.logEdtTask(logger, "verify", fullElapsedMs, new String[]{"entry_point", "SignUtils.verifyDocument.outer", "success", String.valueOf(success)});
            StartupTimer.finishFirstVerify(success, throwable);
            // Readiness is marked whenever the core is running, even if this verification failed.
            if (SignatureService.isRunning()) {
                StartupReadinessTracker.getInstance().markReadyIfTracked(StartupReadinessTracker.WarmupTask.DORTARA_CORE);
            }
        }
    }

    /**
     * Uses the service description, or the result value when the description is null or empty. A
     * message containing both "TL with Id" and "has not been found" is reported as trusted lists
     * not ready; anything else counts as a general verification failure.
     */
    private static DortaRaUserException buildVerifyError(VerifyServiceResultV5 result) {
        String details = Strings.isNullOrEmpty(result.getDescription()) ? String.valueOf(result.getResult()) : result.getDescription();
        if (details.contains("TL with Id") && details.contains("has not been found")) {
            return new DortaRaUserException(app.bundles.StringBundles.errorStrings.trustedListsNotReady(), details);
        }
        return new DortaRaUserException(app.bundles.StringBundles.errorStrings.verifyFailure(), details);
    }

    /**
     * Makes sure the TSL is ready, then calls the web-layer SignatureService, not the app.signer
     * one used for signing. The validation policy is fixed to "SK_GOV". If date is present, it is
     * passed as the validation time; otherwise the overload without a date is used. The logged
     * success means the result was OK, not just that no exception occurred.
     */
    public static synchronized VerifyServiceResultV5 verifyDocumentCore(String name, byte[] docData, Optional<Date> date, Optional<byte[]> detachedData, EnumSet<VerifyDetailEnumV5> details) {
        long startNs = System.nanoTime();
        boolean success = false;
        try {
            Startup.ensureTslReady();
            if (date.isPresent()) {
                // The EnumSet is copied into a LinkedList for the service call; an absent
                // detachedData becomes null.
                VerifyServiceResultV5 verify = com.brisarex.dortara.web.SignatureService.getInstance().verify(new Attachment(name, docData), detachedData.orNull(), "SK_GOV", new LinkedList(details), date.get());
                success = VerifyResult.OK.equals(verify.getResult());
                return verify;
            }
            VerifyServiceResultV5 verify = com.brisarex.dortara.web.SignatureService.getInstance().verify(new Attachment(name, docData), detachedData.orNull(), "SK_GOV", new LinkedList(details));
            success = VerifyResult.OK.equals(verify.getResult());
            return verify;
        } finally {
            long elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
            PerfMetrics.logMetric(logger, "verify.core", elapsedMs,
                    PerfUtils.buildContext(
                            "success", String.valueOf(success),
                            "verify_date_present", String.valueOf(date.isPresent()),
                            "details_count", String.valueOf(details.size())));
        }
    }

    // Orders by validation status, then by number of signed documents (descending), then by identifier.
    private static class SignatureStatusComparator implements Comparator<SignatureStatusV5> {
        /**
         * Rank of each validation status; a lower rank sorts first. A status that is not in this
         * map looks up as null, and comparing that null throws NullPointerException.
         */
        private static final Map<SignatureValidationStatus, Integer> statusOrder = new HashMap<>();

        static {
            statusOrder.put(SignatureValidationStatus.VALID, 1);
            statusOrder.put(SignatureValidationStatus.INCOMPLETE_VALIDATION, 2);
            statusOrder.put(SignatureValidationStatus.INCOMPLETE_AUTOMATIC_VALIDATION, 3);
            statusOrder.put(SignatureValidationStatus.INVALID, 4);
            statusOrder.put(SignatureValidationStatus.UNABLE_TO_VERIFY, 5);
        }

        @Override
        public int compare(SignatureStatusV5 o1, SignatureStatusV5 o2) {
            // The document counts are passed as o2, o1, so they sort in descending order. Example:
            // two VALID signatures covering 3 and 1 documents put the 3-document one first. Null
            // identifiers count as empty strings and sort before the others.
            return ComparisonChain.start()
                    .compare(statusOrder.get(o1.getSignatureStatus()), statusOrder.get(o2.getSignatureStatus()))
                    .compare(o2.getSignedDocuments().size(), o1.getSignedDocuments().size())
                    .compare(Strings.nullToEmpty(o1.getIdentifier()), Strings.nullToEmpty(o2.getIdentifier()))
                    .result();
        }
    }

    /**
     * Because && binds tighter than ||, only a pdf file has its data read to check for signatures;
     * the other listed extensions count as containers by name alone. Example: "a.PDF" lowercases
     * to pdf and is then checked with hasSignatures.
     */
    public static boolean isContainerFile(Document2 doc) {
        String ext = QFileNames.getExtension(doc.getName2()).toLowerCase();
        return ImmutableSet.of("zep", "zepx", "xzep", "asics", "asice", "sce", "scs", "p7m", "p7s").contains(ext.toLowerCase()) || ext.equalsIgnoreCase("pdf") && isValidContainer(doc.getData());
    }

    /**
     * Any exception from PdfaValidator is logged and replaced by a user exception, so the caller
     * never sees the original type.
     */
    public static boolean isValidContainer(byte[] data) {
        try {
            return PdfaValidator.hasSignatures(data);
        } catch (Exception exc) {
            logger.catching(exc);
            throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.verifyFailed());
        }
    }

    /**
     * Looks up the timestamp entry by id, which throws a user exception when it is missing. If the
     * entry has a non-empty certificate location, the certificate is loaded; only when a context
     * component is given is its expiry checked. Without a component the certificate is loaded and
     * not used further.
     */
    public static void showTimeStampCertificate(String tsId, Optional<Component> contextComponent) {
        TimeStampXsdModel timeStamp = findTimeStamp(tsId);
        if (hasCertificateLocation(timeStamp)) {
            showCertificate(timeStamp.getCertificateLocation(), contextComponent);
        }
    }

    /**
     * Returns the first entry whose id equals tsId; any later entries with the same id are
     * ignored.
     */
    private static TimeStampXsdModel findTimeStamp(String tsId) {
        return AppSettingsAccessor.getUserPreferences().getCommonSettings().getTimeStamps().stream()
                .filter(ts -> ts.getId().equals(tsId))
                .findFirst()
                .orElseThrow(() -> new DortaRaUserException(app.bundles.StringBundles.errorStrings.timeStampNotFound()));
    }

    private static boolean hasCertificateLocation(TimeStampXsdModel timeStamp) {
        return timeStamp.getCertificateLocation() != null && !timeStamp.getCertificateLocation().isEmpty();
    }

    private static void showCertificate(String certPath, Optional<Component> contextComponent) {
        CertificateHolder cert = CertUtils.loadCertificateFile(certPath);
        if (contextComponent.isPresent()) {
            CertUtils.checkExpiryDaily(contextComponent.get(), new CertificateModel(cert));
        }
    }

    /**
     * A document counts as an e-form when its MIME type is an e-form type and it lacks a complete
     * schema and transformation. verifyDocument uses this list to decide which form templates to
     * download.
     */
    public static class EFormDocuments {
        public static List<SignedDocumentV5> getEFormDocuments(VerifyServiceResultV5 verifyServiceResult) {
            return verifyServiceResult.getSignedDocuments().stream().filter(EFormDocuments::isEForm).collect(Collectors.toList());
        }

        public static boolean isEForm(SignedDocumentV5 doc) {
            return EFormSupport.isEFormMimeType(doc.getMimeType()) && !hasSchemaAndTransformation(doc);
        }

        /**
         * All six values must be non-null. If any one is missing, the document counts as an e-form
         * that still needs its template.
         */
        private static boolean hasSchemaAndTransformation(SignedDocumentV5 doc) {
            return doc.getSchema() != null && doc.getSchema().getContent() != null && doc.getSchema().getUri() != null && doc.getTransformation() != null && doc.getTransformation().getContent() != null && doc.getTransformation().getUri() != null;
        }
    }

    /**
     * Groups signed documents under the identifier of each signature that covers them, looking
     * documents up by id. Ids with no matching document are skipped, and a signature that matches
     * none gets no key.
     */
    public static ArrayListMultimap<String, SignedDocumentV5> getSignedDocumentsByStatus(VerifyServiceResultV5 vr) {
        ArrayListMultimap<String, SignedDocumentV5> signedDocumentsByStatus = ArrayListMultimap.create();
        Map<String, SignedDocumentV5> documentsById = new HashMap<>();
        // When two documents share an identifier, the later one replaces the earlier in the lookup
        // map.
        vr.getSignedDocuments().stream().forEach(i -> documentsById.put(i.getIdentifier(), i));
        for (SignatureStatusV5 ss : vr.getSignatures()) {
            for (String signedDocId : ss.getSignedDocuments()) {
                SignedDocumentV5 doc = documentsById.get(signedDocId);
                if (doc != null) signedDocumentsByStatus.put(ss.getIdentifier(), doc);
            }
        }
        return signedDocumentsByStatus;
    }
}
