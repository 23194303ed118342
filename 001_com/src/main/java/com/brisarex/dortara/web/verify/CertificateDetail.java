/*
 * Collects one certificate's status, encoded form, subject, revocation date, CRL and OCSP data,
 * and trust flag. It does this through setters only, each of which stores its argument as given,
 * without checks or copies.
 */
package com.brisarex.dortara.web.verify;

import com.brisarex.dortara.web.common.CertificateStatusEnum;

import java.util.Date;

/**
 * One certificate of a certificate path with its status and revocation data.
 */
public class CertificateDetail {
  private CertificateStatusEnum certificateStatus;
  private byte[] encoded;
  private String subject;
  private Date revocationDate;
  private byte[] crlData;
  private byte[] ocspData;
  /**
   * A primitive boolean, so it reads false until setTrusted is called, while every other field
   * starts as null.
   */
  private boolean trusted;

  public void setCertificateStatus(CertificateStatusEnum certificateStatus) {
    this.certificateStatus = certificateStatus;
  }

  public void setEncoded(byte[] encoded) {
    this.encoded = encoded;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public void setRevocationDate(Date revocationDate) {
    this.revocationDate = revocationDate;
  }

  public void setCrlData(byte[] crlData) {
    this.crlData = crlData;
  }

  public void setOcspData(byte[] ocspData) {
    this.ocspData = ocspData;
  }

  public void setTrusted(boolean trusted) {
    this.trusted = trusted;
  }
}
