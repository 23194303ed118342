/*
 * Response carrying the outcome of a DSS signing request. Its message code is always OK at
 * construction, whatever the result holds.
 */
package signing2;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.sign.SignResponse;

public class SignDocumentDssResponse extends ResponseMessage
{
    private SignResponse result;

    /**
     * The result is stored as given, and its own content, not this response's code, tells the
     * caller how signing went.
     */
    public SignDocumentDssResponse(long transactionId, MessageLoopThread respondTo,
                                   SignResponse result)
    {
        super(transactionId, respondTo, MessageType.signDocumentDss_response, MessageCode.OK);
        this.result = result;
    }

    public SignResponse getResult()
    {
        return result;
    }
}
