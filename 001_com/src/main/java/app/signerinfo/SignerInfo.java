package app.signerinfo;

/**
 * Digest of the signature policy a signer names: the hash value and its digest algorithm.
 */
public interface SignerInfo {

  /** the policy hash value, or null when the signer names no policy hash */
  byte[] getDigest();

  /** the digest algorithm of the policy hash (OID or XML DigestMethod URI), or null */
  String getDigestString();
}
