package verify.asice;

import app.message.MessageLoopThread;
import app.timestamp.ValidationReportMessage;

import com.brisarex.model.verify.ValidationReport;
import com.brisarex.msgfw.enums.MessageType;

/**
 * The verification report of an ASiC-E container.
 */
public class AsiceVerifyResponse extends ValidationReportMessage {

  public AsiceVerifyResponse(long transactionId, MessageLoopThread owner, ValidationReport report) {
    super(transactionId, owner, MessageType.verifySignatureASiCe_response, report);
  }
}
