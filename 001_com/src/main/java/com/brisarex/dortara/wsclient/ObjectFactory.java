/*
 * JAXB registry that creates the document provider message objects and wraps a description string
 * as the description element scoped to SigningFailed.
 */
package com.brisarex.dortara.wsclient;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

/**
 * JAXB registry of the document provider messages.
 */
@XmlRegistry
public class ObjectFactory {

  /**
   * One shared qualified name, namespace plus local name description, reused by every wrapper
   * built below.
   */
  private static final QName _SigningFailedDescription_QNAME = new QName("http://web.service.example/DortaRa/RegistryIntegration", "description");

  public ObjectFactory() {
  }

  public GetDocumentResponse createGetDocumentResponse() {
    return new GetDocumentResponse();
  }

  public GetDocumentResponseType createGetDocumentResponseType() {
    return new GetDocumentResponseType();
  }

  public SigningFailed createSigningFailed() {
    return new SigningFailed();
  }

  /**
   * The scope limits this declaration to a description element inside SigningFailed.
   */
  @XmlElementDecl(namespace = "http://web.service.example/DortaRa/RegistryIntegration", name = "description", scope = SigningFailed.class)
  public JAXBElement<String> createSigningFailedDescription(String value) {
    return new JAXBElement<String>(_SigningFailedDescription_QNAME, String.class, SigningFailed.class, value);
  }
}
