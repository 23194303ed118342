/*
 * JAXB binding for the getDocumentHash result: one hashdata element carrying raw bytes.
 */
package com.brisarex.dortara.wsclient.qconversionws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDocumentHashResult", propOrder = {
    "hashdata"
})
public class GetDocumentHashResult {

  // Kept and handed out by reference, not copied; JAXB writes byte arrays as base64 text.
  protected byte[] hashdata;

  public byte[] getHashdata() {
    return hashdata;
  }

  public void setHashdata(byte[] value) {
    this.hashdata = value;
  }

}
