/*
 * Response carrying the parsed OCSP answer back to the requester. The network worker sets it to
 * null with UNABLE_TO_DOWNLOAD_DATA when fetching or parsing fails.
 */
package network;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;
import ocsp.OcspResponse;

public class ObtainOcspResponse extends ResponseMessage
{
    private final OcspResponse ocspResponse;

    public ObtainOcspResponse(long transactionId, MessageLoopThread responseReceiver, OcspResponse ocspResponse, MessageCode code)
    {
        super(transactionId, responseReceiver, MessageType.obtainOcsp_response, code);
        this.ocspResponse = ocspResponse;
    }

    public OcspResponse getOcspResponse()
    {
        return ocspResponse;
    }
}
