package verify.generic;

import app.message.MessageLoopThread;
import app.timestamp.TimestampTokenMessage;

import com.brisarex.msgfw.enums.MessageType;

import java.util.Date;

/**
 * Request to verify a CMS signature over content given apart from it (an external signature),
 * with the verification parameters of the signature verification request.
 */
public class VerifySignatureRequest extends TimestampTokenMessage {

  private final byte[] content;
  private final byte[] signature;
  private final boolean external;

  public VerifySignatureRequest(MessageLoopThread owner, byte[] content, byte[] signature, Date verifyDetails, byte[] date, Date policy,
      boolean external, boolean checks, boolean options) {
    super(owner, MessageType.verifySignatureCMS_request, verifyDetails, date, policy, checks, options);
    this.content = content;
    this.signature = signature;
    this.external = external;
  }

  public byte[] getContent() {
    return content;
  }

  public byte[] getSignature() {
    return signature;
  }

  public boolean isExternal() {
    return external;
  }
}
