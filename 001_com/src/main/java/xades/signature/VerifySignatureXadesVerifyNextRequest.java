/*
 * Message typed verifySignatureXadesVerifyNext_request that holds only a transaction id and a
 * sender and has no payload of its own.
 */
package xades.signature;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.msgfw.enums.MessageType;

public class VerifySignatureXadesVerifyNextRequest extends OutgoingMessage {
	public VerifySignatureXadesVerifyNextRequest(long transactionId, MessageLoopThread sender) {
		super(transactionId, sender, MessageType.verifySignatureXadesVerifyNext_request);
	}
}
