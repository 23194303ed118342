package com.brisarex.conformance.eidas;

/**
 * Checks a signature against the baseline rules. validate runs the checks; getConformance runs
 * them once and keeps the result.
 */
public abstract class ConformanceValidator {

  private EidasConformance conformance;

  public abstract EidasConformance validate();

  public synchronized EidasConformance getConformance() {
    // A null result is not kept, so validate runs again on the next call.
    if (conformance == null) {
      conformance = validate();
    }
    return conformance;
  }
}
