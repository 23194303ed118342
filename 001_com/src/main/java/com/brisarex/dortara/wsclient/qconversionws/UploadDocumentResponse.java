/*
 * JAXB wrapper for the uploadDocument reply; the runtime unwraps its return element into the
 * UploadDocumentResult that uploadDocument returns.
 */
package com.brisarex.dortara.wsclient.qconversionws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "uploadDocumentResponse", propOrder = {
    "_return"
})
public class UploadDocumentResponse {

  // Named _return because return is a keyword; the annotation maps it back.
  @XmlElement(name = "return")
  protected UploadDocumentResult _return;

  public UploadDocumentResult getReturn() {
    return _return;
  }

  public void setReturn(UploadDocumentResult value) {
    this._return = value;
  }

}
