/*
 * Maps the outcome of a signature verification process into a VerifyResponse for the ResultMapper
 * callers. The three convert overloads route in three ways: a string alone becomes a
 * not-initialised response, a process with extra info becomes an error response, and a bare
 * process goes through verify. verify turns any non-OK report type into a single error code. An OK
 * report is expanded by buildResult into one SignatureVerificationResult per non-timestamp
 * signature, and buildSignatureDetail, buildTimestamps and buildCertificatePath nest inside one
 * another. Each step reads the detailOptions field to decide which optional data to copy.
 */
package app.verify3;

import app.forms.ResultMapper;
import app.message.ResultProcess;

import com.brisarex.dortara.x509.CertificateHolder;

import com.brisarex.crypto.certificatePath.CertificateAndRevInfo;
import com.brisarex.crypto.certificatePath.CertificatePathStatus;
import com.brisarex.model.document.SignedDocument;
import com.brisarex.model.verify.SignatureResult;
import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.model.verify.ValidationReport;
import com.brisarex.msgfw.qsignentity.DortaraInterface.VerifySignatureProcess;
import com.brisarex.dortara.web.SignatureService;
import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.common.CertificatePathStatusEnum;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.web.verify.CertificateDetail;
import com.brisarex.dortara.web.verify.CertificatePathInfo;
import com.brisarex.dortara.web.verify.SchemaInfo;
import com.brisarex.dortara.web.verify.SignatureVerificationResult;
import com.brisarex.dortara.web.verify.TimestampResult;
import com.brisarex.dortara.web.verify.VerifyDetailEnum;
import com.brisarex.dortara.web.verify.VerifyResponse;
import com.brisarex.dortara.web.verify.VerifyResult;
import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.x500.style.BCStrictStyle;

/**
 * Maps verification process results into VerifyResponse objects. policyName is never assigned in
 * this class; the details are the ones the signature service asks for when none are requested.
 */
public class VerifyHandler implements ResultMapper {
    private static final Logger logger = LogManager.getLogger(VerifyHandler.class);
    private String policyName;
    /**
     * Passed down through buildResult to every helper, so this one set controls attachments,
     * document data, XSD info, certificate paths, CRLs, OCSP and timestamps.
     */
    private EnumSet<VerifyDetailEnum> detailOptions = SignatureService.toEnumSet(null);

    public VerifyResponse notInitResult2(String message) {
        VerifyResponse result = new VerifyResponse();
        result.addResult(VerifyResult.SERVICE_IS_NOT_INIT);
        result.addMessages(message);
        return result;
    }

    /**
     * processId goes in as the first message, ahead of the formatted report text.
     */
    public VerifyResponse errorResult(VerifySignatureProcess verifySignatureProcessResult, String processId) {
        VerifyResponse result = new VerifyResponse();
        result.addResult(VerifyResult.ERROR);
        result.addMessages(processId);
        result.addMessages(ReportFormatter.formatReport(verifySignatureProcessResult));
        return result;
    }

    /**
     * processResult and its report must be non-null, because getResultType is called on the report
     * without a check.
     */
    public VerifyResponse verify(VerifySignatureProcess processResult) {
        ValidationReport report = processResult.getResult();

        if (report.getResultType() != ValidationReport.ResultType.PROCESS_OK) {
            Map<ValidationReport.ResultType, VerifyResult> resultsMap = ImmutableMap.of(
                    ValidationReport.ResultType.COMPONENT_PROCESS_ERROR, VerifyResult.ERROR,
                    ValidationReport.ResultType.UNABLE_TO_PARSE, VerifyResult.ERROR_INVALID_PARAMETERS,
                    ValidationReport.ResultType.UNSUPPORTED_SIGNATURE_TYPE, VerifyResult.ERROR_SIGNATURE_TYPE_NOT_SUPPORTED,
                    ValidationReport.ResultType.ERROR_UNABLE_TO_FIND_SIGN_POLICY, VerifyResult.ERROR_UNABLE_TO_FIND_SIGN_POLICY
            );

            VerifyResponse response = new VerifyResponse();

            // Result types missing from the map, for example any other non-OK type, fall back to
            // the generic ERROR code.
            response.addResult(
                    Optional.fromNullable(resultsMap.get(report.getResultType()))
                            .or(VerifyResult.ERROR)
            );

            response.addMessages(ReportFormatter.formatReport(processResult));

            return response;
        }

        // policyName ends up as the response summary through validateSignatureType.
        return buildResult(report, policyName, processResult.getError(), detailOptions);
    }

