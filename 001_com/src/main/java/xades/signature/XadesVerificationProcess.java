package xades.signature;

import com.brisarex.dortara.x509.CertificateHolder;
import app.certpath.CertificatePathRequest;
import app.certpath.CertificatePathResponse;
import app.certsources.CertificateSource;
import com.brisarex.dortara.crypto.CertificateTypeChecker;
import app.collector.ValidationDataCollector;
import app.crlsources.CrlSource;
import app.message.MessageEntity;
import app.message.MessageHandler;
import app.message.ResponseMessage;
import app.message.ResponseProcess;
import app.ocspsources.OcspSource;
import app.signerinfo.SignerInfo;
import app.signature.timestamp.VerifySignerInfoTsRequest;
import app.signature.timestamp.VerifySignerInfoTsResponse;
import app.sources.ValidationSources;
import app.validation.DocumentHandler;
import policy.SignaturePolicyResult;

import db.service.InsertCertificateRequest;
import db.service.InsertCertificateResponse;
import db.service.SelectSignaturePolicyIdRequest;
import db.service.SelectSignaturePolicyIdResponse;
import db.service.SelectXmlSchemaRequest;
import db.service.SelectXmlSchemaResponse;
import db.service.SelectXmlTransformationRequest;
import db.service.XsltListResponse;

import com.brisarex.crypto.certificatePath.CertificatePathStatus;
import com.brisarex.crypto.certificatePath.CertificatePathValidation;
import com.brisarex.crypto.certificatePath.VerifySourceTypeEnum;
import com.brisarex.crypto.exceptions.MissingResourceException;
import com.brisarex.crypto.signcontainers.xades.exceptions.XadesInvalidReferenceHashException;
import com.brisarex.crypto.signcontainers.xades.exceptions.XadesInvalidSignatureHashException;
import com.brisarex.crypto.signcontainers.xades.exceptions.XadesSignatureException;
import com.brisarex.crypto.signcontainers.xades.validator.XadesEtsiValidator;
import com.brisarex.crypto.signcontainers.xades.validator.XadesSkValidator;
import com.brisarex.crypto.signcontainers.xades.validator.XadesValidationResult;
import com.brisarex.crypto.signcontainers.xades.xades_sk.XadesSkDataReferences;
import com.brisarex.crypto.trustedList.SkTrustedListLoader;
import com.brisarex.model.document.SignedDocument;
import com.brisarex.model.verify.AttachmentInfo;
import com.brisarex.model.verify.BasicSignatureResult;
import com.brisarex.model.verify.SignatureResult;
import com.brisarex.model.verify.TrustedItemDigest;
import com.brisarex.model.verify.ValidationReport;
import com.brisarex.model.verify.XadesSignatureResult;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.msgfw.exceptions.SendMesssageException;
import com.brisarex.msgfw.qsignentity.trustedList.VerifyPolicyInTrustedListRequest;
import com.brisarex.msgfw.qsignentity.trustedList.VerifyPolicyInTrustedListResponse;
import com.brisarex.msgfw.qsignentity.trustedList.VerifyTrustedItemRequest;
import com.brisarex.msgfw.qsignentity.trustedList.VerifyTrustedItemResponse;
import com.brisarex.dortara.crypto.policy.SignaturePolicy2;
import com.brisarex.dortara.database.entity.SignaturePolicy;
import com.brisarex.dortara.database.entity.Xslt;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.web.verify.SignatureValidationStatus;
import com.brisarex.dortara.xml.XmlUtil;

import generated.TrustedItemType;

import jakarta.xml.bind.DatatypeConverter;
import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.xml.sax.SAXException;

/**
 * The `XadesVerificationProcess` class is responsible for processing XAdES signature verification
 * requests, handling various responses, and generating a validation report based on the results.
 */
public class XadesVerificationProcess extends ResponseProcess {

    private static final Logger logger = LogManager.getLogger(XadesVerificationProcess.class);

    /**
     * The signature type of the validated signature.
     */
    private SignatureType signatureType;

    /**
     * The list of validators still to be processed, if the validated signature provides them.
     */
    private List<XadesValidationResult> validators;

    /**
     * The variable `currentValidator` represents the current validator being used in the XAdES
     * validation process.
     */
    private XadesValidationResult currentValidator;

    /**
     * The validation report that is sent back in the response.
     */
    private ValidationReport validationReport;

    /**
     * The validators that have already been processed.
     */
    private final Set<XadesValidationResult> processedValidators = new HashSet<>();

    /**
     * The signer's certificate.
     */
    private CertificateHolder signerCertificateDigest = null;

    /**
     * The certificate path chosen for the signer's certificate.
     */
    private CertificatePathValidation certificatePathResult = null;

    /**
     * The signature result collected from the timestamp results.
     */
    private SignatureResult signatureResult = null;

    /**
     * The parsed timestamps of the current validator.
     */
    private List<SignedData> timestamps;

    /**
     * The variable "timestampResults" is a private variable of type List<ValidationReport> that stores
     * the results of timestamp validations.
     */
    private List<ValidationReport> timestampResults = null;

    /**
     * The signature policy of the signer.
     */
    private SignaturePolicy2 signerPolicy = null;

    /**
     * The variable "signerQualifiedRequired" is a boolean variable that is used to indicate whether a
     * qualified signature is required for a signer.
     */
    private boolean signerQualifiedRequired;

    /**
     * The signature policy of the verifier.
     */
    private SignaturePolicy2 verifierPolicy = null;

    /**
     * The variable "verifierQualifiedRequired" is a boolean flag that indicates whether a verifier
     * requires a qualified signature.
     */
    private boolean verifierQualifiedRequired = false;

    /**
     * The date of the request.
     */
    private Date requestDate = null;

    /**
     * The variable "timestampIndex" is an integer that represents the index of the next timestamp.
     */
    private int timestampIndex;

