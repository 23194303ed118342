/*
 * Turns DOM nodes into UTF-8 bytes or a string through a JAXP identity transformer, with the XML
 * declaration optional, and wraps raw bytes as a transform source. Both converters share the
 * private transform step, which builds a new transformer for each call.
 */
package com.brisarex.dortara.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Node;

/**
 * Serialization of DOM nodes (UTF-8, no indentation, so signed content is kept as it is).
 */
public class XmlTransformer {

  public static Source convertToSourceStream(byte[] data) {
    return new StreamSource(new ByteArrayInputStream(data));
  }

  private static void transform(Node node, boolean omitXmlDeclaration, Result result) throws TransformerException {
    // A new transformer is made for each call because Transformer instances are not thread-safe
    // and these methods are static.
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    // With false the output starts with the declaration; convertToByteArray(node) passes false for
    // this reason.
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitXmlDeclaration ? "yes" : "no");
    transformer.transform(new DOMSource(node), result);
  }

  /**
   * The node with its XML declaration.
   */
  public static byte[] convertToByteArray(Node node) throws TransformerException {
    return convertToByteArray(node, false);
  }

  public static byte[] convertToByteArray(Node node, boolean omitXmlDeclaration) throws TransformerException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    transform(node, omitXmlDeclaration, new StreamResult(out));
    return out.toByteArray();
  }

  /**
   * The result is written as characters, so the UTF-8 setting appears only in the declaration text
   * and does not control how the string is stored.
   */
  public static String convertToString(Node node, boolean omitXmlDeclaration) throws TransformerException {
    StringWriter writer = new StringWriter();
    transform(node, omitXmlDeclaration, new StreamResult(writer));
    return writer.toString();
  }
}
