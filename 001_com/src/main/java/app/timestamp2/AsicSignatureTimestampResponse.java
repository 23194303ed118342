/*
 * Reply from AsicTimestampProcess under addSignatureTSASiCs_response, carrying the re-serialized
 * container on success or null bytes next to an error code.
 */
package app.timestamp2;

import com.brisarex.msgfw.enums.MessageType;
import app.message.MessageLoopThread;

public class AsicSignatureTimestampResponse extends TsResponseBase {

	public AsicSignatureTimestampResponse(long processId, MessageLoopThread owner, byte[] responseBytes) {
		super(processId, owner, MessageType.addSignatureTSASiCs_response, responseBytes);
	}
}
