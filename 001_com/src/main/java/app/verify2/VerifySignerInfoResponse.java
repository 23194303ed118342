/*
 * Returns a finished validation report as a verifySignerInfoCMS_response message tagged with the
 * given process id.
 */
package app.verify2;

import app.timestamp.ValidationReportMessage;

import app.message.MessageLoopThread;

import com.brisarex.model.verify.ValidationReport;
import com.brisarex.msgfw.enums.MessageType;

public class VerifySignerInfoResponse extends ValidationReportMessage {

    public VerifySignerInfoResponse(long processId, MessageLoopThread sender, ValidationReport report) {
        super(processId, sender, MessageType.verifySignerInfoCMS_response, report);
    }
}
