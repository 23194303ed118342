/*
 * JAXB type uploadDocumentResult with a success flag and a message, written in that order and
 * bound by field.
 */
package com.brisarex.dortara.wsclient.qconversionws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "uploadDocumentResult", propOrder = {
    "resultOK",
    "message"
})
public class UploadDocumentResult {

  // Primitive, so it reads false when the element is absent.
  protected boolean resultOK;
  protected String message;

  public boolean isResultOK() {
    return resultOK;
  }

  public void setResultOK(boolean value) {
    this.resultOK = value;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String value) {
    this.message = value;
  }

}
