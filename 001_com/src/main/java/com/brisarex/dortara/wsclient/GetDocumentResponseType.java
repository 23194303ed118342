/*
 * JAXB binds the three fields directly as XML elements in the order name, mimeType, content, and
 * the content bytes travel as Base64 binary. The getters and setters only read and write those
 * fields.
 */
package com.brisarex.dortara.wsclient;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The document returned by GetDocument: file name, MIME type and content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetDocumentResponseType", propOrder = { "name", "mimeType", "content" })
public class GetDocumentResponseType {

  // required = true marks each of these elements as mandatory in a schema generated from this
  // class.
  @XmlElement(required = true)
  protected String name;
  @XmlElement(required = true)
  protected String mimeType;
  @XmlElement(required = true)
  protected byte[] content;

  public String getName() {
    return name;
  }

  public void setName(String value) {
    this.name = value;
  }

  public String getMimeType() {
    return mimeType;
  }

  public void setMimeType(String value) {
    this.mimeType = value;
  }

  public byte[] getContent() {
    return content;
  }

  public void setContent(byte[] value) {
    this.content = value;
  }
}
