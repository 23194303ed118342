/*
 * Lets a file-backed table hold CRLs. Each added document is parsed into a CRL model, and each row
 * exports as its CRL data. The data model names saved files after the issuer's common name and
 * offers the CRL filter.
 */
package app.controllers;

import app.documents.Document2;
import app.filechooser.CrlFileChooser;
import app.signing4.ExtensionFilterSource;
import com.brisarex.components.table.TableMvcControllerForFiles;
import com.brisarex.dortara.app.implementations.models.CrlModel;
import com.brisarex.dortara.app.implementations.views.certviewer.CrlPrinterPanel;
import com.brisarex.dortara.app.interfaces.models.CrlDetails;
import com.brisarex.dortara.x509.CrlHolder;
import com.google.common.base.Throwables;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Table controller of the CRL list: CRL files are added one by one or by folder, shown and
 * exported as files.
 */
public class CrlTableController extends TableMvcControllerForFiles<CrlDetails> {

  public CrlTableController() {
    setDataModel(new ExtensionFilterSource<CrlDetails>() {
      @Override
      public String describe(CrlDetails item) {
        return CrlFileChooser.getInstance().toCrlFileName(item.getParsedCrl());
      }

      @Override
      public List<FileFilter> getFileFilters() {
        return CrlFileChooser.getInstance().getFileFilters();
      }
    });
  }

  @Override
  protected CrlDetails createItem(Document2 document) {
    try {
      // Bytes that cannot be read as a CRL raise an IOException here, which is rethrown unchecked.
      return CrlModel.fromHolder(CrlHolder.getInstance(document.getData()));
    } catch (IOException e) {
      throw Throwables.propagate(e);
    }
  }

  @Override
  protected void exportItem(CrlDetails item, File destinationFile) {
    try {
      // The CRL's data is written with the default options of Files.write, so a file already at
      // the destination is overwritten.
      Files.write(destinationFile.toPath(), item.getParsedCrl().getCrlData());
    } catch (IOException e) {
      throw Throwables.propagate(e);
    }
  }

  @Override
  public void showDetails() {
    // With no row selected nothing is shown; otherwise the window is given the row's issuer and
    // parsed CRL.
    if (getSelectedItem() != null) {
      CrlPrinterPanel.showWindow(getSelectedItem().getIssuer(), getSelectedItem().getParsedCrl());
    }
  }
}
