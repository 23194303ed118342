/*
 * Response for a digest calculation. Its code always starts as OK, whatever result is passed.
 * DigestCalculationProcessor passes null here for its default response.
 */
package signing2;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.sign.DigestCalculationResult;

public class CalculateDigestResponse extends ResponseMessage
{
    private final DigestCalculationResult digestResult;

    public CalculateDigestResponse(long transactionId, MessageLoopThread respo, DigestCalculationResult hashResult)
    {
        super(transactionId, respo, MessageType.calculateDigest_response, MessageCode.OK);
        this.digestResult = hashResult;
    }
}
