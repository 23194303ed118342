package com.brisarex.dortara.web;

import com.brisarex.crypto.certificatePath.CertificatePath;

/**
 * Outcome of looking up the certificate path of a signing certificate.
 */
public class CreateCertificatePathForSigningResult {

  public enum ResultTypeEnum {
    OK, NO_PATH_REQUIRED, ERROR_INVALID_PARAMETERS, UNABLE_TO_CREATE_PATH, ERROR
  }

  private final ResultTypeEnum resultType;
  private final CertificatePath certificatePath;
  private final String message;

  /**
   * Nothing here ties certificatePath to resultType or checks for null; whoever builds the result
   * keeps the rule that only OK carries a path.
   */
  public CreateCertificatePathForSigningResult(ResultTypeEnum resultType, CertificatePath certificatePath, String message) {
    this.resultType = resultType;
    this.certificatePath = certificatePath;
    this.message = message;
  }

  public ResultTypeEnum getResultType() {
    return resultType;
  }

  /**
   * Null unless the result type is OK.
   */
  public CertificatePath getCertificatePath() {
    return certificatePath;
  }

  public String getMessage() {
    return message;
  }
}
