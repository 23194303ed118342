package com.brisarex.dortara.app.utils;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * An empty signature field of a PDF: its name, its rectangle and the page it is on.
 */
public class SignatureFieldInfo {

  private final String fieldId;
  private final PDRectangle rectangle;
  private final int pageIndex;

  /**
   * The rectangle is held as given, so later changes to it show through getRectangle.
   */
  public SignatureFieldInfo(String fieldId, PDRectangle rectangle, int pageIndex) {
    this.fieldId = fieldId;
    this.rectangle = rectangle;
    this.pageIndex = pageIndex;
  }

  public String getFieldId() {
    return fieldId;
  }

  public PDRectangle getRectangle() {
    return rectangle;
  }

  /**
   * Width and height of the field, without its position on the page.
   */
  public PDRectangle getSize() {
    // The new rectangle starts at the origin, so only width and height carry over.
    return new PDRectangle(rectangle.getWidth(), rectangle.getHeight());
  }

  public int getPageIndex() {
    return pageIndex;
  }
}