    private VerifyResponse buildResult(ValidationReport report, String signingPolicyDescription,
                                       String processErrorDescription,
                                       EnumSet<VerifyDetailEnum> detailOptions) {
        VerifyResponse verifyResponse = new VerifyResponse();

        // OK is added before anything else, so the trusted-list check below can only add a second
        // code next to it.
        verifyResponse.addResult(VerifyResult.OK);
        verifyResponse.addInfo(processErrorDescription, report.getDescription());
        // Timestamp results are filtered out because they show up under their parent signature
        // instead. The lambda cannot throw the checked IOException, so it is rethrown unchecked
        // and aborts the whole response.
        verifyResponse.addSignatures(report.getResults().stream()
                .filter(signatureResult -> !signatureResult.isTimestamped())
                .map(signatureResult -> {
                    try {
                        return buildSignatureDetail(
                                report.getDocuments(),
                                signatureResult,
                                detailOptions);
                    } catch (IOException e) {
                        throw Throwables.propagate(e);
                    }
                })
                .toArray(SignatureVerificationResult[]::new));

        // Copies mime type, name and data of each signed document only when attachments were
        // requested.
        if (detailOptions.contains(VerifyDetailEnum.SignatureAttachments)) {
            verifyResponse.addAttachments(
                    report.getSignedDocuments().stream()
                            .map(d -> {
                                Attachment attachment = new Attachment();
                                attachment.setMimeType(d.getMimeType());
                                attachment.setName(d.getName());
                                attachment.setData(d.getData());
                                return attachment;
                            })
                            .toArray(Attachment[]::new));
        }

        // Checks every result, including the timestamped ones that were filtered out above.
        if (Iterables.any(report.getResults(),
                input -> input.getErrorType() == SignatureResult.SignatureResultError.INVALID_TRUSTED_LIST)) {
            verifyResponse.addResult(VerifyResult.ERROR_INVALID_TRUSTED_LIST);
        }

        if (verifyResponse.getResults().length == 0) {
            verifyResponse.addResult(VerifyResult.ERROR_SIGNATURE_TYPE_NOT_SUPPORTED);
        }

        verifyResponse.setSummary(ReportFormatter.validateSignatureType(report, signingPolicyDescription));

        return verifyResponse;
    }

