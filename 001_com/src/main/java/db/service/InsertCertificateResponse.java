/*
 * Reply to a certificate insert. The inherited flag is true when the certificate was already
 * stored. certificate holds the inserted entity, or null when the insert was skipped or threw.
 */
package db.service;

import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.database.entity.Certificate;

public class InsertCertificateResponse extends BooleanFlagMessage {
	private Certificate certificate;


	public InsertCertificateResponse(long transactionId, MessageLoopThread source, Certificate certificate, MessageCode messageCode, boolean alreadyHaved) {
		super(transactionId, source, MessageType.insertCertificate_response, messageCode, alreadyHaved);
		this.certificate = certificate;
	}

	public Certificate getCertificate() {
		return certificate;
	}
}
