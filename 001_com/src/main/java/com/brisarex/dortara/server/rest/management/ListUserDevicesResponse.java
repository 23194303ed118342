/*
 * Jackson binding of the device-list reply: result_code, error and devices are filled through the
 * setters, and unknown fields are skipped. devices is null, not empty, when the reply has no
 * devices field.
 */
package com.brisarex.dortara.server.rest.management;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Devices registered for the signed-in user; error is null on success.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListUserDevicesResponse {

  /**
   * result_code is read into resultCode through this explicit property name; error and devices use
   * their Java names.
   */
  @JsonProperty("result_code")
  private Integer resultCode;
  private String error;
  private List<SignerDevice> devices;

  public void setResultCode(Integer resultCode) {
    this.resultCode = resultCode;
  }

  public void setError(String error) {
    this.error = error;
  }

  public List<SignerDevice> getDevices() {
    return devices;
  }

  public void setDevices(List<SignerDevice> devices) {
    this.devices = devices;
  }
}
