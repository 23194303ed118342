/*
 * Request message that asks for signature policies matching one policy identifier. The identifier
 * travels together with the transaction id and the response receiver that the superclass
 * constructor receives.
 */
package db.service;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;
import com.brisarex.msgfw.enums.MessageType;

public class SelectSignaturePolicyIdRequest extends OutgoingMessage
{
    private final String policyId;

    public SelectSignaturePolicyIdRequest(long transactionId, MessageLoopThread responseReceiver, String policyId)
    {
        super(transactionId, responseReceiver, MessageType.selectSignaturePolicyId_request);
        this.policyId = policyId;
    }

    public String getPolicyId()
    {
        return policyId;
    }
}
