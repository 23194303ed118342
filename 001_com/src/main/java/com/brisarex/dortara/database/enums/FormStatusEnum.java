package com.brisarex.dortara.database.enums;

/**
 * State of a stored e-form schema or transformation; the value is what the database column holds.
 */
public enum FormStatusEnum {

  /**
   * Only Approved exists, so the int default 0 of a state column matches no constant.
   */
  Approved(1);

  private final int value;

  FormStatusEnum(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
