/*
 * Describes one timestamp server by its address and an optional policy id, with optional client
 * credentials given as a binary keystore with a password and as PEM certificate and key strings.
 * JAXB binds the fields in propOrder.
 */
package com.brisarex.downloads.qsignservice.schemas.servicesettings;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A timestamp server with optional client authentication.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TimeStampToken", propOrder = { "webAddress", "policyId", "jksToken", "password", "pemCertificate", "pemKey" })
public class TimeStampToken {

  protected String webAddress;
  protected String policyId;
  // The element is named JKSToken in XML; the annotation maps it to the lowercase field, and JAXB
  // decodes the byte array from base64 content.
  @XmlElement(name = "JKSToken")
  protected byte[] jksToken;
  protected String password;
  protected String pemCertificate;
  protected String pemKey;

  public String getWebAddress() {
    return webAddress;
  }

  public void setWebAddress(String value) {
    this.webAddress = value;
  }

  public String getPolicyId() {
    return policyId;
  }

  public void setPolicyId(String value) {
    this.policyId = value;
  }

  public byte[] getJKSToken() {
    // Returns the stored array itself, so changes the caller makes show up in this object.
    return jksToken;
  }

  public void setJKSToken(byte[] value) {
    this.jksToken = value;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String value) {
    this.password = value;
  }

  public String getPemCertificate() {
    return pemCertificate;
  }

  public void setPemCertificate(String value) {
    this.pemCertificate = value;
  }

  public String getPemKey() {
    return pemKey;
  }

  public void setPemKey(String value) {
    this.pemKey = value;
  }
}
