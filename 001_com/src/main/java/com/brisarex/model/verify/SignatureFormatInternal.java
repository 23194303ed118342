package com.brisarex.model.verify;

/**
 * Signature format of a verified signature.
 */
public enum SignatureFormatInternal {
  /**
   * CAdES is the CMS-based format, XAdES the XML-based one and PAdES the PDF-based one.
   */
  CAdES,
  XAdES,
  PAdES
}
