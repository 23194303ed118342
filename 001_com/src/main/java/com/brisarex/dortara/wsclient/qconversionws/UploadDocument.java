/*
 * JAXB message type uploadDocument with four elements written in the order arg0 to arg3: three are
 * plain strings, and arg2 carries binary content wrapped in a JAXBElement.
 */
package com.brisarex.dortara.wsclient.qconversionws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "uploadDocument", propOrder = {
    "arg0",
    "arg1",
    "arg2",
    "arg3"
})
public class UploadDocument {

  protected String arg0;
  protected String arg1;
  // The wrapper lets an absent arg2 (null field) be told apart from one sent as nil; JAXB needs a
  // registered element declaration named arg2 to bind it.
  @XmlElementRef(name = "arg2", type = JAXBElement.class, required = false)
  protected JAXBElement<byte[]> arg2;
  protected String arg3;

  public String getArg0() {
    return arg0;
  }

  public void setArg0(String value) {
    this.arg0 = value;
  }

  public String getArg1() {
    return arg1;
  }

  public void setArg1(String value) {
    this.arg1 = value;
  }

  public JAXBElement<byte[]> getArg2() {
    return arg2;
  }

  public void setArg2(JAXBElement<byte[]> value) {
    this.arg2 = value;
  }

  public String getArg3() {
    return arg3;
  }

  public void setArg3(String value) {
    this.arg3 = value;
  }

}
