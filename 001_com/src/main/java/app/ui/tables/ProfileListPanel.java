/*
 * Shows the Windows-store certificates in a table built from the shared certificate columns;
 * paging is hidden, so the loaded certificates appear as one unpaged list.
 */
package app.ui.tables;

import app.controllers.CertificateFileTableController;
import app.provider.WindowsStoreLoader;
import com.brisarex.components.table.TableComponent;
import com.brisarex.components.table.views.TablePanel;
import com.brisarex.dortara.app.implementations.models.CertificateModel;

/**
 * Table of the certificates with a private key in the Windows certificate store.
 */
public class ProfileListPanel extends TableComponent<WindowsStoreLoader, TablePanel, CertificateFileTableController<CertificateModel>> {

  public ProfileListPanel() {
    super(new WindowsStoreLoader(), new TablePanel(CertificateColumns.columns()), new CertificateFileTableController<>());
    // The view exists only after super returns, so paging can be hidden only here.
    getView().paging.hide();
  }

  public TablePanel getTable() {
    return getView();
  }

  public WindowsStoreLoader getLoader() {
    return getModel();
  }
}
