package com.brisarex.dortara.ui.untrusted.activation.exceptions;

/**
 * The text given as a product key is not one.
 */
public class ProductKeyFormatException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * Checked exception, so every caller of ProductKey.fromString must handle or declare it.
   */
  public ProductKeyFormatException(String message) {
    super(message);
  }
}
