/*
 * JSON body of the REST client version check. Jackson maps the client version, operating system
 * platform and application name to client_version, os_platform and application_name.
 */
package com.brisarex.dortara.esigner.ws.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Check client version request object
 */
public class CheckVersionRequest {
  private String clientVersion;

  private String osPlatform;

  private String applicationName;

  @JsonProperty("client_version")
  public String getClientVersion() {
    return clientVersion;
  }

  @JsonProperty("client_version")
  public void setClientVersion(String clientVersion) {
    this.clientVersion = clientVersion;
  }

  @JsonProperty("os_platform")
  public String getOsPlatform() {
    return osPlatform;
  }

  @JsonProperty("os_platform")
  public void setOsPlatform(String osPlatform) {
    this.osPlatform = osPlatform;
  }

  @JsonProperty("application_name")
  public String getApplicationName() {
    return applicationName;
  }

  @JsonProperty("application_name")
  public void setApplicationName(String applicationName) {
    this.applicationName = applicationName;
  }
}
