/*
 * Builds a document viewer panel for whichever document the holder's model has selected at
 * construction time. The panel opens that document, jumps to the main window's current page, hides
 * its toolbar and shows the page at actual size. The opened document is also kept in a static
 * field shared by every holder, so getDocument returns the document most recently opened or set by
 * any caller, or null if there has been none. With no selection the panel stays empty and the
 * static field keeps its previous value.
 */
package com.brisarex.dortara.app.utils.visualsignature;

import app.holders.DocumentHolder;
import app.documents.Document2;
import com.brisarex.components.DocumentViewerPanel;
import com.brisarex.document.PrerequisiteException;
import com.brisarex.dortara.app.implementations.views.MainWindowPanel;
import com.google.common.base.Optional;

public class DocumentViewerHolder {
    private DocumentViewerPanel panel;
    private DocumentHolder signatureSource;
    private static Document2 document;

    public DocumentViewerHolder(DocumentHolder signatureSource) {
        this.signatureSource = signatureSource;
        this.panel = createPanel();
    }

    public DocumentViewerPanel getPanel() {
        return panel;
    }

    /**
     * Each call builds a new panel and overwrites the static document, but the panel that getPanel
     * returns stays the one built in the constructor.
     */
    public DocumentViewerPanel createPanel() {
        DocumentViewerPanel panel = new DocumentViewerPanel();
        Optional<Document2> document2Optional = signatureSource.getModel().getSelectedDocument();

        if (document2Optional.isPresent()) {
            Document2 selectedDocument = document2Optional.get();
            configurePanel(panel, selectedDocument, signatureSource.getMainWindowPanel());
            DocumentViewerHolder.setDocument(selectedDocument);
        }

        return panel;
    }

    private void configurePanel(DocumentViewerPanel panel, Document2 document, MainWindowPanel mainWindow) {
        openDocument(panel, document);
        applyMainWindowState(panel, mainWindow);
    }

    private void openDocument(DocumentViewerPanel panel, Document2 document) {
        try {
            panel.openDocument(document);
        } catch (PrerequisiteException e) {
            throw new RuntimeException(e);
        }
    }

    private void applyMainWindowState(DocumentViewerPanel panel, MainWindowPanel mainWindow) {
        panel.setCurrentPage(mainWindow.getCurrentPageNumber());
        panel.setToolBarVisibility(false);
        panel.setDocumentToActualSize();
    }

    public static void setDocument(Document2 document) {
        DocumentViewerHolder.document = document;
    }

    public static Document2 getDocument() {
        return document;
    }
}
