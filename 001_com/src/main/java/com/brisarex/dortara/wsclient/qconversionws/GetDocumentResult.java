/*
 * JAXB type getDocumentResult holding one document element; the byte array is bound by field and
 * carried as Base64 binary.
 */
package com.brisarex.dortara.wsclient.qconversionws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDocumentResult", propOrder = {
    "document"
})
public class GetDocumentResult {

  protected byte[] document;

  public byte[] getDocument() {
    return document;
  }

  public void setDocument(byte[] value) {
    this.document = value;
  }

}
