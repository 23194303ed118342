/*
 * Wraps a SignResponse as an OK-coded reply of type signDocumentAsice_response, tied to the
 * transaction it answers and the loop that sends it. The result is read back through getResult.
 */
package landatia;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

import com.brisarex.dortara.web.sign.SignResponse;

public class SignResultMessage extends ResponseMessage {


    private SignResponse result;

    public SignResultMessage(long transactionId, MessageLoopThread messageLoopThread, SignResponse result) {
        super(transactionId, messageLoopThread, MessageType.signDocumentAsice_response, MessageCode.OK);
        this.result = result;
    }

    public SignResponse getResult() {
        return result;
    }
}
