/*
 * Shows the mobile signing account certificates in a table built from the shared certificate
 * columns; paging is hidden, so the loaded certificates appear as one unpaged list.
 */
package app.ui.tables;

import app.controllers.CertificateFileTableController;
import app.provider.DortaRaMobileLoader;
import com.brisarex.components.table.TableComponent;
import com.brisarex.components.table.views.TablePanel;
import com.brisarex.dortara.app.implementations.models.CertificateModel;

/**
 * Table of the certificates of the user's mobile signing accounts.
 */
public class TokenListPanel extends TableComponent<DortaRaMobileLoader, TablePanel, CertificateFileTableController<CertificateModel>> {

  public TokenListPanel() {
    super(new DortaRaMobileLoader(), new TablePanel(CertificateColumns.columns()), new CertificateFileTableController<>());
    // The view exists only after super returns, so paging can be hidden only here.
    getView().paging.hide();
  }

  public TablePanel getTable() {
    return getView();
  }

  public DortaRaMobileLoader getLoader() {
    return getModel();
  }
}
