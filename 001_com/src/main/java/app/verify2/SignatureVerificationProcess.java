/*
 * Verifies one signer of a CMS signature as a chain of asynchronous messages: most steps send a
 * request to another message loop thread, and the handler registered for the reply's type runs the
 * next step. The order is signature-policy lookup, certificate saving, message-digest check,
 * signing-certificate lookup and cryptographic check, archive timestamps newest first, then
 * signature timestamps and extra signatures, trusted-list policy check, certificate path building,
 * and finally merging of the partial reports and policy evaluation. State is carried in fields
 * shared by all handlers: the report being built, the signer under check, certificate/CRL/OCSP
 * caches handed to every downstream request, and the running validation time. Most failures
 * replace the report with an error report and end the process through respondWithError.
 */
package app.verify2;

import app.message.MessageEntity;
import app.message.ResponseMessage;
import app.message.ResponseProcess;
import policy.SignaturePolicyResult;
import app.signing.SignerDocumentInfo;

import db.service.SelectCertificateHashRequest;
import db.service.SelectCertificateHashResponse;
import db.service.SelectSignaturePolicyIdRequest;
import db.service.SelectSignaturePolicyIdResponse;

import com.brisarex.crypto.certificatePath.CertificatePathStatus;
import com.brisarex.crypto.certificatePath.CertificatePathValidation;
import com.brisarex.crypto.certificatePath.VerifySourceTypeEnum;
import com.brisarex.crypto.trustedList.SkTrustedListLoader;
import com.brisarex.model.document.SignedDocument;
import com.brisarex.model.verify.BasicSignatureResult;
import com.brisarex.model.verify.CadesSignatureResult;
import com.brisarex.model.verify.SignatureResult;
import com.brisarex.model.verify.SignatureResult.SignatureResultError;
import com.brisarex.model.verify.ValidationReport;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.msgfw.exceptions.SendMesssageException;
import com.brisarex.msgfw.qsignentity.trustedList.VerifyPolicyInTrustedListRequest;
import com.brisarex.msgfw.qsignentity.trustedList.VerifyPolicyInTrustedListResponse;
import com.brisarex.dortara.crypto.policy.InvalidAsn1SignPolicy;
import com.brisarex.dortara.crypto.policy.SignaturePolicy2;
import com.brisarex.dortara.database.entity.SignaturePolicy;
import com.brisarex.dortara.exceptions.UnknownAlgorithmNameException;
import com.brisarex.dortara.web.verify.SignatureValidationStatus;
import com.google.common.base.Optional;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.esf.SignaturePolicyId;

import app.message.MessageHandler;
import app.certpath.CertificatePathRequest;
import app.certpath.CertificatePathResponse;
import app.archive.ArchiveTimestamp;
import app.archive.ArchiveTimestampV3;
import app.archive.SigningCertificateLocator;
import com.brisarex.dortara.x509.CertificateHolder;
import app.cert.CertificateParser;
import com.brisarex.dortara.x509.CrlHolder;
import app.certs.CertificateLookupKey;
import ocsp.OcspResponse;
import app.policy.LenientSignaturePolicyEvaluator;
import app.policy.SignaturePolicyEvaluator;
import app.policy.StrictSignaturePolicyEvaluator;
import com.brisarex.dortara.crypto.CertificateTypeChecker;
import com.brisarex.dortara.crypto.DigestUtil;
import app.util.KeyedCache;
import app.util.SigningCertificateRef;
import app.validation.ArchiveTimestampSelector;
import app.validation.TrustValidator;
import app.tsverify.ExtraSignature;
import app.signature.timestamp.VerifySignerInfoTsRequest;
import app.signature.timestamp.VerifySignerInfoTsResponse;
import app.cms.SaveCertificateCmsRequest;
import app.cms.SaveCertificateCmsResponse;
import app.security.strings.SecurityStringBundles;
import signing.SignedDataWrapper;
import signing.SignerInfoWrapper;

/**
 * One instance verifies one signer, and its fields carry state from one handler to the next, so
 * the handlers rely on being called in the order their requests are sent.
 */
public class SignatureVerificationProcess extends ResponseProcess {
    private static final Logger log = LogManager.getLogger(SignatureVerificationProcess.class);
    /**
     * Result being built; createResponse wraps it, and error paths replace it with a report of a
     * single result type, discarding what was gathered before.
     */
    private ValidationReport report = null;
    /**
     * Whole CMS SignedData that holds the signer; the SignerInfo actually checked is the signature
     * field, chosen by index.
     */
    private SignedDataWrapper signerInfo = null;
    private SignerInfoWrapper signature = null;
    /**
     * Position of the signer to verify within the SignedData's signer list, taken from the
     * request.
     */
    private int index = 0;
    /**
     * Cleared by checkMessageDigest when the CMS has no encapsulated content; decides whether
     * content is passed as detached data to the archive-timestamp hash computation.
     */
    private boolean embeddedContent = true;
    /**
     * Starts as the request's signature value; if the CMS embeds content, checkMessageDigest
     * overwrites it with the embedded octets, so afterwards it holds the signed data either way.
     */
    private byte[] content;
    /**
     * Signature-timestamp tokens from the unsigned attributes, sent one per round-trip by
     * verifySignedData; set to an empty list rather than null by buildCertificateResult.
     */
    private List<SignedData> signedDataList;
    /**
     * Archive timestamps still to verify; popNewestArchiveTimestamp removes each one as it is
     * sent, so an empty list ends the archive phase.
     */
    private List<ArchiveTimestamp> archiveTimestamps;
    /**
     * Outcome computed by TrustValidator; mergeArchiveReports copies its status and error onto the
     * main result.
     */
    private SignatureResult verifyResult;
    /**
     * First check returned by the trusted-list verifier; when set, applyPolicyResults requires a
     * qualified signer certificate.
     */
    private boolean qcRequired = false;

