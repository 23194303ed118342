// Stand-in for Aspose.Words (com.aspose.words): only the members this project calls.
package com.aspose.words;

public class ConvertUtil {
  /**
   * Pixels at 96 dpi to points (1/72 inch).
   */
  public static double pixelToPoint(double pixels) {
    return pixels * 72.0 / 96.0;
  }
}
