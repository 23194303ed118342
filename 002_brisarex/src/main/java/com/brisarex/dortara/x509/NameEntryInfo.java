package com.brisarex.dortara.x509;

/**
 * One attribute of a certificate name (e.g. of the Subject): its type symbol and value.
 */
public class NameEntryInfo {
  /**
   * Fixed at construction; key and value stay null until their setters are called.
   */
  private final String nameType;
  private String key;
  private String value;

  public NameEntryInfo(String nameType) {
    this.nameType = nameType;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
