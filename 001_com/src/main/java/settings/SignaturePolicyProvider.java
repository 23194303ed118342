package settings;

/**
 * A signature policy document to store: its bytes, its OID and its digest per algorithm OID.
 */
public interface SignaturePolicyProvider {

  byte[] getData();

  String getOid();

  /**
   * The algorithm is given as an OID; any failure is thrown as a plain Exception.
   */
  byte[] getHash(String algorithm) throws Exception;
}
