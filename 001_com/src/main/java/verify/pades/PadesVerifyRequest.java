package verify.pades;

import app.message.MessageLoopThread;
import app.timestamp.TimestampTokenMessage;

import com.brisarex.msgfw.enums.MessageType;

import java.util.Date;

import pades.AsicSContainer;

/**
 * Request to verify the signatures of a PDF document, with the verification parameters of the
 * signature verification request.
 */
public class PadesVerifyRequest extends TimestampTokenMessage {

  private final AsicSContainer container;
  private final String mimeType;

  public PadesVerifyRequest(MessageLoopThread owner, AsicSContainer container, String mimeType, Date verifyDetails, Date policy,
      byte[] date, boolean checks, boolean options) {
    super(owner, MessageType.verifySignaturePdf_request, verifyDetails, date, policy, checks, options);
    this.container = container;
    this.mimeType = mimeType;
  }

  public AsicSContainer getContainer() {
    return container;
  }

  public String getMimeType() {
    return mimeType;
  }
}
