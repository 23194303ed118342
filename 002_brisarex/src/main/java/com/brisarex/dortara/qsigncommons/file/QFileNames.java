package com.brisarex.dortara.qsigncommons.file;

/**
 * File name helpers; the extension is the part after the last dot of the last path segment,
 * without the dot.
 */
public class QFileNames {

  private static int extensionDot(String fileName) {
    int dot = fileName.lastIndexOf('.');
    int separator = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
    return dot > separator ? dot : -1;
  }

  /**
   * Extension without the dot, empty if the name has none.
   */
  public static String getExtension(String fileName) {
    int dot = extensionDot(fileName);
    return dot < 0 ? "" : fileName.substring(dot + 1);
  }

  /**
   * Replaces (or adds) the extension; the new extension is given without the dot.
   */
  public static String changeExtension(String fileName, String extension) {
    int dot = extensionDot(fileName);
    String base = dot < 0 ? fileName : fileName.substring(0, dot);
    return extension == null || extension.isEmpty() ? base : base + "." + extension;
  }

  /**
   * Inserts the text at the end of the name, before the extension: a/b.pdf + "-x" gives a/b-x.pdf.
   */
  public static String addToFilename(String fileName, String text) {
    int dot = extensionDot(fileName);
    return dot < 0 ? fileName + text : fileName.substring(0, dot) + text + fileName.substring(dot);
  }
}
