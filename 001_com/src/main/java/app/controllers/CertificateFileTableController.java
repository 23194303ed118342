/*
 * Lets a file-backed table hold certificates. Added documents are parsed into certificate models,
 * and rows are saved back as the certificate's encoded bytes. The data model supplies the save
 * names and file filters used by the file dialogs. Rows must implement CertificateDetails, since
 * naming, export and details all cast to it.
 */
package app.controllers;

import app.documents.Document2;
import app.filechooser.CertificateFileChooser;
import app.signing4.ExtensionFilterSource;
import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.components.table.TableMvcControllerForFiles;
import com.brisarex.dortara.app.CertificateViewerController;
import com.brisarex.dortara.app.implementations.models.CertificateModel;
import com.brisarex.dortara.app.implementations.models.CertificatePathModel;
import com.brisarex.dortara.app.interfaces.models.CertificateDetails;
import com.brisarex.dortara.app.utils.CertUtils;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Throwables;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import tables.SelectionChangeListener;

/**
 * Table controller of certificate lists (trusted certificates, token and file certificates).
 * Certificate files are added one by one or by folder, and exported as files.
 */
public class CertificateFileTableController<T extends ObservableModel> extends TableMvcControllerForFiles<T> {

  public CertificateFileTableController() {
    // The data model names each row's suggested export file after its subject common name and
    // offers the certificate file filters.
    setDataModel(new ExtensionFilterSource<T>() {
      @Override
      public String describe(T item) {
        return CertificateFileChooser.getInstance().toCertificateFileName(((CertificateDetails) item).getParsedCertificate());
      }

      @Override
      public List<FileFilter> getFileFilters() {
        return CertificateFileChooser.getInstance().getFileFilters();
      }
    });
  }

  /**
   * The listener is told the selected certificate each time the selection changes.
   */
  public void addSelectionListener(SelectionChangeListener<T> listener) {
    setSelectionListener(listener);
  }

  @Override
  @SuppressWarnings("unchecked")
  protected T createItem(Document2 document) {
    // Parsing failures from CertUtils pass straight to the caller; the cast makes the certificate
    // model the row type T.
    return (T) CertificateModel.fromParsedCertificate(CertUtils.parseCertificate(document));
  }

  @Override
  protected void exportItem(T item, File destinationFile) {
    try {
      Files.write(destinationFile.toPath(), ((CertificateDetails) item).getParsedCertificate().getEncoded());
    } catch (IOException e) {
      // A write failure is rethrown unchecked, with the IOException as its cause.
      throw Throwables.propagate(e);
    }
  }

  /**
   * Opens the certificate path viewer for the selected certificate.
   */
  @Override
  public void showDetails() {
    // instanceof is also false on null, so nothing opens when no row is selected or when the row
    // is not a certificate.
    if (getSelectedItem() instanceof CertificateDetails) {
      new CertificateViewerController(CertificatePathModel.createPath(((CertificateDetails) getSelectedItem()).getParsedCertificate()))
          .showInWindow(UiUtils.getParentWindow((Component) getView()));
    }
  }
}
