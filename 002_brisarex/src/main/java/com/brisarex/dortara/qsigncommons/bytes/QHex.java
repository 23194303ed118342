package com.brisarex.dortara.qsigncommons.bytes;

import java.util.Locale;

/**
 * Hexadecimal display helpers.
 */
public class QHex {

  /**
   * Formats a hex number as upper-case byte pairs separated by spaces, e.g. "1a2b3" gives
   * "01 A2 B3".
   */
  public static String formatHexNumber(String hex) {
    String digits = hex.trim().toUpperCase(Locale.ROOT);
    if (digits.length() % 2 != 0) {
      digits = "0" + digits;
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < digits.length(); i += 2) {
      if (i > 0) {
        sb.append(' ');
      }
      sb.append(digits, i, i + 2);
    }
    return sb.toString();
  }
}
