/*
 * Marshals JAXB objects to UTF-8 XML in three ways. The first writes to a stream under a given
 * root QName. The second returns a string without a declaration, whose root takes the namespace of
 * the object's XML type. The third marshals into a DOM, rewrites the namespace prefixes from an
 * NSPrefixMap, and then writes the DOM out with DOM Level 3 LS. Contexts are cached per class in a
 * shared concurrent map, and a new marshaller is made for each call.
 */
package com.brisarex.dortara.xml.serialization;

import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.JAXBIntrospector;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.annotation.XmlSchema;
import jakarta.xml.bind.annotation.XmlType;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

/**
 * Writes JAXB objects as XML (UTF-8).
 */
public class XmlSerializer {
  /**
   * Keyed by the bound class. If two calls miss at once, both build a context and putIfAbsent
   * keeps the first one, while the other call still uses its own context for that one marshal.
   */
  private static final Map<Class<?>, JAXBContext> CONTEXTS = new ConcurrentHashMap<>();

  private static Marshaller marshaller(Class<?> clazz, boolean formatted) throws JAXBException {
    JAXBContext context = CONTEXTS.get(clazz);
    if (context == null) {
      context = JAXBContext.newInstance(clazz);
      CONTEXTS.putIfAbsent(clazz, context);
    }
    // Marshallers are not thread-safe, so each call gets a new one that carries the encoding and
    // formatting flags.
    Marshaller marshaller = context.createMarshaller();
    marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, formatted);
    return marshaller;
  }

  /**
   * Writes the object (formatted) as the root element {namespace}rootName.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void marshal(String namespace, String rootName, Object object, Class<?> clazz, OutputStream out) throws JAXBException {
    // Wrapping the object in a JAXBElement lets a class without @XmlRootElement be written under
    // any root. For example, namespace "urn:a" and rootName "Doc" give a root element Doc in
    // urn:a.
    marshaller(clazz, true).marshal(new JAXBElement(new QName(namespace, rootName), clazz, object), out);
  }

  /**
   * The object (formatted, without XML declaration) as the root element rootName in the
   * namespace of the object's XML type.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static String marshal(Object object, String rootName) throws JAXBException {
    Class<?> clazz = object.getClass();
    Marshaller marshaller = marshaller(clazz, true);
    // JAXB_FRAGMENT stops the declaration from being written, so the string starts at the root
    // element.
    marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
    StringWriter writer = new StringWriter();
    marshaller.marshal(new JAXBElement(new QName(namespaceOf(clazz), rootName), clazz, object), writer);
    return writer.toString();
  }

  private static String namespaceOf(Class<?> clazz) {
    XmlType type = clazz.getAnnotation(XmlType.class);
    if (type != null && !"##default".equals(type.namespace())) {
      return type.namespace();
    }
    XmlSchema schema = clazz.getPackage() == null ? null : clazz.getPackage().getAnnotation(XmlSchema.class);
    return schema != null ? schema.namespace() : XMLConstants.NULL_NS_URI;
  }

  /**
   * Writes a JAXB element (or root object) with the prefixes of the map for its namespaces.
   */
  public static void marshal(Object element, Boolean formatted, NSPrefixMap prefixMap, OutputStream out) throws JAXBException {
    // JAXBIntrospector unwraps a JAXBElement to its value, so the context is built from the
    // value's class. A plain root object comes back as itself.
    Object value = JAXBIntrospector.getValue(element);
    Document doc;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      // A namespace-aware DOM gives applyPrefixes real namespace URIs and prefixes to work on.
      doc = factory.newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      throw new JAXBException(e);
    }
    // Formatting is off here, so any indentation comes only from the LS serializer, which prints
    // the tree after the prefixes are rewritten.
    marshaller(value.getClass(), false).marshal(element, doc);
    applyPrefixes(doc.getDocumentElement(), prefixMap);

    DOMImplementationLS ls = (DOMImplementationLS) doc.getImplementation().getFeature("LS", "3.0");
    LSSerializer serializer = ls.createLSSerializer();
    serializer.getDomConfig().setParameter("namespaces", Boolean.TRUE);
    // The pretty-print parameter is set only if the serializer accepts the value, so an
    // implementation that cannot format writes flat output instead of throwing. A null formatted
    // counts as false.
    if (serializer.getDomConfig().canSetParameter("format-pretty-print", Boolean.TRUE.equals(formatted))) {
      serializer.getDomConfig().setParameter("format-pretty-print", Boolean.TRUE.equals(formatted));
    }
    LSOutput output = ls.createLSOutput();
    output.setEncoding("UTF-8");
    output.setByteStream(out);
    serializer.write(doc, output);
  }

  /**
   * Drops the namespace declarations JAXB wrote, except those an xsi:type value refers to, and
   * gives mapped namespaces their prefix; the serializer declares the namespaces again where
   * they are used.
   */
  private static void applyPrefixes(Element element, NSPrefixMap prefixMap) {
    // An empty mapped prefix puts the element in the default namespace. A null URI or an unmapped
    // namespace keeps the prefix JAXB chose.
    String prefix = element.getNamespaceURI() == null ? null : prefixMap.getPrefix(element.getNamespaceURI());
    if (prefix != null) {
      element.setPrefix(prefix.isEmpty() ? null : prefix);
    }
    NamedNodeMap attributes = element.getAttributes();
    // Declarations are collected here and removed after the loop, because removing attributes
    // while walking the live NamedNodeMap would shift the indexes and skip entries.
    List<Attr> declarations = new ArrayList<>();
    for (int i = 0; i < attributes.getLength(); i++) {
      Attr attr = (Attr) attributes.item(i);
      if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attr.getNamespaceURI())) {
        // A bare xmlns attribute declares the default namespace and is recorded as the empty
        // prefix, while xmlns:ns2 is recorded as "ns2".
        String declared = XMLConstants.XMLNS_ATTRIBUTE.equals(attr.getLocalName()) ? "" : attr.getLocalName();
        // A declaration is kept when an xsi:type at or below this element uses its prefix. The
        // serializer does not count prefixes inside attribute values as uses, so it would not
        // declare that prefix again.
        if (!typeUsesPrefix(element, declared)) {
          declarations.add(attr);
        }
      } else if (attr.getNamespaceURI() != null && prefixMap.getPrefix(attr.getNamespaceURI()) != null
          && !prefixMap.getPrefix(attr.getNamespaceURI()).isEmpty()) {
        attr.setPrefix(prefixMap.getPrefix(attr.getNamespaceURI()));
      }
    }
    for (Attr attr : declarations) {
      element.removeAttributeNode(attr);
    }
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        applyPrefixes((Element) child, prefixMap);
      }
    }
  }

  private static boolean typeUsesPrefix(Element element, String prefix) {
    String type = element.getAttributeNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "type").trim();
    // The prefix is the part of the value before the first colon, or "" if there is no colon. For
    // example, "ns3:AddressType" matches "ns3", and "AddressType" matches the default declaration.
    if (!type.isEmpty() && prefix.equals(type.indexOf(':') < 0 ? "" : type.substring(0, type.indexOf(':')))) {
      return true;
    }
    // Descendants are searched as well, because a declaration on this element is in scope for
    // every xsi:type below it.
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE && typeUsesPrefix((Element) child, prefix)) {
        return true;
      }
    }
    return false;
  }
}
