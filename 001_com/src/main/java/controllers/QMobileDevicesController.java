package controllers;

import com.brisarex.components.table.TableMvcController;
import com.brisarex.dortara.app.implementations.models.SignerDeviceModel;

/**
 * Table controller of the mobile device list.
 */
public class QMobileDevicesController extends TableMvcController<SignerDeviceModel> {
}