    /**
     * Policy identifier from the signed attributes; null when the signature names no policy, in
     * which case the database lookup is skipped.
     */
    private SignaturePolicyId sigPolicyId = null;
    /**
     * Stored policy whose hash matched sigPolicyId, or null when none matched or none was named.
     */
    private SignaturePolicy2 signaturePolicy = null;
    /**
     * Second check returned by the trusted-list verifier; becomes the trusted flag of the
     * commitment policy result.
     */
    private boolean policyFlag = false;

    /**
     * Parsed from the request token; evaluated as the commitment policy.
     */
    private SignaturePolicy2 secondaryPolicy = null;

    /**
     * Creation date from the request, given to TrustValidator together with the collected
     * timestamp reports.
     */
    private Date signingTime = null;
    /**
     * Reference time for timestamp and path checks; starts as the request expiry date and moves to
     * each valid archive timestamp's validation date, so older evidence is checked at the time
     * proven by the newer timestamp.
     */
    private Date validationTime = null;
    /**
     * Date computed by TrustValidator; used by the trusted-list request and the certificate path
     * request.
     */
    private Date validationDate;

    /**
     * Next entry to send in the signature-timestamp phase; indexes signedDataList first and
     * extraSignatures after it.
     */
    private int dataIndex = 0;
    private final int startIndex = 0;

    /**
     * True while archive-timestamp requests are outstanding, so handleTimestampResponse files each
     * reply in timestampReports instead of archiveReports.
     */
    private boolean archiveProcessing = false;
    /**
     * Reports for signature timestamps, extra signatures and any prior result from the request;
     * merged as child results of the main result.
     */
    private List<ValidationReport> archiveReports;
    /**
     * Reports for archive timestamps; merged as parent results of the main result.
     */
    private List<ValidationReport> timestampReports;
    private CertificateHolder signerCertificate = null;

    /**
     * Path chosen by handleCertificatePath; the policy evaluators in applyPolicyResults need it.
     */
    private CertificatePathValidation certificatePath = null;
    /**
     * Further signed data from the request, verified after the signature timestamps.
     */
    private List<ExtraSignature> extraSignatures = null;
    /**
     * Working copy of the unsigned attributes with each already-verified archive timestamp taken
     * out; its DER set feeds the hash of the next older archive timestamp.
     */
    private List<Attribute> signedAttributes = null;
    /**
     * Certificate, CRL and OCSP caches filled from the request and from the CMS itself and passed
     * to every timestamp and path request, so later steps can reuse material found by earlier
     * ones.
     */
    private final KeyedCache<CertificateHolder> certificates = new KeyedCache<>();
    private final KeyedCache<CrlHolder> crls = new KeyedCache<>();
    private final KeyedCache<OcspResponse> ocspResponses = new KeyedCache<>();
    private byte[] signatureDocument = null;

    /**
     * Taken from request.isStrict(); when true, the strict policy evaluator is used.
     */
    private boolean useLegacyVerifier = false;
    /**
     * Selects the trusted-list source type for certificate saving and path building instead of the
     * common-signature type.
     */
    private boolean trustedListSource = false;

    /**
     * Taken from request.isLocked() and passed on to the timestamp and certificate path requests.
     */
    private boolean strictMode;

    /**
     * Shared by all buildResult calls; it accumulates the message-digest and signature checks, so
     * a result built at a later step carries every check completed so far.
     */
    private final BasicSignatureResult basicResult = new BasicSignatureResult();

    public SignatureVerificationProcess(MessageEntity owner, long processId) {
        super(processId, owner);
    }

    @Override
    protected ResponseMessage createResponse() {
        // Wraps whatever report is current, which may be an error report set by a failing step.
        return new VerifySignerInfoResponse(transactionId, getOwner(), report);
    }

    private Map<MessageType, MessageHandler> handlers = null;

    @Override
    protected Map<MessageType, MessageHandler> getHandlers() {
        // Built on first use; each reply type maps to the handler that continues the process, and
        // every timestamp reply, archive or not, goes to handleTimestampResponse.
        if (handlers == null) {
            handlers = new HashMap<>();
            handlers.put(MessageType.verifySignerInfoCMS_request, MessageHandler.of(x -> handleSignatureRequest((VerifySignerInfoRequest) x)));
            handlers.put(MessageType.saveCertificateCMS_response, MessageHandler.of(x -> handleSaveCertificateResponse((SaveCertificateCmsResponse) x)));
            handlers.put(MessageType.selectCertificateHash_response, MessageHandler.of(x -> handleSelectCertificateHashResponse((SelectCertificateHashResponse) x)));
            handlers.put(MessageType.verifySignerInfoTS_response, MessageHandler.of(x -> handleTimestampResponse((VerifySignerInfoTsResponse) x)));
            handlers.put(MessageType.selectSignaturePolicyId_response, MessageHandler.of(x -> handlePolicyResponse((SelectSignaturePolicyIdResponse) x)));
            handlers.put(MessageType.verifyPolicyInTrustedList_response, MessageHandler.of(x -> handleTrustedListResponse((VerifyPolicyInTrustedListResponse) x)));
            handlers.put(MessageType.createAndVerifyCertificatePath_response, MessageHandler.of(x -> handleCertificatePathResponse((CertificatePathResponse) x), false));
        }
        return handlers;
    }

