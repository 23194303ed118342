package com.brisarex.dortara.web.common;

/**
 * Signature formats reported by the version 4 verification result.
 */
public enum SignatureFormatEnum {
  /**
   * Reordering these constants changes their ordinal() values, and renaming one changes valueOf
   * lookups.
   */
  CAdES, XAdES, PAdES
}
