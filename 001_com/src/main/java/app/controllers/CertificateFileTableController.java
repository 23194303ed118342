package app.controllers;

import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.components.table.TableMvcController;
import com.brisarex.dortara.app.CertificateViewerController;
import com.brisarex.dortara.app.implementations.models.CertificatePathModel;
import com.brisarex.dortara.app.interfaces.models.CertificateDetails;
import com.brisarex.dortara.app.utils.UiUtils;

import java.awt.Component;

import tables.SelectionChangeListener;

/**
 * Table controller of certificate lists (trusted certificates, token and file certificates).
 */
public class CertificateFileTableController<T extends ObservableModel> extends TableMvcController<T> {

  /**
   * The listener is told the selected certificate each time the selection changes.
   */
  public void addSelectionListener(SelectionChangeListener<T> listener) {
    setSelectionListener(listener);
  }

  /**
   * Opens the certificate path viewer for the selected certificate.
   */
  @Override
  public void showDetails() {
    if (getSelectedItem() instanceof CertificateDetails) {
      new CertificateViewerController(CertificatePathModel.createPath(((CertificateDetails) getSelectedItem()).getParsedCertificate()))
          .showInWindow(UiUtils.getParentWindow((Component) getView()));
    }
  }
}
