/*
 * Fills a combo box with the PKCS#11 devices, listed by name. It loads them once when the table is
 * built.
 */
package app.ui.tables;

import app.controllers.AttachmentTableController;
import app.provider.SignDevice;
import app.provider.SignDeviceLoader;
import com.brisarex.components.table.TableColumns;
import com.brisarex.components.table.TableComponent;
import com.brisarex.components.table.models.LoadingTableModel;
import com.brisarex.components.table.views.AbstractPanel;
import com.brisarex.components.table.views.ComboPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Choice of the PKCS#11 device: the configured devices with a token present, after a "select
 * device" entry.
 */
public class SignDeviceTable extends TableComponent<SignDeviceTable.DeviceListModel, AbstractPanel, AttachmentTableController> {

  public static class DeviceListModel extends LoadingTableModel<SignDevice> {

    @Override
    protected List<SignDevice> loadItems() {
      // A new loader is created and refreshed on every load, so each reload reads the current
      // devices. Its models are untyped and are cast one by one; a model that is not a SignDevice
      // throws ClassCastException.
      SignDeviceLoader loader = new SignDeviceLoader();
      loader.refresh();
      List<SignDevice> devices = new ArrayList<>();
      for (Object device : loader.getModels()) {
        devices.add((SignDevice) device);
      }
      return devices;
    }
  }

  public SignDeviceTable() {
    super(new DeviceListModel(), new ComboPanel(TableColumns.column(app.bundles.StringBundles.commonStrings.getNameColumnTitle(), SignDevice::getName)),
        new AttachmentTableController());
    // Reloading in the constructor fills the combo box as soon as the table exists.
    getModel().reload();
  }
}
