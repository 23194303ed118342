package com.brisarex.dortara.web.sign;

/**
 * The digest to be signed (DigestInfo encoding), or the error that prevented computing it.
 */
public class DigestCalculationResult {
  private final CalculateHashResult result;
  private final String message;
  private final byte[] digest;

  public DigestCalculationResult(CalculateHashResult result, String message, byte[] digest) {
    this.result = result;
    this.message = message;
    // The array is stored by reference, so a later change by the caller shows through.
    this.digest = digest;
  }
}
