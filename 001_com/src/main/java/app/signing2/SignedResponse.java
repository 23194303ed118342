package app.signing2;

import app.message.ResponseMessage;

import com.brisarex.dortara.web.sign.SignResponse;

/**
 * Response carrying the sign result; getSignature returns null until a value is assigned.
 */
public class SignedResponse extends ResponseMessage {

    private SignResponse signature;

    public SignResponse getSignature() {
        return signature;
    }
}
