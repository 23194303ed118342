/*
 * Reply to an issuer lookup with the list of matching Certificate entities. The constructor
 * parameter named certificate is stored as the certificates list. The list is null when the lookup
 * threw and the code is DATABASE_PROBLEM.
 */
package db.service;

import app.message.ResponseMessage;
import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.database.entity.Certificate;

import java.util.List;

public class SelectCertificateIssuerResponse extends ResponseMessage {

    List<Certificate> certificates;

    public List<Certificate> getCertificates() {
        return certificates;
    }

    public SelectCertificateIssuerResponse(long transactionId, MessageLoopThread source, List<Certificate> certificate, MessageCode messageCode) {
        super(transactionId, source, MessageType.selectCertificateIssuer_response, messageCode);
        this.certificates = certificate;
    }
}
