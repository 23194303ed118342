/*
 * Adds a certificate id and a detail text to the result code and error inherited from
 * InsertDataResult. The two-argument constructor sets only the inherited fields, so the id and
 * detail stay null until they are set.
 */
package com.brisarex.dortara.web.insert;

/**
 * Outcome of inserting a certificate: its database id and a detail text.
 */
public class CertificateInsertResult extends InsertDataResult {
  /**
   * An Integer rather than an int, so it can stay null when no id was stored.
   */
  private Integer certificateId;
  private String detail;

  public CertificateInsertResult() {
  }

  public CertificateInsertResult(InsertResult result, String error) {
    super(result, error);
  }

  public Integer getCertificateId() {
    return certificateId;
  }

  public void setCertificateId(Integer certificateId) {
    this.certificateId = certificateId;
  }

  public String getDetail() {
    return detail;
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }
}
