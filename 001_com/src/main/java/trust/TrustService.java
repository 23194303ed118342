package trust;

/**
 * A certificate the signer names as its signing certificate, by hash: the path request uses these
 * to tell which certificate the signature is bound to.
 */
public class TrustService {

  private final String algorithmOid;
  private final byte[] hash;

  public TrustService(String algorithmOid, byte[] hash) {
    this.algorithmOid = algorithmOid;
    this.hash = hash;
  }

  /** OID of the hash algorithm. */
  public String getAlgorithmOid() {
    return algorithmOid;
  }

  public byte[] getHash() {
    return hash;
  }
}
