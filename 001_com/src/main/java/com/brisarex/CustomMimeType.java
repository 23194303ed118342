package com.brisarex;

import eu.europa.esig.dss.enumerations.MimeType;
import eu.europa.esig.dss.enumerations.MimeTypeEnum;

import java.util.Objects;

/**
 * MIME type for DSS documents that keeps types DSS does not know (e.g. the XML data container
 * type) instead of turning them into application/octet-stream.
 */
public final class CustomMimeType implements MimeType {

  private static final long serialVersionUID = 1L;

  private final String mimeTypeString;

  private CustomMimeType(String mimeTypeString) {
    this.mimeTypeString = mimeTypeString;
  }

  /**
   * The DSS type for a known string; an unknown, non-empty string gets its own type.
   */
  public static MimeType fromMimeTypeString(String mimeTypeString) {
    MimeType known = MimeType.fromMimeTypeString(mimeTypeString);
    // Keeps the DSS answer in three cases: null or empty input, any type DSS knows, and the BINARY
    // type's own string. Only other strings that DSS maps to BINARY get a custom type.
    if (mimeTypeString == null || mimeTypeString.isEmpty() || !MimeTypeEnum.BINARY.equals(known)
        || MimeTypeEnum.BINARY.getMimeTypeString().equalsIgnoreCase(mimeTypeString)) {
      return known;
    }
    return new CustomMimeType(mimeTypeString);
  }

  @Override
  public String getMimeTypeString() {
    return mimeTypeString;
  }

  @Override
  public String getExtension() {
    return null;
  }

  @Override
  public boolean equals(Object o) {
    // Equal to any MimeType with the same string, ignoring case, DSS enum values included.
    // hashCode lower-cases so that it agrees with this.
    return o instanceof MimeType && mimeTypeString.equalsIgnoreCase(((MimeType) o).getMimeTypeString());
  }

  @Override
  public int hashCode() {
    return Objects.hash(mimeTypeString.toLowerCase());
  }

  @Override
  public String toString() {
    return mimeTypeString;
  }
}
