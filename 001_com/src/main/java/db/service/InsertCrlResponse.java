/*
 * Reply to a CRL insert, holding the Crl entity the database returned. After a thrown insert it
 * holds null under DATABASE_PROBLEM.
 */
package db.service;

import app.message.ResponseMessage;
import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.database.entity.Crl;

public class InsertCrlResponse extends ResponseMessage {

    private Crl crl;

    public InsertCrlResponse(long transactionId, MessageLoopThread source, Crl crl, MessageCode messageCode) {
        super(transactionId, source, MessageType.insertCrl_response, messageCode);
        this.crl = crl;
    }
}