    /**
     * The certificateIndex variable is an integer used to keep track of the index of a certificate in a
     * list of certificates.
     */
    private int certificateIndex;

    /**
     * The validation time determined from the collected validation data.
     */
    private Date validationTime;

    /**
     * The validation date given in the request.
     */
    private Date validationDate = null;

    /**
     * Whether the trusted list is used as the verification source.
     */
    private boolean trustedListSource = false;

    /**
     * Whether an online check is requested.
     */
    private boolean onlineCheck;

    /**
     * The variable `signatureValidityData` is an instance of the `BasicSignatureResult` class, which is
     * used to store information about the validity of a signature.
     */
    private final BasicSignatureResult signatureValidityData = new BasicSignatureResult();

    /**
     * The above constructor creates an instance of the XadesVerificationProcess class with the given
     * MessageEntity and process ID.
     *
     * @param owner     The message entity owning the process.
     * @param processId The processId parameter is a unique identifier for the process.
     */
    public XadesVerificationProcess(MessageEntity owner, long processId) {
        super(processId, owner);
    }

    /**
     * The variable `messageHandlers` is a private field of type `Map<MessageType, MessageHandler>` and is
     * initialized to null.
     */
    private Map<MessageType, MessageHandler> messageHandlers = null;

    /**
     * The function creates a response message object for verifying a signature.
     *
     * @return A ResponseMessage object is being returned.
     */
    @Override
    protected ResponseMessage createResponse() {
        return new VerifySignatureXadesResponse(transactionId, getOwner(), validationReport);
    }

    /**
     * The `getHandlers` function returns a map of message types to their corresponding message handlers.
     *
     * @return A map containing the message types as keys and the corresponding message handlers as
     * values.
     */
    @Override
    protected Map<MessageType, MessageHandler> getHandlers() {
        // The map is built lazily once per process instance; the certificate path handler is
        // registered with the second argument false.
        if (messageHandlers == null) {
            messageHandlers = new HashMap<>();
            messageHandlers.put(MessageType.verifySignatureXades_request, MessageHandler.of(message -> handleVerifyRequest((VerifySignatureXadesRequest) message)));
            messageHandlers.put(MessageType.verifySignatureXadesVerifyNext_request, MessageHandler.of(message -> handleTimestampResponse((VerifySignatureXadesVerifyNextRequest) message)));
            messageHandlers.put(MessageType.verifySignerInfoTS_response, MessageHandler.of(message -> handleSignerTimestampResponse((VerifySignerInfoTsResponse) message)));
            messageHandlers.put(MessageType.insertCertificate_response, MessageHandler.of((message -> handleCertificateInserted((InsertCertificateResponse) message))));
            messageHandlers.put(MessageType.selectSignaturePolicyId_response, MessageHandler.of((message -> handlePolicyResponse((SelectSignaturePolicyIdResponse) message))));
            messageHandlers.put(MessageType.selectXmlSchema_response, MessageHandler.of(message -> handleSchemaResponse((SelectXmlSchemaResponse) message)));
            messageHandlers.put(MessageType.selectXmlTransformation_response, MessageHandler.of(message -> handleTransformationResponse((XsltListResponse) message)));
            messageHandlers.put(MessageType.verifyTrustedItem_response, MessageHandler.of((message -> handleTrustedItems((VerifyTrustedItemResponse) message))));
            messageHandlers.put(MessageType.verifyPolicyInTrustedList_response, MessageHandler.of(message -> handleTrustedListPolicyResponse((VerifyPolicyInTrustedListResponse) message)));
            messageHandlers.put(MessageType.createAndVerifyCertificatePath_response, MessageHandler.of((message -> handleCertificatePathCreated((CertificatePathResponse) message)), false));
        }
        return messageHandlers;
    }


    /**
     * The function creates a signature result based on the signature validation status and signature
     * result error, and sets the signature validity data on it.
     *
     * @param status         The validation status of the signature.
     * @param signatureError The signature result error.
     * @return the created signature result.
     */
    private XadesSignatureResult createSignatureResult(SignatureValidationStatus status, SignatureResult.SignatureResultError signatureError) {
        var ret = new XadesSignatureResult(status, signatureError, currentValidator);
        try {
            // The algorithm is optional in the output; a validator without signed info simply
            // leaves it unset.
            signatureValidityData.setAlgorithm(currentValidator.getSignedInfo().getSignatureMethod().getAlgorithm());
        } catch (Exception ignored) {
        }
        try {
            // The signature value is read from the canonical form's element text with line breaks
            // removed.
            signatureValidityData.setSignatureValue(XmlUtil.loadDocument(currentValidator.getCanonicalSignatureValue()).getDocumentElement()
                    .getFirstChild()
                    .getNodeValue().replace("\n", ""));
        } catch (Exception e) {
            logger.error("Nepodarilo sa precitat hodnotu podpisu", e);
        }
        ret.setDocument(signatureValidityData);
        return ret;
    }

    /**
     * The function "parseTimestamps" parses the encoded timestamp tokens of the current validator and
     * adds them to the list of SignedData objects.
     */
    private void parseTimestamps() {
        // Tokens that fail to parse are logged and skipped, so fewer timestamps than tokens may be
        // verified.
        for (int i = 0; i < currentValidator.getTimestampTokens().size(); i++) {
            try {
                byte[] bytes = currentValidator.getTimestampTokens().get(i);
                try (ASN1InputStream asn1InputStream = new ASN1InputStream(bytes)) {
                    ContentInfo contentInfo = ContentInfo.getInstance(asn1InputStream.readObject());
                    SignedData signedData = SignedData.getInstance(contentInfo.getContent());
                    timestamps.add(signedData);
                }
            } catch (IOException e) {
                logger.error("Could not parse timestamp", e);
            }
        }
    }

