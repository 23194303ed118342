/*
 * Groups the signer worker settings: an optional thread count, an optional externalPassword flag
 * and the token choice held in P11OrP12, bound by JAXB in that order.
 */
package com.brisarex.downloads.qsignservice.schemas.servicesettings;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Settings of the signer token worker group.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignerRunEntitySettings", propOrder = { "threadCount", "externalPassword", "signerTokenSettings" })
public class SignerRunEntitySettings {

  protected Integer threadCount;
  // Boxed, so isExternalPassword returns null when the element is absent, and unboxing that null
  // throws NullPointerException.
  protected Boolean externalPassword;
  protected P11OrP12 signerTokenSettings;

  public Integer getThreadCount() {
    return threadCount;
  }

  public void setThreadCount(Integer value) {
    this.threadCount = value;
  }

  public Boolean isExternalPassword() {
    return externalPassword;
  }

  public void setExternalPassword(Boolean value) {
    this.externalPassword = value;
  }

  public P11OrP12 getSignerTokenSettings() {
    return signerTokenSettings;
  }

  public void setSignerTokenSettings(P11OrP12 value) {
    this.signerTokenSettings = value;
  }
}
