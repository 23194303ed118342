/*
 * Binds a multi-document signing panel to an empty observable model and a
 * MobileDeviceSignController, and exposes the panel's file list as a DocumentListView.
 * setDocuments fills the list, getSelectedDocument returns the selection wrapped in an Optional,
 * and reload clears the list.
 */
package com.brisarex.dortara.app;

import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.components.mvcpattern.MvcBinding;
import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.dortara.app.implementations.views.mainpanels.multifilespanels.MultidocSignPanel;
import com.brisarex.dortara.app.listcomponents.FilesListComponent;
import com.google.common.base.Optional;
import app.documents.Document2;
import app.documents.DocumentListView;
import signing3.MobileDeviceSignController;

import java.awt.Component;
import java.util.List;

@SuppressWarnings("unchecked")
public class MultidocSignController extends MvcBinding<ObservableModel, MultidocSignPanel, MobileDeviceSignController>
        implements DocumentListView {

    public MultidocSignController() {
        super(new BaseObservableModel<>(), new MultidocSignPanel(), new MobileDeviceSignController());
    }

    @Override
    public void setDocuments(List<Document2> documents) {
        getView().files.setDocuments(documents);
    }

    @Override
    public void reload() {
        // Reload leaves the list empty; it does not restore the earlier documents.
        getView().files.clear();
    }

    @Override
    public Optional<Document2> getSelectedDocument() {
        // With no item selected, the result is Optional.absent instead of null.
        FilesListComponent.FileItem selectedItem = getView().files.getSelectedFile();
        if (selectedItem != null) {
            return Optional.of(selectedItem.getModel());
        }
        return Optional.absent();
    }

    @Override
    public Component getComponent() {
        return super.getView();
    }

}
