/*
 * JAXB wrapper for the getDocument reply, unwrapped by the runtime into the GetDocumentResult that
 * getDocument returns.
 */
package com.brisarex.dortara.wsclient.qconversionws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDocumentResponse", propOrder = {
    "_return"
})
public class GetDocumentResponse {

  // Underscore avoids the keyword return; the annotation restores the XML element name.
  @XmlElement(name = "return")
  protected GetDocumentResult _return;

  public GetDocumentResult getReturn() {
    return _return;
  }

  public void setReturn(GetDocumentResult value) {
    this._return = value;
  }

}
