package com.brisarex.dortara.xml.serialization;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.bind.annotation.XmlRootElement;

import org.w3c.dom.Node;

/**
 * Reads JAXB objects from XML.
 */
public class XmlDeserializer {
  /** Binding mode: the root element is bound to the requested class whatever its name. */
  private static final String BIND_BY_TYPE = "jaxb";

  /**
   * One context per class, built on first use. After a race, only the first context stays cached.
   */
  private static final Map<Class<?>, JAXBContext> CONTEXTS = new ConcurrentHashMap<>();

  private static Unmarshaller unmarshaller(Class<?> clazz) throws JAXBException {
    JAXBContext context = CONTEXTS.get(clazz);
    if (context == null) {
      context = JAXBContext.newInstance(clazz);
      CONTEXTS.putIfAbsent(clazz, context);
    }
    return context.createUnmarshaller();
  }

  /**
   * Reads an object of the class from the source. With binding "jaxb" (or for a class that is not
   * an XML root element) the root element is read as the class whatever its name; with null the
   * root element must be the class's own root element.
   */
  public static Object unmarshalXml(Class<?> clazz, Source source, String binding) throws JAXBException {
    Unmarshaller unmarshaller = unmarshaller(clazz);
    // Only an @XmlRootElement class can be matched by element name. Other classes go to the
    // by-type branch below.
    if (binding == null && clazz.isAnnotationPresent(XmlRootElement.class)) {
      Object result = unmarshaller.unmarshal(source);
      // A root declared through an ObjectFactory element comes back wrapped in a JAXBElement.
      if (result instanceof JAXBElement) {
        result = ((JAXBElement<?>) result).getValue();
      }
      // The root may bind to another root class the context knows, which is not what was asked
      // for.
      if (!clazz.isInstance(result)) {
        throw new JAXBException("Unexpected root element for " + clazz.getName() + ": " + (result == null ? null : result.getClass().getName()));
      }
      return result;
    }
    // Unmarshalling with a declared type ignores the root element's name.
    return unmarshaller.unmarshal(source, clazz).getValue();
  }

  /**
   * Reads an object of the class from XML bytes; the root element is read as the class.
   */
  public static Object unmarshalXml(Class<?> clazz, byte[] xml) throws JAXBException {
    // Byte input is always bound by type, so the root element's name is never checked.
    return unmarshalXml(clazz, new StreamSource(new ByteArrayInputStream(xml)), BIND_BY_TYPE);
  }

  /**
   * Reads an object of the class from a DOM node (document or element).
   */
  public static Object unmarshalXml(Class<?> clazz, Node node) throws JAXBException {
    // Also bound by type: any root name is accepted.
    return unmarshaller(clazz).unmarshal(node, clazz).getValue();
  }
}
