package com.brisarex.dortara.xml.serialization;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

/**
 * JAXB contexts are expensive to build, so one is kept per context path. Unmarshallers are not
 * thread-safe and are created anew for every call.
 */
public class JAXBContextCache {
  /**
   * Keyed by context path alone. The first class loader used for a path is the one its context
   * keeps.
   */
  private static final Map<String, JAXBContext> CONTEXTS = new ConcurrentHashMap<>();

  /**
   * Unmarshaller for the packages of the context path (':'-separated), loaded with the class
   * loader of the given ObjectFactory class.
   */
  public static Unmarshaller createUnmarshaller(String contextPath, Class<?> objectFactoryClass) throws JAXBException {
    JAXBContext context = CONTEXTS.get(contextPath);
    // Two threads may both build a context here. Each uses its own, but only the first stays
    // cached.
    if (context == null) {
      context = JAXBContext.newInstance(contextPath, objectFactoryClass.getClassLoader());
      CONTEXTS.putIfAbsent(contextPath, context);
    }
    // A new unmarshaller on every call, since one must not be shared between threads.
    return context.createUnmarshaller();
  }
}