    /**
     * The function attaches timestamp results to the validation report.
     */
    private void attachTimestampResults() {
        if (validationReport.getResults().isEmpty()) {
            return;
        }
        // The result for the current validator is always the last one added, since
        // handleCertificatePathResult appends it just before this is called.
        SignatureResult mainSignatureResult = validationReport.getResults().get(validationReport.getResults().size() - 1);
        if (signatureResult != null) {
            mainSignatureResult.setParentResult(signatureResult);
            // The timestamp-derived status is folded into the main result, and the collector
            // result becomes its parent.
            mainSignatureResult.updateValidationStatus(signatureResult.getStatus());
        }
        if (timestampResults == null) {
            return;
        }
        for (ValidationReport report : timestampResults) {
            // Only timestamp reports that completed processing contribute a child result, and only
            // their first result.
            if (report.getResultType() == ValidationReport.ResultType.PROCESS_OK) {
                mainSignatureResult.getChildResults().add(report.getResults().get(0));
            }
        }
    }

    /**
     * The function processes the certificate path result and updates the validation report accordingly.
     *
     * @param response The response parameter is an object of the CertificatePathResponse class. It
     *                 contains information about the certificate path and the result of the certificate path
     *                 verification.
     */
    private void handleCertificatePathResult(CertificatePathResponse response) {
        if (validationReport == null) {
            validationReport = new ValidationReport();
        }
        @SuppressWarnings("unchecked") List<CertificatePathValidation> paths = (List<CertificatePathValidation>) response.getPaths();
        if (response.getCode() == MessageCode.UNABLE_TO_CREATE_CERTIFICATE_PATH || paths == null || paths.isEmpty()) {
            XadesSignatureResult sr = createSignatureResult(SignatureValidationStatus.UNABLE_TO_VERIFY, SignatureResult.SignatureResultError.IMPOSSIBLE_TO_CREATE_CERTIFICATE);
            sr.addMessage(response.getErrorMessage());
            validationReport.addResult(sr);
            return;
        }
        // Path choice order: the first valid path, else the first path that has not terminated,
        // else the first path of all. Every branch adds exactly one result with
        // INCOMPLETE_VALIDATION, which later steps upgrade.
        for (CertificatePathValidation path : paths) {
            if (path.getStatus() == CertificatePathStatus.Valid) {
                certificatePathResult = path;
                SignatureResult sr = createSignatureResult(SignatureValidationStatus.INCOMPLETE_VALIDATION, SignatureResult.SignatureResultError.UNKNOWN);
                sr.applyCertificatePath(certificatePathResult);
                sr.setReference(currentValidator.getSignatureId());
                validationReport.addResult(sr);
                return;
            }
        }
        for (CertificatePathValidation path : paths) {
            if (!path.isTerminated()) {
                certificatePathResult = path;
                SignatureResult sr = createSignatureResult(SignatureValidationStatus.INCOMPLETE_VALIDATION, SignatureResult.SignatureResultError.UNKNOWN);
                sr.applyCertificatePath(certificatePathResult);
                sr.setReference(currentValidator.getSignatureId());
                validationReport.addResult(sr);
                return;
            }
        }
        certificatePathResult = paths.get(0);
        SignatureResult sr = createSignatureResult(SignatureValidationStatus.INCOMPLETE_VALIDATION, SignatureResult.SignatureResultError.UNKNOWN);
        sr.applyCertificatePath(certificatePathResult);
        sr.setReference(currentValidator.getSignatureId());
        validationReport.addResult(sr);
    }

