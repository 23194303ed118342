/*
 * Table controller for SignerDeviceModel rows, with all behaviour inherited.
 */
package app.controllers;

import com.brisarex.components.table.TableMvcController;
import com.brisarex.dortara.app.implementations.models.SignerDeviceModel;

public class SignerDeviceTableController extends TableMvcController<SignerDeviceModel> {
}
