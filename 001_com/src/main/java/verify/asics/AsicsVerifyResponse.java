package verify.asics;

import app.message.MessageLoopThread;
import app.timestamp.ValidationReportMessage;

import com.brisarex.model.verify.ValidationReport;
import com.brisarex.msgfw.enums.MessageType;

/**
 * The verification report of an ASiC-S container.
 */
public class AsicsVerifyResponse extends ValidationReportMessage {

  public AsicsVerifyResponse(long transactionId, MessageLoopThread owner, ValidationReport report) {
    super(transactionId, owner, MessageType.verifySignatureASiCs_response, report);
  }
}
