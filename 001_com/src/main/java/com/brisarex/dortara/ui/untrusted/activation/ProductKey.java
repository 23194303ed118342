package com.brisarex.dortara.ui.untrusted.activation;

import com.brisarex.dortara.ui.untrusted.activation.exceptions.ProductKeyFormatException;

/**
 * Product key as typed by the user.
 */
public class ProductKey {

  private final String key;

  private ProductKey(String key) {
    this.key = key;
  }

  /**
   * Surrounding white space is dropped; nothing left is no key.
   */
  public static ProductKey fromString(String text) throws ProductKeyFormatException {
    if (text == null || text.trim().isEmpty()) {
      throw new ProductKeyFormatException("Empty product key");
    }
    // Only the ends are trimmed; inner spaces and all other characters are kept, so no format
    // beyond non-blank is checked.
    return new ProductKey(text.trim());
  }

  @Override
  public String toString() {
    return key;
  }
}
