/*
 * Wraps one signer device for display in a table, with the device identifier as the key of the
 * observable model. fromDevice builds it from the SignerDevice data object.
 */
package com.brisarex.dortara.app.implementations.models;

import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.dortara.server.rest.management.SignerDevice;

public class SignerDeviceModel extends BaseObservableModel<String> {
  private String displayName;
  private String type;
  private String model;
  private String label;

  public SignerDeviceModel(String deviceId, String displayName, String label, String type, String model) {
    super(deviceId);
    this.displayName = displayName;
    this.type = type;
    this.model = model;
    this.label = label;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getLabel() {
    return label;
  }

  public String getType() {
    return type;
  }

  public String getModel() {
    return model;
  }

  /**
   * The display name adds the first six characters of the identifier. Example: name "Phone" with
   * identifier "abcdef123456" gives "Phone (abcdef...)". An identifier shorter than six characters
   * throws StringIndexOutOfBoundsException.
   */
  public static SignerDeviceModel fromDevice(SignerDevice device) {
    return new SignerDeviceModel(
      device.getDeviceIdentifier(),
      device.getDeviceName() + " (" + device.getDeviceIdentifier().substring(0, 6) + "...)",
      device.getDeviceLabel(),
      device.getDeviceType().toString(),
      device.getDeviceModel()
    );
  }
}
