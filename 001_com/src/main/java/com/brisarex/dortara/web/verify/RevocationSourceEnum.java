package com.brisarex.dortara.web.verify;

/**
 * Where the revocation status of a certificate came from.
 */
public enum RevocationSourceEnum {
  /**
   * NONE is an explicit value; a field of this type may still be null.
   */
  NONE, CRL, OCSP
}
