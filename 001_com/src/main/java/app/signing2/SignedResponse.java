/*
 * Response message that carries the result of an ASiC-S signing. It is always sent with type
 * signDocumentAsics_response and code OK. It holds the SignResponse it was given for callers to
 * read back.
 */
package app.signing2;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

import com.brisarex.dortara.web.sign.SignResponse;

public class SignedResponse extends ResponseMessage {

    private SignResponse signature;

    public SignedResponse(long transactionId, MessageLoopThread messageLoopThread, SignResponse signature) {
        // The message code is fixed to OK, so this class is only used for successful results.
        super(transactionId, messageLoopThread, MessageType.signDocumentAsics_response, MessageCode.OK);
        this.signature = signature;
    }

    public SignResponse getSignature() {
        return signature;
    }
}
