/*
 * Holds an ordered list of certificates as byte arrays; JAXB decodes each repeated certificate
 * element's base64Binary content into one array.
 */
package com.brisarex.downloads.qsignservice.schemas.servicesettings;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Signer certificate path, signer certificate first (DER, base64 in XML).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignerCertificatePathSettings", propOrder = { "certificates" })
public class SignerCertificatePathSettings {

  @XmlElement(name = "certificate")
  protected List<byte[]> certificates;

  public List<byte[]> getCertificates() {
    // Created lazily and with no setter, so callers add to the returned live list; an empty path
    // gives an empty list, never null.
    if (certificates == null) {
      certificates = new ArrayList<>();
    }
    return certificates;
  }
}
