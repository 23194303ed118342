/*
 * Verifies one timestamp token carried as CMS SignedData, as a state machine that advances one
 * message at a time. runMsg takes the request and asks for the SignedData to be saved. On each
 * reply it moves to the next step: it checks the token's digest and imprint against the supplied
 * content hashes, looks up the signer certificate by hash, and checks the signature. When policy
 * bytes are given it then asks the trust verifier about the policy; last it requests a certificate
 * path. Results collect in the shared report and validationLog fields, and each terminal branch
 * enqueues one VerifySignerInfoTsResponse.
 */
package app.signature.timestamp;

import app.message.MessageEntity;
import app.message.MessageLoopThread;
import app.message.MessageProcess;
import app.message.Message;

import db.service.SelectCertificateHashRequest;
import db.service.SelectCertificateHashResponse;

import app.cms.SaveCertificateCmsRequest;
import app.cms.SaveCertificateCmsResponse;

import app.certpath.CertificatePathRequest;
import app.certpath.CertificatePathResponse;

import cryptoutil.CertificateHashReference;
import com.brisarex.dortara.crypto.DigestUtil;
import cryptoutil.ProviderAdapter;
import com.brisarex.dortara.crypto.AlgorithmNameHelper;

import com.brisarex.dortara.crypto.CertificateStore;

import ocsp.OcspResponse;

import com.brisarex.dortara.x509.CertificateHolder;
import app.cert.CertificateParser;
import com.brisarex.dortara.x509.CrlHolder;

import certificatesource.SignedDigestAlgorithms;
import crlsource.SignedCertificates;
import ocspsource.SignedCrls;

import com.brisarex.crypto.certificatePath.CertificatePathStatus;
import com.brisarex.crypto.certificatePath.CertificatePathValidation;
import com.brisarex.crypto.certificatePath.VerifySourceTypeEnum;
import com.brisarex.crypto.trustedList.SkTrustedListLoader;
import com.brisarex.model.verify.BasicSignatureResult;
import com.brisarex.model.verify.SignatureResult;
import com.brisarex.model.verify.SignatureVerificationResult;
import com.brisarex.model.verify.ValidationReport;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.msgfw.exceptions.SendMesssageException;
import com.brisarex.msgfw.qsignentity.trustedList.VerifyPolicyInTrustedListRequest;
import com.brisarex.msgfw.qsignentity.trustedList.VerifyPolicyInTrustedListResponse;
import com.brisarex.dortara.crypto.policy.SignaturePolicy2;
import com.brisarex.dortara.exceptions.UnknownAlgorithmNameException;
import com.brisarex.dortara.web.verify.SignatureValidationStatus;

import java.security.Signature;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.OtherCertID;
import org.bouncycastle.asn1.ess.OtherSigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.tsp.TSTInfo;
import org.sourceforge.migbase64.Base64;

/**
 * One instance serves a single request; its fields carry state from one incoming message to the
 * next.
 */
public class VerifySignerInfoTsProcess extends MessageProcess {

    private static final Logger logger = LogManager.getLogger(VerifySignerInfoTsProcess.class);

    /**
     * Taken from the request's sender in runMsg. Every later request and the final response go
     * through it, so it is null until the first message is handled.
     */
    private MessageLoopThread dispatcher = null;
    /**
     * Transaction id of the incoming request, used as the transaction id of each response; 0 until
     * the request is read.
     */
    private long requestId = 0L;

    /**
     * Report sent back to the caller. runMsg starts it empty. Failure branches replace it with a
     * fresh report holding one result, while the path branch appends its result to the original
     * one.
     */
    private ValidationReport report = null;
    private SignedData signedData = null;
    private SignerInfo signerInfo = null;
    private final boolean validateChain = true;
    /**
     * Hashes of the signed content; the token passes the imprint check when the digest of any one
     * of them equals the imprint.
     */
    private List<byte[]> contentHashes;
    private CertificateStore<CertificateHolder> certificateSupplier;
    private CertificateStore<CrlHolder> revocationSupplier;
    private CertificateStore<OcspResponse> tsaSupplier;

