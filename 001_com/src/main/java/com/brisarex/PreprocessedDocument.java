package com.brisarex;

/**
 * A document after preprocessing: its (possibly new) name and content.
 */
public class PreprocessedDocument {

  public final String name;
  public final byte[] data;

  /**
   * The name differs from the input name when conversion changed the file type.
   */
  public PreprocessedDocument(String name, byte[] data) {
    this.name = name;
    this.data = data;
  }
}
