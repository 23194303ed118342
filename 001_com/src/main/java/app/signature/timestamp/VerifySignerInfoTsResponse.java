/*
 * Returns the validation report under the request's transaction id with code OK. On an error code
 * the process overrides the code and passes a null report.
 */
package app.signature.timestamp;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;

import com.brisarex.model.verify.ValidationReport;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

public class VerifySignerInfoTsResponse extends ResponseMessage {

    private ValidationReport report;

    public VerifySignerInfoTsResponse(long transactionId, MessageLoopThread sender, ValidationReport report) {
        super(transactionId, sender, MessageType.verifySignerInfoTS_response, MessageCode.OK);
        this.report = report;
    }

    public ValidationReport getReport() {
        return report;
    }
}
