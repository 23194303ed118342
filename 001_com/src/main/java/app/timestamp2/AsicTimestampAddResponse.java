/*
 * Final reply of AsicTimestampAddProcess under addSignatureTSASiCe_response, holding the
 * serialized container bytes or null.
 */
package app.timestamp2;

import com.brisarex.msgfw.enums.MessageType;
import app.message.MessageLoopThread;

public class AsicTimestampAddResponse extends TsResponseBase {

    public AsicTimestampAddResponse(long processId, MessageLoopThread owner, byte[] responseBytes) {
        super(processId, owner, MessageType.addSignatureTSASiCe_response, responseBytes);
    }
}
