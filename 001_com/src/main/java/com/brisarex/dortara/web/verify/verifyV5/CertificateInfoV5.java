package com.brisarex.dortara.web.verify.verifyV5;

import com.brisarex.dortara.web.verify.CertificateInfoV4;

/**
 * One certificate of a certificate path in the version 5 verification result: the version 4 data
 * with an identifier.
 */
public class CertificateInfoV5 extends CertificateInfoV4 {
  /**
   * The only addition to version 4; inherited fields behave unchanged.
   */
  private String identifier;

  public String getIdentifier() {
    return identifier;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }
}
