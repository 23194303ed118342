package com.brisarex.dortara.qsigncommons.string;

/**
 * String checks.
 */
public class QStrings {

  /**
   * " " counts as not empty here; isBlank treats it as blank.
   */
  public static boolean isNullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }

  /**
   * True for null, empty or whitespace-only text.
   */
  public static boolean isBlank(String s) {
    return s == null || s.trim().isEmpty();
  }
}
