/*
 * Runs one document signing job as a short exchange with the signer token loop. The first request
 * converts its documents to DSS form and builds the signer. If the request already carries a
 * signature value, it signs at once. Otherwise it asks the token for the private key, then sends
 * the to-be-signed digest for signing, and finally assembles the signed document from the returned
 * signature. The documents, signer and request fields carry state between these steps, so the
 * handlers only work in that order, and each job ends in a PdfSignResponse or an error reply.
 */
package signing2;

import requestapi.SignDocumentRequestInterface;
import app.message.MessageEntity;
import app.message.MessageHandler;
import app.message.ResponseMessage;
import app.message.ResponseProcess;
import app.signing.PdfSignResponse;
import app.token.GetTokenPrivateKeyRequest;
import app.token.GetTokenPrivateKeyResponse;
import app.token.SignDataTokenRequest;
import app.token.SignDataTokenResponse;
import digest.DigestInfo2;

import preferences.PreferencesLoader;
import server.DirectoryProvider;

import com.brisarex.common.GlobalSettings;
import com.brisarex.crypto.dss.DocumentConverter;
import com.brisarex.crypto.dss.DssTypeConverter;
import com.brisarex.crypto.exceptions.UnableToInsertTimestampException;
import com.brisarex.model.document.DocumentInfo;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.dss.signing.DssSignerProxy;
import com.brisarex.dortara.web.sign.SignResponse;
import com.brisarex.dortara.web.sign.SignResult;
import com.google.common.collect.ImmutableMap;

