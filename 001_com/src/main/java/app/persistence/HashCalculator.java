package app.persistence;

import java.security.NoSuchAlgorithmException;

/**
 * Computes the digests stored with database records; the algorithm is given by OID or name.
 */
public interface HashCalculator {

  /**
   * Both methods throw NoSuchAlgorithmException for an algorithm that is not known.
   */
  byte[] hash(String algorithm, byte[] data) throws NoSuchAlgorithmException;

  byte[] calculateHashValue(String algorithm, byte[] data) throws NoSuchAlgorithmException;
}
