/*
 * Holds the signing token choice as three independent nullable fields, one per token kind, which
 * JAXB fills from the matching child elements. Nothing here stops more than one from being set, so
 * callers decide which one is used.
 */
package com.brisarex.downloads.qsignservice.schemas.servicesettings;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The signing token: a PKCS#11 token, a PKCS#12 file or a QMobile account.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P11OrP12", propOrder = { "p11Token", "p12Token", "qmobileToken" })
public class P11OrP12 {

  // Null unless a p11Token element is present; the same holds for the other two fields.
  protected SignerTokenSettings p11Token;
  protected SignerP12TokenSettings p12Token;
  protected QMobileTokenSettings qmobileToken;

  public SignerTokenSettings getP11Token() {
    return p11Token;
  }

  public void setP11Token(SignerTokenSettings value) {
    this.p11Token = value;
  }

  public SignerP12TokenSettings getP12Token() {
    return p12Token;
  }

  public void setP12Token(SignerP12TokenSettings value) {
    this.p12Token = value;
  }

  public QMobileTokenSettings getQmobileToken() {
    return qmobileToken;
  }

  public void setQmobileToken(QMobileTokenSettings value) {
    this.qmobileToken = value;
  }
}
