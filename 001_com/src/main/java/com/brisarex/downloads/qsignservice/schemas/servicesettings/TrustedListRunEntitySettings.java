/*
 * Holds the trusted-list service settings bound by JAXB: a thread count, two source URLs, a verify
 * interval in seconds, allowed list names, certificate-and-digest entries, a nested group of extra
 * certificates and a single binary trust point. The three list-valued members are created lazily
 * on first get and have no setters, so callers fill them in place.
 */
package com.brisarex.downloads.qsignservice.schemas.servicesettings;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the trusted-list (LOTL/TSL) service.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TrustedListRunEntitySettings", propOrder = { "threadCount", "euTslUrl", "officialJournalURL", "verifyIntervalSec", "allowedTrustedLists", "euTrustedCertificateOjeu", "trustedCertificates", "trustPoint" })
public class TrustedListRunEntitySettings {

  protected Integer threadCount;
  protected String euTslUrl;
  protected String officialJournalURL;
  protected Integer verifyIntervalSec;
  protected List<String> allowedTrustedLists;
  protected List<CertificateAndDigest> euTrustedCertificateOjeu;
  // Null when the trustedCertificates element is absent, unlike the lists above, which are never
  // null once read through their getters.
  protected TrustedListRunEntitySettings.TrustedCertificates trustedCertificates;
  // A raw byte array decoded by JAXB from base64 content; the getter returns it without copying.
  protected byte[] trustPoint;

  public Integer getThreadCount() {
    return threadCount;
  }

  public void setThreadCount(Integer value) {
    this.threadCount = value;
  }

  public String getEuTslUrl() {
    return euTslUrl;
  }

  public void setEuTslUrl(String value) {
    this.euTslUrl = value;
  }

  public String getOfficialJournalURL() {
    return officialJournalURL;
  }

  public void setOfficialJournalURL(String value) {
    this.officialJournalURL = value;
  }

  public Integer getVerifyIntervalSec() {
    return verifyIntervalSec;
  }

  public void setVerifyIntervalSec(Integer value) {
    this.verifyIntervalSec = value;
  }

  public List<String> getAllowedTrustedLists() {
    if (allowedTrustedLists == null) {
      allowedTrustedLists = new ArrayList<>();
    }
    return allowedTrustedLists;
  }

  public List<CertificateAndDigest> getEuTrustedCertificateOjeu() {
    if (euTrustedCertificateOjeu == null) {
      euTrustedCertificateOjeu = new ArrayList<>();
    }
    return euTrustedCertificateOjeu;
  }

  public TrustedListRunEntitySettings.TrustedCertificates getTrustedCertificates() {
    return trustedCertificates;
  }

  public void setTrustedCertificates(TrustedListRunEntitySettings.TrustedCertificates value) {
    this.trustedCertificates = value;
  }

  public byte[] getTrustPoint() {
    return trustPoint;
  }

  public void setTrustPoint(byte[] value) {
    this.trustPoint = value;
  }

  // Anonymous type, given by the empty name, for the trustedCertificates wrapper element, whose
  // repeated certificate children each decode to one byte array.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = { "certificate" })
  public static class TrustedCertificates {

    protected List<byte[]> certificate;

    public List<byte[]> getCertificate() {
      // An empty wrapper element still gives an empty list here rather than null.
      if (certificate == null) {
        certificate = new ArrayList<>();
      }
      return certificate;
    }
  }
}
