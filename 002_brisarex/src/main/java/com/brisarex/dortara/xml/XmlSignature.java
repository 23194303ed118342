package com.brisarex.dortara.xml;

import javax.xml.crypto.dsig.XMLSignatureFactory;

/**
 * Access to the XML digital signature (JSR 105) DOM factory.
 */
public class XmlSignature {

  public static XMLSignatureFactory getXmlSignatureFactory() {
    // Looked up on each call; throws when no provider offers the DOM mechanism.
    return XMLSignatureFactory.getInstance("DOM");
  }
}
