/*
 * Request message that carries SignatureValidationParams to the DSS verification process under the
 * verifySignatureDSS_request type; the parameters are fixed at construction.
 */
package app.timestamp;

import com.brisarex.msgfw.enums.MessageType;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

public class VerifySignatureDssRequest extends OutgoingMessage {
	private final SignatureValidationParams verifyInput;

	public VerifySignatureDssRequest(long transactionId, MessageLoopThread messageLoop, SignatureValidationParams verifyInput) {
		super(transactionId, messageLoop, MessageType.verifySignatureDSS_request);
		this.verifyInput = verifyInput;
	}

	public SignatureValidationParams getVerifyInput() {
		return verifyInput;
	}
}
