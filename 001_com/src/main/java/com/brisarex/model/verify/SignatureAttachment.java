/*
 * Holds an attachment's bytes, MIME type and name, fixed at construction and returned through the
 * AttachmentInfo getters.
 */
package com.brisarex.model.verify;

/**
 * Attachment read from a signature object.
 */
public class SignatureAttachment implements AttachmentInfo {

  private final byte[] data;
  private final String mimeType;
  private final String name;

  public SignatureAttachment(byte[] data, String mimeType, String name) {
    // The array is stored as passed, so later changes by the caller also change this attachment's
    // data.
    this.data = data;
    this.mimeType = mimeType;
    this.name = name;
  }

  @Override
  public byte[] getData() {
    return data;
  }

  @Override
  public String getMimeType() {
    return mimeType;
  }

  @Override
  public String getName() {
    return name;
  }
}