    /**
     * Creates a result with the given status and error and attaches basicResult after filling in
     * digest algorithm, encryption algorithm and Base64 signature value; each is read in its own
     * try, so one unreadable field is only logged and the others are still filled.
     */
    private CadesSignatureResult buildResult(SignatureValidationStatus status, SignatureResultError errorType) {
        CadesSignatureResult signatureResult = new CadesSignatureResult(status, errorType, signerInfo);
        try {
            basicResult.setDigestAlgorithm(signature.getDigestAlgorithmOid());
        } catch (Exception e) {
            log.debug("Could not read digest algorithm", e);
        }
        try {
            basicResult.setEncryptionAlgorithm(signature.getDigestEncryptionAlgorithm().getAlgorithm().getId());
        } catch (Exception e) {
            log.debug("Could not read encryption algorithm", e);
        }
        try {
            basicResult.setSignatureValue(org.sourceforge.migbase64.Base64.encodeToString(signature.getSignature().getOctets(), false));
        } catch (Exception e) {
            log.debug("Could not read signature value", e);
        }
        signatureResult.setDocument(basicResult);
        return signatureResult;
    }

    //////////////////////////// NEXT STEPS AND INTERNAL LOGIC
    private MessageProcessExecutionStatus requestSignaturePolicy() throws SendMesssageException {
        //priprav request na databazu
        if (signature.getAuthenticatedAttributes() != null) {
            // Without signed attributes there is nowhere for a policy id to come from, so the id
            // is null.
            sigPolicyId = signature.getAuthenticatedAttributes().getSignaturePolicyId();
        } else {
            sigPolicyId = null;
        }

        // nenasiel sa signer politika, zisti signing certificate na overenie
        // podpisu
        if (sigPolicyId == null) {
            // With no policy named, certificate saving starts at once; handlePolicyResponse is
            // then never reached and signaturePolicy stays null.
            return requestSigningCertificate();
        }
        SignerDocumentInfo sdi = signature.getAuthenticatedAttributes().getEtsiAttribute();
        if (sdi != null && sdi.getPolicySource() != null) {
            if (sdi.getPolicySource().getUri() != null) {
                // Policy sources other than the database are only logged; verification goes on
                // with whatever the database lookup finds.
                log.warn("Obtain signature policy from URI is not supported yet."
                        + " Verification process could lack signature policy.");
            }
            if (sdi.getPolicySource().getAttribute() != null) {
                log.warn("Obtain signature policy from CMS attribute is not supported yet."
                        + " Verification process could lack signature policy.");
            }
        }

        // Looks up stored policies by OID; handlePolicyResponse takes the reply and then continues
        // with requestSigningCertificate.
        SelectSignaturePolicyIdRequest otp = new SelectSignaturePolicyIdRequest(getProcessId(), getOwner(),
                sigPolicyId.getSigPolicyId().getId());
        return sendNextMessage(MessageLoopThreadType.DATABASE, otp);
    }

    private MessageProcessExecutionStatus requestSigningCertificate() {
        // Sends the SignedData and signer index for certificate storage; the reply reaches
        // handleSaveCertificateResponse, which runs the digest check and signing-certificate
        // lookup.
        SaveCertificateCmsRequest req = new SaveCertificateCmsRequest(sender, signerInfo.getSignedData(), index,
                trustedListSource ? VerifySourceTypeEnum.TrustedList : VerifySourceTypeEnum.CommonSignature);
        return sendNextMessage(req);
    }

    /**
     * Sets basicResult's message-digest flag to true or false by comparing the signed
     * messageDigest attribute with a fresh digest of the content, or to null when the signer has
     * no such attribute; throws when the data is detached and the request supplied none.
     */
    private void checkMessageDigest() throws Exception {
        if (signerInfo.getEncapContentInfo2().getContent() == null) {
            embeddedContent = false;
        }

        // This check throws when the signature is detached and the caller supplied no content.
        if (!embeddedContent && (content == null)) {
            throw new Exception("Could not find data for internal signature");
        }
        if (embeddedContent) {
            // Embedded content takes precedence over the request's value, so from here content
            // holds the signed bytes.
            content = ASN1OctetString.getInstance(signerInfo.getEncapContentInfo2().getContent()).getOctets();
        }

        ASN1OctetString md = null;
        try {
            // A NullPointerException here means the signer has no authenticated attributes, which
            // is treated the same as a missing digest.
            md = signature.getAuthenticatedAttributes().getMessageDigest();
        } catch (NullPointerException e) {
            //nema atributy, md ostane null
        }

        if (md != null) {
            byte[] digestComputed = DigestUtil.digest(signature.getDigestAlgorithm(), content);
            boolean equal = Arrays.equals(digestComputed, md.getOctets());
            basicResult.setMessageDigestValid(equal);
        } else {
            basicResult.setMessageDigestValid(null);
        }
    }

