/*
 * Lets a single-document verification panel act as a DocumentListView. An incoming document is
 * handed to the controller's checkDocument, and the selected document depends on which mode the
 * panel switcher shows. reload asks the controller to open a document, passing the panel's parent
 * component.
 */
package com.brisarex.dortara.app;

import com.brisarex.components.mvcpattern.MvcBinding;
import com.brisarex.dortara.app.implementations.models.VerifyResultModel;
import com.brisarex.dortara.app.implementations.views.mainpanels.DocumentVerifyPanel;
import com.google.common.base.Optional;
import app.documents.Document2;
import app.documents.DocumentListView;

import java.awt.Component;
import java.util.List;

public class DocumentVerifyController
        extends MvcBinding<VerifyResultModel, DocumentVerifyPanel, app.controllers.DocumentVerifyController>
        implements DocumentListView {

    public DocumentVerifyController() {
        super(new VerifyResultModel(), new DocumentVerifyPanel(), new app.controllers.DocumentVerifyController());
    }

    public void setDocument(Document2 doc) {
        getController().checkDocument(doc);
    }

    /**
     * Accepts exactly one document. More than one throws UnsupportedOperationException, and an
     * empty list fails at get(0) with IndexOutOfBoundsException.
     */
    @Override
    public void setDocuments(List<Document2> docs) {
        if (docs.size() > 1) {
            throw new UnsupportedOperationException("Do DocumentVerifyComponent nie je možné pridať viac ako jeden súbor.");
        }

        setDocument(docs.get(0));
    }

    /**
     * VERIFY mode returns the model's document only once the model reports it loaded. SIGN mode
     * passes through the embedded sign component's Optional, which may be absent. Anything else
     * yields absent.
     */
    @Override
    public Optional<Document2> getSelectedDocument() {
        if (getView3().panelSwitcher.getCurrentMode() == DocumentVerifyPanel.MODE.VERIFY && getModel().isLoaded()) {
            return Optional.of(getModel().getDocument());
        } else if (getView3().panelSwitcher.getCurrentMode() == DocumentVerifyPanel.MODE.SIGN) {
            return getView3().getDocumentSignComponent().getModel().getValue();
        }

        return Optional.absent();
    }

    @Override
    public void reload() {
        getController().openDocument(getView3().getParent());
    }

    @Override
    public DocumentVerifyPanel getView() {
        return super.getView3();
    }

}
