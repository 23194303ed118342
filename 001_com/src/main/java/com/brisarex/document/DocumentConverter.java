package com.brisarex.document;

/**
 * Turns document bytes into the form that is signed. The converters name their single operation
 * either convert or sanitize; each subclass overrides one of the two and the other delegates to it.
 */
public abstract class DocumentConverter {

  /**
   * A subclass must override convert or sanitize; with neither, the two calls recurse until
   * StackOverflowError.
   */
  public byte[] convert(byte[] data) throws Exception {
    return sanitize(data);
  }

  public byte[] sanitize(byte[] data) throws Exception {
    return convert(data);
  }
}
