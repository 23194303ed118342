/*
 * Asks for a CRL of the given issuer between the from and to dates, which the handler passes to
 * selectCrl in that order. Both Date objects are held by reference, not copied.
 */
package db.service;

import app.message.OutgoingMessage;
import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageType;

import java.util.Date;

import com.brisarex.dortara.x509.CertificateHolder;

public class SelectCrlRequest extends OutgoingMessage {

	private final CertificateHolder issuer;
	private final Date from;
	private final Date to;

	public SelectCrlRequest(long transactionId, MessageLoopThread source, CertificateHolder issuer, Date from, Date to) {
		super(transactionId, source, MessageType.selectCrl_request);

		this.issuer = issuer;
		this.from = from;
		this.to = to;
	}

	public CertificateHolder getIssuer() {
		return issuer;
	}

	public Date getFrom() {
		return from;
	}

	public Date getTo() {
		return to;
	}
}
