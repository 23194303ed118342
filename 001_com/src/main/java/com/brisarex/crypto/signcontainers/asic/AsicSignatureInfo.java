package com.brisarex.crypto.signcontainers.asic;

import org.apache.commons.io.FilenameUtils;

/**
 * One signature (or timestamp) file of an ASiC container: its path under META-INF, its bytes, its
 * type and whether the file name and the content were found well-formed.
 */
public class AsicSignatureInfo {

  public enum AsicSignatureTypeEnum {
    CAdES,
    XAdES,
    Timestamp
  }

  private byte[] data;
  private String path;
  private AsicSignatureTypeEnum type;
  private boolean validExtension;
  private boolean validContent;

  /**
   * Leaves every field null or false for the setters to fill.
   */
  public AsicSignatureInfo() {
  }

  public AsicSignatureInfo(byte[] data, String path, AsicSignatureTypeEnum type, boolean validExtension,
      boolean validContent) {
    this.data = data;
    this.path = path;
    this.type = type;
    this.validExtension = validExtension;
    this.validContent = validContent;
  }

  public byte[] getData() {
    return data;
  }

  /**
   * The array is stored as given, not copied.
   */
  public void setData(byte[] data) {
    this.data = data;
  }

  /** the signature bytes (same as getData) */
  public byte[] getSignatureBytes() {
    return data;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  /** the file name of the path, without folders */
  public String getName() {
    // "META-INF/signature.xml" gives "signature.xml"; a null path gives null.
    return path == null ? null : FilenameUtils.getName(path);
  }

  public AsicSignatureTypeEnum getType() {
    return type;
  }

  public void setType(AsicSignatureTypeEnum type) {
    this.type = type;
  }

  /** the type (same as getType) */
  public AsicSignatureTypeEnum getSignatureType() {
    return type;
  }

  public boolean isValidExtension() {
    return validExtension;
  }

  public void setValidExtension(boolean validExtension) {
    this.validExtension = validExtension;
  }

  public boolean isValidContent() {
    return validContent;
  }

  public void setValidContent(boolean validContent) {
    this.validContent = validContent;
  }
}