    /**
     * complete starts from isValidated and can only be turned to false later, by a CMS internal
     * signature or by an invalid signature on the first document. Anything added to
     * signatureResult's messages before setWarnings runs, here or inside buildTimestamps, ends up
     * in the warnings.
     */
    private SignatureVerificationResult buildSignatureDetail(
            List<SignedDocument> signedDocumentList,
            SignatureResult signatureResult,
            EnumSet<VerifyDetailEnum> detailOptions)
            throws IOException {
        SignatureVerificationResult result = new SignatureVerificationResult();

        result.setIdentifier(signatureResult.getReference());
        result.setComplete(signatureResult.isValidated());
        if (signatureResult.getSignaturePolicy() != null) {
            // The signature policy's kep, content and rules violation go into setPreviewImage as
            // they stand. getPolicy must be non-null once a policy exists.
            result.setPreviewImage(
                    signatureResult.getSignaturePolicy().getKep(),
                    signatureResult.getSignaturePolicy().getPolicy().getContent(),
                    signatureResult.getSignaturePolicy().getRulesViolation());
        }
        if (signatureResult.getCommitmentPolicy() != null) {
            result.setThumbnail(
                    signatureResult.getCommitmentPolicy().getKep(),
                    signatureResult.getCommitmentPolicy().getPolicy().getContent(),
                    signatureResult.getCommitmentPolicy().getRulesViolation());
        }
        if (signatureResult.getSignatureType() == SignatureType.CMS_INTERNAL_SIGN)
        {
            result.setComplete(false);
        }

        result.setSignatureType(signatureResult.getSignatureType());

        // Only the first signed document is considered; any others are ignored.
        if (signedDocumentList.size() > 0 && signedDocumentList.get(0) != null) {
            SignedDocument signedDocument = signedDocumentList.get(0);

            if ((signedDocumentList.get(0).getSignatureResult()!=null) &&
                    (!signedDocumentList.get(0).getSignatureResult().isValid())) {
                result.setComplete(false);
                // Adding the document's text as a message makes it show up later through
                // setWarnings.
                signatureResult.addMessage(signedDocumentList.get(0).getSignatureResult().getText());
            }

            if (detailOptions.contains(VerifyDetailEnum.DocumentData))
                result.setRawData(signedDocumentList.get(0).getContent());

            // Both schema infos share the namespace. The signer one carries the schema location
            // and the verifier one the transformation URI, and both need the Xsd option.
            if (signedDocument.getIsvsContainer() != null && detailOptions.contains(VerifyDetailEnum.Xsd))
                result.setSignerPolicy(new SchemaInfo(
                        signedDocument.getIsvsContainer().getNamespace(),
                        signedDocument.getIsvsContainer().getSchemaLocation())
                );

            if (signedDocument.getIsvsContainer() != null && detailOptions.contains(VerifyDetailEnum.Xsd))
                result.setVerifierPolicy(new SchemaInfo(
                        signedDocument.getIsvsContainer().getNamespace(),
                        signedDocument.getIsvsContainer().getTransformationUri())
                );
        }

        // Full certificate paths are built here only when CertificatePath is requested, so the
        // one-certificate limit inside buildCertificatePath never applies on this call.
        if (detailOptions.contains(VerifyDetailEnum.CertificatePath))
            result.setBasicInfo(buildCertificatePath(signatureResult, detailOptions));

        result.setStatus(signatureResult.getStatus());
        result.setCommitments(signatureResult.getCommitments());
        // Expired is true whenever a parent result exists, whatever that result holds.
        result.setExpired(signatureResult.getParentResult() != null);
        result.setSigningDate(signatureResult.getValidationDate());
        if (signatureResult.getSigningCertificate() != null) {
            SignerDetailsResult cert = signatureResult.getSigningCertificate();
            result.setLocation(cert.getCountry(), cert.getState(), cert.getLocality(), cert.getOrganization());
        }
        // Child results fill the attachments slot and parent results fill the timestamps slot.
        if (detailOptions.contains(VerifyDetailEnum.Timestamps)) {
            result.setAttachments(buildTimestamps(
                    signatureResult, signatureResult.getChildResults(),
                    detailOptions));
            result.setTimestamps(buildTimestamps(
                    signatureResult, signatureResult.getParentResults(),
                    detailOptions));
        }
        result.setDetails(null);
        result.setReason(ReportFormatter.formatSignatureResult(signatureResult));
        // Must come after buildTimestamps, which appends timestamp warnings to the same message
        // list.
        result.setWarnings(signatureResult.getMessages());
        return result;
    }

    /**
     * Returns one entry per list item, in list order, so an empty list gives an empty array. Each
     * timestamp's messages are copied onto the parent signature with its time as a prefix, for
     * example "Timestamp (time …) report warning: expired CRL".
     */
    static TimestampResult[] buildTimestamps(
            SignatureResult signatureResult,
            List<SignatureResult> timestampResultList,
            EnumSet<VerifyDetailEnum> detailOptions)
            throws IOException {
        TimestampResult[] timestamps = new TimestampResult[timestampResultList.size()];
        for (int i = 0; i < timestampResultList.size(); i++) {
            TimestampResult timestamp = timestamps[i] = new TimestampResult();
            SignatureResult tr = timestampResultList.get(i);
            timestamp.setTime(tr.getValidationDate());
            timestamp.setStatus(tr.getStatus());
            // Called whatever the Timestamps option says, so the one-certificate limit applies
            // here when CertificatePath is not requested.
            timestamp.setCertificatePath(buildCertificatePath(tr, detailOptions));
            if (tr.getMessages() != null && !tr.getMessages().isEmpty()) {
                for (String message : tr.getMessages()) {
                    signatureResult.addMessage(
                            String.format("Timestamp (time %s) report warning: %s", tr.getValidationDate(), message)
                    );
                }
            }
        }
        return timestamps;
    }

