package pki;

/**
 * The hash algorithms (OIDs) stored with each database record; the lookup algorithm is the one
 * records are found by.
 */
public interface AlgorithmLookup {

  /**
   * Changing this makes records stored under another algorithm unfindable.
   */
  String lookupHashAlgorithm();

  String firstHashAlgorithm();

  String secondHashAlgorithm();

  String thirdHashAlgorithm();
}
