/*
 * Mutable bean for one certificate in the version 4 result. Each field has a getter and a setter
 * that store and return the value as given, with no checks and no copies of arrays or lists. Every
 * field starts null, including the Boolean and three-state ones, so a reader must tell a field
 * that was never set apart from one set to FALSE or UNKNOWN.
 */
package com.brisarex.dortara.web.verify;

import com.brisarex.dortara.web.common.CertificateStatusEnum;
import com.brisarex.dortara.web.common.ThreeStateEnum;

import java.util.Date;
import java.util.List;

/**
 * One certificate of a certificate path in the version 4 verification result.
 */
public class CertificateInfoV4 {
  /**
   * The certificate's encoded bytes, with the array reference shared with the caller.
   */
  private byte[] certificateValue;
  /**
   * The revocation source, revocation date and certificate status are independent fields, and
   * nothing here keeps them consistent with one another.
   */
  private RevocationSourceEnum revocationSource;
  private Date revocationDate;
  /**
   * The raw CRL and OCSP data sit side by side, and either, both or neither may be set.
   */
  private byte[] crl;
  private byte[] ocsp;
  /**
   * ThreeStateEnum lets an undetermined check be UNKNOWN. ThreeStateEnum.fromBoolean(null) gives
   * UNKNOWN, and getBooleanValue turns UNKNOWN into false, so converting back to a boolean loses
   * the difference.
   */
  private ThreeStateEnum explicitlyTrusted;
  private String trustedListOccurence;
  private CertificateStatusEnum certificateStatus;
  private String certificateSubject;
  /**
   * The three lists are stored by reference and may be null or empty, and null and an empty list
   * are distinct values here.
   */
  private List<String> qcStatements;
  private List<String> qcTypes;
  private List<String> policyIds;
  /**
   * A Boolean object, so it is null until set and true or false after that; unboxing it while it
   * is null throws a NullPointerException.
   */
  private Boolean signerCertificateMandatary;

  public byte[] getCertificateValue() {
    return certificateValue;
  }

  public void setCertificateValue(byte[] certificateValue) {
    this.certificateValue = certificateValue;
  }

  public RevocationSourceEnum getRevocationSource() {
    return revocationSource;
  }

  public void setRevocationSource(RevocationSourceEnum revocationSource) {
    this.revocationSource = revocationSource;
  }

  public Date getRevocationDate() {
    return revocationDate;
  }

  public void setRevocationDate(Date revocationDate) {
    this.revocationDate = revocationDate;
  }

  public byte[] getCrl() {
    return crl;
  }

  public void setCrl(byte[] crl) {
    this.crl = crl;
  }

  public byte[] getOcsp() {
    return ocsp;
  }

  public void setOcsp(byte[] ocsp) {
    this.ocsp = ocsp;
  }

  public ThreeStateEnum getExplicitlyTrusted() {
    return explicitlyTrusted;
  }

  public void setExplicitlyTrusted(ThreeStateEnum explicitlyTrusted) {
    this.explicitlyTrusted = explicitlyTrusted;
  }

  public String getTrustedListOccurence() {
    return trustedListOccurence;
  }

  public void setTrustedListOccurence(String trustedListOccurence) {
    this.trustedListOccurence = trustedListOccurence;
  }

  public CertificateStatusEnum getCertificateStatus() {
    return certificateStatus;
  }

  public void setCertificateStatus(CertificateStatusEnum certificateStatus) {
    this.certificateStatus = certificateStatus;
  }

  public String getCertificateSubject() {
    return certificateSubject;
  }

  public void setCertificateSubject(String certificateSubject) {
    this.certificateSubject = certificateSubject;
  }

  public List<String> getQcStatements() {
    return qcStatements;
  }

  public void setQcStatements(List<String> qcStatements) {
    this.qcStatements = qcStatements;
  }

  public List<String> getQcTypes() {
    return qcTypes;
  }

  public void setQcTypes(List<String> qcTypes) {
    this.qcTypes = qcTypes;
  }

  public List<String> getPolicyIds() {
    return policyIds;
  }

  public void setPolicyIds(List<String> policyIds) {
    this.policyIds = policyIds;
  }

  public Boolean getSignerCertificateMandatary() {
    return signerCertificateMandatary;
  }

  public void setSignerCertificateMandatary(Boolean signerCertificateMandatary) {
    this.signerCertificateMandatary = signerCertificateMandatary;
  }
}
