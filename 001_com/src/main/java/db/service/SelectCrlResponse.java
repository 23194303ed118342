/*
 * Carries a CRL entity back to the requesting message loop under the selectCrl response type. The
 * caller supplies the status code, and the CRL is stored exactly as passed, so it may be null.
 */
package db.service;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.database.entity.Crl;

public class SelectCrlResponse extends ResponseMessage
{
    private Crl crl;

    public Crl getCrl()
    {
        return crl;
    }

    public SelectCrlResponse(long transactionId, MessageLoopThread responseReceiver, Crl crl, MessageCode code)
    {
        super(transactionId, responseReceiver, MessageType.selectCrl_response, code);
        this.crl = crl;
    }
}
