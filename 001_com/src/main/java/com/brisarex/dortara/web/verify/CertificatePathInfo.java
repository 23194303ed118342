package com.brisarex.dortara.web.verify;

import com.brisarex.dortara.web.common.CertificatePathStatusEnum;

/**
 * Certificate path of a signature or timestamp with the path status.
 */
public class CertificatePathInfo extends BasicInfo {
  private CertificatePathStatusEnum status;
  /**
   * Write-only: there are no getters. The array is stored as passed, so later edits to it show
   * through.
   */
  private CertificateDetail[] certificates;

  public void setStatus(CertificatePathStatusEnum status) {
    this.status = status;
  }

  public void setCertificates(CertificateDetail[] certificates) {
    this.certificates = certificates;
  }
}
