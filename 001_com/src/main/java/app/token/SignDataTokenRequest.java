/*
 * Carries the digest data to sign and the signer's signing context in a signDataToken_request
 * message; both values are final and set once in the constructor.
 */
package app.token;

import app.container.SigningContext;
import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.msgfw.enums.MessageType;
import digest.DigestInfo2;

public class SignDataTokenRequest extends OutgoingMessage {

	private final DigestInfo2 signatureData;
	private final SigningContext signerPath;
	
	/**
	 * Unlike the other token requests, this one takes a transaction id and passes it to the base
	 * constructor along with the thread and type.
	 */
	public SignDataTokenRequest(long transactionId, MessageLoopThread messageLoopThread,DigestInfo2 signatureData, SigningContext signerPath) {
		super(transactionId, messageLoopThread, MessageType.signDataToken_request);
		this.signatureData = signatureData;
		this.signerPath = signerPath;
	}

	public DigestInfo2 getSignatureData() {
		return signatureData;
	}
	
	public SigningContext getSignerPath() {
		return signerPath;
	}

}
