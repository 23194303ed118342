package cryptoutil;

import trust.TrustService;

/**
 * Reference to a certificate by the hash in an ESSCertID / ESSCertIDv2 / OtherCertID.
 */
public class CertificateHashReference extends TrustService {

  /**
   * The algorithm is passed as an OID; use DigestAlgorithms.toOid to convert a name or URI.
   */
  public CertificateHashReference(String algorithmOid, byte[] hash) {
    super(algorithmOid, hash);
  }
}
