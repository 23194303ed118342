/*
 * Holds two optional signature creation options that JAXB binds by field: a Boolean switch and a
 * free string.
 */
package com.brisarex.downloads.qsignservice.schemas.servicesettings;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Signature creation options.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureCreationSettings", propOrder = { "useEN319Xxx", "xadesSkExtension" })
public class SignatureCreationSettings {

  // The XML element name ends in lowercase xxx while the Java field ends in Xxx, so this
  // annotation keeps the binding working; renaming either side without the other breaks it.
  @XmlElement(name = "useEN319xxx")
  protected Boolean useEN319Xxx;
  protected String xadesSkExtension;

  public Boolean isUseEN319Xxx() {
    return useEN319Xxx;
  }

  public void setUseEN319Xxx(Boolean value) {
    this.useEN319Xxx = value;
  }

  public String getXadesSkExtension() {
    return xadesSkExtension;
  }

  public void setXadesSkExtension(String value) {
    this.xadesSkExtension = value;
  }
}
