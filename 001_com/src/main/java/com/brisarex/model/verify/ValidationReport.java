/*
 * Collects the signature results and signed documents of one validation run under an overall
 * result type, then applies report-level checks to each result. addDocument links a document to a
 * result by name and stores each named document once; validateResults later finds a result's
 * documents again through those names. For each result, validateResults checks integrity first,
 * then the signer and verifier policies, then the certificate path, then the related documents'
 * schema and timestamp data. Along the way it lowers the status, sets error types and adds
 * messages. The result type is fixed at construction.
 */
package com.brisarex.model.verify;

import com.brisarex.model.document.SignedDocument;
import com.brisarex.dortara.web.verify.SignatureValidationStatus;

import app.ui.Services;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;

public class ValidationReport {

    public enum ResultType {
        PROCESS_OK,

        COMPONENT_PROCESS_ERROR,

        UNABLE_TO_PARSE,
        UNSUPPORTED_SIGNATURE_TYPE,

        ERROR_UNABLE_TO_FIND_SIGN_POLICY
    }

    private final List<SignatureResult> signatureResults;

    private final List<SignedDocument> documents = new LinkedList<>();

    private final ResultType resultType;
    private String description = null;
    List<SignedDocumentResult> signedDocuments = new LinkedList<>();
    private String errorDetail;

    public ValidationReport(ResultType resultType) {
        this.resultType = resultType;
        this.signatureResults = new LinkedList<>();

    }

    /**
     * The result type defaults to PROCESS_OK.
     */
    public ValidationReport() {
        this.signatureResults = new LinkedList<>();
        this.resultType = ResultType.PROCESS_OK;
    }

    public void addResult(SignatureResult result) {
        signatureResults.add(result);

    }

    public List<SignatureResult> getResults() {
        return signatureResults;
    }

    public ResultType getResultType() {
        return resultType;
    }

