package com.brisarex.dortara.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers. Documents are parsed namespace-aware; element lookups go by local name and
 * namespace.
 */
public class XmlUtil {
  private static final String XDC_NAMESPACE_START = "http://data.gov.sk/def/container/xmldatacontainer+xml/";

  /**
   * A new builder per call, since DocumentBuilder is not thread-safe; setFeature throws if the
   * parser lacks a feature.
   */
  private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Without namespace awareness getNamespaceURI is null and the NS lookups below find nothing.
    factory.setNamespaceAware(true);
    // External entities and external DTDs are not loaded.
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    factory.setXIncludeAware(false);
    return factory.newDocumentBuilder();
  }

  public static Document createDocument() throws ParserConfigurationException {
    return newDocumentBuilder().newDocument();
  }

  public static Document loadDocument(byte[] data) throws ParserConfigurationException, SAXException, IOException {
    return loadDocument(new ByteArrayInputStream(data));
  }

  public static Document loadDocument(InputStream in) throws ParserConfigurationException, SAXException, IOException {
    return newDocumentBuilder().parse(in);
  }

  public static Document loadDocument(String xml) throws ParserConfigurationException, SAXException, IOException {
    // Parsed from characters, so the encoding in the XML declaration is ignored.
    return newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
  }

  /**
   * The parsed document, or null if the data is not well-formed XML.
   */
  public static Document tryLoadDocument(byte[] data) {
    try {
      return loadDocument(data);
    } catch (Exception e) {
      // Any failure, including parser configuration, gives null.
      return null;
    }
  }

  public static List<Node> nodeListToList(NodeList nodeList) {
    // A snapshot: later DOM changes do not alter this list, unlike the live NodeList.
    List<Node> list = new ArrayList<>(nodeList.getLength());
    for (int i = 0; i < nodeList.getLength(); i++) {
      list.add(nodeList.item(i));
    }
    return list;
  }

  /**
   * Removes all children of the node. For a document the root element is kept and its children
   * are removed.
   */
  public static void removeAllChildren(Node node) {
    // A document without a root element throws NullPointerException here.
    Node parent = node instanceof Document ? ((Document) node).getDocumentElement() : node;
    // Always the first child, because the child list shifts after each removal.
    while (parent.getFirstChild() != null) {
      parent.removeChild(parent.getFirstChild());
    }
  }

  private static NodeList elementsByTagNameNS(Node parent, String namespace, String localName) {
    if (parent instanceof Document) {
      return ((Document) parent).getElementsByTagNameNS(namespace, localName);
    }
    if (parent instanceof Element) {
      return ((Element) parent).getElementsByTagNameNS(namespace, localName);
    }
    // Other node types give null, which getFirstElement treats as no match.
    return null;
  }

  /**
   * First descendant element with the local name in the namespace, null if there is none.
   */
  public static Element getFirstElement(Node parent, String localName, String namespace) {
    NodeList list = elementsByTagNameNS(parent, namespace, localName);
    // Descendants only, in document order; namespace "*" matches any namespace.
    return list == null || list.getLength() == 0 ? null : (Element) list.item(0);
  }

  /**
   * Same as getFirstElement.
   */
  public static Element getFirtsElement(Node parent, String localName, String namespace) {
    return getFirstElement(parent, localName, namespace);
  }

  /**
   * Text of the first descendant element with the local name in any namespace, null if none.
   */
  public static String getElementValue(Node parent, String localName) {
    Element element = getFirstElement(parent, localName, "*");
    return element == null ? null : element.getTextContent();
  }

  /**
   * Text of the first descendant element with the local name, the namespaces tried in order;
   * null if none.
   */
  public static String getElementValue(Node parent, String localName, String[] namespaces) {
    // Namespace order beats document order; an empty array gives null.
    for (String namespace : namespaces) {
      Element element = getFirstElement(parent, localName, namespace);
      if (element != null) {
        return element.getTextContent();
      }
    }
    return null;
  }

  /**
   * Value of the attribute (by name), null if the node has no such attribute.
   */
  public static String getAttributeValue(Node node, String name) {
    if (!(node instanceof Element)) {
      return null;
    }
    // getAttributeNode tells a missing attribute (null) from an empty one (""), which getAttribute
    // does not.
    Attr attr = ((Element) node).getAttributeNode(name);
    return attr == null ? null : attr.getValue();
  }

  /**
   * Throws ClassCastException for a non-element, unlike getAttributeValue.
   */
  public static void setAttributeValue(Node node, String name, String value) {
    ((Element) node).setAttribute(name, value);
  }

  /**
   * Same as getAttributeValue: the attribute by its qualified name (e.g. "xsi:schemaLocation").
   */
  public static String findAttribute(Element element, String qualifiedName) {
    return getAttributeValue(element, qualifiedName);
  }

  /**
   * The node itself or the first descendant element (document order) whose attribute has the
   * value; null if none.
   */
  public static Node getNodeByAttributeValue(Node node, String attributeName, String value) {
    if (node == null) {
      return null;
    }
    // Depth-first with the parent before its children, so the first match in document order wins.
    if (node.getNodeType() == Node.ELEMENT_NODE && value.equals(getAttributeValue(node, attributeName))) {
      return node;
    }
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      Node found = getNodeByAttributeValue(child, attributeName, value);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /**
   * The element (the node itself or a descendant) whose Id attribute (Id, ID or id) has the
   * value; null if none.
   */
  public static Node getElementById(Node node, String id) {
    if (node == null) {
      return null;
    }
    if (node.getNodeType() == Node.ELEMENT_NODE) {
      NamedNodeMap attributes = node.getAttributes();
      // Matched by name rather than through Document.getElementById, which finds only attributes
      // typed as ID; the node is checked before its children.
      for (String name : new String[] {"Id", "ID", "id"}) {
        Node attr = attributes.getNamedItem(name);
        if (attr != null && id.equals(attr.getNodeValue())) {
          return node;
        }
      }
    }
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      Node found = getElementById(child, id);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /**
   * First node (document order) with the node name, e.g. the target of a processing instruction
   * such as "xml-stylesheet"; null if none.
   */
  public static Node findNode(Node node, String nodeName) {
    // Unlike the two searches above, the node itself is not checked; a processing instruction's
    // name is its target.
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (nodeName.equals(child.getNodeName())) {
        return child;
      }
      Node found = findNode(child, nodeName);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /**
   * URI of the e-form the XML is filled in, i.e. the namespace of its root element (for an XML
   * data container, of the form inside its XMLData element).
   */
  public static String getFormDownloadURI(byte[] xml) {
    Document doc;
    try {
      doc = loadDocument(xml);
    } catch (ParserConfigurationException | SAXException | IOException e) {
      // Parse failures surface as IllegalArgumentException.
      throw new IllegalArgumentException("Dokument nie je platné XML.", e);
    }
    Element form = doc.getDocumentElement();
    // A prefix test, so any namespace starting with it is unwrapped.
    if (form.getNamespaceURI() != null && form.getNamespaceURI().startsWith(XDC_NAMESPACE_START)) {
      Element xmlData = getFirstElement(form, "XMLData", form.getNamespaceURI());
      Node child = xmlData == null ? null : xmlData.getFirstChild();
      // Skips whitespace text and comments to reach the first element child.
      while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
        child = child.getNextSibling();
      }
      // With no XMLData, or no element inside it, the container's own namespace is returned.
      if (child != null) {
        form = (Element) child;
      }
    }
    // Null when the element has no namespace.
    return form.getNamespaceURI();
  }
}