    /**
     * Hash references read from the signing-certificate attribute. Only the first is looked up in
     * the database, but the whole list goes to the path request as trust services.
     */
    private final List<CertificateHashReference> certIds;
    private byte[] policyBytes = null;
    private byte[] auxPolicyBytes = null;
    /**
     * Generation time read from the token's TSTInfo; requestCertificatePath uses the current time
     * when it is still null.
     */
    private Date genTime;
    /**
     * Signing time from the request, passed to the path request as its reference time; may be
     * null.
     */
    private Date signingTime;
    /**
     * Parsed from the certificate that the hash lookup returns; supplies the verification key and
     * the end certificate of the path.
     */
    private CertificateHolder signerCertificate = null;
    private CertificatePathValidation certificatePath = null;
    private boolean strictMode;

    /**
     * Algorithms, signature value and check outcomes gathered across steps; buildFailureResult
     * attaches it to every result it builds.
     */
    private final BasicSignatureResult validationLog = new BasicSignatureResult();

    public VerifySignerInfoTsProcess(MessageEntity owner, long requestId) {
        super(requestId, owner);
        this.certIds = new LinkedList<>();
    }


    /**
     * Sends the current report back. The first result is tagged only when the report has at least
     * one result and the signer info has authenticated attributes. The tag is V1 only if the v1
     * signing-certificate attribute is present and the v2 one is absent, so having both or neither
     * gives V2.
     */
    public void sendVerificationResponse() {
        if (this.report != null && this.report.getResults().size() > 0
                && this.signerInfo != null && this.signerInfo.getAuthenticatedAttributes() != null) {
            this.report.getResults().get(0).setSigningCertificateType(this.hasOnlyV1SigningCertificate()
                    ? SignatureResult.SigningCertificateType.SIGNING_CERTIFICATE
                    : SignatureResult.SigningCertificateType.SIGNING_CERTIFICATE_V2);
        }
        VerifySignerInfoTsResponse response = new VerifySignerInfoTsResponse(this.requestId, this.getOwner(), this.report);
        this.dispatcher.enqueue(response);
    }

    /**
     * Builds a result with the given status and error and fills validationLog with the digest
     * algorithm, the signature algorithm and the base64 signature value. Each read is guarded
     * separately because signerInfo is null until verifyTimestampImprint has run, so an early
     * failure still yields a result with whatever could be read. It also builds the
     * INCOMPLETE_VALIDATION results once a path is chosen.
     */
    private SignatureVerificationResult buildFailureResult(SignatureValidationStatus status, SignatureResult.SignatureResultError error) {
        SignatureVerificationResult failure = new SignatureVerificationResult(signedData, status, error);

        try {
            validationLog.setDigestAlgorithm(this.getDigestAlgorithmOid());
        } catch (Exception e1) {
            logger.debug("Could not read digest algorithm", e1);
        }
        try {
            validationLog.setEncryptionAlgorithm(this.signerInfo.getDigestEncryptionAlgorithm().getAlgorithm().getId());
        } catch (Exception e1) {
            logger.debug("Could not read encryption algorithm", e1);
        }
        try {
            validationLog.setSignatureValue(Base64.encodeToString(this.signerInfo.getEncryptedDigest().getOctets(), false));
        } catch (Exception e1) {
            logger.debug("Could not read signature value", e1);
        }

        failure.setValidationLog(validationLog);
        return failure;
    }

    /**
     * Enqueues a save request for the SignedData, marked as a timestamp source, with this process
     * id as transaction id so that the saveCertificateCMS_response comes back to runMsg.
     */
    public void requestCertificateCmsSave() {
        SaveCertificateCmsRequest request = new SaveCertificateCmsRequest(this.dispatcher, this.signedData, 0, VerifySourceTypeEnum.Timestamp);
        request.setTransactionId(getProcessId());
        this.dispatcher.enqueue(request);
    }

    private String getDigestAlgorithmOid() {
        return this.signerInfo.getDigestAlgorithm().getAlgorithm().getId();
    }

    /**
     * Combines the signer info's digest algorithm OID and signature algorithm OID into one name
     * for Signature.getInstance. It throws UnknownAlgorithmNameException when the pair has no
     * name, and runMsg reports that as NOT_SUPPORTED_SIGNATURE_ALGORITHM.
     */
    private String resolveSignatureAlgorithm() throws UnknownAlgorithmNameException {
        return AlgorithmNameHelper.toSignatureWithDigestAlgorithm(getDigestAlgorithmOid(), this.signerInfo.getDigestEncryptionAlgorithm().getAlgorithm().getId());
    }

