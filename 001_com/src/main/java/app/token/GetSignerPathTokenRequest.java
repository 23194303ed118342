/*
 * Carries one signing context, fixed at construction, in a getSignerPathToken_request message sent
 * to a message loop thread through the OutgoingMessage base.
 */
package app.token;

import app.container.SigningContext;
import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.msgfw.enums.MessageType;

public class GetSignerPathTokenRequest extends OutgoingMessage {
	
	private final SigningContext signerPath;

	public GetSignerPathTokenRequest(MessageLoopThread messageLoopThread, SigningContext signerPath) {
		super(messageLoopThread, MessageType.getSignerPathToken_request);
		this.signerPath = signerPath;
	}

	public SigningContext getSignerPath() {
		return signerPath;
	}
}
