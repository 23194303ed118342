/*
 * Holds one timestamp's validation outcome, its time, overall status and certificate path, each
 * set by its own setter; this class has no getters.
 */
package com.brisarex.dortara.web.verify;

import java.util.Date;

/**
 * Validation result of one timestamp.
 */
public class TimestampResult extends ObjectInfo {
  private Date time;
  private SignatureValidationStatus status;
  private CertificatePathInfo certificatePath;

  public void setTime(Date time) {
    this.time = time;
  }

  public void setStatus(SignatureValidationStatus status) {
    this.status = status;
  }

  public void setCertificatePath(CertificatePathInfo certificatePath) {
    this.certificatePath = certificatePath;
  }
}
