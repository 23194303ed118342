package com.brisarex.document;

/**
 * Inspects document bytes and tells how the document may be shown and signed. The detectors name
 * their single operation check, detect or validate; each subclass overrides one of them and the
 * others delegate to it.
 */
public abstract class DocumentFormatDetector {

  /**
   * check, detect and validate call each other in a cycle; a subclass overriding none of them
   * overflows the stack.
   */
  public DocumentOptions check(byte[] data) {
    return detect(data);
  }

  public DocumentOptions detect(byte[] data) {
    return validate(data);
  }

  public DocumentOptions validate(byte[] data) {
    return check(data);
  }

  /**
   * True when data begins with all bytes of prefix; null data never matches.
   */
  public static boolean startsWith(byte[] data, byte[] prefix) {
    // An empty prefix matches any non-null data. A null prefix throws NullPointerException.
    if (data == null || data.length < prefix.length) {
      return false;
    }
    // Example: data {1,2,3} with prefix {1,2} gives true; with prefix {1,3} it gives false.
    for (int i = 0; i < prefix.length; i++) {
      if (data[i] != prefix[i]) {
        return false;
      }
    }
    return true;
  }
}
