package com.brisarex.crypto.signcontainers.cms;

import signing.SignedDataWrapper;

/**
 * Adds attributes to an existing CMS signature.
 */
public class CmsSignatureBuilder {

  private final SignedDataWrapper signedData;

  /**
   * Keeps the given wrapper; addAttribute changes and returns this same instance.
   */
  public CmsSignatureBuilder(SignedDataWrapper signedData) {
    this.signedData = signedData;
  }

  /**
   * Adds the time-stamp to its signer's unsigned attributes and returns the rebuilt signature.
   * A signed attribute cannot be added without signing again, so that is refused.
   */
  public SignedDataWrapper addAttribute(CmsTimestampAttribute attribute) {
    // The check comes before any change, so a refused attribute leaves the signature as it was.
    if (attribute.isSigned()) {
      throw new IllegalArgumentException("A signed attribute cannot be added to an existing signature");
    }
    signedData.addUnsignedAttribute(attribute.getSigner(), attribute.getType(), attribute.getValue());
    return signedData;
  }
}
