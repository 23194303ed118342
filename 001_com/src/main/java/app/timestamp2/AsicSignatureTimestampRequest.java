/*
 * Entry message for AsicTimestampProcess. It fixes the message type to addSignatureTSASiCs_request
 * and passes the container, file name, timestamp server info and optional signature name on to
 * TsRequestBase.
 */
package app.timestamp2;

import com.brisarex.crypto.signcontainers.asic.AsicContainer;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import app.message.MessageLoopThread;

public class AsicSignatureTimestampRequest extends TsRequestBase<AsicContainer> {

	public AsicSignatureTimestampRequest(MessageLoopThread owner, String fileName, AsicContainer signContainer,
			TokenTimeStampServerInfo requestContext, String signatureName) {
		super(owner, MessageType.addSignatureTSASiCs_request, fileName, signContainer, requestContext, signatureName);
	}

}