    /**
     * Applies the qualified signature requirements and the signer and verifier signature policies to
     * the last signature result.
     */
    private void applyPolicies() {
        try {
            // Works on the last result, the one added for the current validator; an empty result
            // list throws and is rethrown unchecked.
            SignatureResult mainSignatureResult = validationReport.getResults().get(validationReport.getResults().size() - 1);
            // handle require QESCD policy
            if (signerQualifiedRequired) {
                // A required qualified signature marks the result validated unless the signer
                // certificate is not qualified, which sets NOT_QC_CERTIFICATE instead.
                mainSignatureResult.setValidated(signerQualifiedRequired);
                if (!CertificateTypeChecker.check(signerCertificateDigest).isQualified()) {
                    mainSignatureResult.setValidated(false);
                    mainSignatureResult.setErrorType(SignatureResult.SignatureResultError.NOT_QC_CERTIFICATE);
                }
            }
            // handle SignerPolicy
            if (signerPolicy != null && signerPolicy.getPolicyBytes() != null && signerPolicy.getPolicyBytes().length > 0) {
                SignaturePolicyResult spr = new DocumentHandler().validatePolicy(signerPolicy, currentValidator, certificatePathResult);
                spr.setQualifiedRequired(signerQualifiedRequired);
                if (!spr.isValid()) {
                    logger.warn("Signer SignaturePolicy rule violation");
                }
                mainSignatureResult.setSignaturePolicy(spr);
            }
            // handle verifier policy
            if (verifierPolicy != null && verifierPolicy.getPolicyBytes() != null && verifierPolicy.getPolicyBytes().length > 0) {
                SignaturePolicyResult cpr = new DocumentHandler().validatePolicy(verifierPolicy, currentValidator, certificatePathResult);
                cpr.setQualifiedRequired(verifierQualifiedRequired);
                if (!cpr.isValid()) {
                    logger.warn("Verifier SignaturePolicy rule violation");
                }
                mainSignatureResult.setCommitmentPolicy(cpr);
            }
            // The verifier requirement only validates the result when the signer did not require
            // it and the signer policy is present and valid, or when no signer policy was attached
            // at all.
            if (!signerQualifiedRequired && verifierQualifiedRequired && mainSignatureResult.getSignaturePolicy() != null && mainSignatureResult.getSignaturePolicy().isValid()) {
                mainSignatureResult.setValidated(verifierQualifiedRequired);
            }
            if (verifierQualifiedRequired && mainSignatureResult.getSignaturePolicy() == null) {
                mainSignatureResult.setValidated(verifierQualifiedRequired);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The nextValidator function is used to find the next validator in the list of validators and
     * return it.
     *
     * @return the first validator that has not been processed yet, or null if there is none.
     */
    private XadesValidationResult nextValidator() {
        if (validators == null) {
            return null;
        }
        // Validators are taken in list order; each is marked processed as it is handed out, so
        // every validator is returned at most once.
        for (XadesValidationResult xadesResult : validators) {
            if (!processedValidators.contains(xadesResult)) {
                processedValidators.add(xadesResult);
                return xadesResult;
            }
        }
        return null;
    }

    /**
     * The function handles a verify request for a signature XAdES by initializing the signature policy,
     * setting the request date and validation date, and processing the current validator.
     *
     * @param request The parameter "request" is of type VerifySignatureXadesRequest. It contains the
     *                necessary information for verifying a signature, such as the policy bytes, request date,
     *                validation date, and other relevant data.
     * @return the result of the function, which is a MessageProcessExecutionStatus.
     */
    private MessageProcessExecutionStatus handleVerifyRequest(VerifySignatureXadesRequest request) {
        try {
            if (request.getToken() != null && request.getToken().length > 0) {
                verifierPolicy = new SignaturePolicy2(request.getToken());
            }
        } catch (Exception e) {
            validationReport = new ValidationReport(ValidationReport.ResultType.UNABLE_TO_PARSE);
            // An unparseable verifier policy ends the request before any validator is looked at.
            return handleException(e);
        }
        requestDate = request.getCreatedDate();
        validationDate = request.getExpiryDate();
        // The trusted-list flag also decides, later, whether inserted certificates are flagged
        // (the inverted flag in requestNextCertificate) and which source type the certificate path
        // request uses.
        trustedListSource = request.isEnabled();
        onlineCheck = request.isLocked();
        try {
            currentValidator = request.getValidator();
            signatureType = currentValidator.getSignatureType();
            if (currentValidator.isValid()) {
                validators = currentValidator.getCounterSignatures();
            }
            // The first validator is processed through the same path as counter-signatures, by
            // sending a next request to this process.
            return continueProcess();
        } catch (Throwable e) {
            logger.error(e.getMessage(), e);
            validationReport = new ValidationReport(ValidationReport.ResultType.PROCESS_OK);
            validationReport.addResult(createSignatureResult(SignatureValidationStatus.INVALID, SignatureResult.SignatureResultError.INVALID_SIGNATURE));
            validationReport.setDescription(e.toString());
            return finishProcess();
        }
    }

    /**
     * The function handles the request to verify the next validator: it verifies the signature and
     * continues with processing the signer's certificate.
     *
     * @param request The parameter "request" is of type "VerifySignatureXadesVerifyNextRequest".
     * @return the result of the function, which is a MessageProcessExecutionStatus.
     */
    private MessageProcessExecutionStatus handleTimestampResponse(VerifySignatureXadesVerifyNextRequest request) {
        try {
            // Counter-signatures are only walked when the first validator was valid; otherwise
            // validators stays null and the request validator itself is processed once.
            if (validators != null) {
                currentValidator = nextValidator();
                if (currentValidator == null) {
                    return finishProcess();
                }
                // Each counter-signature gets its own list of timestamp results so that results of
                // earlier signatures are not attached to the next one.
                timestampResults = new LinkedList<>();
            }
            // Counters and the timestamp list are cleared for every validator, so a
            // counter-signature starts with certificate index 0, timestamp index 0 and no leftover
            // parsed timestamps; signerQualifiedRequired is also cleared here, but
            // verifierQualifiedRequired, signerPolicy and timestampResults are not.
            resetState();
            if (currentValidator instanceof XadesSkValidator) {
                // The SK validator is replaced by the result of extractSigningCertificate, so the
                // replacement is marked processed too; otherwise nextValidator could return it
                // again as an unprocessed entry.
                currentValidator = ((XadesSkValidator) currentValidator).extractSigningCertificate();
                processedValidators.add(currentValidator);
            } else {
                currentValidator.verify();
            }
            // Both flags are set to true only after verify succeeded; the hash and signature
            // exceptions below reset them to false.
            signatureValidityData.setSignatureValid(true);
            signatureValidityData.setReferencesValid(true);
            // The return value is unused; the call is kept for its side effects on the validator
            // before the signing certificate is read.
            currentValidator.getDocuments();
            X509Certificate signerCertificate = currentValidator.getSigningCertificate();
            if (signerCertificate == null) {
                validationReport = new ValidationReport(ValidationReport.ResultType.PROCESS_OK);
                validationReport.addResult(createSignatureResult(SignatureValidationStatus.UNABLE_TO_VERIFY, SignatureResult.SignatureResultError.IMPOSSIBLE_TO_FIND_SIGNER_CERTIFICATE));
                return finishProcess();
            }
            signerCertificateDigest = CertificateHolder.parse(signerCertificate.getEncoded());
            return processValidator(currentValidator);
        } catch (CertificateEncodingException | SendMesssageException e) {
            return failWith(ValidationReport.ResultType.COMPONENT_PROCESS_ERROR, e);
        } catch (UnsupportedOperationException e) {
            return failWith(ValidationReport.ResultType.UNSUPPORTED_SIGNATURE_TYPE, e);
        } catch (XadesSignatureException e) {
            return failWith(ValidationReport.ResultType.UNSUPPORTED_SIGNATURE_TYPE, e);
        } catch (XadesInvalidReferenceHashException | XadesInvalidSignatureHashException | XMLSignatureException e) {
            // A reference that cannot be dereferenced is reported as an unsupported signature type
            // rather than as an invalid signature.
            if (e.getCause() != null && e.getCause() instanceof URIReferenceException) {
                return failWith(ValidationReport.ResultType.UNSUPPORTED_SIGNATURE_TYPE, e);
            }
            signatureValidityData.setSignatureValid(false);
            signatureValidityData.setReferencesValid(false);
            if (validationReport == null) {
                validationReport = new ValidationReport(ValidationReport.ResultType.PROCESS_OK);
            }
            validationReport.setDescription(e.getMessage());
            XadesSignatureResult sr = createSignatureResult(SignatureValidationStatus.INVALID, SignatureResult.SignatureResultError.INVALID_SIGNATURE);
            sr.addMessages(currentValidator.getErrors());
            validationReport.addResult(sr);
            // With counter-signatures pending, an invalid signature does not stop the process; the
            // next validator is requested and the invalid result stays in the report.
            if (validators != null) {
                return continueProcess();
            }
            return finishProcess();
        } catch (Throwable e) {
            return failWith(ValidationReport.ResultType.COMPONENT_PROCESS_ERROR, e);
        }
    }

    /**
     * The function handles the response from a signer timestamp request and continues with the next
     * timestamp or completes the verification.
     *
     * @param response The response parameter is of type SignerTimestampResponse. It contains the
     *                 validation report of the timestamp.
     * @return the result of the function, which is of type MessageProcessExecutionStatus.
     */
    private MessageProcessExecutionStatus handleSignerTimestampResponse(VerifySignerInfoTsResponse response) {
        // Called once per sent timestamp; sendNextTimestamp has already advanced timestampIndex,
        // so index equal to size means every timestamp has answered.
        timestampResults.add(response.getReport());
        if (timestampIndex < timestamps.size()) {
            return sendNextTimestamp();
        }
        try {
            return completeVerification();
        } catch (Throwable e) {
            return failWith(ValidationReport.ResultType.COMPONENT_PROCESS_ERROR, e);
        }
    }

    /**
     * The function handles the response when a certificate is inserted and continues processing the
     * certificates.
     *
     * @param response The "response" parameter is an object of type "InsertCertificateResponse".
     * @return The method is returning a MessageProcessExecutionStatus object.
     */
    private MessageProcessExecutionStatus handleCertificateInserted(InsertCertificateResponse response) {
        try {
            return continueCertificates();
        } catch (Throwable e) {
            return failWith(ValidationReport.ResultType.COMPONENT_PROCESS_ERROR, e);
        }
    }

    /**
     * The function handles the response for a policy by looking up the signer policy whose digest
     * matches and continuing with the verification of certificates.
     *
     * @param response The "response" parameter is an object of type "SelectSignaturePolicyIdResponse".
     *                 It contains a list of signature policies.
     * @return the result of the function, which is a MessageProcessExecutionStatus.
     */
    private MessageProcessExecutionStatus handlePolicyResponse(SelectSignaturePolicyIdResponse response) {
        try {
            SignerInfo signerInfo = currentValidator.getSignerRole();
            byte[] policyIdentifier = signerInfo.getDigest();
            // For an empty policy identifier no lookup result is used and no signer policy is set.
            if (!SignaturePolicy2.isEmptyPolicy(policyIdentifier)) {
                signerPolicy = null;
                for (SignaturePolicy sp : response.getSignaturePolicies()) {
                    try {
                        SignaturePolicy2 signaturePolicy = new SignaturePolicy2(sp.getData());
                        byte[] paramDigest = signaturePolicy.computeDigest(signerInfo.getDigestString());
                        byte[] paramCounterDigest = signaturePolicy.computeSignedHash(signerInfo.getDigestString());
                        // A stored policy matches when the identifier equals either its computed
                        // digest or its signed hash; the first match wins.
                        boolean b1 = Arrays.equals(policyIdentifier, paramDigest);
                        boolean b2 = Arrays.equals(policyIdentifier, paramCounterDigest);
                        if (b1 || b2) {
                            signerPolicy = signaturePolicy;
                            break;
                        }
                    } catch (Exception e) {
                        logger.warn("Chyba pri parsovani politiky z databazy alebo pri pocitani hashu.", e);
                        signerPolicy = null;
                    }
                }
            } else {
                signerPolicy = null;
            }
            return continueCertificates();
        } catch (Exception e) {
            return failWith(ValidationReport.ResultType.COMPONENT_PROCESS_ERROR, e);
        }
    }

    /**
     * The function handles the response from a schema request and sets the schema in the XAdES
     * validator before requesting the transformations.
     *
     * @param response The "response" parameter is an object of type "SelectXmlSchemaResponse". It
     *                 contains the XSD (XML Schema Definition) content.
     * @return the result of the function, which is a `MessageProcessExecutionStatus`.
     */
    private MessageProcessExecutionStatus handleSchemaResponse(SelectXmlSchemaResponse response) {
        try {
            getXadesValidator().setSchema(response.getXsd());
            return requestDocumentCheck();
        } catch (Throwable e) {
            return failWith(ValidationReport.ResultType.COMPONENT_PROCESS_ERROR, e);
        }
    }

    /**
     * The function handles the response for transforming XML, validates the extensions and continues
     * with the signer role lookup.
     *
     * @param response The "response" parameter is an object of type "XsltListResponse" which contains a
     *                 list of Xslt objects. It is used to set the XSLT for the getXadesValidator() before
     *                 validating extensions.
     * @return The method is returning a MessageProcessExecutionStatus.
     */
    private MessageProcessExecutionStatus handleTransformationResponse(XsltListResponse response) {
        getXadesValidator().setXslts(response.getXslts());
        try {
            currentValidator.validateExtensions();
            return lookupSignerRole(currentValidator);
        } catch (MissingResourceException e) {
            logger.error(e.getMessage(), e);
            if (validationReport == null) {
                validationReport = new ValidationReport(ValidationReport.ResultType.PROCESS_OK);
            }
            XadesSignatureResult sr = createSignatureResult(SignatureValidationStatus.UNABLE_TO_VERIFY, SignatureResult.SignatureResultError.COULD_NOT_FIND_SCHEMA_OR_TRANSFORMATION);
            sr.addMessage(e.getMessage());
            validationReport.addResult(sr);
            if (validators != null) {
                return continueProcess();
            }
            return finishProcess();
        } catch (Exception e) {
            return handleException(e);
        }
    }

    /**
     * The function handles the trusted items and logs a warning message if any of the items are not
     * trusted.
     *
     * @param response The parameter "response" is an object of type VerifyTrustedItemResponse. It
     *                 contains a list of TrustedItemDigest objects.
     * @return The method is returning a MessageProcessExecutionStatus.
     */
    private MessageProcessExecutionStatus handleTrustedItems(VerifyTrustedItemResponse response) {
        for (TrustedItemDigest tid : response.getItems()) {
            // A missing validity value is treated as trusted; only an explicit false is logged.
            boolean valid = tid.getValid() == null || tid.getValid();
            String t = "";
            String uri = "";
            // Every document's container gets the same validity, and the URI logged is the one of
            // the last document having such a container.
            switch (tid.getType()) {
                case TRUSTED_SCHEMA:
                    for (SignedDocument d : currentValidator.getDocuments()) {
                        if (d.getValidationData() != null) {
                            d.getValidationData().setValid(tid.getValid());
                            uri = d.getValidationData().getUri();
                        }
                    }
                    t = "Schema";
                    break;
                case TRUSTED_TRANSFORMATION:
                    for (SignedDocument d : currentValidator.getDocuments()) {
                        if (d.getTimestampData() != null) {
                            d.getTimestampData().setValid(tid.getValid());
                            uri = d.getTimestampData().getUri();
                        }
                    }
                    t = "Transformation";
                    break;
                default:
                    // Only schema and transformation items are expected; any other type ends this
                    // handler with an exception.
                    throw new UnsupportedOperationException("Not supported Trusted Item type: " + tid.getType());
            }
            if (!valid) {
                try {
                    logger.warn(MessageFormat.format("{0} (uri: {1}) is not trusted. Digest: {2}", t, uri == null ? "unknown" : uri, tid.getDigest() == null ? "unknown_digest" : DatatypeConverter.printHexBinary(tid.getDigest())));
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
        applyPolicies();
        if (validationReport.getResultType() == ValidationReport.ResultType.PROCESS_OK && validators != null) {
            return continueProcess();
        }
        return finishProcess();
    }

    /**
     * The function stores the qualified signature requirements returned by the trusted list check and
     * requests the certificate path.
     *
     * @param response The parameter "response" is an object of type VerifyPolicyInTrustedListResponse.
     * @return The method is returning a MessageProcessExecutionStatus.
     */
    private MessageProcessExecutionStatus handleTrustedListPolicyResponse(VerifyPolicyInTrustedListResponse response) {
        // The first check applies to the signer policy and the second to the verifier policy;
        // applyPolicies reads both flags later.
        signerQualifiedRequired = response.getFirstCheck();
        verifierQualifiedRequired = response.getSecondCheck();
        return requestCertificatePath();
    }

    /**
     * The function handles the response of the creation of a certificate path and performs validation.
     *
     * @param response The response object that contains information about the certificate path creation
     *                 result.
     * @return the result of the function, which is of type MessageProcessExecutionStatus.
     */
    private MessageProcessExecutionStatus handleCertificatePathCreated(CertificatePathResponse response) {
        // An UNABLE_TO_CREATE_CERTIFICATE_PATH code is not an error response; it is turned into an
        // UNABLE_TO_VERIFY signature result by handleCertificatePathResult.
        if (response.getCode() != MessageCode.OK && response.getCode() != MessageCode.UNABLE_TO_CREATE_CERTIFICATE_PATH) {
            return respondWithError(response.getCode(), response.getErrorMessage());
        }
        handleCertificatePathResult(response);
        attachTimestampResults();
        // Only SK validators have the schema and transformation trust step and counter-signature
        // continuation; any other validator finishes after the policies are applied.
        if ((currentValidator instanceof XadesSkValidator)) {
            if (((XadesSkValidator) currentValidator).findDataVerification() != null) {
                return requestTrustedItemsVerification();
            }
            applyPolicies();
            if (validationReport.getResultType() == ValidationReport.ResultType.PROCESS_OK && validators != null) {
                return continueProcess();
            }
            return finishProcess();
        } else {
            applyPolicies();
            return finishProcess();
        }
    }

    /**
     * The function sends a message to continue the verification process for a XadesVerifyNext request.
     *
     * @return the result of the sendNextMessage method call.
     */
    private MessageProcessExecutionStatus continueProcess() {
        VerifySignatureXadesVerifyNextRequest verifyNextRequest = new VerifySignatureXadesVerifyNextRequest(getProcessId(), getOwner());
        return sendNextMessage(verifyNextRequest);
    }

    /**
     * The function `processValidator` processes a validator and performs different actions based on its
     * type.
     *
     * @param validator An instance of XadesValidationResult
     * @return the result of processing the validator.
     */
    private MessageProcessExecutionStatus processValidator(XadesValidationResult validator) throws CertificateEncodingException, JAXBException, SAXException, Exception {
        if (validator instanceof XadesSkValidator) {
            XadesSkValidator skValidator = (XadesSkValidator) validator;
            // Only SK data references holding XML data are counted; zero leads to the signer role,
            // one to schema and transformation lookup, more is rejected.
            int dataCount = 0;
            for (XadesSkDataReferences skDataReferences : skValidator.validateReferences()) {
                if (skDataReferences.isXmlData()) {
                    dataCount++;
                } else {
                    if (!skDataReferences.isValid()) {

                    }
                }
            }
            if (dataCount < 1) {
                return lookupSignerRole(validator);
            } else if (dataCount == 1) {
                // get Xsd
                return requestSchemaValidation();
            } else {
                return respondWithError(MessageCode.UNSUPPORTED_SIGNATURE_TYPE, "Not supported signature. Currently is supported one XmlVerificationData element in container.");
            }
        } else if (validator instanceof XadesEtsiValidator) {
            return lookupSignerRole(validator);
        } else {
            throw new UnsupportedOperationException(validator.getClass().getSimpleName() + " is not supported validator.");
        }
    }

    /**
     * The function checks if the validator has a signer role and if present, it requests a database
     * lookup with the role name.
     *
     * @param validator An instance of the XadesValidationResult class, which represents the result of
     *                  validating a XAdES signature.
     * @return a MessageProcessExecutionStatus.
     */
    private MessageProcessExecutionStatus lookupSignerRole(XadesValidationResult validator) throws CertificateEncodingException {
        // A missing or absent signer role skips the policy lookup and goes straight to certificate
        // insertion.
        if (validator.getSignerRole() == null) {
            return continueCertificates();
        }
        if (validator.getSignerRole().isPresent()) {
            return requestDatabaseLookup(validator.getSignerRole().getRoleName());
        }
        return continueCertificates();
    }

    /**
     * The function sends a request to the database to lookup a signature policy with the given policy
     * ID.
     *
     * @param policyId The policyId parameter is a string that represents the ID of the signature policy
     *                 that you want to retrieve from the database.
     * @return a MessageProcessExecutionStatus.
     */
    private MessageProcessExecutionStatus requestDatabaseLookup(String policyId) {
        SelectSignaturePolicyIdRequest policyRequest = new SelectSignaturePolicyIdRequest(getProcessId(), getOwner(), policyId);
        return sendNextMessage(MessageLoopThreadType.DATABASE, policyRequest);
    }

    /**
     * The function continues processing certificates by inserting the next signing certificate, or,
     * once all are inserted, parses the timestamps and continues with their verification.
     *
     * @return a MessageProcessExecutionStatus.
     */
    private MessageProcessExecutionStatus continueCertificates() throws CertificateEncodingException {
        // Certificates are inserted one by one through the database thread; each insert response
        // comes back through handleCertificateInserted and re-enters here until the index reaches
        // the list size.
        if (certificateIndex < currentValidator.getSigningCertificates().size()) {
            requestNextCertificate();
            return MessageProcessExecutionStatus.IN_PROCESS;
        } else {
            // Timestamps are parsed only after all certificates are inserted. With no timestamps
            // the flow jumps straight to completeVerification and timestampResults may still be
            // null.
            parseTimestamps();
            if (timestamps != null && !timestamps.isEmpty()) {
                return sendNextTimestamp();
            }
            return completeVerification();
        }
    }

    /**
     * The function requests the next certificate in the signing certificates of the current validator.
     */
    private void requestNextCertificate() throws CertificateEncodingException {
        if (certificateIndex >= currentValidator.getSigningCertificates().size()) {
            return;
        }
        X509Certificate next = currentValidator.getSigningCertificates().get(certificateIndex);
        CertificateHolder certificate = CertificateHolder.parse(next.getEncoded());
        // The inserted certificate is flagged with the inverse of the trusted-list flag.
        InsertCertificateRequest request = new InsertCertificateRequest(getOwner(), certificate, !trustedListSource);
        // The index is advanced before sending, so a repeated call or a fast response never
        // re-sends the same certificate.
        certificateIndex++;
        sendNextMessage(MessageLoopThreadType.DATABASE, request);
    }

    /**
     * The function sends the verification request for the next timestamp.
     *
     * @return The method is returning a MessageProcessExecutionStatus.
     */
    private MessageProcessExecutionStatus sendNextTimestamp() {
        if (timestampResults == null) {
            timestampResults = new LinkedList<>();
        }
        SignedData tst = timestamps.get(timestampIndex);
        VerifySignerInfoTsRequest message = new VerifySignerInfoTsRequest(
                getOwner(),
                tst,
                Arrays.asList(
                        currentValidator.getCanonicalSignatureValue(),
                        currentValidator.getExclusiveC14nSignatureValue(),
                        currentValidator.getC14nSignatureValue()),
                signerPolicy == null ? null : signerPolicy.getPolicyBytes(),
                verifierPolicy == null ? null : verifierPolicy.getPolicyBytes(),
                validationDate, onlineCheck);
        message.setCertificateSupplier(new ValidationSources(
                new CertificateSource(currentValidator.getSignatureTimeStamps()),
                CertificateSource.fromCertificates(currentValidator.getSigningCertificates())
        ));
        message.setRevocationSupplier(new CrlSource(currentValidator.getRevocationLists()));
        message.setTsaSupplier(new OcspSource(currentValidator.getOcspResponses()));
        // Advanced before sending, matching the size check in handleSignerTimestampResponse.
        timestampIndex++;
        return sendNextMessage(message);
    }

    /**
     * The function completes the verification process by collecting validation data, waiting for the
     * trusted list, and sending a trusted list policy verification request.
     *
     * @return a MessageProcessExecutionStatus.
     */
    private MessageProcessExecutionStatus completeVerification() {
        ValidationDataCollector collector = new ValidationDataCollector(signerCertificateDigest);
        collector.collect(requestDate, timestampResults);
        signatureResult = collector.getSignatureResult();
        // The validation time comes from the collected timestamp results and the request date, and
        // is used as the time for the certificate path request.
        validationTime = collector.getValidationDate();
        // Blocks until the default trusted list is downloaded, because the trusted list policy
        // check below depends on it.
        SkTrustedListLoader.getInstance().awaitDownloadDefault();
        VerifyPolicyInTrustedListRequest request = new VerifyPolicyInTrustedListRequest(getProcessId(), getOwner(), signerPolicy, verifierPolicy, validationTime, MessageCode.OK);
        return sendNextMessage(MessageLoopThreadType.TRUST_VERIFIER, request);
    }

    private MessageProcessExecutionStatus requestSchemaValidation() {
        SelectXmlSchemaRequest request = new SelectXmlSchemaRequest(getProcessId(), getOwner(), getXadesValidator().getDataName());
        return sendNextMessage(MessageLoopThreadType.DATABASE, request);
    }

    private MessageProcessExecutionStatus requestDocumentCheck() {
        SelectXmlTransformationRequest request = new SelectXmlTransformationRequest(getProcessId(), getOwner(), getXadesValidator().getDataReference());
        return sendNextMessage(MessageLoopThreadType.DATABASE, request);
    }

    private MessageProcessExecutionStatus requestTrustedItemsVerification() {
        // With neither schema nor transformations there is nothing to verify as trusted, so
        // policies are applied directly.
        if (getXadesValidator().getSchema() == null && (getXadesValidator().getXslts() == null || getXadesValidator().getXslts().isEmpty())) {
            applyPolicies();
            if (validationReport.getResultType() == ValidationReport.ResultType.PROCESS_OK && validators != null) {
                return continueProcess();
            }
            return finishProcess();
        }
        List<TrustedItemDigest> items = new ArrayList<>();
        // Assumes a schema is present whenever transformations are; a null schema with
        // transformations would throw here.
        items.add(new TrustedItemDigest(getXadesValidator().getSchema().getSchemaContent(), TrustedItemType.TRUSTED_SCHEMA));
        for (Xslt xslt : getXadesValidator().getXslts()) {
            items.add(new TrustedItemDigest(xslt.getXsltContent(), TrustedItemType.TRUSTED_TRANSFORMATION));
        }
        VerifyTrustedItemRequest request = new VerifyTrustedItemRequest(getProcessId(), getOwner(), items);
        return sendNextMessage(MessageLoopThreadType.TRUST_VERIFIER, request);
    }

    private MessageProcessExecutionStatus requestCertificatePath() {
        CertificatePathRequest request = new CertificatePathRequest(
                getProcessId(),
                getOwner(),
                signerCertificateDigest,
                validationTime,
                trustedListSource ? VerifySourceTypeEnum.TrustedList : VerifySourceTypeEnum.CommonSignature,
                onlineCheck);
        request.setReferenceTime(validationDate);
        request.setCertificateSource(new ValidationSources(
                new CertificateSource(currentValidator.getSignatureTimeStamps()),
                CertificateSource.fromCertificates(currentValidator.getSigningCertificates())
        ));
        request.setCrlSource(new CrlSource(currentValidator.getRevocationLists()));
        request.setOcspSource(new OcspSource(currentValidator.getOcspResponses()));
        return sendNextMessage(MessageLoopThreadType.CERTIFICATE_PATH, request);
    }

    /**
     * Replaces any report built so far, so results gathered for earlier validators are dropped.
     */
    private MessageProcessExecutionStatus failWith(ValidationReport.ResultType resultType, Throwable e) {
        validationReport = new ValidationReport(resultType);
        if (e != null) {
            validationReport.setDescription(e.toString());
            logger.error(e.toString(), e);
        }
        return finishProcess();
    }

    /**
     * The function "finishProcess" handles the completion of a process and returns the validation
     * report.
     *
     * @return The method is returning a MessageProcessExecutionStatus.
     */
    private MessageProcessExecutionStatus finishProcess() {
        try {
            // Results are merged just before sending; a failure here replaces the report with
            // UNABLE_TO_PARSE.
            mergeResults();
        } catch (Throwable e) {
            logger.error(e.getMessage(), e);
            validationReport = new ValidationReport(ValidationReport.ResultType.UNABLE_TO_PARSE);
            validationReport.setDescription(e.toString());
            return handleException(e);
        }
        return sendResponse(new VerifySignatureXadesResponse(transactionId, getOwner(), validationReport));
    }

    private void mergeResults() throws Exception {
        if (validationReport.getResults() != null) {
            for (SignatureResult result : validationReport.getResults()) {
                result.setSignatureType(signatureType);
                // Every result in the report is assumed to be a XadesSignatureResult; all results
                // created in this process are.
                XadesValidationResult r = ((XadesSignatureResult) result).getValidator();
                validationReport.addDocuments(r.getDocuments(), result);

                // add the validator's attachments to the signed documents
                for (AttachmentInfo attachment : r.getAttachments()) {
                    validationReport.getSignedDocuments().add(attachment);
                }
            }
        }
    }

    /**
     * The function "resetState" resets the values of the variables timestampIndex, certificateIndex,
     * signerQualifiedRequired, and timestamps to their initial values.
     */
    private void resetState() {
        this.timestampIndex = 0;
        this.certificateIndex = 0;
        this.signerQualifiedRequired = false;
        this.timestamps = new LinkedList<>();
    }

    /**
     * The function `getXadesValidator` returns the `currentValidator` if it is an instance of
     * `XadesSkValidator`, otherwise it throws a `RuntimeException`.
     *
     * @return a XadesSkValidator object.
     */
    private XadesSkValidator getXadesValidator() {
        if (currentValidator instanceof XadesSkValidator) {
            return (XadesSkValidator) currentValidator;
        } else {
            throw new RuntimeException("XadesValidator is not instance of XadesSkValidator");
        }
    }
}
