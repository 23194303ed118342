/*
 * Mutable holder of a name, raw bytes and a MIME type. The constructors set one, two or all three
 * of these and leave the rest null, and the setters can fill them in later.
 */
package com.brisarex.dortara.web.common;

/**
 * A named piece of data with its MIME type, exchanged with the in-process services.
 */
public class Attachment {
  private String name;
  /**
   * The array reference is kept as passed and returned as is, so a change made to it on either
   * side shows on the other.
   */
  private byte[] data;
  private String mimeType;

  public Attachment() {
  }

  public Attachment(byte[] data) {
    this.data = data;
  }

  public Attachment(String name, byte[] data) {
    this.name = name;
    this.data = data;
  }

  public Attachment(String name, byte[] data, String mimeType) {
    this.name = name;
    this.data = data;
    this.mimeType = mimeType;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public byte[] getData() {
    return data;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  public String getMimeType() {
    return mimeType;
  }

  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }
}
