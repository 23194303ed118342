/*
 * Asks the database thread to store one certificate. The overwrite flag decides whether a
 * certificate that is already stored is inserted again. The two constructors differ only in
 * whether the caller supplies the transaction id.
 */
package db.service;

import app.message.OutgoingMessage;
import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageType;

import com.brisarex.dortara.x509.CertificateHolder;

public class InsertCertificateRequest extends OutgoingMessage {

    private final CertificateHolder certificate;
    private final boolean overwrite;

    public InsertCertificateRequest(long transactionId, MessageLoopThread source, CertificateHolder certificate, boolean overwrite) {
        super(transactionId, source, MessageType.insertCertificate_request);

        this.certificate = certificate;
        this.overwrite = overwrite;
    }

    public InsertCertificateRequest(MessageLoopThread source, CertificateHolder certificate, boolean overwrite) {
        super(source, MessageType.insertCertificate_request);

        this.certificate = certificate;
        this.overwrite = overwrite;
    }

    public CertificateHolder getCertificate() {
        return certificate;
    }

    /**
     * When true, the handler inserts even if containsCertificate found the certificate, and passes
     * this flag on to insertCertificate.
     */
    public boolean isOverwrite() {
        return overwrite;
    }
}
