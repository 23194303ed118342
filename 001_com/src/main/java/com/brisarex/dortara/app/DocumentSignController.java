/*
 * Binds a DocumentSignPanel to an OptionalValueModel and to the DocumentSignController from
 * app.controllers, which shares this class's simple name and so is written fully qualified. Of the
 * DocumentListView calls, only getView returns normally. setDocuments, getSelectedDocument and
 * reload each throw UnsupportedOperationException.
 */
package com.brisarex.dortara.app;

import com.brisarex.components.mvcpattern.MvcBinding;
import com.brisarex.dortara.app.implementations.models.OptionalValueModel;
import com.brisarex.dortara.app.implementations.views.mainpanels.DocumentSignPanel;
import com.google.common.base.Optional;
import app.documents.Document2;
import app.documents.DocumentListView;

import java.awt.Component;
import java.util.List;

public class DocumentSignController
        extends MvcBinding<OptionalValueModel, DocumentSignPanel, app.controllers.DocumentSignController>
        implements DocumentListView {

    public DocumentSignController() {
        super(new OptionalValueModel(), new DocumentSignPanel(), new app.controllers.DocumentSignController());
    }

    @Override
    public void setDocuments(List<Document2> docs) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public Optional<Document2> getSelectedDocument() {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public void reload() {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public DocumentSignPanel getView() {
        return super.getView3();
    }

}
