package settings;

/**
 * The four hash algorithms (OIDs) stored with each record, in storing order; the fourth one is
 * the lookup algorithm.
 */
public interface AlgorithmLookup extends pki.AlgorithmLookup {

  default String getFirst() {
    return firstHashAlgorithm();
  }

  default String getSecond() {
    return secondHashAlgorithm();
  }

  default String getThird() {
    return thirdHashAlgorithm();
  }

  /**
   * Maps to lookupHashAlgorithm, so the fourth stored algorithm is always the lookup one.
   */
  default String getFourth() {
    return lookupHashAlgorithm();
  }
}
