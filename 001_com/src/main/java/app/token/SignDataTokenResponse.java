/*
 * Returns a DSS signature value as a signDataToken_response message for the given transaction id,
 * always with code OK; the value is final and exposed through getSignatureValue.
 */
package app.token;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

import eu.europa.esig.dss.model.SignatureValue;

public class SignDataTokenResponse extends ResponseMessage {

	private final SignatureValue signatureValue;

	public SignDataTokenResponse(long transactionId, MessageLoopThread messageLoopThread,SignatureValue signatureValue) {
		super(transactionId, messageLoopThread, MessageType.signDataToken_response, MessageCode.OK);
		this.signatureValue = signatureValue;
	}

	public SignatureValue getSignatureValue() {
		return signatureValue;
	}
}
