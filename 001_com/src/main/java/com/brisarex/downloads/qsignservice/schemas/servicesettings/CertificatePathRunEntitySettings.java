/*
 * Settings block with a thread count and an OCSP feature flag; the flag is held as a plain Boolean
 * but exposed through JAXBElement accessors.
 */
package com.brisarex.downloads.qsignservice.schemas.servicesettings;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Settings of the certificate path worker group.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificatePathRunEntitySettings", propOrder = { "threadCount", "featureOcspAllowed" })
public class CertificatePathRunEntitySettings {

  protected Integer threadCount;
  protected Boolean featureOcspAllowed;

  public Integer getThreadCount() {
    return threadCount;
  }

  public void setThreadCount(Integer value) {
    this.threadCount = value;
  }

  /**
   * Null when the element is absent.
   */
  public JAXBElement<Boolean> getFeatureOcspAllowed() {
    return featureOcspAllowed == null ? null : new ObjectFactory().createCertificatePathRunEntitySettingsFeatureOcspAllowed(featureOcspAllowed);
  }

  public void setFeatureOcspAllowed(JAXBElement<Boolean> value) {
    // A nil element and a missing one both end up as null, so getFeatureOcspAllowed then returns
    // null and the nil case is not kept.
    this.featureOcspAllowed = value == null || value.isNil() ? null : value.getValue();
  }
}
