package app.ui.tables;

import app.controllers.CertificateFileTableController;
import app.provider.P12TokenLoader;
import com.brisarex.components.table.TableComponent;
import com.brisarex.components.table.views.TablePanel;
import com.brisarex.dortara.app.implementations.models.CertificateModel;

/**
 * Table of the certificates of a PKCS#12 file (the loader reads the file set on it).
 */
public class CertificateListPanel extends TableComponent<P12TokenLoader, TablePanel, CertificateFileTableController<CertificateModel>> {

  public CertificateListPanel() {
    // Each panel gets its own loader, whose items are the certificates shown.
    super(new P12TokenLoader(), new TablePanel(CertificateColumns.columns()), new CertificateFileTableController<>());
    getView().paging.hide();
  }

  /**
   * Gives access to the panel's TablePanel view.
   */
  public TablePanel getTable() {
    return getView();
  }

  public P12TokenLoader getLoader() {
    return getModel();
  }
}
