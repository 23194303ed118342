/*
 * Serves as the entry point for signing, verifying and XML-to-XDC conversion. Each public
 * operation first checks or starts the underlying signer service, then hands a message to the
 * dispatcher and blocks until the matching process object holds the result. getInstance() creates
 * the one instance lazily and installs providers on that first call. Verification picks its engine
 * by file extension: zep, zepx and xzep files go through the V4 validation request and are
 * converted to a V5 result, while other files go through the DSS verification process. Conversion
 * codes are mapped to the service's own result types.
 */
package com.brisarex.dortara.web;

import app.forms.CertificatePathFinder;
import app.forms.ValidationRequest;

import app.verify.VerifyResultConverter;

import app.timestamp.SignatureValidationParams;

import app.signer.InitResult;

import app.container.SigningContext;

import convert.DocumentConverter;

import app.verify3.VerifyResultMapper;

import com.brisarex.dortara.xdc.IsvsXmlContainer;

import settings.ServiceSettingsStore;

import app.milavik.ConvertRequest;
import app.milavik.ConvertResponse;
import app.milavik.ConvertXmlToXdcProcess;

import com.brisarex.crypto.dss.DssTypeConverter;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.DortaRaServiceSettings;
import com.brisarex.model.document.DocumentContentValidationAlgorithmEnum;
import com.brisarex.model.document.DocumentInfo;
import com.brisarex.msgfw.qsignentity.DortaraInterface.MessageDispatcher;
import com.brisarex.msgfw.qsignentity.DortaraInterface.SignDocumentMessage;
import com.brisarex.msgfw.qsignentity.DortaraInterface.SignDocumentProcess;
import com.brisarex.msgfw.qsignentity.DortaraInterface.VerifySignatureDssProcess;
import com.brisarex.msgfw.qsignentity.DortaraInterface.VerifySignatureDssRequest;
import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.qsigncommons.Mimetypes;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.common.ContainerType;
import com.brisarex.dortara.web.common.SignaturePlaceInfo;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.brisarex.dortara.web.common.ValidationChecks;
import com.brisarex.dortara.web.common.XadesSkConfig;
import com.brisarex.dortara.web.convert.ConvertXmlToXDCServiceResult;
import com.brisarex.dortara.web.sign.SignResponse;
import com.brisarex.dortara.web.sign.SignResult;
import com.brisarex.dortara.web.verify.VerifyDetailEnum;
import com.brisarex.dortara.web.verify.VerifyResult;
import com.brisarex.dortara.web.verify.VerifyServiceResultV4;
import com.brisarex.dortara.web.verify.verifyV5.VerifyDetailEnumV5;
import com.brisarex.dortara.web.verify.verifyV5.VerifyServiceResultV5;
import com.google.common.collect.ImmutableList;

import jakarta.jws.WebMethod;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * SignatureService provides methods for signature generation, signature validation and XML file conversions
 */
public class SignatureService {
    private static final Logger logger = LogManager.getLogger(SignatureService.class);

    /**
     * Created by the first getInstance call and reused afterwards; nothing resets it.
     */
    private static SignatureService instance;

