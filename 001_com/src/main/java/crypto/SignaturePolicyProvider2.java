package crypto;

import settings.AlgorithmLookup;

/**
 * The hash algorithms stored with database records: SHA-1, SHA-384 and SHA-512, with SHA-256 as
 * the lookup algorithm.
 */
public class SignaturePolicyProvider2 implements AlgorithmLookup {

  @Override
  public String lookupHashAlgorithm() {
    // Values are dotted OIDs, the form DigestAlgorithms.toOid returns, not algorithm names.
    return "2.16.840.1.101.3.4.2.1";
  }

  @Override
  public String firstHashAlgorithm() {
    return "1.3.14.3.2.26";
  }

  @Override
  public String secondHashAlgorithm() {
    return "2.16.840.1.101.3.4.2.2";
  }

  @Override
  public String thirdHashAlgorithm() {
    return "2.16.840.1.101.3.4.2.3";
  }
}
