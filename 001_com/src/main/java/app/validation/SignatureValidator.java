/*
 * Validates the signatures in one document with the DSS library and returns a ValidationReports
 * holding the input, the DSS reports, the signatures found, the signed content documents and the
 * validator. A single shared instance keeps the CertificateVerifier and policy provider, and the
 * verifier must be set before validate runs. Each call builds a fresh validator in createValidator
 * and runs it against either the caller's constraints or the bundled constraint file. It then
 * lists the signed documents, deduplicated by content digest plus name. Failures at each stage are
 * logged and rethrown as DSSException with a message from describeThrowable, and PerfTimer phases
 * bracket the stages.
 */
package app.validation;

import com.brisarex.dortara.crypto.DigestUtil;

import dortara.dss.support.PerfTimer;

import com.brisarex.dortara.dss.document.PAdESRevisionDocument;
import com.brisarex.dortara.qsigncommons.resource.QResources;

import eu.europa.esig.dss.asic.common.validation.AbstractASiCContainerValidator;
// PdfLockAction: project-side flag holder in this package (app.validation.PdfLockAction)
import eu.europa.esig.dss.enumerations.TokenExtractionStrategy;
import eu.europa.esig.dss.enumerations.ValidationLevel;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.DSSException;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.pades.validation.PAdESSignature;
import eu.europa.esig.dss.policy.ValidationPolicyFacade;
import eu.europa.esig.dss.policy.jaxb.ConstraintsParameters;
import eu.europa.esig.dss.spi.DSSUtils;
import eu.europa.esig.dss.spi.policy.SignaturePolicyProvider;
import eu.europa.esig.dss.spi.signature.AdvancedSignature;
import eu.europa.esig.dss.spi.validation.CertificateVerifier;
import eu.europa.esig.dss.validation.SignedDocumentValidator;
import eu.europa.esig.dss.validation.executor.signature.DefaultSignatureProcessExecutor;
import eu.europa.esig.dss.validation.reports.Reports;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignatureValidator {
    private static final Logger LOGGER = LogManager.getLogger(SignatureValidator.class);

    private CertificateVerifier certificateVerifier;
    private SignaturePolicyProvider policyProvider;
    /**
     * Handed to every validator built in createValidator to switch the ETSI validation report on
     * or off.
     */
    private boolean enableEtsiReport = true;

    private static SignatureValidator instance;

    /**
     * Creates the instance on first use; later calls return the same object, so a verifier or
     * policy provider set once applies to every caller.
     */
    public static SignatureValidator getInstance() {
        if (instance == null) {
            instance = new SignatureValidator();
        }
        return instance;
    }

    private SignatureValidator() {
    }

    public CertificateVerifier getCertificateVerifier() {
        return certificateVerifier;
    }

    /**
     * Must be called before validate, whose requireNonNull check otherwise throws a
     * NullPointerException naming this class.
     */
    public void setCertificateVerifier(CertificateVerifier certificateVerifier) {
        this.certificateVerifier = certificateVerifier;
    }

    /**
     * Passed unchanged to each new validator; it may be left null.
     */
    public void setPolicyProvider(SignaturePolicyProvider policyProvider) {
        this.policyProvider = policyProvider;
    }

    /**
     * A null policy means the bundled dortara-constraint.xml is used.
     */
    public ValidationReports validate(DSSDocument document, ConstraintsParameters validationPolicy) {
        return validate(document, validationPolicy, null);
    }

    /**
     * A null validationDate keeps the validator's own default validation time, because
     * setValidationTime is only called for a non-null date.
     */
    public ValidationReports validate(DSSDocument document, ConstraintsParameters validationPolicy,
            Date validationDate) {
        Objects.requireNonNull(certificateVerifier,
                this.getClass().getSimpleName() + " is not initialized. CertificateVerifier is not set");
        // These fallbacks are used only in log lines and exception messages; the document itself
        // is not changed.
        String docName = document.getName() != null ? document.getName() : "<unnamed>";
        String docMime = document.getMimeType() != null ? document.getMimeType().getMimeTypeString() : "<unknown>";
        // Clear any stale workaround flag from a previous validation
        PdfLockAction.clearWorkaroundFlag();

        // Initialize the SignedDocumentValidator.
        final long validatorStart = PerfTimer.startPhase("dss.validator");
        SignedDocumentValidator validator;
        // Any exception while picking or configuring the validator is wrapped in a DSSException
        // carrying the document name and the root cause text.
        try {
            validator = createValidator(document);
        } catch (Exception ex) {
            LOGGER.error("Failed to create document validator for document '{}' (MIME: {}). Root cause: {}",
                    docName, docMime, describeThrowable(ex), ex);
            throw new DSSException(String.format("Failed to analyze document '%s': %s", docName,
                    describeThrowable(ex)), ex);
        }
        // Reached only on success, so a failed stage leaves a logged phase start without a
        // matching end.
        PerfTimer.endPhase("dss.validator", validatorStart);
        if (validationDate != null) {
            validator.setValidationTime(validationDate);
        }

        // Validate the signatures.
        final long dssValidateStart = PerfTimer.startPhase("dss.validate");
        Reports result;
        try {
            // The constraints object is marshalled to XML in memory because the policy reaches
            // validateDocument as an InputStream.
            if (validationPolicy != null) {
                try {
                    ByteArrayOutputStream xmlPolicy = new ByteArrayOutputStream();
                    ValidationPolicyFacade.newFacade().marshall(validationPolicy, xmlPolicy);

                    result = validator.validateDocument(new ByteArrayInputStream(xmlPolicy.toByteArray()));
                } catch (RuntimeException re) {
                    throw re;
                } catch (Exception ex) {
                    throw new RuntimeException("Failed to marshal validation policy constraints", ex);
                }
            } else {
                // With no caller policy the bundled constraint file is read from the classpath on
                // every call.
                byte[] raw = QResources.resourceAsBytesUnchecked("policy/dortara-constraint.xml");
                result = validator.validateDocument(new ByteArrayInputStream(raw));
            }
        } catch (DSSException ex) {
            LOGGER.error("DSS validation failed for document '{}' (MIME: {}). Root cause: {}",
                    docName, docMime, describeThrowable(ex), ex);
            throw new DSSException(String.format("Failed to validate signatures in document '%s': %s", docName,
                    describeThrowable(ex)), ex);
        } catch (RuntimeException ex) {
            LOGGER.error("Unexpected DSS validation runtime failure for document '{}' (MIME: {}). Root cause: {}",
                    docName, docMime, describeThrowable(ex), ex);
            throw new DSSException(String.format("Failed to validate signatures in document '%s': %s", docName,
                    describeThrowable(ex)), ex);
        }
        PerfTimer.endPhase("dss.validate", dssValidateStart);

        // Enumerate child documents that were signed
        final long documentsStart = PerfTimer.startPhase("dss.documents");
        final List<AdvancedSignature> signatures;
        try {
            signatures = validator.getSignatures();
        } catch (Exception ex) {
            LOGGER.error("Failed to extract signatures from document '{}' (MIME: {}). Root cause: {}",
                    docName, docMime, describeThrowable(ex), ex);
            throw new DSSException(String.format("Failed to extract signatures from document '%s': %s",
                    docName, describeThrowable(ex)), ex);
        }
        List<DSSDocument> originalDocuments;
        // ASiC container validators list the signed files themselves; for every other format the
        // documents are derived from each signature in turn.
        if (validator instanceof AbstractASiCContainerValidator) {
            originalDocuments = ((AbstractASiCContainerValidator) validator).getSignedDocuments();
        } else {
            originalDocuments = signatures.stream().<DSSDocument>flatMap(s -> {
                if (s instanceof PAdESSignature) {
                    PAdESSignature pades = (PAdESSignature) s;
                    // A PAdES signature covers a revision of the whole input, so each one yields
                    // one revision document built from the input and that signature.
                    return Stream.<DSSDocument>of(new PAdESRevisionDocument(document, pades));
                } else {
                    // An enveloped CAdES content has no name of its own; it takes the container's
                    // name without the last extension (zmluva.txt.p7m -> zmluva.txt), so the viewer
                    // knows its type.
                    return validator.getOriginalDocuments(s).stream().peek(d -> {
                        // The lastIndexOf > 0 test leaves content unnamed when the container name
                        // has no dot or starts with its only dot, for example "contract" or
                        // ".p7m".
                        if (d.getName() == null && document.getName() != null && document.getName().lastIndexOf('.') > 0) {
                            d.setName(document.getName().substring(0, document.getName().lastIndexOf('.')));
                            d.setMimeType(eu.europa.esig.dss.enumerations.MimeType.fromFileName(d.getName()));
                        }
                    });
                }
            })
                    // Exclude the documents with #id names
                    .filter(d -> (d.getName() == null) || (d.getName() != null && !d.getName().startsWith("#")))
                    // We can sign (probably) the same document multiple times, so it can be present multiple times in the list
                    .filter(SignatureValidator.<DSSDocument>distinctBy(d -> digestDocument(d)
                            .concat(d.getName() == null ? "" : d.getName())))
                    .collect(Collectors.toList());
        }
        // Report if the malformed Lock dictionary workaround was triggered during validation
        if (PdfLockAction.wasWorkaroundTriggered()) {
            LOGGER.warn("DSS-LOCK-WORKAROUND: "
                    + "Document '{}' (MIME: {}) triggered the malformed Lock dictionary workaround during validation. "
                    + "One or more signature fields have a /Lock dictionary without a required /Action entry. "
                    + "Validation continued with incomplete lock permission data for the affected field(s). "
                    + "See earlier DSS-LOCK-WORKAROUND log entries for details.",
                    docName, docMime);
            PdfLockAction.clearWorkaroundFlag();
        }

        PerfTimer.endPhase("dss.documents", documentsStart);

        // The validator is returned as well, so later consumers can query it after this method
        // ends.
        return new ValidationReports(
                document,
                result,
                signatures,
                originalDocuments,
                validator);

    }

    /**
     * Reads the whole document content and returns the digest from DigestUtil as Base64 text; it
     * serves only as a deduplication key. A missing algorithm is rethrown unchecked.
     */
    private static String digestDocument(DSSDocument document) {
        try {
            return Base64.getEncoder().encodeToString(DigestUtil.digest(DSSUtils.toByteArray(document)));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a stateful predicate that passes only the first element for each key. putIfAbsent
     * returns null only when the key is new, so a second element with the same key gets TRUE back
     * and is rejected. Each call makes its own map, and the concurrent map also allows use in
     * parallel streams. Keys must not be null, because ConcurrentHashMap rejects null keys.
     */
    public static <T> Predicate<T> distinctBy(Function<? super T, Object> keyExtractor) {
        Map<Object, Boolean> map = new ConcurrentHashMap<>();
        return t -> map.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }

    /**
     * Asks the trusted sources of the current verifier, so setCertificateVerifier must have been
     * called first.
     */
    public boolean isTrusted2(CertificateToken certificate) {
        return certificateVerifier.getTrustedCertSources().isTrusted(certificate);
    }

    /**
     * Every validator gets the Slovak locale for report messages, extraction of all tokens, the
     * archival data validation level and semantics in the reports.
     */
    private SignedDocumentValidator createValidator(DSSDocument document) {
        SignedDocumentValidator result = SignedDocumentValidator.fromDocument(document);
        result.setLocale(Locale.forLanguageTag("sk"));

        result.setCertificateVerifier(certificateVerifier);
        result.setTokenExtractionStrategy(TokenExtractionStrategy.EXTRACT_ALL);
        result.setSignaturePolicyProvider(policyProvider);
        result.setValidationLevel(ValidationLevel.ARCHIVAL_DATA);

        result.setEnableEtsiValidationReport(enableEtsiReport);
        result.setIncludeSemantics(true);

        // Timing is decided when the validator is created; the overridden execute ends its
        // "dss.process" phase in finally, so the end is logged even when DSS throws.
        if (PerfTimer.isEnabled()) {
            result.setProcessExecutor(new DefaultSignatureProcessExecutor() {
                @Override
                public Reports execute() {
                    final long processStart = PerfTimer.startPhase("dss.process");
                    try {
                        return super.execute();
                    } finally {
                        PerfTimer.endPhase("dss.process", processStart);
                    }
                }
            });
        }

        return result;
    }

    /**
     * Builds a human-readable description of {@code throwable} for use in log lines and DSSExceptions.
     * Traverses the cause chain to the deepest non-self-referential cause, then formats as:
     * {@code SimpleClassName: message at ClassName.methodName(File.java:lineNumber)}.
     */
    static String describeThrowable(Throwable throwable) {
        Throwable root = throwable;
        // Walks the cause chain to its last element; the self-reference check stops a throwable
        // that names itself as its cause.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        String location = "";
        // The location is the root's top stack frame, for example "IOException: closed at
        // a.B.read(B.java:42)". It is empty when the root has no stack trace.
        if (root.getStackTrace() != null && root.getStackTrace().length > 0) {
            StackTraceElement frame = root.getStackTrace()[0];
            location = " at " + frame.getClassName() + "." + frame.getMethodName()
                    + "(" + frame.getFileName() + ":" + frame.getLineNumber() + ")";
        }
        String message = root.getMessage() != null ? root.getMessage() : "(no message)";
        return root.getClass().getSimpleName() + ": " + message + location;
    }
}
