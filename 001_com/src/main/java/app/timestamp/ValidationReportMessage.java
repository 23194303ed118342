/*
 * Base for response messages that carry a validation report; every instance starts with code OK,
 * and subclasses supply the message type.
 */
package app.timestamp;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;

import com.brisarex.model.verify.ValidationReport;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

public abstract class ValidationReportMessage extends ResponseMessage {
  private final ValidationReport report;

  public ValidationReportMessage(long transactionId, MessageLoopThread owner, MessageType messageType, ValidationReport report) {
    super(transactionId, owner, messageType, MessageCode.OK);
    this.report = report;
  }

  public ValidationReport getReport() {
    return report;
  }
}