import eu.europa.esig.dss.enumerations.SignatureAlgorithm;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.spi.exception.DSSExternalResourceException;
import eu.europa.esig.dss.utils.Utils;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignDocumentProcess extends ResponseProcess {
    private static final Logger logger = LogManager.getLogger(SignDocumentProcess.class);
    private List<DSSDocument> documents;
    private DssSignerProxy signer;
    private SignDocumentRequestInterface request;

    /**
     * The four sign request types share one entry point, and the two token responses continue a
     * job that is already running.
     */
    private final Map<MessageType, MessageHandler> messageHandlers = ImmutableMap.of(
            MessageType.signDocumentPdf_request, MessageHandler.of(input -> handleSignRequest((SignDocumentRequestInterface) input)),
            MessageType.signDocumentAsice_request, MessageHandler.of(input -> handleSignRequest((SignDocumentRequestInterface) input)),
            MessageType.signDocumentAsics_request, MessageHandler.of(input -> handleSignRequest((SignDocumentRequestInterface) input)),
            MessageType.signDocumentXadesEtsi_request, MessageHandler.of(input -> handleSignRequest((SignDocumentRequestInterface) input)),
            MessageType.getTokenPrivateKey_response, MessageHandler.of(input -> handleTokenResponse((GetTokenPrivateKeyResponse) input)),
            MessageType.signDataToken_response, MessageHandler.of(input -> handleSignDataTokenResponse((SignDataTokenResponse) input))

    );

    public SignDocumentProcess(MessageEntity messageEntity, long processId) {
        super(processId, messageEntity);
    }

    @Override
    protected ResponseMessage createResponse() {
        // Builds a reply with a null SignResponse. The success and time-stamp failure paths
        // instead send a reply that carries a result, through sendSignResponse.
        return new PdfSignResponse(transactionId, getOwner(), null);
    }

    @Override
    protected Map<MessageType, MessageHandler> getHandlers() {
        return messageHandlers;
    }

    private MessageProcessExecutionStatus handleSignRequest(SignDocumentRequestInterface request) {
        // Kept for handleTokenResponse, which needs the certificate provider again for the
        // sign-data request.
        this.request = request;
        // The stream is lazy, so no conversion runs until it is collected.
        Stream<DSSDocument> stream = request.getDocuments().stream().map(DssTypeConverter::toDssDocument);
        try {
            // Each document is converted and then preprocessed. A failure in either step, for any
            // document, lands in the catch below and rejects the whole request.
            documents = stream.map((Function<DSSDocument, DSSDocument>) DocumentPreprocessor::convertDocument)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            // Only in the server build are the incoming documents written to the preferences
            // directory before the error is returned.
            if (GlobalSettings.codeVersion == GlobalSettings.CodeVersionEnum.SERVER) {
                try {
                    PreferencesLoader preferencesLoader = DirectoryProvider.getPreferencesLoader();
                    Path outDir = new File(preferencesLoader.getDirectory() + "/").toPath().toAbsolutePath().normalize();
                    for (DocumentInfo di : request.getDocuments()) {
                        String fileOutPath = preferencesLoader.getDirectory() + "/" + di.getName();
                        Path outFile = new File(fileOutPath).toPath().toAbsolutePath().normalize();
                        // Rejects names that normalize outside the directory or to the directory
                        // itself. For example, a name of ../x resolves to the parent and is
                        // skipped with a warning.
                        if (!outFile.startsWith(outDir) || outFile.equals(outDir)) {
                            logger.warn("Document name does not denote a file in the output directory, data not written");
                            continue;
                        }
                        FileUtils.writeByteArrayToFile(new File(fileOutPath), di.getContent());
                        logger.info("Original document data has been written to: " + fileOutPath);
                    }
                } catch (Throwable e1) {
                    // Any failure while writing is only logged, so the INVALID_DOCUMENT_FORMAT
                    // reply below is still sent.
                    logger.error("Error by log", e1);
                }
            }
            return respondWithError(MessageCode.INVALID_DOCUMENT_FORMAT, e);
        }
        try {
            // A time-stamp problem while building the signer is reported as a SignResponse with
            // ERROR_UNABLE_DOWNLOAD_TS and the exception message, not as an error code.
            signer = DocumentConverter.createSignDocumentSigner(request);
        } catch (UnableToInsertTimestampException e) {
            SignResponse signResponse = new SignResponse();
            signResponse.setResult(SignResult.ERROR_UNABLE_DOWNLOAD_TS);
            signResponse.setMessage(e.getMessage());
            return sendSignResponse(signResponse);
        }
        // A signature value that arrives with the request skips the token round trips and is
        // wrapped as RSA with SHA-256 regardless of the key type.
        if (request.getSignatureValue() != null) {
            return signAndSend(new SignatureValue(SignatureAlgorithm.RSA_SHA256, request.getSignatureValue()));
        }

        GetTokenPrivateKeyRequest tokenRequest = new GetTokenPrivateKeyRequest(getOwner(), request.getCertificateProvider());
        // Sent to the token loop. Its GetTokenPrivateKeyResponse arrives later and is handled by
        // handleTokenResponse.
        return sendNextMessage(MessageLoopThreadType.SIGNER_TOKEN, tokenRequest);
    }

    private MessageProcessExecutionStatus handleTokenResponse(GetTokenPrivateKeyResponse gtpkr) {
        // Depends on signer and documents set by handleSignRequest. The key is set before the data
        // to sign is computed from all documents together.
        signer.setSigningKey(gtpkr.getPrivateKey());
        ToBeSigned toBeSigned = signer.getDataToSignMultiple(documents);
        // The digest wraps the raw to-be-signed bytes with the digest algorithm from the signer's
        // parameters.
        DigestInfo2 digest = new DigestInfo2(toBeSigned.getBytes(), null, signer.getParameters().getDigestAlgorithm());
        // The local name hides the field, so the certificate provider is read through
        // this.request, the original sign request.
        SignDataTokenRequest request = new SignDataTokenRequest(getProcessId(), getOwner(), digest, this.request.getCertificateProvider());
        return sendNextMessage(MessageLoopThreadType.SIGNER_TOKEN, request);
    }

    private MessageProcessExecutionStatus handleSignDataTokenResponse(SignDataTokenResponse signDataResp) {
        // Last token step: the token's signature goes through the same signing path as a value
        // supplied with the request.
        return signAndSend(signDataResp.getSignatureValue());
    }

    private MessageProcessExecutionStatus signAndSend(SignatureValue signatureValue) {
        try {
            DSSDocument signedDocument = signer.signDocuments(documents, signatureValue);

            SignResponse signResponse = new SignResponse();
            // The whole signed document is read into memory for the response, and its name becomes
            // the request id.
            signResponse.setSignedDocument(Utils.toByteArray(signedDocument.openStream()));
            signResponse.setRequestId(signedDocument.getName());
            signResponse.setResult(SignResult.OK);
            return sendSignResponse(signResponse);
        } catch (DSSExternalResourceException e) {
            logger.catching(e);
            SignResponse result = new SignResponse();
            result.setResult(SignResult.ERROR_UNABLE_DOWNLOAD_TS);
            result.setMessage(e.getMessage());
            return sendSignResponse(result);
        } catch (Throwable e) {
            logger.catching(e);
            return respondWithError(MessageCode.PROCESS_EXCEPTION, e);
        }
    }

    private MessageProcessExecutionStatus sendSignResponse(SignResponse result) {
        return sendResponse(new PdfSignResponse(transactionId, getOwner(), result));
    }
}
