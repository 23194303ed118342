package crypto;

import eu.europa.esig.dss.enumerations.DigestAlgorithm;

/**
 * Digest algorithm identifiers.
 */
public class DigestAlgorithms {

  private DigestAlgorithms() {
  }

  /**
   * Dotted OID of a digest algorithm given by its XML DigestMethod URI, its name (SHA256,
   * SHA-256) or its OID.
   */
  public static String toOid(String algorithm) {
    // The first constant in enum order that matches wins. URI and OID compare case-sensitively,
    // names ignore case.
    for (DigestAlgorithm digest : DigestAlgorithm.values()) {
      if (algorithm.equals(digest.getUri()) || algorithm.equalsIgnoreCase(digest.getName())
          || algorithm.equalsIgnoreCase(digest.getJavaName()) || algorithm.equals(digest.getOid())) {
        return digest.getOid();
      }
    }
    // A null algorithm throws NullPointerException in the loop instead and never gets here.
    throw new IllegalArgumentException("Unknown digest algorithm: " + algorithm);
  }
}
