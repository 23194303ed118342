/*
 * Asks for the certificate that matches a name and a hash. The constructor takes the hash before
 * the name, while the handler passes the name before the hash to selectCertificateByHash.
 */
package db.service;

import app.message.OutgoingMessage;
import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageType;

public class SelectCertificateHashRequest extends OutgoingMessage {

	private final byte[] hash;
	private final String name;

	public SelectCertificateHashRequest(long transactionId, MessageLoopThread source, byte[] hash, String name) {
		super(transactionId, source, MessageType.selectCertificateHash_request);

		this.hash = hash;
		this.name = name;
	}

	public byte[] getHash() {
		return hash;
	}

	public String getName() {
		return name;
	}
}
