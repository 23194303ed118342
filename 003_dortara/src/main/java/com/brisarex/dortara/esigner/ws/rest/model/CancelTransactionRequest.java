/*
 * JSON body of the REST cancel call. It holds the transaction's sign_id and a cancel_reason, which
 * Jackson writes through CancelReason's string value.
 */
package com.brisarex.dortara.esigner.ws.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Cancel signature transaction request object
 */
public class CancelTransactionRequest {
  private String signId;

  /**
   * Serialized as the enum's value string, for example "USER_CANCEL_SIGN".
   */
  private CancelReason cancelReason;

  @JsonProperty("sign_id")
  public String getSignId() {
    return signId;
  }

  @JsonProperty("sign_id")
  public void setSignId(String signId) {
    this.signId = signId;
  }

  @JsonProperty("cancel_reason")
  public CancelReason getCancelReason() {
    return cancelReason;
  }

  @JsonProperty("cancel_reason")
  public void setCancelReason(CancelReason cancelReason) {
    this.cancelReason = cancelReason;
  }
}
