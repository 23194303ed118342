package com.brisarex.dortara.web.verify;

/**
 * Overall outcome of validating one signature or timestamp.
 */
public enum SignatureValidationStatus {
  /**
   * Values other than VALID and INVALID report that no full verdict was reached.
   */
  VALID, INVALID, INCOMPLETE_VALIDATION, INCOMPLETE_AUTOMATIC_VALIDATION, UNABLE_TO_VERIFY
}
