/*
 * Carries one signing context, fixed at construction, in a getTokenPrivateKey_request message sent
 * to a message loop thread through the OutgoingMessage base.
 */
package app.token;

import app.container.SigningContext;
import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.msgfw.enums.MessageType;

public class GetTokenPrivateKeyRequest extends OutgoingMessage {

	private final SigningContext signerPath;

	public GetTokenPrivateKeyRequest(MessageLoopThread messageLoopThread, SigningContext signerPath) {
		super(messageLoopThread, MessageType.getTokenPrivateKey_request);
		this.signerPath = signerPath;
	}

	public SigningContext getSignerPath() {
		return signerPath;
	}
}
