/*
 * Returns a DSS private key entry as a getTokenPrivateKey_response message for the given
 * transaction id, always with code OK, and exposes it through getPrivateKey.
 */
package app.token;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

import eu.europa.esig.dss.token.DSSPrivateKeyEntry;

public class GetTokenPrivateKeyResponse extends ResponseMessage {

	/**
	 * Package-private and not final, so other classes in app.token can read or reassign it
	 * directly.
	 */
	DSSPrivateKeyEntry privateKey;
	
	public GetTokenPrivateKeyResponse(long transactionId, MessageLoopThread messageLoopThread,DSSPrivateKeyEntry privateKey) {
		super(transactionId, messageLoopThread, MessageType.getTokenPrivateKey_response, MessageCode.OK);
		this.privateKey = privateKey;
	}
	
	public DSSPrivateKeyEntry getPrivateKey() {
		return this.privateKey;
	}
	
}
