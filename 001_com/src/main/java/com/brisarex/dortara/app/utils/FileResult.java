package com.brisarex.dortara.app.utils;

/**
 * One failed file of a batch: the file and what went wrong, shown as one line.
 */
public class FileResult {

  private final String file;
  private final String detail;

  public FileResult(String file, String detail) {
    this.file = file;
    this.detail = detail;
  }

  public String getFile() {
    return file;
  }

  public String getDetail() {
    return detail;
  }

  @Override
  public String toString() {
    // Joined as "file: detail"; a null part is printed as the word "null".
    return file + ": " + detail;
  }
}
