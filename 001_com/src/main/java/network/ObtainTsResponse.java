/*
 * Response holding the raw timestamp token bytes. The network worker leaves them null when
 * obtaining the token fails.
 */
package network;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

public class ObtainTsResponse extends ResponseMessage
{
    private byte[] timestampToken;

    public ObtainTsResponse(long transactionId, MessageLoopThread messageLoopThread, byte[] timestampToken, MessageCode code)
    {
        super(transactionId, messageLoopThread, MessageType.obtainTs_response, code);
        this.timestampToken = timestampToken;
    }

    public byte[] getTimestampToken()
    {
        return timestampToken;
    }
}
