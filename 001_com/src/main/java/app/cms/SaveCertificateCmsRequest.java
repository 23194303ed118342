package app.cms;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.crypto.certificatePath.VerifySourceTypeEnum;
import com.brisarex.msgfw.enums.MessageType;

import org.bouncycastle.asn1.cms.SignedData;

/**
 * Asks to store the certificates carried in a CMS signed data, tagged with the source they were
 * found in; the answer is a SaveCertificateCmsResponse.
 */
public class SaveCertificateCmsRequest extends OutgoingMessage {

  /**
   * Kept by reference, not copied.
   */
  private final SignedData signedData;
  /**
   * Index of the signer within signedData that the request refers to.
   */
  private final int signerIndex;
  /**
   * Source the certificates were found in, stored with them.
   */
  private final VerifySourceTypeEnum sourceType;

  public SaveCertificateCmsRequest(MessageLoopThread sender, SignedData signedData, int signerIndex, VerifySourceTypeEnum sourceType) {
    super(sender, MessageType.saveCertificateCMS_request);
    this.signedData = signedData;
    this.signerIndex = signerIndex;
    this.sourceType = sourceType;
  }

  public SignedData getSignedData() {
    return signedData;
  }

  public int getSignerIndex() {
    return signerIndex;
  }

  public VerifySourceTypeEnum getSourceType() {
    return sourceType;
  }
}
