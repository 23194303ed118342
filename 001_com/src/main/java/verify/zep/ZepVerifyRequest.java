package verify.zep;

import app.message.MessageLoopThread;
import app.timestamp.TimestampTokenMessage;

import com.brisarex.msgfw.enums.MessageType;

import java.util.Date;

import zep.CmsContainer;

/**
 * Request to verify the signatures of a ZEP container, with the verification parameters of the signature
 * verification request.
 */
public class ZepVerifyRequest extends TimestampTokenMessage {

  private final CmsContainer container;

  public ZepVerifyRequest(MessageLoopThread owner, CmsContainer container, Date verifyDetails, byte[] date, Date policy, boolean checks,
      boolean options) {
    super(owner, MessageType.verifySignatureZep_request, verifyDetails, date, policy, checks, options);
    this.container = container;
  }

  public CmsContainer getContainer() {
    return container;
  }
}
