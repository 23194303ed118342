package com.brisarex.dortara.web.common;

/**
 * A yes/no answer that may also be unknown (check not executed or no data).
 */
public enum ThreeStateEnum {
  TRUE, FALSE, UNKNOWN;

  /**
   * A null value maps to UNKNOWN.
   */
  public static ThreeStateEnum fromBoolean(Boolean value) {
    if (value == null) {
      return UNKNOWN;
    }
    // Null is handled above, so unboxing cannot throw here.
    return value ? TRUE : FALSE;
  }

  /**
   * True only for TRUE; UNKNOWN reads as false.
   */
  public boolean getBooleanValue() {
    return this == TRUE;
  }
}
