/*
 * Table controller for policy files that turns documents into SignPolicy models and writes a
 * model's document bytes back to a file. createItem and exportItem override base-class hooks and
 * delegate to protected methods that a subclass can replace. showDetails opens a viewer dialog for
 * the selected row.
 */
package app.settings.controllers;

import app.documents.Document2;
import app.filechooser.DerFileChooser;
import app.settings.screens.PolicyViewerController;
import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.components.table.TableMvcControllerForFiles;
import com.brisarex.dortara.app.settings.interfaces.SignPolicy;
import com.brisarex.dortara.app.settings.models.SignaturePolicyModel;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.qsigncommons.file.QFiles;

import java.awt.Component;
import java.io.File;

@SuppressWarnings("serial")
public class FileExportTableController extends TableMvcControllerForFiles {

    public FileExportTableController() {
        super();

        setUserData(DerFileChooser.getInstance());
    }

    @Override
    protected ObservableModel createItem(Document2 document) {
        return createModel(document);
    }

    protected SignPolicy createModel(Document2 document) {
        return SignaturePolicyModel.fromBytes(document.getData());
    }

    @Override
    protected void exportItem(ObservableModel model, File file) {
        exportFile((SignPolicy) model, file);
    }

    protected void exportFile(SignPolicy model, File file) {
        // The exported file receives exactly the bytes held by the model's document, the same form
        // createModel parses from.
        QFiles.saveByteData_unchecked(model.getDocument().getData(), file.getAbsolutePath());
    }

    @Override
    public void showDetails() {
        // Nothing happens when no row is selected; the dialog's parent is the window that contains
        // this table view.
        if (getSelectedItem() != null) {
            PolicyViewerController ctrl = new PolicyViewerController((SignPolicy) getSelectedItem());
            ctrl.openDialog(UiUtils.getParentWindow((Component) getView()));

        }
    }

}
