/*
 * JAXB wrapper for the getDocumentHash reply, whose single return element the runtime unwraps into
 * the GetDocumentHashResult the service interface returns.
 */
package com.brisarex.dortara.wsclient.qconversionws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDocumentHashResponse", propOrder = {
    "_return"
})
public class GetDocumentHashResponse {

  // return is a Java keyword, so the field takes an underscore and this annotation maps it back.
  @XmlElement(name = "return")
  protected GetDocumentHashResult _return;

  public GetDocumentHashResult getReturn() {
    return _return;
  }

  public void setReturn(GetDocumentHashResult value) {
    this._return = value;
  }

}
