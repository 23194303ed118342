/*
 * Shows the mobile signing devices of the user in a table and loads them through the
 * QMobileProxyImpl singleton.
 */
package com.brisarex.dortara.app.implementations.models;

import com.brisarex.components.table.models.BaseTableModel;
import com.brisarex.dortara.server.rest.management.SignerDevice;
import app.dortara.proxy.QMobileProxyImpl;

import java.util.List;
import java.util.stream.Collectors;

public class SignerDeviceListModel extends BaseTableModel<SignerDeviceModel> {
  public SignerDeviceListModel() {
    // reload runs in the constructor, so building the model already fetches the device list.
    reload();
  }

  @Override
  protected List<SignerDeviceModel> loadItems() {
    // Only devices whose app is activated are kept, and each one is turned into a row model.
    return QMobileProxyImpl.getInstance().listUserDevices().getDevices().stream()
      .filter(SignerDevice::getAppActivated)
      .map(SignerDeviceModel::fromDevice)
      .collect(Collectors.toList());
  }
}
