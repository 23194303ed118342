/*
 * Describes a remote signing token as a device identifier string plus an optional signer
 * certificate path, bound by JAXB in the order mobileDevice, then signerPathSettings.
 */
package com.brisarex.downloads.qsignservice.schemas.servicesettings;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * QMobile remote signing token.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QMobileTokenSettings", propOrder = { "mobileDevice", "signerPathSettings" })
public class QMobileTokenSettings {

  protected String mobileDevice;
  // Null when absent; when present, its certificate list is built on first access by
  // SignerCertificatePathSettings.
  protected SignerCertificatePathSettings signerPathSettings;

  public String getMobileDevice() {
    return mobileDevice;
  }

  public void setMobileDevice(String value) {
    this.mobileDevice = value;
  }

  public SignerCertificatePathSettings getSignerPathSettings() {
    return signerPathSettings;
  }

  public void setSignerPathSettings(SignerCertificatePathSettings value) {
    this.signerPathSettings = value;
  }
}