    /**
     * Provider installation sits inside the null check, so it runs only when the instance is
     * created, not on every call.
     */
    public static SignatureService getInstance() {
        if (instance == null) {
            instance = new SignatureService();
            app.signer.SignatureService.installProviders();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the service.
     */
    private SignatureService() {
    }

    /**
     * Signs a single document with a XAdES signature, using the given configuration parameters.
     */
    @Deprecated
    public SignResponse sign(String fileName, byte[] documentContent,
                             byte[] signatureProfile, String signatureLabel, byte[] signatureValue, String signatureName,
                             byte[] extraData,
                             SignatureType signatureType, boolean addSigningTaBs,
                             TokenTimeStampServerInfo timeStampServerInfo,
                             SignaturePlaceInfo signaturePlaceInfo,
                             CommitmentEnum commitment, XadesSkConfig xadesSkParameters, TokenLoginManager tokenLogin,
                             byte[] signerCertificate, String revocationMode, java.util.Date signingTime) {
        // Each failed check returns this response at once with a result code and message, so later
        // checks and the service start never run.
        SignResponse response = new SignResponse();

        // Only the two XAdES variants pass. Any other type, including null, is rejected before the
        // remaining parameters are examined.
        if (signatureType != SignatureType.XADES_ETSI && signatureType != SignatureType.XADES_SK) {
            response.setResult(SignResult.ERROR_SIGNATURE_TYPE_NOT_SUPPORTED);
            response.setMessage("This method can't be used for xml.");
            return response;
        }
        // XADES_SK needs its extra configuration, while XADES_ETSI may be given null
        // xadesSkParameters.
        if (signatureType == SignatureType.XADES_SK && xadesSkParameters == null) {
            response.setResult(SignResult.ERROR_INVALID_PARAMETERS);
            response.setMessage("XadesSkParameters cannot be null if XadesSk signature is required");
            return response;
        }
        // StringUtils.isEmpty rejects a null name as well as a zero-length one.
        if (StringUtils.isEmpty(fileName)) {
            response.setResult(SignResult.ERROR_INVALID_PARAMETERS);
            response.setMessage("File name can not be empty");
            return response;
        }
        // The service is started only after the parameter checks pass. A failed start reports
        // SERVICE_IS_NOT_INIT with the start error as the message.
        InitResult r = app.signer.SignatureService.start();
        if (!r.getOk()) {
            response.setResult(SignResult.SERVICE_IS_NOT_INIT);
            response.setMessage(r.getError());
            return response;
        }
        return doSign(signerCertificate, response, fileName, documentContent, extraData,
                signatureType, addSigningTaBs, timeStampServerInfo, signaturePlaceInfo, commitment, tokenLogin,
                signatureValue, signatureName, signatureProfile, signatureLabel, xadesSkParameters, revocationMode, signingTime);
    }

    /**
     * Resolves the signer's certificate path, builds one sign message for the single document,
     * dispatches it and waits for the response. The caller has already validated the parameters
     * and started the service.
     */
    @Deprecated
    private SignResponse doSign(byte[] signerCertificate, SignResponse response, String fileName,
                                byte[] documentContent, byte[] extraData, SignatureType signatureType, boolean addSigningTaBs,
                                TokenTimeStampServerInfo timeStampServerInfo, SignaturePlaceInfo signaturePlaceInfo, CommitmentEnum commitment,
                                TokenLoginManager tokenLogin,
                                byte[] signatureValue, String signatureName, byte[] signatureProfile,
                                String signatureLabel, XadesSkConfig xadesSkParameters, String revocationMode, java.util.Date signingTime) {
        CreateCertificatePathForSigningResult pathResult =
                CertificatePathFinder.getInstance().findCertificatePathForSigning(signerCertificate);

        // Both OK and NO_PATH_REQUIRED let signing continue. Any other outcome returns ERROR, with
        // the result type and message joined by a space.
        if (pathResult.getResultType() != CreateCertificatePathForSigningResult.ResultTypeEnum.OK
                && pathResult.getResultType() != CreateCertificatePathForSigningResult.ResultTypeEnum.NO_PATH_REQUIRED) {
            response.setResult(SignResult.ERROR);
            response.setMessage(pathResult.getResultType() + " " + pathResult.getMessage());
            return response;
        }
        // The process is both the message's owner and where the result ends up, so it is created
        // before the message and waited on after dispatch.
        SignDocumentProcess sigProc = new SignDocumentProcess(null);
        // Always wraps exactly one document in an implicit container, with its content type taken
        // from resolveContentType. The signature creation settings come from the current service
        // settings, which this cast requires to be DortaRaServiceSettings.
        SignDocumentMessage sigMessage = new SignDocumentMessage(sigProc,
                ImmutableList.of(new DocumentInfo(fileName, documentContent, resolveContentType(fileName, documentContent))), extraData,
                signatureType, ContainerType.Implicit, null,
                addSigningTaBs, timeStampServerInfo, DocumentConverter.toVerifyModel(signaturePlaceInfo), commitment,
                new SigningContext(pathResult.getCertificatePath(), tokenLogin), signingTime,
                ((DortaRaServiceSettings) ServiceSettingsStore.getInstance().getSettings()).getSignatureCreationSettings());
        // These values are attached after construction, so they must be set before dispatch for
        // the message to be complete when it is handed over.
        sigMessage.setSignatureData(signatureValue, signatureName, signatureProfile, signatureLabel, xadesSkParameters, revocationMode);
        MessageDispatcher.getInstance().dispatch(sigMessage);
        // Blocks the calling thread until the process is notified. It then returns whatever result
        // the process stored, cast to SignResponse.
        sigProc.waitForMsgProcessNotification();
        return (SignResponse) sigProc.getResult();
    }

    /**
     * Starts from the MIME type derived from the file name and reads the content only when that
     * type is unsigned XML. In that case it returns the XML data container type if
     * IsvsXmlContainer recognises one, and the e-form XML type otherwise. Any other type is
     * returned unchanged.
     */
    private String resolveContentType(String fileName, byte[] content) {
        String contentType = Mimetypes.resolveMimetype(fileName);
        if (Mimetypes.isUnsignedXml(contentType)) {
            if (IsvsXmlContainer.isDataContainer(content))
                contentType = "application/vnd.gov.sk.xmldatacontainer+xml; charset=utf-8";
            else
                contentType = "application/x-eform-xml";
        }
        return contentType;
    }

    /**
     * Verifies with no explicit date by passing null to the dated overload.
     */
    public VerifyServiceResultV5 verify(Attachment document, byte[] signature, String algorithm,
                                        List<VerifyDetailEnumV5> details) {
        return verify(document, signature, algorithm, details, null);
    }

    public VerifyServiceResultV5 verify(Attachment document, byte[] signature, String algorithm,
                                        List<VerifyDetailEnumV5> details, Date date) {
        // Verification calls ensureStarted rather than the start call used by signing and
        // conversion. If it fails, a V5 result with SERVICE_IS_NOT_INIT and the error text is
        // returned before any other work.
        InitResult r = app.signer.SignatureService.ensureStarted();
        if (!r.getOk()) {
            VerifyServiceResultV5 result = new VerifyServiceResultV5();
            result.setResult(VerifyResult.SERVICE_IS_NOT_INIT);
            result.setDescription(r.getError());
            return result;
        }

        // Signatures with .zep, .zepx or .xzep suffixes are verified through the V4 path
        // with the SK_GOV configuration and the result is converted to V5
        if (ImmutableList.of("zepx", "xzep", "zep").contains(QFileNames.getExtension(document.getName()).toLowerCase())) {
            // use V4 for this
            return VerifyResultConverter.convertVerifyResult(
                    verifyV4(document,
                            signature,
                            "SK_GOV",
                            details == null ? null : details.stream().map(VerifyDetailEnumV5::toV4).filter(Objects::nonNull).collect(Collectors.toList()),
                            date));
        }

        // Reached for every extension other than zep, zepx and xzep; since the extension is
        // lowercased first, an upper-case ZEP also takes the V4 branch. In that branch, V5 details
        // with no V4 equivalent are dropped, and a null list stays null, which toEnumSet later
        // turns into just Crls. Here the details go to the DSS path unchanged.
        SignatureValidationParams vrequest
                = new SignatureValidationParams(
                DssTypeConverter.toDssDocument(document),
                details,
                DocumentContentValidationAlgorithmEnum.fromAlgorithmName(algorithm),
                signature,
                date
        );

        // Uses the same dispatch-and-wait pattern as signing. The request carries its process, the
        // dispatcher handles it, and the result is read from the process once it is notified.
        VerifySignatureDssProcess proc = new VerifySignatureDssProcess();
        VerifySignatureDssRequest msg = new VerifySignatureDssRequest(proc, vrequest);
        MessageDispatcher.getInstance().dispatch(msg);
        proc.waitForMsgProcessNotification();

        return proc.getResult();
    }

    /**
     * Builds a validation request from the document, data, algorithm name and date. Any exception
     * thrown while building is logged and returned as ERROR_INVALID_PARAMETERS with the exception
     * text. It does no start check of its own, and the mapper receives the document name plus the
     * details as an EnumSet.
     */
    @WebMethod(operationName = "verifyWithTimeV4")
    public VerifyServiceResultV4 verifyV4(Attachment document, byte[] signature, String algorithm,
                                          List<VerifyDetailEnum> details, Date date) {
        ValidationRequest request;
        try {
            request = new ValidationRequest.Builder()
                    .setSignature(DocumentConverter.toModelDocument(document))
                    .setData(signature)
                    .setAlgorithmName(algorithm)
                    .setDate(date)
                    .build();
        } catch (Exception e) {
            logger.catching(e);
            return VerifyResultMapper.createResult(VerifyResult.ERROR_INVALID_PARAMETERS, e.toString());
        }
        return (VerifyServiceResultV4) request.execute(new VerifyResultMapper(document.getName(), toEnumSet(details)));
    }

    /**
     * EnumSet.copyOf throws on an empty collection because it cannot infer the enum type, so null
     * and empty lists both fall back to a set holding only Crls. Duplicates collapse, so a list of
     * Crls and Crls also yields just Crls.
     */
    public static EnumSet<VerifyDetailEnum> toEnumSet(List<VerifyDetailEnum> details) {
        return ((details != null) && !details.isEmpty())
                ? EnumSet.copyOf(details)
                : EnumSet.of(VerifyDetailEnum.Crls);
    }

    /**
     * Dispatches the conversion, blocks until it completes and returns the process itself, from
     * which the caller reads the response. It does not check whether the service is started.
     */
    public ConvertXmlToXdcProcess requestConversion(ValidationChecks validationChecks, Attachment xmlDocument) {
        ConvertXmlToXdcProcess convertProcess = new ConvertXmlToXdcProcess(null);
        ConvertRequest request = new ConvertRequest(convertProcess, validationChecks, xmlDocument);
        MessageDispatcher.getInstance().dispatch(request);

        convertProcess.waitForMsgProcessNotification();

        return convertProcess;
    }

    /**
     * Starts the signer service first and reports SERVICE_IS_NOT_INIT if that fails. Otherwise it
     * runs the conversion and maps the converter's response code to a result type.
     */
    public ConvertXmlToXDCServiceResult convertXmlToXdc(ValidationChecks validationChecks, Attachment xmlDocument) {
        InitResult r = app.signer.SignatureService.start();
        if (!r.getOk()) {
            ConvertXmlToXDCServiceResult result = new ConvertXmlToXDCServiceResult();
            result.setResultType(ConvertXmlToXDCServiceResult.ResultType.SERVICE_IS_NOT_INIT);
            result.setMessage(r.getError());
            return result;
        }

        ConvertXmlToXdcProcess processResult = requestConversion(validationChecks, xmlDocument);

        ConvertXmlToXDCServiceResult result = new ConvertXmlToXDCServiceResult();

        ConvertResponse resp = processResult.getResult();
        // Only OK carries the converted attachment. Unsupported signature type and invalid format
        // both become ERROR_INVALID_PARAMETERS, and any unlisted code falls to
        // COMPONENT_PROCESS_ERROR with no message set.
        switch (resp.getCode()) {
            case OK:
                result.setAttachment(resp.getAttachment());
                result.setResultType(ConvertXmlToXDCServiceResult.ResultType.PROCESS_OK);
                break;
            case UNSUPPORTED_SIGNATURE_TYPE:
            case INVALID_DOCUMENT_FORMAT:
                result.setResultType(ConvertXmlToXDCServiceResult.ResultType.ERROR_INVALID_PARAMETERS);
                break;
            case UNABLE_TO_FIND_XSLT_OR_XSD:
                result.setResultType(ConvertXmlToXDCServiceResult.ResultType.UNABLE_TO_FIND_XSLT_OR_XSD);
                break;
            default:
                result.setResultType(ConvertXmlToXDCServiceResult.ResultType.COMPONENT_PROCESS_ERROR);
        }

        return result;
    }
}
