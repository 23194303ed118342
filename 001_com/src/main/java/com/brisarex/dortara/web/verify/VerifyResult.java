package com.brisarex.dortara.web.verify;

/**
 * Result code of a verification request.
 */
public enum VerifyResult {
  /**
   * OK is the only success value; the others name a failure.
   */
  OK, ERROR, ERROR_INVALID_PARAMETERS, ERROR_SIGNATURE_TYPE_NOT_SUPPORTED, ERROR_UNABLE_TO_FIND_SIGN_POLICY,
  ERROR_INVALID_TRUSTED_LIST, SERVICE_IS_NOT_INIT
}