    /**
     * Finds the signing-certificate reference in the signer and resolves it first from the
     * certificate cache, then from the database by hash; a cache hit continues at once with
     * buildCertificateResult. A missing reference or any exception ends the process with an
     * INVALID result.
     */
    private MessageProcessExecutionStatus lookupSigningCertificate() {
        try {
            final Optional<SigningCertificateRef> scr = SigningCertificateLocator.locate(signerInfo.getCmsSignedData().getCertificates(), signature);
            if (!scr.isPresent()) {
                // The report type stays PROCESS_OK because the process itself ran; the failure is
                // recorded in the signature result.
                report = new ValidationReport(ValidationReport.ResultType.PROCESS_OK);
                CadesSignatureResult csr = buildResult(SignatureValidationStatus.INVALID, SignatureResultError.INVALID_SIGNING_CERTIFICATE_ID);
                csr.addMessage("Could not find signing certificate reference in CMS signature");
                report.addResult(csr);
                return this.respondWithError(MessageCode.OK, "INVALID_SIGNING_CERTIFICATE_ID");
            }

            java.util.Optional<CertificateHolder> cacheResult = certificates.find(new CertificateLookupKey(scr.get()));
            if (cacheResult.isPresent()) {
                signerCertificate = cacheResult.get();
                return buildCertificateResult();
            }

            // The reply is handled by handleSelectCertificateHashResponse.
            SelectCertificateHashRequest otp2 = new SelectCertificateHashRequest(getProcessId(), sender, scr.get().getCertificateHash(), scr.get().getDigestAlgorithm());
            return sendNextMessage(MessageLoopThreadType.DATABASE, otp2);
        } catch (Exception e) {
            log.catching(e);
            report = new ValidationReport(ValidationReport.ResultType.PROCESS_OK);
            CadesSignatureResult csr = buildResult(SignatureValidationStatus.INVALID, SignatureResultError.INVALID_SIGNING_CERTIFICATE_ID);
            csr.addMessage("Exception occured during signing certificate lookup");
            report.addResult(csr);
            return this.respondWithError(MessageCode.OK, "INVALID_SIGNING_CERTIFICATE_ID");
        }
    }

    /**
     * Removes the newest archive timestamp from the pending list and its attribute from
     * signedAttributes, which is filled from the unsigned attributes on first use; throws when the
     * selector returns none.
     */
    private ArchiveTimestamp popNewestArchiveTimestamp() throws ParseException, IOException {
        ArchiveTimestamp newestATS = ArchiveTimestampSelector.selectNewest(archiveTimestamps);
        if (newestATS == null) {
            throw new NullPointerException("newestATS cannot be null");
        }
        archiveTimestamps.remove(newestATS);
        if (signedAttributes == null && signature.getUnauthenticatedAttributes().hasAttributes()) {
            signedAttributes = signature.getUnauthenticatedAttributes().getAttributes();
        }

        for (int i = 0; i < signedAttributes.size(); i++) {
            Attribute sa = signedAttributes.get(i);
            Attribute attribute = newestATS.getAttribute();
            if (attribute.equals(sa)) {
                signedAttributes.remove(i);
            }
        }
        return newestATS;
    }

    /**
     * Verifies the newest pending archive timestamp: once its own attribute is removed, the
     * remaining unsigned attributes are DER-encoded and used both to check the token's
     * ATSHashIndex and to build the hash input. Example: with archive timestamps A (older) and B
     * (newer), B is checked first against attributes still holding A, then A against attributes
     * with B removed too. Throws when none are pending or the hash index disagrees.
     */
    private MessageProcessExecutionStatus verifyArchiveTimestamp() throws Exception {
        if (timestampReports == null) {
            timestampReports = new LinkedList<>();
        }
        int size = archiveTimestamps.size();
        if (0 == size) {
            throw new RuntimeException("There is no archive timestamp to verify");
        }

        ArchiveTimestamp newestATS = popNewestArchiveTimestamp();

        ASN1EncodableVector ats = new ASN1EncodableVector();
        for (Attribute attr : signedAttributes) {
            ats.add(attr);
        }
        DERSet attributes = new DERSet(ats); // encoding of unsignedAttributes of CMS
        ArchiveTimestampV3 archiveTimestampV3 = (ArchiveTimestampV3) newestATS;
        if (archiveTimestampV3 != null
                && !archiveTimestampV3.verifyHashIndex(signerInfo, attributes)) {
            throw new Exception("ATSHashIndex from timestamp and computed does not match");
        }

        // Detached content is passed only when the CMS does not embed it; otherwise null.
        List<byte[]> hashSource = newestATS.getHashSources(signerInfo, embeddedContent ? null : content, signature,
                attributes);

        // No policy bytes are sent for archive timestamps; validationTime carries the time proven
        // by any newer valid archive timestamp.
        VerifySignerInfoTsRequest otp = new VerifySignerInfoTsRequest(getOwner(), newestATS.getToken().getSignedData(),
                hashSource, null, null, validationTime, strictMode);
        otp.setCertificateSupplier(certificates);
        otp.setRevocationSupplier(crls);
        otp.setTsaSupplier(ocspResponses);

        // Routes the reply into the archive branch of handleTimestampResponse.
        this.archiveProcessing = true;
        return sendNextMessage(otp);
    }

    /**
     * Sends the next signature timestamp or extra signature. Example: with 2 signature timestamps
     * and 1 extra signature, dataIndex 0 and 1 pick signedDataList entries hashed over the
     * signer's signature value, and dataIndex 2 picks extraSignatures[0] hashed over its own
     * signature value.
     */
    private MessageProcessExecutionStatus verifySignedData() {
        if (archiveReports == null) {
            archiveReports = new LinkedList<>();
        }

        VerifySignerInfoTsRequest otp;
        if (dataIndex < signedDataList.size()) {
            SignedData signedData = signedDataList.get(dataIndex);

            otp = new VerifySignerInfoTsRequest(getOwner(), signedData, Arrays.asList(signature.getSignature()
                    .getOctets()), signaturePolicy == null ? null : signaturePolicy.getPolicyBytes(), (secondaryPolicy == null ? null
                    : secondaryPolicy.getPolicyBytes()), validationTime, strictMode);
        } else {
            SignedData signedData = extraSignatures.get(dataIndex - signedDataList.size()).getSignedData();

            otp = new VerifySignerInfoTsRequest(getOwner(), signedData, Arrays.asList(extraSignatures.get(dataIndex
                    - signedDataList.size()).getSignatureValue()), (signaturePolicy == null ? null : signaturePolicy.getPolicyBytes()),
                    (secondaryPolicy == null ? null : secondaryPolicy.getPolicyBytes()), validationTime, strictMode);
        }
        otp.setCertificateSupplier(certificates);
        otp.setRevocationSupplier(crls);
        otp.setTsaSupplier(ocspResponses);

        // Incremented before sending, so when the reply arrives dataIndex already counts this
        // entry and handleTimestampResponse can compare it with the total.
        dataIndex++;
        return sendNextMessage(otp);

    }

