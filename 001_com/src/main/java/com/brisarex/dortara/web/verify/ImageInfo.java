package com.brisarex.dortara.web.verify;

/**
 * Image data of a signature (preview or thumbnail) and whether it was attached to the signature.
 */
public class ImageInfo {
  /**
   * Boxed Boolean, so attached may be null; no field has a getter.
   */
  private final Boolean attached;
  private final byte[] data;
  private final String type;

  public ImageInfo(Boolean attached, byte[] data, String type) {
    this.attached = attached;
    this.data = data;
    this.type = type;
  }
}
