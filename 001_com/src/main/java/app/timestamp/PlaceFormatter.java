package app.timestamp;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.model.document.DocumentContentValidationAlgorithmEnum;
import com.brisarex.msgfw.enums.MessageType;

import java.util.Date;

/**
 * Request to verify the signatures of a document: its content and MIME type, an external
 * signature (for detached content), the verification parameters handed on to the
 * container-specific verifiers, and the algorithm for checking the signed document content.
 */
public class PlaceFormatter extends OutgoingMessage {

  private final byte[] content;
  private final String mimeType;
  private final Date verifyDetails;
  private final byte[] date;
  private final Date policy;
  private final byte[] signature;
  private final boolean external;
  private final boolean checks;
  private final boolean options;
  private final DocumentContentValidationAlgorithmEnum algorithm;

  /**
   * Two Dates and three booleans sit next to each other, so swapping any of them still compiles;
   * keep the order. Arrays are stored as given, not copied.
   */
  public PlaceFormatter(long messageId, MessageLoopThread sender, byte[] content, String mimeType, Date verifyDetails, byte[] date,
      Date policy, byte[] signature, boolean external, boolean checks, boolean options, DocumentContentValidationAlgorithmEnum algorithm) {
    // The message type is always verifySignature_request.
    super(messageId, sender, MessageType.verifySignature_request);
    this.content = content;
    this.mimeType = mimeType;
    this.verifyDetails = verifyDetails;
    this.date = date;
    this.policy = policy;
    this.signature = signature;
    this.external = external;
    this.checks = checks;
    this.options = options;
    this.algorithm = algorithm;
  }

  public byte[] getContent() {
    return content;
  }

  /** MIME type of the content; null or empty when unknown. */
  public String getMimeType() {
    return mimeType;
  }

  public Date getVerifyDetails() {
    return verifyDetails;
  }

  public byte[] getDate() {
    return date;
  }

  public Date getPolicy() {
    return policy;
  }

  /** Detached signature over the content, or null. */
  public byte[] getSignature() {
    return signature;
  }

  /** Whether the signature is external to the content. */
  public boolean isExternal() {
    return external;
  }

  public boolean getChecks() {
    return checks;
  }

  public boolean getOptions() {
    return options;
  }

  public DocumentContentValidationAlgorithmEnum getAlgorithm() {
    return algorithm;
  }
}