    /**
     * Called once all archive timestamps have been verified.
     */
	public void onArchiveVerified() {}

    /**
     * Asks for a path for the signer certificate at validationDate, with the cached certificates,
     * CRLs and OCSP data and validationTime as reference time; handleCertificatePathResponse takes
     * the reply.
     */
    private MessageProcessExecutionStatus requestCertificatePath() throws SendMesssageException {
        CertificatePathRequest req = new CertificatePathRequest(getProcessId(), getOwner(), signerCertificate,
                validationDate, trustedListSource ? VerifySourceTypeEnum.TrustedList
                : VerifySourceTypeEnum.CommonSignature, strictMode);
        req.setCertificateSource(certificates);
        req.setCrlSource(crls);
        req.setOcspSource(ocspResponses);
        req.setReferenceTime(validationTime);

        return this.sendNextMessage(MessageLoopThreadType.CERTIFICATE_PATH, req);
    }

    /**
     * Runs after all timestamps: TrustValidator derives verifyResult and validationDate from the
     * signer certificate, the signing time and the signature-timestamp reports, then both policies
     * go out for trusted-list checking, answered in handleTrustedListResponse.
     */
    private MessageProcessExecutionStatus requestTrustVerification() throws SendMesssageException,
            IOException, InvalidAsn1SignPolicy, Exception {
        TrustValidator trustValidator = new TrustValidator(this.signerCertificate);
        trustValidator.setTimestampData(signingTime, archiveReports);
        this.verifyResult = trustValidator.getResult();

        this.validationDate = trustValidator.getValidationDate();

        // Blocks this thread until the default trusted list has been downloaded.
        SkTrustedListLoader.getInstance().awaitDownloadDefault();

        // VerifyPolicyInTrustedListRequest
        VerifyPolicyInTrustedListRequest req = new VerifyPolicyInTrustedListRequest(getProcessId(),
                getOwner(), signaturePolicy, secondaryPolicy, validationDate, MessageCode.OK);
        return sendNextMessage(MessageLoopThreadType.TRUST_VERIFIER, req);
    }

    /**
     * Makes TrustValidator's outcome the parent of the main result and copies its status and
     * error, then adds the first result of each PROCESS_OK report in archiveReports as a child;
     * reports of other types are dropped. Does nothing when the report holds no result.
     */
    private void mergeArchiveReports() {
        if (report.getResults().isEmpty()) {
            return;
        }

        SignatureResult signatureResult = report.getResults().get(0);
        if (verifyResult != null) {
            signatureResult.setParentResult(verifyResult);
            signatureResult.updateValidationStatus(verifyResult.getStatus());
            signatureResult.setErrorType(verifyResult.getErrorType());
        }

        if (this.archiveReports == null) {
            return;
        }
        for (ValidationReport valRes : this.archiveReports) {
            if (valRes.getResultType() == ValidationReport.ResultType.PROCESS_OK) {
                SignatureResult resultTmp = valRes.getResults().get(0);
                signatureResult.getChildResults().add(resultTmp);
            }
        }
        // do not add otherwise
    }

    /**
     * Adds the first result of each PROCESS_OK archive-timestamp report as a parent of the main
     * result; reports of other types are dropped.
     */
    private void mergeTimestampReports() {
        if (report.getResults().isEmpty()) {
            return;
        }
        SignatureResult signatureResult = report.getResults().get(0);
        if (this.timestampReports == null) {
            return;
        }
        for (ValidationReport valRes : this.timestampReports) {
            if (valRes.getResultType() == ValidationReport.ResultType.PROCESS_OK) {
                SignatureResult resultTmp = valRes.getResults().get(0);
                signatureResult.getParentResults().add(resultTmp);
            }
        }
        // do not add otherwise
    }

    private void finishVerification() throws Exception {
        applyPolicyResults();
    }

    /**
     * Expects the main result at position 0, added by handleCertificatePath. The
     * qualified-certificate check sets validated first, policy results are attached next, and the
     * last two checks can then set validated to true from policyFlag.
     */
    private void applyPolicyResults() throws Exception {
        SignatureResult signatureResult = report.getResults().get(0);
        if (this.qcRequired) {
            signatureResult.setValidated(this.qcRequired);
            if (!CertificateTypeChecker.check(signerCertificate).isQualified()) {
                signatureResult.setValidated(false);
                signatureResult.setErrorType(SignatureResultError.NOT_QC_CERTIFICATE);
            }
        }
        // signature policy result
        if (signaturePolicy != null) {
            SignaturePolicyResult spr = chooseVerifierFactory(useLegacyVerifier).evaluate(signaturePolicy, signerInfo,
                    certificatePath);
            // The signature policy result's trusted flag follows qcRequired, while the commitment
            // policy result's follows policyFlag.
            spr.setTrusted(this.qcRequired);
            signatureResult.setSignaturePolicy(spr);
        }
        if (secondaryPolicy != null) {
            SignaturePolicyResult spr = chooseVerifierFactory(useLegacyVerifier).evaluate(secondaryPolicy, signerInfo,
                    certificatePath);
            spr.setTrusted(policyFlag);
            signatureResult.setCommitmentPolicy(spr);

        }

        // Without the qualified requirement, a trusted commitment policy that evaluates valid
        // marks the result validated; e.g. qcRequired false, policyFlag true and a valid
        // commitment policy give validated true.
        if ((!this.qcRequired) && this.policyFlag && signatureResult.getCommitmentPolicy() != null && signatureResult.getCommitmentPolicy().isValid()) {
            signatureResult.setValidated(this.policyFlag);
        }
        // With policyFlag set and no commitment policy, the result is marked validated; this runs
        // last, so it overrides the outcome of the qualified check.
        if ((this.policyFlag) && signatureResult.getCommitmentPolicy() == null) {
            signatureResult.setValidated(this.policyFlag);
        }
    }

