package com.brisarex.config;

/**
 * Optional XSD / XSLT URIs that replace the ones a form declares when its schemas are looked up.
 * Taken from the system properties dortara.xdc.xsdUri and dortara.xdc.xsltUri; null means no
 * override.
 */
public final class UriOverrides {

  /**
   * Read once when the class loads; later changes to the property are not seen unless the field is
   * assigned.
   */
  public static volatile String xsdUri = System.getProperty("dortara.xdc.xsdUri");
  public static volatile String xsltUri = System.getProperty("dortara.xdc.xsltUri");

  private UriOverrides() {
  }
}
