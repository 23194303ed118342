package com.brisarex.dortara.xml;

import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XSLT stylesheet helpers.
 */
public class XsltUtils {
  private static final String XSL_NAMESPACE = "http://www.w3.org/1999/XSL/Transform";

  /**
   * The method of the stylesheet's xsl:output ("html", "text", "xml", ...) as written in it; the
   * last xsl:output with a method wins. Without one the XSLT default "xml" is returned.
   */
  public static String getXsltOutputMethod(byte[] xslt) {
    Document doc;
    try {
      doc = XmlUtil.loadDocument(xslt);
    } catch (Exception e) {
      throw new DortaRaRuntimeException("Nepodarilo sa načítať XSLT transformáciu.", e);
    }
    // XSLT's default output method when no xsl:output gives one.
    String method = "xml";
    // Matched by namespace URI, so an xsl:output under any prefix bound to the XSL namespace
    // counts.
    NodeList outputs = doc.getElementsByTagNameNS(XSL_NAMESPACE, "output");
    for (int i = 0; i < outputs.getLength(); i++) {
      // getAttribute gives "" for a missing attribute, so an xsl:output without a method keeps the
      // value found so far.
      String value = ((Element) outputs.item(i)).getAttribute("method").trim();
      if (!value.isEmpty()) {
        method = value;
      }
    }
    return method;
  }
}
