/*
 * JAXB type that pairs certificate bytes with a digest and an algorithm name, written in the order
 * algorithmName, digest, certificate; the binary values travel as Base64.
 */
package com.brisarex.downloads.qsignservice.schemas.servicesettings;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A certificate together with its digest.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificateAndDigest", propOrder = { "algorithmName", "digest", "certificate" })
public class CertificateAndDigest {

  protected String algorithmName;
  protected byte[] digest;
  protected byte[] certificate;

  // JAXB needs this no-argument constructor to create instances while unmarshalling.
  public CertificateAndDigest() {
  }

  // Stores the given arrays themselves, not copies, so later changes the caller makes to them show
  // here.
  public CertificateAndDigest(String algorithmName, byte[] digest, byte[] certificate) {
    this.algorithmName = algorithmName;
    this.digest = digest;
    this.certificate = certificate;
  }

  public String getAlgorithmName() {
    return algorithmName;
  }

  public void setAlgorithmName(String value) {
    this.algorithmName = value;
  }

  public byte[] getDigest() {
    return digest;
  }

  public void setDigest(byte[] value) {
    this.digest = value;
  }

  public byte[] getCertificate() {
    return certificate;
  }

  public void setCertificate(byte[] value) {
    this.certificate = value;
  }
}
