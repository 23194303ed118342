/*
 * Jackson binding of one registered device. With no setters, values are set on the private fields,
 * and unknown JSON fields are skipped.
 */
package com.brisarex.dortara.server.rest.management;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A mobile device of the user that can confirm signing tasks. Both camelCase and snake_case JSON
 * names are read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignerDevice {

  /**
   * Either deviceIdentifier or device_identifier in the JSON fills this field.
   */
  @JsonAlias("device_identifier")
  private String deviceIdentifier;
  @JsonAlias("device_name")
  private String deviceName;
  @JsonAlias("device_label")
  private String deviceLabel;
  @JsonAlias("device_type")
  private String deviceType;
  @JsonAlias("device_model")
  private String deviceModel;
  /**
   * A primitive boolean, so a reply with neither app_activated nor appActivated reads as false.
   */
  @JsonAlias("app_activated")
  private boolean appActivated;

  public String getDeviceIdentifier() {
    return deviceIdentifier;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public String getDeviceLabel() {
    return deviceLabel;
  }

  public String getDeviceType() {
    return deviceType;
  }

  public String getDeviceModel() {
    return deviceModel;
  }

  public boolean getAppActivated() {
    return appActivated;
  }
}
