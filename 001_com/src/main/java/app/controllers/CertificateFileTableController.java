package app.controllers;

import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.components.table.TableMvcController;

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
}
