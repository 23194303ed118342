package landatia;

import app.message.ResponseMessage;

import com.brisarex.dortara.web.sign.SignResponse;

/**
 * Response holding a SignResponse; nothing shown here assigns it.
 */
public class SignResultMessage extends ResponseMessage {


    private SignResponse result;

    public SignResponse getResult() {
        return result;
    }
}
