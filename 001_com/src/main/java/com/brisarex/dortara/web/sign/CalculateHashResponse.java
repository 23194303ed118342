package com.brisarex.dortara.web.sign;

/**
 * Digest calculation result of a CMS signing request.
 */
public class CalculateHashResponse extends DigestCalculationResult {

  public CalculateHashResponse(CalculateHashResult result, String message, byte[] digest) {
    super(result, message, digest);
  }

  public CalculateHashResponse(CalculateHashResult result, String message) {
    // The error form: digest is null, so callers must check the result first.
    super(result, message, null);
  }
}
