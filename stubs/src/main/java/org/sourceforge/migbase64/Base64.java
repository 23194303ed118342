// Stand-in for MiGBase64 (org.sourceforge.migbase64): only the members this project calls.
package org.sourceforge.migbase64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 over java.util.Base64. Encoding with lineSep breaks lines after 76 characters with CRLF;
 * decoding uses the MIME decoder, so line breaks and other characters outside the alphabet are
 * skipped.
 */
public class Base64 {
  private static final java.util.Base64.Encoder LINE_ENCODER = java.util.Base64.getMimeEncoder(76, new byte[] { '\r', '\n' });

  public static String encodeToString(byte[] data, boolean lineSep) {
    return new String(encodeToByte(data, lineSep), StandardCharsets.US_ASCII);
  }

  public static byte[] encodeToByte(byte[] data, boolean lineSep) {
    return (lineSep ? LINE_ENCODER : java.util.Base64.getEncoder()).encode(data);
  }

  /**
   * MiGBase64 returns null when the legal characters are not a multiple of four; this decodes such
   * input or throws.
   */
  public static byte[] decode(String data) {
    return java.util.Base64.getMimeDecoder().decode(data);
  }

  public static byte[] decode(byte[] data) {
    return java.util.Base64.getMimeDecoder().decode(data);
  }

  public static byte[] decodeFast(String data) {
    return decode(data);
  }
}