    /**
     * The argument is useLegacyVerifier, which comes from request.isStrict(); true selects the
     * strict evaluator.
     */
    private static SignaturePolicyEvaluator chooseVerifierFactory(boolean strictMode) {
        if (strictMode) {
            return new StrictSignaturePolicyEvaluator();
        }
        return new LenientSignaturePolicyEvaluator();
    }

    /**
     * Records the path outcome: when no path could be built the report gets an UNABLE_TO_VERIFY
     * result; otherwise a path is chosen, kept for policy evaluation, and an INCOMPLETE_VALIDATION
     * result with that path is added together with the signed content as a document linked to it.
     */
    private void handleCertificatePath(CertificatePathResponse otp) {
        List<CertificatePathValidation> certPathList = otp.getPaths();

        if (otp.getCode() == MessageCode.UNABLE_TO_CREATE_CERTIFICATE_PATH || (certPathList == null) || (certPathList.isEmpty())) {
            SignatureResultError se = SignatureResultError.IMPOSSIBLE_TO_CREATE_CERTIFICATE;
            CadesSignatureResult csr = buildResult(SignatureValidationStatus.UNABLE_TO_VERIFY, se);
            csr.addMessage(otp.getErrorMessage());
            this.report.addResult(csr);

        } else {
            // berie path VALID (ak je aspon jeden)
            // ak neide o valid, tak si zoberie path, ktory nema revoked cert na
            // ceste medzi certifikatom a TS root certifikatom
            // ak neexistuju takyto pathove, tak ako posledne moznosti zoberie
            // prvu

            CertificatePathValidation list = null;

            // Preference is the first Valid path, else the first path without a revoked
            // certificate, else the first path. Example: paths [invalid with revoked, invalid
            // without revoked, Valid] yield the third; without the Valid one they yield the
            // second.
            for (CertificatePathValidation elem : certPathList) {
                if (elem.getStatus() == CertificatePathStatus.Valid) {
                    list = elem;
                    break;
                }
            }

            if (list == null) {

                for (CertificatePathValidation elem : certPathList) {
                    if (!elem.hasStatus(com.brisarex.dortara.web.common.CertificateStatusEnum.REVOKED)) {
                        list = elem;
                        break;
                    }
                }

            }

            if (list == null) {
                list = certPathList.get(0);// when all revoked, take just first
            }
            this.certificatePath = list;
            CadesSignatureResult csr = buildResult(SignatureValidationStatus.INCOMPLETE_VALIDATION, SignatureResultError.UNKNOWN);
            csr.applyCertificatePath(this.certificatePath);
            csr.setSignerIndex(index);
            this.report.addResult(csr);
            // Save Signed Document and Metadata
            SignedDocument signedDoc = new SignedDocument(content);
            signedDoc.setSignatureId(csr.getReference());
            this.report.addDocument(signedDoc, csr);
        }
    }

    //////////////////////////// RESPONSE HANDLERS
    private MessageProcessExecutionStatus handleSignatureRequest(VerifySignerInfoRequest request) {
        // Entry point: resets the report, copies options and evidence from the request into fields
        // and caches, and starts the chain with the policy lookup. A prior result is kept only
        // when archive mode is on and joins archiveReports. Any failure while parsing ends the
        // process with UNABLE_TO_PARSE.
        this.report = new ValidationReport();
        extraSignatures = request.getArchiveData();
        signingTime = request.getCreatedDate();

        this.signatureDocument = request.getDocumentContent();
        this.useLegacyVerifier = request.isStrict();
        this.trustedListSource = request.isEnabled();
        this.strictMode = request.isLocked();
        certificates.addAll(request.getCertificates());
        crls.addAll(request.getRevocationInfo());
        ocspResponses.addAll(request.getTimestampInfo());

        // validationTime stays null when the request has no expiry date.
        if (request.getExpiryDate() != null) {
            this.validationTime = request.getExpiryDate();
        }

        if (request.isArchiveEnabled()) {
            if (request.getResult() != null) {
                if (this.archiveReports == null) {
                    this.archiveReports = new LinkedList<>();
                }
                ValidationReport vr = new ValidationReport();
                vr.addResult(request.getResult());
                archiveReports.add(vr);
            }
        }

        try {
            if (request.getToken() != null) {
                this.secondaryPolicy = new SignaturePolicy2(request.getToken());
            }

            this.signerInfo = request.getSignerInfo();
            index = request.getIndex();
            // The request's signature value serves as detached content; checkMessageDigest
            // replaces it when the CMS embeds content.
            this.content = request.getSignatureValue();

            // A SignedData without signers cannot be verified and is reported as unsupported
            // rather than unparseable.
            if (this.signerInfo.getSignerInfos2() == null
                    || this.signerInfo.getSignerInfos2().size() == 0) {
                this.report = new ValidationReport(ValidationReport.ResultType.UNSUPPORTED_SIGNATURE_TYPE);
                return this.respondWithError(MessageCode.OK, "Cannot find any signature (signerInfo)");
            }
            this.signature = this.signerInfo.getSignerInfo(index);

            // Evidence embedded in the CMS joins the request-supplied material, so later lookups
            // see both.
            crls.addAll(signerInfo.getCrls());
            ocspResponses.addAll(signerInfo.getOcspResponses());
            certificates.addAll(signerInfo.getCertificates());

            return requestSignaturePolicy();
        } catch (Throwable t) {
            report = new ValidationReport(ValidationReport.ResultType.UNABLE_TO_PARSE);
            return this.respondWithError(MessageCode.OK, t);
        }
    }

