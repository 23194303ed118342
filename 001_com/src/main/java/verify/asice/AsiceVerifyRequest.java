package verify.asice;

import app.message.MessageLoopThread;
import app.timestamp.TimestampTokenMessage;

import com.brisarex.msgfw.enums.MessageType;

import java.util.Date;

import asice.SignatureContainer;

/**
 * Request to verify the signatures of an ASiC-E container, with the verification parameters of the signature
 * verification request.
 */
public class AsiceVerifyRequest extends TimestampTokenMessage {

  private final SignatureContainer container;

  public AsiceVerifyRequest(MessageLoopThread owner, SignatureContainer container, Date verifyDetails, byte[] date, Date policy, boolean checks,
      boolean options) {
    super(owner, MessageType.verifySignatureASiCe_request, verifyDetails, date, policy, checks, options);
    this.container = container;
  }

  public SignatureContainer getContainer() {
    return container;
  }
}