    /**
     * Looks up an attribute by OID among the signer info's authenticated attributes; signerInfo
     * must be set first.
     */
    public Attribute findAuthenticatedAttribute(String oid) {
        return (new AttributeTable(this.signerInfo.getAuthenticatedAttributes())).get(new ASN1ObjectIdentifier(oid));
    }

    /**
     * Returns the attribute's first value. When the attribute is missing, or its value can't be
     * read, it returns null; the read error is logged rather than thrown, so callers treat both
     * cases as absent.
     */
    public ASN1Encodable getAttributeValue(String oid) {
        Attribute attribute = this.findAuthenticatedAttribute(oid);
        if (attribute == null) {
            return null;
        } else {
            try {
                return attribute.getAttrValues().getObjectAt(0);
            } catch (Throwable e) {
                LogManager.getLogger(VerifySignerInfoTsProcess.class).error(e.getMessage(), e);
                return null;
            }
        }
    }

    /**
     * Checks the signed digest and the imprint, and records the token's generation time. It also
     * sets signerInfo from the first signer info, so every later step depends on it having run. It
     * returns false when there is no encapsulated content, when the digest attribute is missing or
     * differs, when no content hash matches, or on any exception.
     */
    public boolean verifyTimestampImprint() {
        try {

            if (this.signedData.getEncapContentInfo().getContent() == null) {
                return false;
            }

            boolean verified = false;
            byte[] content = ASN1OctetString.getInstance(this.signedData.getEncapContentInfo().getContent()).getOctets();
            // Only the first signer info is used; any further ones are ignored.
            this.signerInfo = SignerInfo.getInstance(this.signedData.getSignerInfos().getObjectAt(0));
            String mdOid = this.getDigestAlgorithmOid();
            // The attribute value is compared below with a fresh digest of the encapsulated
            // content, computed with the signer info's digest algorithm.
            ASN1Encodable messageDigest = this.getAttributeValue("1.2.840.113549.1.9.4");
            if (messageDigest == null) {
                return false;
            } else if (!Arrays.equals(DigestUtil.digest(mdOid, content), (ASN1OctetString.getInstance(messageDigest)).getOctets())) {
                return false;
            } else {
                // The encapsulated content is parsed as TSTInfo. genTime is set before the imprint
                // comparison, so it is kept even when no hash matches.
                ASN1InputStream is = new ASN1InputStream(content);

                try {
                    TSTInfo tstInfo = TSTInfo.getInstance(is.readObject());
                    this.genTime = tstInfo.getGenTime().getDate();
                    String mdOid_ts = tstInfo.getMessageImprint().getHashAlgorithm().getAlgorithm().getId();
                    byte[] imprint = tstInfo.getMessageImprint().getHashedMessage();
                    // Each content hash is digested again with the imprint's hash algorithm and
                    // compared with the imprint, stopping at the first match; an empty list leaves
                    // verified false. Example: with hashes [a, b] where only the digest of b
                    // equals the imprint, a fails, b matches and true is returned.
                    Iterator<byte[]> hashIterator = this.contentHashes.iterator();

                    do {
                        if (!hashIterator.hasNext()) {
                            break;
                        }

                        byte[] hash = hashIterator.next();
                        verified = Arrays.equals(DigestUtil.digest(mdOid_ts, hash), imprint);
                    } while (!verified);
                } catch (Throwable e) {
                    try {
                        is.close();
                    } catch (Throwable e2) {
                        e.addSuppressed(e2);
                    }

                    throw e;
                }

                is.close();
                return verified;
            }
        } catch (Throwable e) {
            LogManager.getLogger(VerifySignerInfoTsProcess.class).error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Verifies the signature value with the signer certificate's public key over the DER encoding
     * of the authenticated attributes, so signerCertificate and signerInfo must both be set first.
     * Any error, such as an unknown algorithm name, is logged and returns false, which runMsg
     * reports as INVALID_SIGNATURE.
     */
    public boolean verifySignatureWith(String algorithm) {
        try {
            Signature signature = Signature.getInstance(algorithm);
            signature.initVerify(CertificateParser.parse(this.signerCertificate.getEncoded("DER")).getPublicKey());
            signature.update(this.signerInfo.getAuthenticatedAttributes().getEncoded("DER"));
            return signature.verify(this.signerInfo.getEncryptedDigest().getOctets());
        } catch (Throwable e) {
            LogManager.getLogger(VerifySignerInfoTsProcess.class).error("Exception by verify signature", e);
            return false;
        }
    }

    /**
     * Checks the OIDs that extractSigningCertificateIds reads as SigningCertificate and
     * SigningCertificateV2: true only when the first is present and the second absent.
     */
    public boolean hasOnlyV1SigningCertificate() {
        boolean hasV1 = false;
        boolean hasV2 = false;
        ASN1Encodable attrValue = getAttributeValue("1.2.840.113549.1.9.16.2.12");
        hasV1 = attrValue != null;
        attrValue = getAttributeValue("1.2.840.113549.1.9.16.2.47");
        hasV2 = attrValue != null;
        return hasV1 && !hasV2;
    }

    /**
     * Collects hash references from the first signing-certificate attribute found, trying
     * SigningCertificate, then SigningCertificateV2, then OtherSigningCertificate. An empty
     * certificate list, no attribute at all, or any exception returns false. True means a database
     * lookup for the first reference was dispatched, and its reply comes back as
     * selectCertificateHash_response.
     */
    public boolean extractSigningCertificateIds() {
        boolean result = false;
        try {
            ASN1Encodable attrValue = getAttributeValue("1.2.840.113549.1.9.16.2.12");
            if (attrValue != null) {
                SigningCertificate signingCertificate = SigningCertificate.getInstance(attrValue);

                ESSCertID[] sci = signingCertificate.getCerts();
                if (sci.length == 0) {
                    return false;
                } else {
                    for (ESSCertID id : sci) {
                        // The v1 entry has no algorithm field, so this fixed OID is given to every
                        // hash.
                        CertificateHashReference certHashRef = new CertificateHashReference("1.3.14.3.2.26", id.getCertHash());
                        this.certIds.add(certHashRef);
                    }
                }
            } else {
                attrValue = getAttributeValue("1.2.840.113549.1.9.16.2.47");
                SigningCertificateV2 signingCertificateV2 = SigningCertificateV2.getInstance(attrValue);
                if (attrValue != null) {
                    ESSCertIDv2[] sci2 = signingCertificateV2.getCerts();
                    if (sci2.length == 0) {
                        return false;
                    }
                    for (ESSCertIDv2 id : sci2) {
                        // Each v2 entry names its own hash algorithm, so references from one
                        // attribute may use different algorithms.
                        CertificateHashReference certHashRef = new CertificateHashReference(id.getHashAlgorithm().getAlgorithm().getId(), id.getCertHash());
                        this.certIds.add(certHashRef);
                    }
                } else {
                    attrValue = getAttributeValue("1.2.840.113549.1.9.16.2.19");
                    OtherSigningCertificate signingCertificate = OtherSigningCertificate.getInstance(attrValue);
                    if (attrValue == null) {
                        return false;
                    }
                    OtherCertID[] sci1 = signingCertificate.getCerts();
                    if (sci1.length == 0) {
                        return false;
                    }
                    for (OtherCertID id : sci1) {
                        CertificateHashReference certHashRef = new CertificateHashReference(id.getAlgorithmHash().getAlgorithm().getId(), id.getCertHash());
                        this.certIds.add(certHashRef);
                    }
                }
            }


            if (this.certIds.size() > 0) {
                result = true;
                SelectCertificateHashRequest request = new SelectCertificateHashRequest(getProcessId(), this.dispatcher, this.certIds.get(0).getHash(), certIds.get(0).getAlgorithmOid());
                this.dispatcher.dispatch(MessageLoopThreadType.DATABASE, request);
            }
        } catch (Throwable e) {
            LogManager.getLogger(VerifySignerInfoTsProcess.class).error(e.getMessage(), e);
            result = false;
        }
        return result;
    }

    /**
     * Asks for a certificate path for the signer certificate at the token's generation time. The
     * collected references go in as trust services, and each source pairs a supplier from the
     * request with one built from the SignedData. The reply comes back as
     * createAndVerifyCertificatePath_response.
     */
    public void requestCertificatePath() throws SendMesssageException {
        if (genTime == null) {
            genTime = Calendar.getInstance().getTime();
        }

        CertificatePathRequest request = new CertificatePathRequest(getProcessId(), dispatcher, signerCertificate, genTime, VerifySourceTypeEnum.Timestamp, strictMode);
        request.setTrustServices(certIds);

        request.setOcspSource(new ProviderAdapter<OcspResponse>(tsaSupplier, new SignedCrls(signedData)));
        request.setCrlSource(new ProviderAdapter<CrlHolder>(revocationSupplier, new SignedCertificates(signedData)));
        request.setCertificateSource(new ProviderAdapter<CertificateHolder>(certificateSupplier, new SignedDigestAlgorithms(signedData)));

        // The signing time travels separately as the reference time and may be null.
        request.setReferenceTime(signingTime);

        sendNextMessage(MessageLoopThreadType.CERTIFICATE_PATH, request);
    }

    /**
     * Turns the path reply into one result appended to the report. With no path, or with the
     * unable-to-create code, the result is UNABLE_TO_VERIFY and carries the reply's error message
     * when there is one. Otherwise the chosen path is stored in certificatePath and applied to an
     * INCOMPLETE_VALIDATION result.
     */
    public void handleCertificatePathResponse(CertificatePathResponse response) {
        List<CertificatePathValidation> validations = response.getPaths();
        if (response.getCode() == MessageCode.UNABLE_TO_CREATE_CERTIFICATE_PATH || validations == null || validations.isEmpty()) {
            SignatureVerificationResult failure = buildFailureResult(
                    SignatureValidationStatus.UNABLE_TO_VERIFY,
                    SignatureResult.SignatureResultError.IMPOSSIBLE_TO_CREATE_CERTIFICATE);
            if (response.getErrorMessage() != null)
                failure.addMessage(response.getErrorMessage());
            this.report.addResult(failure);
            return;
        }

        // Prefer a valid path; then one that is not terminated; otherwise use the first available.
        for (CertificatePathValidation validation : validations) {
            if (validation.getStatus() == CertificatePathStatus.Valid) {
                this.certificatePath = validation;
                SignatureResult result = buildFailureResult(
                        SignatureValidationStatus.INCOMPLETE_VALIDATION,
                        SignatureResult.SignatureResultError.UNKNOWN);
                result.applyCertificatePath(this.certificatePath);
                this.report.addResult(result);
                return;
            }
        }

        for (CertificatePathValidation validation : validations) {
            if (!validation.isTerminated()) {
                this.certificatePath = validation;
                SignatureResult result = buildFailureResult(
                        SignatureValidationStatus.INCOMPLETE_VALIDATION,
                        SignatureResult.SignatureResultError.UNKNOWN);
                result.applyCertificatePath(this.certificatePath);
                this.report.addResult(result);
                return;
            }
        }

        // Reached only when no path is Valid and every path is terminated; the list is non-empty
        // here because the empty case returned above.
        this.certificatePath = validations.get(0);
        SignatureResult result = buildFailureResult(
                SignatureValidationStatus.INCOMPLETE_VALIDATION,
                SignatureResult.SignatureResultError.UNKNOWN);
        result.applyCertificatePath(this.certificatePath);
        this.report.addResult(result);
    }

    @Override
    protected MessageProcessExecutionStatus runMsg(Message message) {
        try {
            switch (message.getMessageType()) {
                case verifySignerInfoTS_request:
                    VerifySignerInfoTsRequest verifySignerInfoTSRequest = (VerifySignerInfoTsRequest) message;
                    // Must be set before any other step, because every later request and each
                    // response use dispatcher and requestId.
                    this.dispatcher = verifySignerInfoTSRequest.getSender();
                    this.requestId = verifySignerInfoTSRequest.getTransactionId();
                    this.report = new ValidationReport();
                    this.policyBytes = verifySignerInfoTSRequest.getPolicyBytes();
                    this.auxPolicyBytes = verifySignerInfoTSRequest.getAuxPolicyBytes();
                    this.signingTime = verifySignerInfoTSRequest.getSigningTime();
                    this.certificateSupplier = verifySignerInfoTSRequest.getCertificateSupplier();
                    this.revocationSupplier = verifySignerInfoTSRequest.getRevocationSupplier();
                    this.tsaSupplier = verifySignerInfoTSRequest.getTsaSupplier();
                    this.strictMode = verifySignerInfoTSRequest.isStrictMode();
                    try {
                        this.signedData = verifySignerInfoTSRequest.getSignedData();
                        this.contentHashes = verifySignerInfoTSRequest.getContentHashes();
                        // A failure while reading the SignedData or hashes, or while enqueueing
                        // the save, ends the process here with an UNABLE_TO_PARSE report instead
                        // of the generic exception response.
                        this.requestCertificateCmsSave();
                        break;
                    } catch (Throwable e) {
                        logger.error(e.getMessage(), e);
                        this.report = new ValidationReport(ValidationReport.ResultType.UNABLE_TO_PARSE);
                        this.report.setDescription(e.toString());
                        sendVerificationResponse();
                        return MessageProcessExecutionStatus.FINAL_RUN;
                    }

                case saveCertificateCMS_response: {
                    SaveCertificateCmsResponse saveCertificateCmsResponse = (SaveCertificateCmsResponse) message;
                    // A non-OK save reply ends the process with a response that repeats that code
                    // and carries no report.
                    if (saveCertificateCmsResponse.getCode() == MessageCode.OK) {
                        boolean imprintValid = verifyTimestampImprint();
                        validationLog.setImprintValid(imprintValid);
                        if (imprintValid) {
                            // False means no lookup was sent, so nothing would arrive to continue
                            // the process and it must end here; on true it breaks and waits for
                            // the database reply.
                            if (extractSigningCertificateIds() == false) {
                                this.report = new ValidationReport(ValidationReport.ResultType.PROCESS_OK);
                                this.report.addResult(buildFailureResult(SignatureValidationStatus.INVALID, SignatureResult.SignatureResultError.INVALID_SIGNING_CERTIFICATE_ID));
                                sendVerificationResponse();
                                return MessageProcessExecutionStatus.FINAL_RUN;
                            }
                            break;
                        } else {
                            this.report = new ValidationReport(ValidationReport.ResultType.PROCESS_OK);
                            this.report.addResult(buildFailureResult(SignatureValidationStatus.INVALID, SignatureResult.SignatureResultError.INVALID_HASH));
                            sendVerificationResponse();
                            return MessageProcessExecutionStatus.FINAL_RUN;
                        }
                    } else {
                        VerifySignerInfoTsResponse response = new VerifySignerInfoTsResponse(this.requestId, this.getOwner(), null);
                        response.setCode(saveCertificateCmsResponse.getCode());
                        this.dispatcher.enqueue(response);
                        return MessageProcessExecutionStatus.FINAL_RUN;
                    }
                }
                case selectCertificateHash_response: {
                    SelectCertificateHashResponse selectResponse = (SelectCertificateHashResponse) message;

                    if (selectResponse.getCode() == MessageCode.OK) {
                        // The lookup succeeded but stored no certificate for the first hash
                        // reference.
                        if (selectResponse.getCertificate() == null) {
                            this.report = new ValidationReport(ValidationReport.ResultType.PROCESS_OK);
                            this.report.addResult(buildFailureResult(SignatureValidationStatus.UNABLE_TO_VERIFY, SignatureResult.SignatureResultError.IMPOSSIBLE_TO_FIND_SIGNER_CERTIFICATE));
                            this.sendVerificationResponse();
                            return MessageProcessExecutionStatus.FINAL_RUN;
                        }

                        // A parse failure here falls to the outer catch and becomes a
                        // PROCESS_EXCEPTION response.
                        this.signerCertificate = CertificateHolder.parse(selectResponse.getCertificate().getData());

                        String signatureAlgorithm;
                        try {
                            signatureAlgorithm = resolveSignatureAlgorithm();
                        } catch (UnknownAlgorithmNameException e) {
                            logger.catching(e);
                            this.report = new ValidationReport(ValidationReport.ResultType.PROCESS_OK);
                            this.report.addResult(buildFailureResult(SignatureValidationStatus.UNABLE_TO_VERIFY, SignatureResult.SignatureResultError.NOT_SUPPORTED_SIGNATURE_ALGORITHM));
                            this.sendVerificationResponse();
                            return MessageProcessExecutionStatus.FINAL_RUN;
                        }


                        // The outcome is kept in validationLog, so it also appears in the result
                        // built later from the path reply.
                        boolean signatureValid = verifySignatureWith(signatureAlgorithm);
                        validationLog.setSignatureValid(signatureValid);
                        if (signatureValid) {
                            try {
                                // Without a policy the trust-list step is skipped and the path
                                // request is sent at once.
                                if (this.policyBytes == null) {
                                    this.requestCertificatePath();
                                    break;
                                }

                                SignaturePolicy2 signaturePolicy = null;
                                SignaturePolicy2 auxSignaturePolicy = null;
                                // A missing or empty auxiliary policy is passed on as null.
                                if (this.auxPolicyBytes != null && this.auxPolicyBytes.length > 0) {
                                    auxSignaturePolicy = new SignaturePolicy2(this.auxPolicyBytes);
                                }
                                SkTrustedListLoader.getInstance().awaitDownloadDefault();
                                signaturePolicy = new SignaturePolicy2(this.policyBytes);
                                // The token's generation time is given as the time of the policy
                                // check, and the owner as the sender.
                                VerifyPolicyInTrustedListRequest request = new VerifyPolicyInTrustedListRequest(getProcessId(), getOwner(), signaturePolicy, auxSignaturePolicy, genTime, MessageCode.OK);
                                sendNextMessage(MessageLoopThreadType.TRUST_VERIFIER, request);
                                break;
                            } catch (Throwable e) {
                                logger.error(e.getMessage(), e);
                                this.report = new ValidationReport(ValidationReport.ResultType.UNABLE_TO_PARSE);
                                this.report.setDescription(e.toString());
                                sendVerificationResponse();
                                return MessageProcessExecutionStatus.FINAL_RUN;
                            }
                        } else {
                            this.report = new ValidationReport(ValidationReport.ResultType.PROCESS_OK);
                            this.report.addResult(buildFailureResult(SignatureValidationStatus.INVALID, SignatureResult.SignatureResultError.INVALID_SIGNATURE));
                            sendVerificationResponse();
                            return MessageProcessExecutionStatus.FINAL_RUN;
                        }
                    } else {
                        VerifySignerInfoTsResponse response = new VerifySignerInfoTsResponse(this.requestId, this.getOwner(), null);
                        response.setCode(selectResponse.getCode());
                        this.dispatcher.enqueue(response);
                        return MessageProcessExecutionStatus.FINAL_RUN;
                    }
                }
                case verifyPolicyInTrustedList_response:
                    VerifyPolicyInTrustedListResponse response = (VerifyPolicyInTrustedListResponse) message;
                    if (response.getCode() == MessageCode.OK) {
                        try {
                            this.requestCertificatePath();
                            break;
                        } catch (Throwable e) {
                            logger.error(e.getMessage(), e);
                            this.report = new ValidationReport(ValidationReport.ResultType.COMPONENT_PROCESS_ERROR);
                            this.report.setDescription(e.toString());
                            sendVerificationResponse();
                            return MessageProcessExecutionStatus.FINAL_RUN;
                        }
                    } else {
                        // A non-OK trust-list reply ends the process with COMPONENT_PROCESS_ERROR
                        // and no result in the report.
                        this.report = new ValidationReport(ValidationReport.ResultType.COMPONENT_PROCESS_ERROR);
                        sendVerificationResponse();
                        return MessageProcessExecutionStatus.FINAL_RUN;
                    }
                case createAndVerifyCertificatePath_response:
                    CertificatePathResponse pathResponse = (CertificatePathResponse) message;
                    // UNABLE_TO_CREATE_CERTIFICATE_PATH is still answered with a report, whose
                    // result handleCertificatePathResponse builds as UNABLE_TO_VERIFY. Any other
                    // non-OK code is passed back without a report.
                    if (pathResponse.getCode() == MessageCode.OK || pathResponse.getCode() == MessageCode.UNABLE_TO_CREATE_CERTIFICATE_PATH) {
                        this.handleCertificatePathResponse(pathResponse);
                        this.sendVerificationResponse();
                        return MessageProcessExecutionStatus.FINAL_RUN;
                    }
                    VerifySignerInfoTsResponse pathFailResponse = new VerifySignerInfoTsResponse(this.requestId, this.getOwner(), null);
                    pathFailResponse.setCode(pathResponse.getCode());
                    this.dispatcher.enqueue(pathFailResponse);
                    return MessageProcessExecutionStatus.FINAL_RUN;
            }
            // Reached after a break, which means a follow-up request is pending, or for a message
            // type the switch does not handle.
            return MessageProcessExecutionStatus.IN_PROCESS;
        } catch (Throwable e) {
            logger.error(e.getMessage(), e);
            VerifySignerInfoTsResponse response = new VerifySignerInfoTsResponse(this.requestId, this.getOwner(), null);
            response.setCode(MessageCode.PROCESS_EXCEPTION);
            response.setErrorMessage(e.toString());
            this.dispatcher.enqueue(response);
            return MessageProcessExecutionStatus.FINAL_RUN;
        }
    }

}
