package verify.asics;

import app.message.MessageLoopThread;
import app.timestamp.TimestampTokenMessage;

import com.brisarex.msgfw.enums.MessageType;

import java.util.Date;

import app.asic.AsicArchive;

/**
 * Request to verify the signatures of an ASiC-S container, with the verification parameters of the signature
 * verification request.
 */
public class AsicsVerifyRequest extends TimestampTokenMessage {

  private final AsicArchive container;

  public AsicsVerifyRequest(MessageLoopThread owner, AsicArchive container, Date verifyDetails, byte[] date, Date policy, boolean checks,
      boolean options) {
    super(owner, MessageType.verifySignatureASiCs_request, verifyDetails, date, policy, checks, options);
    this.container = container;
  }

  public AsicArchive getContainer() {
    return container;
  }
}
