package com.brisarex;

import com.lowagie.text.pdf.PdfReader;

/**
 * PDF helpers over OpenPDF.
 */
public class PdfUtil {

  /**
   * Number of indirect objects present in the document (cross-reference entries that resolve to
   * an object; entry 0 and free entries are not counted).
   */
  public static int getObjectCount(PdfReader reader) {
    int count = 0;
    // Entry 0 is skipped. The release variant reads each object without keeping it cached.
    for (int i = 1; i < reader.getXrefSize(); i++) {
      if (reader.getPdfObjectRelease(i) != null) {
        count++;
      }
    }
    return count;
  }
}
