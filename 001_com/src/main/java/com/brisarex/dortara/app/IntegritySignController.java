/*
 * Binds an integrity-signing panel to an empty observable model and a NotSupportedSignController,
 * and exposes the panel's file list through DocumentListView. Documents go into the list, the
 * selection comes back out as a Document2, and reload only clears the list.
 */
package com.brisarex.dortara.app;

import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.components.mvcpattern.MvcBinding;
import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.dortara.app.implementations.views.mainpanels.multifilespanels.IntegritySignPanel;
import com.brisarex.dortara.app.listcomponents.FilesListComponent;
import com.google.common.base.Optional;
import app.documents.Document2;
import app.documents.DocumentListView;
import signing3.NotSupportedSignController;

import java.awt.Component;
import java.util.List;

@SuppressWarnings("unchecked")
public class IntegritySignController extends MvcBinding<ObservableModel, IntegritySignPanel, NotSupportedSignController>
        implements DocumentListView {

    public IntegritySignController() {
        super(new BaseObservableModel<>(), new IntegritySignPanel(), new NotSupportedSignController());
    }

    @Override
    public void setDocuments(List<Document2> documents) {
        getView().files.setDocuments(documents);
    }

    @Override
    public Optional<Document2> getSelectedDocument() {
        // When nothing is selected, the caller gets Optional.absent rather than null.
        FilesListComponent.FileItem selectedItem = getView().files.getSelectedFile();
        if (selectedItem != null) {
            return Optional.of(selectedItem.getModel());
        }
        return Optional.absent();
    }

    @Override
    public void reload() {
        // Reloading empties the list and does not refill it; the documents must be passed to
        // setDocuments again afterwards.
        getView().files.clear();
    }

    @Override
    public Component getComponent() {
        return super.getView();
    }

}
