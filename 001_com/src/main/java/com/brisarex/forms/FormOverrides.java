package com.brisarex.forms;

/**
 * An e-form schema and transformation configured in the process; when set, they are answered to
 * schema and transformation lookups instead of the database records. Null means not configured.
 */
public class FormOverrides {

  /**
   * Each field is volatile on its own, so a reader can see a new URI paired with old content.
   */
  public static volatile String xsdUri;
  public static volatile byte[] xsdContent;
  public static volatile String xsltUri;
  public static volatile byte[] xsltContent;
}
