/*
 * Response message that returns the signature policies found for a policy-id request, together
 * with a caller-chosen status code, under the selectSignaturePolicyId response type.
 */
package db.service;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.database.entity.SignaturePolicy;

import java.util.List;

public class SelectSignaturePolicyIdResponse extends ResponseMessage
{
    /**
     * Package-private and not final. The constructor stores the list reference as passed, and the
     * getter hands back that same list.
     */
    List<SignaturePolicy> signaturePolicies;

    public SelectSignaturePolicyIdResponse(long transactionId, MessageLoopThread respo, List<SignaturePolicy> signaturePolicies, MessageCode code)
    {
        super(transactionId, respo, MessageType.selectSignaturePolicyId_response, code);
        this.signaturePolicies = signaturePolicies;
    }

    public List<SignaturePolicy> getSignaturePolicies()
    {
        return signaturePolicies;
    }
}
