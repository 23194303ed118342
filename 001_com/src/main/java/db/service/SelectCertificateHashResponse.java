/*
 * Reply to a hash lookup. Under OK, certificate is whatever selectCertificateByHash returned,
 * possibly null. After a thrown lookup it is null under DATABASE_PROBLEM. The field is
 * package-private rather than private.
 */
package db.service;

import app.message.ResponseMessage;
import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.database.entity.Certificate;

public class SelectCertificateHashResponse extends ResponseMessage {

    Certificate certificate;

    public Certificate getCertificate() {
        return certificate;
    }

    public SelectCertificateHashResponse(long transactionId, MessageLoopThread source, Certificate certificate, MessageCode messageCode) {
        super(transactionId, source, MessageType.selectCertificateHash_response, messageCode);
        this.certificate = certificate;
    }
}
