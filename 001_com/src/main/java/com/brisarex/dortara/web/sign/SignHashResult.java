package com.brisarex.dortara.web.sign;

/**
 * Result codes for signing a hash.
 */
public enum SignHashResult {
  /**
   * OK is the only success value; the others name the kind of failure.
   */
  OK, ERROR, ERROR_INVALID_PARAMETERS, ERROR_DATABASE
}
