/*
 * Describes a library-based signing token: a module path, a PIN, an optional second PIN, two
 * optional Long selectors for slot and slot list index, and an optional certificate path, bound by
 * JAXB in that order.
 */
package com.brisarex.downloads.qsignservice.schemas.servicesettings;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * PKCS#11 signing token.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignerTokenSettings", propOrder = { "pkcs11Path", "pin", "secondaryPin", "slot", "slotListIndex", "signerPathSettings" })
public class SignerTokenSettings {

  protected String pkcs11Path;
  // Both PINs are kept as Strings and returned exactly as set.
  protected String pin;
  protected String secondaryPin;
  // Both slot fields are boxed Long, so either can be null on its own; nothing here requires
  // exactly one of them to be set.
  protected Long slot;
  protected Long slotListIndex;
  protected SignerCertificatePathSettings signerPathSettings;

  public String getPkcs11Path() {
    return pkcs11Path;
  }

  public void setPkcs11Path(String value) {
    this.pkcs11Path = value;
  }

  public String getPin() {
    return pin;
  }

  public void setPin(String value) {
    this.pin = value;
  }

  public String getSecondaryPin() {
    return secondaryPin;
  }

  public void setSecondaryPin(String value) {
    this.secondaryPin = value;
  }

  public Long getSlot() {
    return slot;
  }

  public void setSlot(Long value) {
    this.slot = value;
  }

  public Long getSlotListIndex() {
    return slotListIndex;
  }

  public void setSlotListIndex(Long value) {
    this.slotListIndex = value;
  }

  public SignerCertificatePathSettings getSignerPathSettings() {
    return signerPathSettings;
  }

  public void setSignerPathSettings(SignerCertificatePathSettings value) {
    this.signerPathSettings = value;
  }
}