    private MessageProcessExecutionStatus handleSaveCertificateResponse(SaveCertificateCmsResponse rsp) {
        try {
            // The save reply's contents are not read; it only signals that the digest check and
            // certificate lookup can run.
            checkMessageDigest();
        } catch (Throwable t) {
            report = new ValidationReport(ValidationReport.ResultType.UNABLE_TO_PARSE);
            return this.respondWithError(MessageCode.OK, t);
        }
        return this.lookupSigningCertificate();

    }

    private MessageProcessExecutionStatus handleSelectCertificateHashResponse(SelectCertificateHashResponse otp) {
        // A certificate missing from the database ends the process with UNABLE_TO_VERIFY;
        // otherwise the parsed certificate goes on to the signature check.
        if (otp.getCertificate() == null) {
            report = new ValidationReport(ValidationReport.ResultType.PROCESS_OK);
            report.addResult(buildResult(SignatureValidationStatus.UNABLE_TO_VERIFY, SignatureResultError.IMPOSSIBLE_TO_FIND_SIGNER_CERTIFICATE));
            return this.respondWithError(MessageCode.OK, "IMPOSSIBLE_TO_FIND_SIGNER_CERTIFICATE");
        } else {
            signerCertificate = CertificateHolder.parse(otp.getCertificate().getData());
            return buildCertificateResult();
        }
    }

    /**
     * Checks the signature with the signer certificate, then chooses the timestamp phase: with no
     * signature timestamps, archive timestamps or extra signatures it goes straight to trust
     * verification; with no archive timestamps it starts on signature timestamps; otherwise
     * archive timestamps run first. A false signature check is only recorded; an unsupported
     * algorithm ends the process.
     */
    private MessageProcessExecutionStatus buildCertificateResult() {
        boolean matches;
        try {
            //over podpis certifikatom
            matches = matchesSignature(signerCertificate, signature);
            basicResult.setSignatureValid(matches);
        } catch (UnknownAlgorithmNameException | NoSuchAlgorithmException e) {
            report = new ValidationReport(ValidationReport.ResultType.PROCESS_OK);
            CadesSignatureResult csr = buildResult(SignatureValidationStatus.UNABLE_TO_VERIFY, SignatureResultError.NOT_SUPPORTED_SIGNATURE_ALGORITHM);
            report.addResult(csr);
            csr.addMessage(String.format(app.security.strings.SecurityStringBundles.warnings.notSupportedAlgorithm(), signature.getSignatureAlgorithmName()));
            return this.respondWithError(MessageCode.OK, e);
        }

        try {
            // Try get signed data(s) CMS for timestamp tokens verification
            signedDataList = signature.getUnauthenticatedAttributes().getSignatureTimestamps();
            if (signedDataList == null) {
                signedDataList = new LinkedList<>();
            }
            archiveTimestamps = signature.getUnauthenticatedAttributes().getArchiveTimestamps();
            boolean validationAttributesDoNotContainsATS = (signedDataList == null || signedDataList.isEmpty())
                    && (archiveTimestamps == null || archiveTimestamps.isEmpty())
                    && (extraSignatures == null || extraSignatures.isEmpty());

            if (validationAttributesDoNotContainsATS) {
                return requestTrustVerification();
            }

            if (archiveTimestamps == null || archiveTimestamps.isEmpty()) {
                return verifySignedData();
            }
            return verifyArchiveTimestamp();
        } catch (Throwable t) {
            report = new ValidationReport(ValidationReport.ResultType.UNABLE_TO_PARSE);
            return this.respondWithError(MessageCode.OK, t);
        }

    }

    /**
     * Verifies the signature value over the DER encoding of the signed attributes with the
     * certificate's public key through the named security provider. A signer without signed
     * attributes gives false, as does any other error; only algorithm lookup failures are
     * rethrown, so the caller can report an unsupported algorithm.
     */
    private static boolean matchesSignature(CertificateHolder cert2, SignerInfoWrapper signature) throws UnknownAlgorithmNameException, NoSuchAlgorithmException {
        try {
            Signature signatureAlgorithm = Signature.getInstance(signature.getSignatureAlgorithmName(), "BRISAREX_Provider");
            PublicKey publicKey = CertificateParser.parse(cert2.getEncoded("DER")).getPublicKey();
            signatureAlgorithm.initVerify(publicKey);

            // Podpis sa overuje len nad zakodovanymi (DER) bytami autentifikovanych atributov.
            if (!signature.getAuthenticatedAttributes().hasAttributes()) {
                log.error("Signature does not contains authenticated attributes.");
                return false;
            }
            signatureAlgorithm.update(signature.getAuthenticatedAttributes().getAttributes().getEncoded(ASN1Encoding.DER));

            return signatureAlgorithm.verify(signature.getSignature().getOctets());

        } catch (NoSuchAlgorithmException | UnknownAlgorithmNameException ex) {
            throw ex;
        } catch (Throwable t) {
            log.error(t.getMessage(), t);
            return false;
        }
    }

