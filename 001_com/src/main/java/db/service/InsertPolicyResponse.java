/*
 * Reply to a policy insert carrying the stored entity's data bytes. The array is null when the
 * handler reports DATABASE_PROBLEM.
 */
package db.service;

import app.message.ResponseMessage;
import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

public class InsertPolicyResponse extends ResponseMessage {

    private byte[] policyData;
    public InsertPolicyResponse(long transactionId, MessageLoopThread source, byte[] policyData, MessageCode messageCode) {
        super(transactionId, source, MessageType.insertPolicy_response, messageCode);
        this.policyData = policyData;

    }
}
