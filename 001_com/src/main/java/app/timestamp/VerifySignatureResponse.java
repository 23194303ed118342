package app.timestamp;

import app.message.MessageLoopThread;

import com.brisarex.dortara.web.common.ContainerType;
import com.brisarex.model.verify.ValidationReport;
import com.brisarex.msgfw.enums.MessageType;

/**
 * Answer to a signature verification request: the report and the container type that was found.
 */
public class VerifySignatureResponse extends ValidationReportMessage {

  private final ContainerType containerType;

  /**
   * The message type is always verifySignature_response. transactionId should be the one of the
   * request being answered.
   */
  public VerifySignatureResponse(long transactionId, MessageLoopThread owner, ValidationReport report, ContainerType containerType) {
    super(transactionId, owner, MessageType.verifySignature_response, report);
    this.containerType = containerType;
  }

  public ContainerType getContainerType() {
    return containerType;
  }

  /** Same as getReport. */
  public ValidationReport getResult() {
    return getReport();
  }
}
