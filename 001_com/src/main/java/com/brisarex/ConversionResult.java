package com.brisarex;

/**
 * Document bytes after conversion for signing.
 */
public class ConversionResult {
  public final byte[] data;

  /**
   * Keeps the given array itself, so later changes to it show here.
   */
  public ConversionResult(byte[] data) {
    this.data = data;
  }
}
