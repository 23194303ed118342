/*
 * Exposes a multi-file signing panel as a DocumentListView. setDocuments adds documents to the
 * panel's file list, and the selected list entry is returned as the selected document, or absent
 * when nothing is selected. reload empties the list.
 */
package com.brisarex.dortara.app;

import signing3.DefaultSignController;
import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.components.mvcpattern.MvcBinding;
import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.dortara.app.implementations.views.mainpanels.multifilespanels.BatchSignPanel;
import com.brisarex.dortara.app.listcomponents.FilesListComponent;
import com.google.common.base.Optional;
import app.conversion.ConversionWebServiceDocument;
import app.documents.Document2;
import app.documents.DocumentListView;

import java.awt.Component;
import java.util.List;

public class BatchSignController
        extends MvcBinding<ObservableModel, BatchSignPanel, DefaultSignController>
        implements DocumentListView {

    public BatchSignController(boolean canSignWithSignLang) {
        super(new BaseObservableModel<>(), new BatchSignPanel(canSignWithSignLang), new DefaultSignController());
    }

    public void addFiles(List<Document2> docs) {
        // Sampled before adding, so auto-selection can happen only when these are the list's first
        // files.
        boolean emptyBefore = getView3().files.getFileCount() <= 0;
        getView3().files.addFiles(docs);
        // Only the first document decides. An empty list or a null first entry counts as not a
        // conversion, so ordinary documents get the first entry selected and conversion results
        // stay unselected.
        boolean wasConversion = docs.size() > 0 && docs.get(0) != null ? docs.get(0) instanceof ConversionWebServiceDocument : false;
        if (emptyBefore && !wasConversion) {
            getView3().files.selectFirst();
        }
    }

    @Override
    public void setDocuments(List<Document2> docs) {
        addFiles(docs);
    }

    @Override
    public Optional<Document2> getSelectedDocument() {
        FilesListComponent.FileItem item = getView3().files.getSelectedFile();
        if (item != null) {
            return Optional.of(item.getModel());
        }
        return Optional.absent();
    }

    @Override
    public void reload() {
        getView3().files.clear();
    }

    @Override
    public BatchSignPanel getView() {
        return super.getView3();
    }
}
