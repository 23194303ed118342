package app.util;

/**
 * Reference to a signer's certificate by its hash, as given in a signing-certificate attribute.
 */
public class SigningCertificateRef {

  private final byte[] certificateHash;
  private final String digestAlgorithm;

  /** @param digestAlgorithm OID of the hash algorithm */
  public SigningCertificateRef(byte[] certificateHash, String digestAlgorithm) {
    // Stored as given. The hash array is not copied.
    this.certificateHash = certificateHash;
    this.digestAlgorithm = digestAlgorithm;
  }

  public byte[] getCertificateHash() {
    return certificateHash;
  }

  public String getDigestAlgorithm() {
    return digestAlgorithm;
  }
}