    /**
     * Without a path result the array is empty and no status is set. Entries are read from
     * getRevInfos at the same indexes as the certificates, so revInfos must hold at least length
     * entries.
     */
    static CertificatePathInfo buildCertificatePath(SignatureResult signatureResult, EnumSet<VerifyDetailEnum> detailOptions)
            throws IOException {
        int length = 0;
        if (signatureResult.getCertificatePathResult() != null)
            length = signatureResult.getCertificatePathResult().getCertificates().size();

        // Keeps only the first entry when full paths were not requested. Three certificates give
        // one detail without the option and three with it.
        if (!detailOptions.contains(VerifyDetailEnum.CertificatePath) && length > 0)
            length = 1;

        CertificateDetail details[] = new CertificateDetail[length];

        for (int i = 0; i < length; i++) {
            details[i] = new CertificateDetail();
            CertificateAndRevInfo cp = signatureResult.getCertificatePathResult()
                    .getRevInfos().get(i);
            details[i].setCertificateStatus(cp.getCertificateStatus());
            CertificateHolder cert = cp.getCertificateHolder();
            if (cert != null) {
                details[i].setEncoded(cert.getEncoded("DER"));
                // BCStrictStyle renders the subject DN with Bouncy Castle's strict attribute
                // naming.
                details[i].setSubject(new BCStrictStyle().toString(cert.getSubjectX500()));
            }
            details[i].setRevocationDate(cp.getRevocationDate());

            // CRL bytes are copied only when Crls is requested and both the holder and its data
            // are present.
            if (detailOptions.contains(VerifyDetailEnum.Crls)
                    && cp.getCrlHolder() != null
                    && cp.getCrlHolder().getCrlData() != null) {
                details[i].setCrlData(cp.getCrlHolder().getCrlData());
            }

            if (detailOptions.contains(VerifyDetailEnum.Ocsp)
                    && cp.getOcspResponse() != null)
                details[i].setOcspData(cp.getOcspResponse().getResponse2().getEncoded());

            details[i].setTrusted(cp.isTrustCertificate());
        }

        CertificatePathInfo cpi = new CertificatePathInfo();

        // Status comes from the path result, which is known to exist once length is above zero.
        if (length > 0)
            cpi.setStatus(toStatusEnum(signatureResult.getCertificatePathResult().getStatus()));
        cpi.setCertificates(details);

        return cpi;
    }

    /**
     * Maps each constant to the one with the same name. Any other value throws
     * UnsupportedOperationException, and a null status throws a NullPointerException at the
     * switch.
     */
    static CertificatePathStatusEnum toStatusEnum(CertificatePathStatus status) {
        switch (status) {
            case IncompleteValidation:
                return CertificatePathStatusEnum.IncompleteValidation;
            case IncompleteAutomaticValidation:
                return CertificatePathStatusEnum.IncompleteAutomaticValidation;
            case InvalidCertificate:
                return CertificatePathStatusEnum.InvalidCertificate;
            case InvalidTrustPoint:
                return CertificatePathStatusEnum.InvalidTrustPoint;
            case Valid:
                return CertificatePathStatusEnum.Valid;
        }
        throw new UnsupportedOperationException(status + " is not valid certificate path status value");
    }

    @Override
    public Object convert(ResultProcess result, String info) {
        return errorResult((VerifySignatureProcess) result, info);
    }

    @Override
    public Object convert(String info) {
        return notInitResult2(info);
    }

    @Override
    public Object convert(ResultProcess result) {
        return verify((VerifySignatureProcess) result);
    }
}
