package com.brisarex.model.verify;

/**
 * Integrity checks of a signed document. A null value means the check was not performed.
 */
public interface IntegrityResult {

  /**
   * These are boxed values, so a caller that unboxes a null (unchecked) result gets a
   * NullPointerException.
   */
  Boolean getHashValid();

  Boolean getSignatureValid();
}
