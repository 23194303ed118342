/*
 * Loads classpath resources as streams or byte arrays, asking the thread's context class loader
 * first and then the loader of this class. The name-based resourceAsBytes opens the stream through
 * resourceAsInputStream and hands it to the stream overload, which closes it; the unchecked
 * variant wraps any IOException in a DortaRaRuntimeException.
 */
package com.brisarex.dortara.qsigncommons.resource;

import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Classpath resources; names are given without a leading slash (one is tolerated).
 */
public class QResources {

  public static InputStream resourceAsInputStream(String name) throws IOException {
    // ClassLoader resource names take no leading slash, so "/x/a.xsd" is looked up as "x/a.xsd".
    String path = name.startsWith("/") ? name.substring(1) : name;
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    InputStream in = loader != null ? loader.getResourceAsStream(path) : null;
    if (in == null) {
      in = QResources.class.getClassLoader().getResourceAsStream(path);
    }
    // A resource neither loader finds is reported as FileNotFoundException with the name as the
    // caller gave it.
    if (in == null) {
      throw new FileNotFoundException("Resource not found: " + name);
    }
    return in;
  }

  public static byte[] resourceAsBytes(String name) throws IOException {
    return resourceAsBytes(resourceAsInputStream(name));
  }

  /**
   * Reads the stream to its end and closes it.
   */
  public static byte[] resourceAsBytes(InputStream in) throws IOException {
    try (InputStream stream = in) {
      return stream.readAllBytes();
    }
  }

  public static byte[] resourceAsBytesUnchecked(String name) {
    try {
      return resourceAsBytes(name);
    } catch (IOException e) {
      throw new DortaRaRuntimeException("Chyba pri čítaní resource: " + name, e);
    }
  }
}
