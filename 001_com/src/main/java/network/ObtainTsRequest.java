/*
 * Request for a timestamp token. It pairs the data to be stamped with the description of the
 * timestamp server. The network worker reads the server URL from the source for its logging.
 */
package network;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;

public class ObtainTsRequest extends OutgoingMessage
{
    private final byte[] data;
    private final TokenTimeStampServerInfo source;

    public ObtainTsRequest(long transactionId, MessageLoopThread responseReceiver, byte[] data, TokenTimeStampServerInfo source)
    {
        super(transactionId, responseReceiver, MessageType.obtainTs_request);
        this.data = data;
        this.source = source;
    }

    public byte[] getData()
    {
        return data;
    }

    public TokenTimeStampServerInfo getSource()
    {
        return source;
    }
}
