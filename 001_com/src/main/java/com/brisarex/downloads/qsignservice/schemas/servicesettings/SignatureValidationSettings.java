/*
 * Holds validation options bound by JAXB. The QTSP settings are stored as a plain object but
 * exposed as a JAXBElement, wrapped on read through ObjectFactory and unwrapped on write.
 */
package com.brisarex.downloads.qsignservice.schemas.servicesettings;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Signature validation options.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureValidationSettings", propOrder = { "useEN319Xxx", "qtspValidationEnabled", "qtspValidationSettings" })
public class SignatureValidationSettings {

  @XmlElement(name = "useEN319xxx")
  protected Boolean useEN319Xxx;
  protected Boolean qtspValidationEnabled;
  @XmlElement(name = "QTSPValidationSettings")
  protected QTSPValidationSettings qtspValidationSettings;

  public Boolean isUseEN319Xxx() {
    return useEN319Xxx;
  }

  public void setUseEN319Xxx(Boolean value) {
    this.useEN319Xxx = value;
  }

  public Boolean isQtspValidationEnabled() {
    return qtspValidationEnabled;
  }

  public void setQtspValidationEnabled(Boolean value) {
    this.qtspValidationEnabled = value;
  }

  /**
   * Null when the element is absent.
   */
  public JAXBElement<QTSPValidationSettings> getQtspValidationSettings() {
    // A new wrapper is made on each call, so two calls return different JAXBElement instances
    // around the same settings object.
    return qtspValidationSettings == null ? null : new ObjectFactory().createSignatureValidationSettingsQTSPValidationSettings(qtspValidationSettings);
  }

  public void setQtspValidationSettings(JAXBElement<QTSPValidationSettings> value) {
    // A nil element, such as one with xsi:nil="true", is treated like no element and clears the
    // field, so getQtspValidationSettings then returns null.
    this.qtspValidationSettings = value == null || value.isNil() ? null : value.getValue();
  }
}
