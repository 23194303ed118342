package app.ui.tables;

import app.controllers.CertificateFileTableController;
import app.provider.PkcsTokenLoader;
import app.provider.SignDevice;
import com.brisarex.components.table.TableComponent;
import com.brisarex.components.table.views.AbstractPanel;
import com.brisarex.components.table.views.TablePanel;
import com.brisarex.dortara.app.implementations.models.CertificateModel;

/**
 * Table of the certificates on the token of the chosen PKCS#11 device.
 */
public class SignDevicePanel extends TableComponent<PkcsTokenLoader, TablePanel, SignDevicePanel.DeviceCertificatesController> {

  public static class DeviceCertificatesController extends CertificateFileTableController<CertificateModel> {

    public CertificateModel getSelectedCertificate() {
      return getSelectedItem();
    }

    /**
     * Selects the first certificate of the loaded token.
     */
    public void refresh() {
      // Does not reload the token. It only selects the first certificate already loaded.
      selectFirst();
    }
  }

  public SignDevicePanel() {
    super(new PkcsTokenLoader(), new TablePanel(CertificateColumns.columns()), new DeviceCertificatesController());
    getView().paging.hide();
    // Adds the refresh button. setRefreshEnabled switches it on and off.
    getView().toolbar.showAt(AbstractPanel.POSITION.TOP_LEFT).addRefreshButton();
  }

  /**
   * Loads the certificates of the device's token. The "select device" entry names no driver, so it
   * selects no device and the list stays empty.
   */
  public void selectDevice(SignDevice device) {
    // Both a null device and a device without a driver path clear the loader's device.
    getModel().setDevice(device == null || device.getDriverPath() == null ? null : device);
  }

  public void setRefreshEnabled(boolean enabled) {
    getView().setRefreshActionEnabled(enabled);
  }
}
