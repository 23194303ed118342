package com.brisarex.dortara.qlauncherSchemas;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Metadata file written next to a document signed for the launcher: who signed it and when. Read
 * and written as JSON ({"signingTime": ..., "signerIdentification": ...}).
 */
public class QsignlauncherOutputmetadata {

  /**
   * Kept as plain text; no date format is parsed or checked here.
   */
  @JsonProperty("signingTime")
  private String signingTime;

  @JsonProperty("signerIdentification")
  private String signerIdentification;

  public String getSigningTime() {
    return signingTime;
  }

  public void setSigningTime(String signingTime) {
    this.signingTime = signingTime;
  }

  public String getSignerIdentification() {
    return signerIdentification;
  }

  public void setSignerIdentification(String signerIdentification) {
    this.signerIdentification = signerIdentification;
  }
}
