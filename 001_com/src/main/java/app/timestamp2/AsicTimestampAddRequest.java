/*
 * Entry message for AsicTimestampAddProcess, typed addSignatureTSASiCe_request. A non-empty
 * signature name limits the process to one matching signature; otherwise every signature is
 * timestamped.
 */
package app.timestamp2;

import com.brisarex.crypto.signcontainers.asic.AsicContainer;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import app.message.MessageLoopThread;

public class AsicTimestampAddRequest extends TsRequestBase<AsicContainer> {

	public AsicTimestampAddRequest(MessageLoopThread owner, String fileName, AsicContainer signContainer,
								   TokenTimeStampServerInfo requestContext, String signatureName) {
		super(owner, MessageType.addSignatureTSASiCe_request, fileName, signContainer, requestContext, signatureName);
	}
}
