/*
 * Response process that computes the digest to be signed for PDF or ASiC requests. Both request
 * types are mapped to one calculateDigest method. That method builds a signer, converts the
 * request's documents to DSS form and asks the signer for one block of data to sign covering all
 * of them. It then wraps those bytes as a digest info in an OK response. The signer and the
 * converted documents stay in fields after the call.
 */
package signing2;

import app.message.MessageEntity;
import app.message.MessageHandler;
import app.message.ResponseMessage;
import app.message.ResponseProcess;
import requestapi.CalculateDigestRequestInterface;
import app.signing.PdfSignMessage;
import landatia.SimpleSignRequest;
import com.brisarex.crypto.dss.DocumentConverter;
import com.brisarex.crypto.dss.DssTypeConverter;
import com.brisarex.crypto.exceptions.UnableToInsertTimestampException;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.dss.signing.DssSignerProxy;
import com.brisarex.dortara.web.sign.CalculateHashResult;
import com.brisarex.dortara.web.sign.DigestCalculationResult;
import com.google.common.collect.ImmutableMap;
import dortara.dss.support.PolicyUtils;

import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.ToBeSigned;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DigestCalculationProcessor extends ResponseProcess
{
    private static final Logger LOGGER = LogManager.getLogger(DigestCalculationProcessor.class);

    private DssSignerProxy signer;
    private List<DSSDocument> documents;

    /**
     * Both message types share one handler. Each cast requires the message to be the named class,
     * and calculateDigest's parameter type requires both classes to implement
     * CalculateDigestRequestInterface.
     */
    private final Map<MessageType, MessageHandler> handlers =
            ImmutableMap.of(MessageType.calculateDigestPdf_request, MessageHandler.of(header -> calculateDigest((PdfSignMessage) header)),
                            MessageType.calculateDigestAsice_request, MessageHandler.of(header -> calculateDigest((SimpleSignRequest) header)));

    public DigestCalculationProcessor(MessageEntity sender, long transactionId)
    {
        super(transactionId, sender);
    }

    @Override
    protected ResponseMessage createResponse()
    {
        // Default response with a null digest result, built from this process's transaction id and
        // owner.
        return new CalculateDigestResponse(transactionId, getOwner(), null);
    }

    @Override
    protected Map<MessageType, MessageHandler> getHandlers()
    {
        return handlers;
    }

    /**
     * If the signer factory throws UnableToInsertTimestampException, an error response is sent and
     * no digest is calculated.
     */
    private MessageProcessExecutionStatus calculateDigest(CalculateDigestRequestInterface request)
    {
        try
        {
            // One ASiC digest signer factory serves both request types. Only a timestamp-insertion
            // failure is turned into an error response; any other exception thrown here
            // propagates.
            signer = DocumentConverter.createAsicDigestSigner(request);
        }
        catch (UnableToInsertTimestampException e)
        {
            return respondWithError(MessageCode.UNABLE_TO_DOWNLOAD_DATA, e);
        }

        // Conversion keeps the request's document order, and the list stays in a field alongside
        // the signer.
        documents = request.getDocuments().stream().map(DssTypeConverter::toDssDocument).collect(Collectors.toList());
        // One data-to-sign block covers all documents together, not one block per document.
        ToBeSigned dataToSign = signer.getDataToSignMultiple(documents);

        CalculateDigestResponse response = new CalculateDigestResponse(transactionId, getOwner(),
                                                                       new DigestCalculationResult(CalculateHashResult.OK, "",
                                                                                                                         PolicyUtils.createSha256DigestInfo(
                                                                                                                                 dataToSign.getBytes())));
        // Sets the code and the empty error message on the response itself, before sendResponse
        // returns the execution status.
        response.setCode(MessageCode.OK);
        response.setErrorMessage("");
        return sendResponse(response);
    }
}
