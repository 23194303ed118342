/*
 * Returns a certificate path as a getSignerPathToken_response message for the given transaction
 * id, always with code OK, and exposes it through getCertPath.
 */
package app.token;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;

import com.brisarex.crypto.certificatePath.CertificatePath;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

public class GetSignerPathTokenResponse extends ResponseMessage {

	/**
	 * Package-private and not final, so other classes in app.token can read or reassign it
	 * directly after construction.
	 */
	CertificatePath certPath;
	
	public GetSignerPathTokenResponse(long transactionId, MessageLoopThread messageLoopThread,CertificatePath certPath) {
		super(transactionId, messageLoopThread, MessageType.getSignerPathToken_response, MessageCode.OK);
		this.certPath = certPath;
	}
	
	public CertificatePath getCertPath() {
		return this.certPath;
	}
	
}