    public List<SignedDocumentResult> getSignedDocuments() {
        return signedDocuments;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    /**
     * A null document throws. signatureResult must be non-null whenever the document has a name,
     * because only then is it dereferenced.
     */
    public void addDocument(SignedDocument document, SignatureResult signatureResult) {
        if (document == null) {
            throw new IllegalArgumentException("document could not be null");
        }

        // The name is recorded on the result even when a document with that name is already
        // stored, so several results can point to one stored document.
        if (document.getName() != null && !signatureResult.getDocumentNames().contains(document.getName())) {
            signatureResult.getDocumentNames().add(document.getName());
        }

        // Two documents match only if both names are non-empty and equal. Unnamed or empty-named
        // documents never match, so each of them is stored, even the same object added twice.
        Optional<SignedDocument> existingDocument = this.documents.stream().filter((t) -> {
            if (!StringUtils.isEmpty(document.getName()) && !StringUtils.isEmpty(t.getName())) {
                return document.getName().equals(t.getName());
            } else {
                return false;
            }
        }).findFirst();

        // The first document wins: adding "a.pdf" twice keeps only the object added first.
        if (existingDocument.isPresent()) {
            return;
        } else {
            this.documents.add(document);
        }
    }

    public void addDocuments(List<SignedDocument> documents, SignatureResult signatureResult) {
        // A null or empty list does nothing and leaves signatureResult untouched.
        if (documents == null || documents.size() == 0) {
            return;
        }

        for (SignedDocument item : documents) {
            addDocument(item, signatureResult);
        }
    }

    public List<SignedDocument> getDocuments() {
        return this.documents;
    }

    /**
     * Results are checked one at a time. Each continue stops the checks for that result after its
     * first fatal finding, so its later checks and messages are skipped.
     */
    public void validateResults() {
        if (getResults() == null) {
            return;
        }

        for (SignatureResult result : getResults()) {
            IntegrityResult document = result.getDocument();
            // Without an integrity result the status becomes UNABLE_TO_VERIFY, but the remaining
            // checks still run.
            if (document == null) {
                result.updateValidationStatus(SignatureValidationStatus.UNABLE_TO_VERIFY);
            } else {
                // A null hash or signature flag means "not checked" and is passed over; only an
                // explicit false fails.
                if (document.getHashValid() != null) {
                    boolean isInvalidHash = !document.getHashValid();
                    // For example, a hash flag of false gives error INVALID_HASH, status INVALID
                    // and a warning, and the signature flag is never examined.
                    if (isInvalidHash) {
                        result.setErrorType(SignatureResult.SignatureResultError.INVALID_HASH);
                        result.updateValidationStatus(SignatureValidationStatus.INVALID);
                        result.addMessage(Services.securityStrings.warnings.signedDocumentContentValidationInvalid());
                        continue;
                    }
                }

                if (document.getSignatureValid() != null) {
                    boolean isInvalidSignature = !document.getSignatureValid();
                    if (isInvalidSignature) {
                        result.setErrorType(SignatureResult.SignatureResultError.INVALID_SIGNATURE);
                        result.updateValidationStatus(SignatureValidationStatus.INVALID);
                        result.addMessage(Services.securityStrings.warnings.signatureValueIsInvalid());
                        continue;
                    }
                }
            }

            // A warning is added when neither policy is present, without changing the status.
            if (result.getCommitmentPolicy() == null && result.getSignaturePolicy() == null) {
                result.addMessage(Services.securityStrings.warnings.noSignaturePolicyUsedForSignatureValidation());
            }

            if (result.getSignaturePolicy() != null) {
                // An untrusted policy only adds a warning; only isValid returning false makes the
                // result INVALID.
                if (!result.getSignaturePolicy().isTrusted()) {
                    result.addMessage(Services.securityStrings.warnings.signerSignaturePolicyIsNotTrusted());
                }

                if (!result.getSignaturePolicy().isValid()) {
                    result.setErrorType(SignatureResult.SignatureResultError.SIGNATURE_POLICY_VIOLATION_RULE);
                    result.updateValidationStatus(SignatureValidationStatus.INVALID);
                    result.addMessage(Services.securityStrings.warnings.signatureDoesnotComplyToSpecifiedSignerSignaturePolicy());
                    continue;
                }
            }

            if (result.getCommitmentPolicy() != null) {
                if (!result.getCommitmentPolicy().isTrusted()) {
                    result.addMessage(Services.securityStrings.warnings.verifierSignaturePolicyIsNotTrusted());
                }

                if (!result.getCommitmentPolicy().isValid()) {
                    result.setErrorType(SignatureResult.SignatureResultError.SIGNATURE_POLICY_VIOLATION_RULE);
                    result.updateValidationStatus(SignatureValidationStatus.INVALID);

                    // A failing verifier policy adds each violated rule as its own message instead
                    // of a fixed warning, and a null rule list adds nothing.
                    if (result.getCommitmentPolicy().getViolatedRules() != null) {
                        for (String item : result.getCommitmentPolicy().getViolatedRules()) {
                            result.addMessage(item);
                        }
                    }
                    continue;
                }
            }

            // Both a missing path and a path with no trusted certificate give UNABLE_TO_VERIFY.
            // Through updateValidationStatus this replaces any current status, including an
            // INVALID set before this method ran.
            if (result.getCertificatePathResult() == null) {
                result.updateValidationStatus(SignatureValidationStatus.UNABLE_TO_VERIFY);
                result.addMessage(Services.securityStrings.warnings.certificatePathIsNotCreated());
            } else if (!result.getCertificatePathResult().hasTrustedCertificate()) {
                result.updateValidationStatus(SignatureValidationStatus.UNABLE_TO_VERIFY);
                result.addMessage(Services.securityStrings.warnings.certificatePathDoesNotContainTrustedCertificate());
            }

            // Only documents stored under a name recorded on this result are visited, so unnamed
            // documents are never checked here.
            for (SignedDocument relatedDocument : findDocumentsOf(result)) {
                if (relatedDocument.getSignatureResult() != null) {
                    // Options that did not pass only add a warning; the status is untouched.
                    if (!relatedDocument.getSignatureResult().isPassed()) {
                        result.addMessage(app.security.strings.SecurityStringBundles.warnings.documentNotReadOnly());
                    }

                    if (!relatedDocument.getSignatureResult().isStructureValid()) {
                    }
                }

                // For schema data, only an explicit false for found changes the status, to
                // UNABLE_TO_VERIFY. Hash and trust failures set an error type and add a message
                // but keep the status. Each failing check overwrites the error type, so the last
                // one wins.
                if (relatedDocument.getValidationData() != null) {
                    if (relatedDocument.getValidationData().getFound() != null && !relatedDocument.getValidationData().getFound()) {
                        result.setErrorType(SignatureResult.SignatureResultError.COULD_NOT_FIND_SCHEMA_OR_TRANSFORMATION);
                        result.addMessage(Services.securityStrings.warnings.couldNotFindSchema() + " Uri: " + relatedDocument.getValidationData().getUri());
                        result.updateValidationStatus(SignatureValidationStatus.UNABLE_TO_VERIFY);
                    }

                    if (relatedDocument.getValidationData().getHashValid() != null && !relatedDocument.getValidationData().getHashValid()) {
                        result.setErrorType(SignatureResult.SignatureResultError.INVALID_HASH_SCHEMA_OR_TRANSFORMATION);
                        result.addMessage(Services.securityStrings.warnings.invalidSchemaDigest() + " Uri: " + relatedDocument.getValidationData().getUri());
                    }

                    if (relatedDocument.getValidationData().getTrusted() != null && !relatedDocument.getValidationData().getTrusted()) {
                        result.setErrorType(SignatureResult.SignatureResultError.UNTRUSTED_SCHEMA_OR_TRANSFORMATION);
                        result.addMessage(Services.securityStrings.warnings.notTrustedSchemaIsUsed() + " Uri: " + relatedDocument.getValidationData().getUri());
                    }
                }

                // Timestamp data gets the same three checks with transformation messages, and its
                // not-found case reuses COULD_NOT_FIND_SCHEMA_OR_TRANSFORMATION.
                if (relatedDocument.getTimestampData() != null) {
                    if (relatedDocument.getTimestampData().getFound() != null && !relatedDocument.getTimestampData().getFound()) {
                        result.setErrorType(SignatureResult.SignatureResultError.COULD_NOT_FIND_SCHEMA_OR_TRANSFORMATION);
                        result.addMessage(Services.securityStrings.warnings.couldNotFindTransformation() + " Uri: " + relatedDocument.getTimestampData().getUri());
                        result.updateValidationStatus(SignatureValidationStatus.UNABLE_TO_VERIFY);
                    }

                    if (relatedDocument.getTimestampData().getHashValid() != null && !relatedDocument.getTimestampData().getHashValid()) {
                        result.setErrorType(SignatureResult.SignatureResultError.INVALID_HASH_SCHEMA_OR_TRANSFORMATION);
                        result.addMessage(Services.securityStrings.warnings.invalidTransformationDigest() + " Uri: " + relatedDocument.getTimestampData().getUri());
                    }

                    if (relatedDocument.getTimestampData().getTrusted() != null && !relatedDocument.getTimestampData().getTrusted()) {
                        result.setErrorType(SignatureResult.SignatureResultError.UNTRUSTED_SCHEMA_OR_TRANSFORMATION);
                        result.addMessage(Services.securityStrings.warnings.notTrustedTransformationIsUsed() + " Uri: " + relatedDocument.getTimestampData().getUri());
                    }
                }
            }
        }
    }

    /**
     * Returns documents in the order of the result's names and skips names with no stored
     * document. Stored names are unique, so each name yields at most one document.
     */
    private List<SignedDocument> findDocumentsOf(SignatureResult signatureResult) {
        List<SignedDocument> list = new LinkedList<>();
        for (String documentName : signatureResult.getDocumentNames()) {
            Optional<SignedDocument> item = this.getDocuments().stream().filter((t) -> {
                return documentName.equals(t.getName());
            }).findFirst();

            if (item.isPresent()) {
                list.add(item.get());
            }
        }
        return list;
    }

    /**
     * Leaves out the results, documents and errorDetail.
     */
    @Override
    public String toString() {
        return "SignatureResults{" +
                "result=" + resultType +
                ", description=" + description +
                '}';
    }
}
