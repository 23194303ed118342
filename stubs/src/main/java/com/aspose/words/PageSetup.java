// Stand-in for Aspose.Words (com.aspose.words): only the members this project calls.
package com.aspose.words;

/**
 * Page size and margins in points. A new document starts on A4 with 72 pt margins.
 */
public class PageSetup {
  static final int PAPER_A4 = 1;

  double pageWidth = 595.3;
  double pageHeight = 841.9;
  double topMargin = 72;
  double bottomMargin = 72;
  double leftMargin = 72;
  double rightMargin = 72;

  PageSetup() {
  }

  PageSetup(PageSetup other) {
    pageWidth = other.pageWidth;
    pageHeight = other.pageHeight;
    topMargin = other.topMargin;
    bottomMargin = other.bottomMargin;
    leftMargin = other.leftMargin;
    rightMargin = other.rightMargin;
  }

  public double getPageWidth() {
    return pageWidth;
  }

  public void setPageWidth(double pageWidth) {
    this.pageWidth = pageWidth;
  }

  public double getPageHeight() {
    return pageHeight;
  }

  public void setPageHeight(double pageHeight) {
    this.pageHeight = pageHeight;
  }

  /**
   * Only A4 (1) is known here.
   */
  public void setPaperSize(int paperSize) {
    // Any other size throws here; Aspose.Words sets the size it is given.
    if (paperSize != PAPER_A4) {
      throw new IllegalArgumentException("Unsupported paper size " + paperSize);
    }
    pageWidth = 595.3;
    pageHeight = 841.9;
  }

  public void setTopMargin(double topMargin) {
    this.topMargin = topMargin;
  }

  public void setLeftMargin(double leftMargin) {
    this.leftMargin = leftMargin;
  }

  public void setRightMargin(double rightMargin) {
    this.rightMargin = rightMargin;
  }
}
