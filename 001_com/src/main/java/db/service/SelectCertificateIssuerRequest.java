package db.service;

import app.message.OutgoingMessage;
import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageType;

import java.util.Date;

import pki.Certificate2;

/**
 * Looks up certificates issued by the given certificate. The date is passed to the database query
 * unchanged.
 */
public class SelectCertificateIssuerRequest extends OutgoingMessage {

    private final Certificate2 issuer;
    private final Date date;

    public SelectCertificateIssuerRequest(long transactionId, MessageLoopThread source, Certificate2 issuer, Date date) {
        super(transactionId, source, MessageType.selectCertificateIssuer_request);

        this.issuer = issuer;
        this.date = date;
    }


    public Certificate2 getIssuer() {
        return issuer;
    }

    public Date getDate() {
        return date;
    }
}
