/*
 * JAXB request wrapper for setSignCertificate, holding a string arg0 and a byte-array arg1 in that
 * element order.
 */
package com.brisarex.dortara.wsclient.qconversionws;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setSignCertificate", propOrder = {
    "arg0",
    "arg1"
})
public class SetSignCertificate {

  protected String arg0;
  // An element reference bound through ObjectFactory.createSetSignCertificateArg1, so callers wrap
  // the bytes in a JAXBElement. The element is optional, and a null field leaves it out.
  @XmlElementRef(name = "arg1", type = JAXBElement.class, required = false)
  protected JAXBElement<byte[]> arg1;

  public String getArg0() {
    return arg0;
  }

  public void setArg0(String value) {
    this.arg0 = value;
  }

  public JAXBElement<byte[]> getArg1() {
    return arg1;
  }

  public void setArg1(JAXBElement<byte[]> value) {
    this.arg1 = value;
  }

}
