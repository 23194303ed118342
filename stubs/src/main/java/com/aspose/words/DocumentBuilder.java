// Stand-in for Aspose.Words (com.aspose.words): only the members this project calls.
package com.aspose.words;

import java.awt.image.BufferedImage;

/**
 * Appends to the last section of a document.
 */
public class DocumentBuilder {
  private final Document document;

  public DocumentBuilder() {
    this(new Document());
  }

  public DocumentBuilder(Document document) {
    this.document = document;
  }

  public Document getDocument() {
    return document;
  }

  /**
   * Page setup of the section being written.
   */
  public PageSetup getPageSetup() {
    return document.lastSection().pageSetup;
  }

  public void writeln(String text) {
    document.lastSection().content.add(text);
  }

  /**
   * Every break starts a new section on a new page, with a copy of the current page setup.
   */
  public void insertBreak(int breakType) {
    // breakType is ignored, so a page or line break also makes a new section, unlike Aspose.Words.
    document.sections.add(new Document.Section(new PageSetup(getPageSetup())));
  }

  /**
   * Places the image at left/top (points from the page's top left corner) scaled to width x height;
   * the position kinds and the wrap type are not used.
   */
  public void insertImage(BufferedImage image, int horzPos, double left, int vertPos, double top, double width, double height, int wrapType) {
    document.lastSection().content.add(new Document.Image(image, left, top, width, height));
  }
}
