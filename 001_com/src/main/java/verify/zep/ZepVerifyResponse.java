package verify.zep;

import app.message.MessageLoopThread;
import app.timestamp.ValidationReportMessage;

import com.brisarex.model.verify.ValidationReport;
import com.brisarex.msgfw.enums.MessageType;

/**
 * The verification report of a ZEP container.
 */
public class ZepVerifyResponse extends ValidationReportMessage {

  public ZepVerifyResponse(long transactionId, MessageLoopThread owner, ValidationReport report) {
    super(transactionId, owner, MessageType.verifySignatureZep_response, report);
  }
}