    /**
     * Files each timestamp reply and picks the next request. Archive replies go to
     * timestampReports and, when their first result is VALID, move validationTime to its
     * validation date; other replies go to archiveReports. After the last archive timestamp the
     * signature timestamps start, and once dataIndex reaches the count of signature timestamps
     * plus extra signatures, trust verification follows.
     */
    private MessageProcessExecutionStatus handleTimestampResponse(VerifySignerInfoTsResponse otp) {
        if (this.archiveProcessing) {
            this.timestampReports.add(otp.getReport());
            if (otp.getReport().getResults() != null) {
                SignatureResult csr = otp.getReport().getResults().get(0);
                if (csr != null && csr.getStatus() == SignatureValidationStatus.VALID) {
                    this.validationTime = csr.getValidationDate();
                }
            }
        } else {
            this.archiveReports.add(otp.getReport());
        }

        try {
            if (this.archiveProcessing) {
                if (0 < this.archiveTimestamps.size()) {
                    return verifyArchiveTimestamp();
                } else {
                    this.archiveProcessing = false;
                    onArchiveVerified();
                }
            }

            if (dataIndex < signedDataList.size() + (extraSignatures == null ? 0
                    : extraSignatures.size())) {
                return verifySignedData();
            }

            return requestTrustVerification();
        } catch (Throwable t) {
            report = new ValidationReport(ValidationReport.ResultType.COMPONENT_PROCESS_ERROR);
            return this.respondWithError(MessageCode.OK, t);
        }
    }

    /**
     * Keeps the first stored policy that parses and whose hash matches the signed policy hash;
     * entries that fail to parse or hash are skipped. With no match signaturePolicy stays null and
     * verification continues without a signature policy.
     */
    private MessageProcessExecutionStatus handlePolicyResponse(SelectSignaturePolicyIdResponse rsp) {
        this.signaturePolicy = null;
        for (SignaturePolicy entity : rsp.getSignaturePolicies()) {
            try {
                SignaturePolicy2 sp = new SignaturePolicy2(entity.getData());
                if (matchesPolicyHash(sp)) {
                    this.signaturePolicy = sp;
                    break;
                }
            } catch (Exception e) {
                //chyba pri parsovani policy alebo pri pocitani hashu, preskoc tuto policy
                log.warn("Chyba pri parsovani politiky z databazy alebo pri pocitani hashu.", e);
                this.signaturePolicy = null;
                continue;
            }
        }
        return requestSigningCertificate();
    }

    /**
     * True when SignaturePolicy2.isEmptyPolicy accepts the signed hash value, otherwise when the
     * policy hashed with the signed hash algorithm equals that value. Requires sigPolicyId; every
     * failure is rethrown unchecked, so handlePolicyResponse skips that entry.
     */
    private boolean matchesPolicyHash(SignaturePolicy2 signaturePolicy) {
        if (sigPolicyId == null) {
            throw new IllegalStateException("Signature does not contain signerPolicyId");
        }
        try {
            if (SignaturePolicy2.isEmptyPolicy(sigPolicyId.getSigPolicyHash().getHashValue().getOctets())) {
                return true;
            }
            Boolean b = Arrays.equals(signaturePolicy.computeSignedHash(sigPolicyId.getSigPolicyHash().getHashAlgorithm()
                            .getAlgorithm().getId()),
                    sigPolicyId.getSigPolicyHash().getHashValue().getOctets());

            if (!b) {
                log.warn("Invalid policy hash. Policy Id: " + signaturePolicy.getPolicyName());
            }
            return b;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    private MessageProcessExecutionStatus handleTrustedListResponse(VerifyPolicyInTrustedListResponse otp) {
        try {
            // Stores the two trusted-list checks that applyPolicyResults uses, then continues with
            // certificate path building.
            this.qcRequired = otp.getFirstCheck();
            this.policyFlag = otp.getSecondCheck();
            return requestCertificatePath();
        } catch (Throwable t) {
            report = new ValidationReport(ValidationReport.ResultType.COMPONENT_PROCESS_ERROR);
            return this.respondWithError(MessageCode.OK, t);
        }
    }

    private MessageProcessExecutionStatus handleCertificatePathResponse(CertificatePathResponse otp) {
        // Final step: codes other than OK and UNABLE_TO_CREATE_CERTIFICATE_PATH abort with
        // COMPONENT_PROCESS_ERROR; otherwise the path result is added, timestamp reports merged
        // and policies applied before the report is sent.
        if (!(otp.getCode() == MessageCode.OK || otp.getCode() == MessageCode.UNABLE_TO_CREATE_CERTIFICATE_PATH)) {
            report = new ValidationReport(ValidationReport.ResultType.COMPONENT_PROCESS_ERROR);
            return this.respondWithError(otp.getCode(), otp.getErrorMessage());
        }

        // Must come before both merges, because they attach to the result this call adds.
        this.handleCertificatePath(otp);

        this.mergeTimestampReports();
        this.mergeArchiveReports();

        try {
            finishVerification();
            VerifySignerInfoResponse response = new VerifySignerInfoResponse(transactionId, getOwner(), report);
            return this.sendResponse(response);
        } catch (Throwable ex) {
            report = new ValidationReport(ValidationReport.ResultType.COMPONENT_PROCESS_ERROR);
            return this.respondWithError(MessageCode.OK, ex);
        }
    }

}
