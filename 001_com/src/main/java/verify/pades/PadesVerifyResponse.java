package verify.pades;

import app.message.MessageLoopThread;
import app.timestamp.ValidationReportMessage;

import com.brisarex.model.verify.ValidationReport;
import com.brisarex.msgfw.enums.MessageType;

/**
 * The verification report of a PDF document.
 */
public class PadesVerifyResponse extends ValidationReportMessage {

  public PadesVerifyResponse(long transactionId, MessageLoopThread owner, ValidationReport report) {
    super(transactionId, owner, MessageType.verifySignaturePdf_response, report);
  }
}
