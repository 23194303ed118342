package com.brisarex;

/**
 * Tells whether a document can be shown in the embedded viewer: PDF documents, recognised by the
 * file name extension or by the MIME type.
 */
public final class PolicyEntry {

  private static final String PDF_EXTENSION = ".pdf";
  private static final String PDF_MIME_TYPE = "application/pdf";

  private PolicyEntry() {
  }

  public static boolean isSupportedName(String name) {
    // Only the extension counts, in any case: "A.PDF" passes, "a.pdf.txt" does not.
    return name != null && name.toLowerCase().endsWith(PDF_EXTENSION);
  }

  public static boolean isSupportedHash(String mimeType) {
    // Surrounding spaces are ignored, but any parameter after the type makes the check fail.
    return mimeType != null && PDF_MIME_TYPE.equalsIgnoreCase(mimeType.trim());
  }
}
