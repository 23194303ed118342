/*
 * Abstract base for one signature's validation outcome: status, error type, certificate path,
 * policies, messages, linked parent and child results, and the names of the documents it covers.
 * Subclasses supply the format-specific parts: signer details, commitments, attributes, timestamp
 * flag and conformance validator. The status starts as INCOMPLETE_VALIDATION or as the value
 * passed in. After that it changes only through updateValidationStatus and applyCertificatePath,
 * which decide the allowed transitions and append user-facing messages.
 * ValidationReport.validateResults drives most of these transitions.
 */
package com.brisarex.model.verify;

import com.brisarex.conformance.eidas.ConformanceValidator;
import com.brisarex.crypto.certificatePath.CertificatePathStatus;
import com.brisarex.crypto.certificatePath.CertificatePathValidation;
import com.brisarex.dortara.web.common.CertificateStatusEnum;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.web.verify.SignatureAttributeInfo;
import com.brisarex.dortara.web.verify.SignatureValidationStatus;

import app.ui.Services;
import policy.SignaturePolicyResult;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public abstract class SignatureResult {

    /**
     * ValidationReport sets these alongside status changes, and each setErrorType overwrites the
     * previous value, so only the latest reason is kept.
     */
    public enum SignatureResultError {
        UNKNOWN,
        INVALID_HASH,
        INVALID_SIGNING_CERTIFICATE_ID,
        IMPOSSIBLE_TO_FIND_SIGNER_CERTIFICATE,
        NOT_SUPPORTED_SIGNATURE_ALGORITHM,
        INVALID_SIGNATURE,
        IMPOSSIBLE_TO_CREATE_CERTIFICATE,
        UNTRUSTED_SCHEMA_OR_TRANSFORMATION,
        NOT_QC_CERTIFICATE,
        INVALID_TRUSTED_LIST,
        SIGNATURE_POLICY_VIOLATION_RULE,
        INVALID_HASH_SCHEMA_OR_TRANSFORMATION,
        COULD_NOT_FIND_SCHEMA_OR_TRANSFORMATION, XML_IS_NOT_VALID_ACCORDING_TO_SCHEMA
    }

    private boolean validated = false;

    public enum SigningCertificateType {
        SIGNING_CERTIFICATE,
        SIGNING_CERTIFICATE_V2,
        UNKNOWN
    }

    private SigningCertificateType signingCertificateType;
    private String reference;

    private SignaturePolicyResult signaturePolicy;
    private SignaturePolicyResult commitmentPolicy;

    /**
     * Every constructor supplies a list, and the copy constructor shares the source's list, so
     * messages added to a copy show up on the source as well.
     */
    private List<String> messages;

    /**
     * ValidationReport.addDocument fills this without duplicates. The copy constructor does not
     * copy it, so a copy starts with no names.
     */
    private final List<String> documentNames = new LinkedList<>();

    private IntegrityResult document;

    public List<String> getMessages() {
        return messages;
    }

    public void addMessage(String message) {
        this.messages.add(message);
    }

    /**
     * A null list is ignored; otherwise each element is appended in order, with no duplicate
     * check.
     */
    public void addMessages(List<String> messages) {
        if (messages != null) {
            for (String s : messages) {
                this.messages.add(s);
            }
        }
    }

    public SignaturePolicyResult getSignaturePolicy() {
        return signaturePolicy;
    }

    public void setSignaturePolicy(SignaturePolicyResult signaturePolicy) {
        this.signaturePolicy = signaturePolicy;
    }

    public SignaturePolicyResult getCommitmentPolicy() {
        return commitmentPolicy;
    }

    public void setCommitmentPolicy(SignaturePolicyResult commitmentPolicy) {
        this.commitmentPolicy = commitmentPolicy;
    }


    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setSigningCertificateType(SigningCertificateType signingCertificateType) {
        this.signingCertificateType = signingCertificateType;
    }

    public SigningCertificateType getSigningCertificateType() {
        return signingCertificateType;
    }

    public boolean isValidated() {
        return validated;
    }

    public void setValidated(boolean isValidated) {
        this.validated = isValidated;
    }

    private SignatureResult parentResult;
    private Date validationDate;
    private CertificatePathValidation certificatePathResult;
    private List<SignatureResult> childResults;
    private List<SignatureResult> parentResults;
    private SignatureValidationStatus validationStatus;
    private SignatureResultError errorType;
    @Deprecated
    private SignatureType signatureType;

    /**
     * Makes a shallow copy: children, parents, messages, policies and the document are shared by
     * reference with the source, while documentNames starts empty.
     */
    protected SignatureResult(SignatureResult other) {
        this.signatureType = other.signatureType;
        this.childResults = other.childResults;
        this.parentResults = other.parentResults;
        this.parentResult = other.parentResult;
        this.validationDate = other.validationDate;
        this.certificatePathResult = other.certificatePathResult;
        this.validationStatus = other.validationStatus;
        this.errorType = other.errorType;
        this.validated = other.validated;
        this.signingCertificateType = other.signingCertificateType;
        this.reference = other.reference;
        this.signaturePolicy = other.signaturePolicy;
        this.commitmentPolicy = other.commitmentPolicy;
        this.messages = other.messages;

        this.document = other.document;
    }

    /**
     * Starts in INCOMPLETE_VALIDATION with error UNKNOWN and the validation date set to now;
     * applyCertificatePath later replaces that date with the path's validation time.
     */
    public SignatureResult() {
        this.messages = new LinkedList<>();
        this.childResults = new LinkedList<>();
        this.parentResults = new LinkedList<>();

        this.validationDate = new Date();
        this.validationStatus = SignatureValidationStatus.INCOMPLETE_VALIDATION;
        this.errorType = SignatureResultError.UNKNOWN;
        this.signingCertificateType = SigningCertificateType.UNKNOWN;
        this.signaturePolicy = null;
    }

    /**
     * Unlike the no-argument constructor, the starting status and error type come from the caller.
     */
    public SignatureResult(SignatureValidationStatus validationStatus, SignatureResultError errorType) {
        this.childResults = new LinkedList<>();
        this.parentResults = new LinkedList<>();
        this.messages = new LinkedList<>();

        this.validationDate = new Date();
        this.validationStatus = validationStatus;
        this.signingCertificateType = SigningCertificateType.UNKNOWN;
        this.errorType = errorType;
        this.signaturePolicy = null;
    }

    public SignatureType getSignatureType() {
        return signatureType;
    }

    public void setSignatureType(SignatureType signatureType) {
        this.signatureType = signatureType;
    }

    public abstract boolean isTimestamped();

    public abstract SignerDetailsResult getSigningCertificate();

    public CertificatePathValidation getCertificatePathResult() {
        return certificatePathResult;
    }

    public List<SignatureResult> getChildResults() {
        return this.childResults;
    }

    public List<SignatureResult> getParentResults() {
        return this.parentResults;
    }

    public abstract List<CommitmentEnum> getCommitments();

    public abstract List<SignatureAttributeInfo> getSignatureAttributes();

    public Date getValidationDate() {
        return validationDate;
    }

    public SignatureValidationStatus getValidationStatus() {
        return validationStatus;
    }

    /**
     * VALID is never set here because it falls to the default branch. INVALID and UNABLE_TO_VERIFY
     * overwrite any current status, so a later UNABLE_TO_VERIFY replaces INVALID. The incomplete
     * statuses can only lower a better status. For example, VALID plus INCOMPLETE_VALIDATION
     * becomes INCOMPLETE_VALIDATION and adds a message, while INVALID plus INCOMPLETE_VALIDATION
     * stays INVALID.
     */
    public void updateValidationStatus(SignatureValidationStatus status) {
        switch (status) {
            case INVALID:
                this.validationStatus = SignatureValidationStatus.INVALID;
                break;
            case INCOMPLETE_VALIDATION:
                if (this.validationStatus == SignatureValidationStatus.VALID) {
                    this.validationStatus = SignatureValidationStatus.INCOMPLETE_VALIDATION;
                    addMessage(app.security.strings.SecurityStringBundles.signatureValidationStatus.incompleteValidation());
                } break;
            case UNABLE_TO_VERIFY:
                this.validationStatus = SignatureValidationStatus.UNABLE_TO_VERIFY;
                break;
            // Both VALID and INCOMPLETE_VALIDATION end as INCOMPLETE_AUTOMATIC_VALIDATION, and no
            // message is added. After the first check has set the new value, the second check no
            // longer matches, so other statuses are left alone.
            case INCOMPLETE_AUTOMATIC_VALIDATION:
                if (this.validationStatus == SignatureValidationStatus.VALID) {
                    this.validationStatus = SignatureValidationStatus.INCOMPLETE_AUTOMATIC_VALIDATION;
                }
                if (this.validationStatus == SignatureValidationStatus.INCOMPLETE_VALIDATION) {
                    this.validationStatus = SignatureValidationStatus.INCOMPLETE_AUTOMATIC_VALIDATION;
                }
                break;
            default:
                break;
        }
        ;
    }

    public abstract SignatureFormatInternal getSignatureFormat();

    /**
     * Always records the path and takes its validation time as the validation date. The status
     * changes only when it is currently VALID or INCOMPLETE_VALIDATION; INVALID, UNABLE_TO_VERIFY
     * and any other status are kept.
     */
    public void applyCertificatePath(CertificatePathValidation certificatePath) {
        this.validationDate = certificatePath.getValidationTime();
        this.certificatePathResult = certificatePath;

        switch (this.validationStatus) {
            case INCOMPLETE_VALIDATION:
            case VALID:
                // A terminated path makes the signature INVALID whatever the path's own status is.
                if (certificatePath.isTerminated()) {
                    this.validationStatus = SignatureValidationStatus.INVALID;
                } else {
                    // Unlike updateValidationStatus, this can raise the status. For example,
                    // INCOMPLETE_VALIDATION with a non-terminated Valid path becomes VALID. Any
                    // path status other than the three checked here leaves the result unchanged.
                    if (certificatePath.getStatus() == CertificatePathStatus.Valid) {
                        this.validationStatus = SignatureValidationStatus.VALID;
                    } else if (certificatePath.getStatus() == CertificatePathStatus.IncompleteValidation) {
                        this.validationStatus = SignatureValidationStatus.INCOMPLETE_VALIDATION;
                        addMessage(Services.securityStrings.warnings.missingCrl());
                    } else if (certificatePath.getStatus() == CertificatePathStatus.IncompleteAutomaticValidation) {
                        this.validationStatus = SignatureValidationStatus.INCOMPLETE_AUTOMATIC_VALIDATION;
                        // An expired certificate in the path selects which warning is added;
                        // otherwise the warning says the CRL could not be downloaded.
                        if (certificatePath.hasStatus(CertificateStatusEnum.EXPIRED)) {
                            addMessage(Services.securityStrings.warnings.certificatePathContainsExpiredCertificate());
                        } else {
                            addMessage(Services.securityStrings.warnings.noChanceToDownloadCrl());
                        }
                    }
                }
                break;
            default:
                break;
        }


    }

    public SignatureResult getParentResult() {
        return parentResult;
    }

    public void setParentResult(SignatureResult parentResult) {
        this.parentResult = parentResult;
    }

    public void setErrorType(SignatureResultError errorType) {
        this.errorType = errorType;
    }

    public SignatureResultError getErrorType() {
        return errorType;
    }

    /**
     * Returns the same field as getValidationStatus.
     */
    public SignatureValidationStatus getStatus() {
        return this.validationStatus;
    }

    /**
     * Returns the live list, and ValidationReport adds names to it directly.
     */
    public List<String> getDocumentNames() {
        return documentNames;
    }

    public IntegrityResult getDocument() {
        return document;
    }

    public void setDocument(IntegrityResult document) {
        this.document = document;
    }


    public abstract ConformanceValidator getConformanceResult();
}
