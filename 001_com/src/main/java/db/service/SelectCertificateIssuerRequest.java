/*
 * Asks for the certificates of a given issuer certificate, qualified by a date. The handler passes
 * both values unchanged to selectCertificatesByIssuer. The Date is held by reference, so changes
 * made to it after construction are visible to the handler.
 */
package db.service;

import app.message.OutgoingMessage;
import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageType;

import java.util.Date;

import com.brisarex.dortara.x509.CertificateHolder;

public class SelectCertificateIssuerRequest extends OutgoingMessage {

    private final CertificateHolder issuer;
    private final Date date;

    public SelectCertificateIssuerRequest(long transactionId, MessageLoopThread source, CertificateHolder issuer, Date date) {
        super(transactionId, source, MessageType.selectCertificateIssuer_request);

        this.issuer = issuer;
        this.date = date;
    }


    public CertificateHolder getIssuer() {
        return issuer;
    }

    public Date getDate() {
        return date;
    }
}
