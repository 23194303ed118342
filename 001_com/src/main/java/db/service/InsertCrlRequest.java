/*
 * Carries one CrlHolder to the database thread for insertion. Both constructors fix the type
 * insertCrl_request and differ only in whether an explicit transaction id goes to the base class.
 */
package db.service;

import app.message.OutgoingMessage;
import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageType;

import com.brisarex.dortara.x509.CrlHolder;

public class InsertCrlRequest extends OutgoingMessage {

    private final CrlHolder crl;

    public InsertCrlRequest(long transactionId, MessageLoopThread source, CrlHolder crl) {
        super(transactionId, source, MessageType.insertCrl_request);
        this.crl = crl;
    }

    public InsertCrlRequest(MessageLoopThread source, CrlHolder crl) {
        super(source, MessageType.insertCrl_request);
        this.crl = crl;
    }

    public CrlHolder getCrl() {
        return crl;
    }
}
