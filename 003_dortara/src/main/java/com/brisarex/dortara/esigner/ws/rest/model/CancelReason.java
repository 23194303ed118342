/*
 * Jackson enum for the REST cancel_reason value. @JsonValue writes the string, and @JsonCreator
 * maps it back only on an exact match.
 */
package com.brisarex.dortara.esigner.ws.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Reason of a transaction cancel
 */
public enum CancelReason {

  USER_CANCEL_SIGN("USER_CANCEL_SIGN");

  private final String value;

  CancelReason(String value) {
    this.value = value;
  }

  @JsonValue
  public String getValue() {
    return value;
  }

  @JsonCreator
  public static CancelReason fromValue(String value) {
    for (CancelReason b : CancelReason.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    // Any other string, including null or a different letter case, throws here instead of yielding
    // null.
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
