package db.service;

import app.message.OutgoingMessage;
import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageType;

import java.util.Date;

import pki.Certificate2;

/**
 * Looks up a CRL from the given issuer within the from/to range. Both bounds are passed to the
 * database unchanged.
 */
public class SelectCrlRequest extends OutgoingMessage {

	private final Certificate2 issuer;
	private final Date from;
	private final Date to;

	public SelectCrlRequest(long transactionId, MessageLoopThread source, Certificate2 issuer, Date from, Date to) {
		super(transactionId, source, MessageType.selectCrl_request);

		this.issuer = issuer;
		this.from = from;
		this.to = to;
	}

	public Certificate2 getIssuer() {
		return issuer;
	}

	public Date getFrom() {
		return from;
	}

	public Date getTo() {
		return to;
	}
}
