package app.timestamp2;

import com.brisarex.msgfw.enums.MessageType;
import app.message.MessageLoopThread;

public class CmsTimestampResponse extends TsResponseBase {

	public CmsTimestampResponse(long processId, MessageLoopThread owner, byte[] responseBytes) {
		super(processId, owner, MessageType.addSignatureTSCMS_response, responseBytes);
	}
}
