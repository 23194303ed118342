/*
 * JSON reply after the signed hash is sent, bound from snake_case keys. operation_result holds the
 * outcome, listed in OperationResultCodes as OK or ERROR, and error with error_description
 * explains a failure.
 */
package com.brisarex.dortara.esigner.ws.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Send signed hash response object
 */
public class SendSignedHashResponse {
  /**
   * A String rather than the enum, so a code outside OperationResultCodes still binds.
   */
  private String operationResult;

  private String error;

  private String errorDescription;

  @JsonProperty("operation_result")
  public String getOperationResult() {
    return operationResult;
  }

  @JsonProperty("operation_result")
  public void setOperationResult(String operationResult) {
    this.operationResult = operationResult;
  }

  @JsonProperty("error")
  public String getError() {
    return error;
  }

  @JsonProperty("error")
  public void setError(String error) {
    this.error = error;
  }

  @JsonProperty("error_description")
  public String getErrorDescription() {
    return errorDescription;
  }

  @JsonProperty("error_description")
  public void setErrorDescription(String errorDescription) {
    this.errorDescription = errorDescription;
  }
}
