/*
 * Describes a file-based signing token by a path, a PIN string and an optional signer certificate
 * path, bound by JAXB in that order.
 */
package com.brisarex.downloads.qsignservice.schemas.servicesettings;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * PKCS#12 (or Windows-MY) signing token.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignerP12TokenSettings", propOrder = { "filePath", "pin", "signerPathSettings" })
public class SignerP12TokenSettings {

  // Any string is accepted; the path is not checked when set.
  protected String filePath;
  // Null when absent; the value is passed through exactly as given.
  protected String pin;
  protected SignerCertificatePathSettings signerPathSettings;

  public String getFilePath() {
    return filePath;
  }

  public void setFilePath(String value) {
    this.filePath = value;
  }

  public String getPin() {
    return pin;
  }

  public void setPin(String value) {
    this.pin = value;
  }

  public SignerCertificatePathSettings getSignerPathSettings() {
    return signerPathSettings;
  }

  public void setSignerPathSettings(SignerCertificatePathSettings value) {
    this.signerPathSettings = value;
  }
}
