package app.tsverify;

import org.bouncycastle.asn1.cms.SignedData;

/**
 * A further time-stamp token to verify over a signature value of its own (archive data).
 */
public class ExtraSignature {

  private final SignedData signedData;
  private final byte[] signatureValue;

  /**
   * @param signedData the time-stamp token
   * @param signatureValue the data the token's message imprint covers
   */
  public ExtraSignature(SignedData signedData, byte[] signatureValue) {
    this.signedData = signedData;
    // Both values are kept as given. The array is not copied, so changes by the caller show
    // through.
    this.signatureValue = signatureValue;
  }

  public SignedData getSignedData() {
    return signedData;
  }

  public byte[] getSignatureValue() {
    return signatureValue;
  }
}
