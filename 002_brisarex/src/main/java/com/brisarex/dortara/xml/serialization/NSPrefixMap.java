package com.brisarex.dortara.xml.serialization;

import java.util.HashMap;
import java.util.Map;

/**
 * Namespace URI to prefix map used when writing XML (several namespaces may share a prefix).
 */
public class NSPrefixMap {
  /**
   * Keyed by URI, so putting a URI again replaces its prefix. applyPrefixes treats an empty prefix
   * as the default namespace.
   */
  private final Map<String, String> prefixes = new HashMap<>();

  public void put(String namespaceUri, String prefix) {
    prefixes.put(namespaceUri, prefix);
  }

  /**
   * The prefix for the namespace, null if the namespace is not in the map.
   */
  public String getPrefix(String namespaceUri) {
    return prefixes.get(namespaceUri);
  }
}
