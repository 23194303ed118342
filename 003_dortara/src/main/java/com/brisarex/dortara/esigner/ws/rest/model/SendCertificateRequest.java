/*
 * JSON body that sends the chosen signing certificate. sign_id names the transaction, and
 * certificate holds the certificate as Base64 DER text.
 */
package com.brisarex.dortara.esigner.ws.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Send selected certificate (Base64 DER) to sign to server request object
 */
public class SendCertificateRequest {
  private String signId;

  /**
   * Base64 of the DER encoding, such as the bytes from X509Certificate.getEncoded.
   */
  private String certificate;

  @JsonProperty("sign_id")
  public String getSignId() {
    return signId;
  }

  @JsonProperty("sign_id")
  public void setSignId(String signId) {
    this.signId = signId;
  }

  @JsonProperty("certificate")
  public String getCertificate() {
    return certificate;
  }

  @JsonProperty("certificate")
  public void setCertificate(String certificate) {
    this.certificate = certificate;
  }
}
