package com.brisarex.dortara.web.verify;

/**
 * XML schema a signed document refers to: its namespace and schema location.
 */
public class SchemaInfo extends PolicyInfo {
  private final String namespace;
  private final String schemaLocation;

  /**
   * Stored as given; null is accepted, and there are no getters.
   */
  public SchemaInfo(String namespace, String schemaLocation) {
    this.namespace = namespace;
    this.schemaLocation = schemaLocation;
  }
}
