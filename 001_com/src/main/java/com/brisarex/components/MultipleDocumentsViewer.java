/*
 * Shows one or more documents in embedded viewer panels, converting each to PDF first where it
 * can. openDocuments runs every input through convertToPdfs and then swaps this panel's single
 * child: the empty viewer for no documents, one bare viewer for a single document, or a
 * bottom-tabbed pane with one viewer per document otherwise. tabToViewerMapping ties tab indexes
 * to viewers, and openedDocuments keeps the unconverted inputs in the same order, so
 * CurrentDocumentControls can route zoom, paging, printing and external opening to the selected
 * document. Both conversion flags must be set before openDocuments, because conversion reads them.
 */
package com.brisarex.components;

import app.conversion.ByteArrayDocument;
import app.documents.Document2;

import com.brisarex.AppSettings;
import com.brisarex.PreprocessedDocument;
import com.brisarex.ValidationUtils;
import com.brisarex.document.PrerequisiteException;
import com.brisarex.dortara.app.utils.FormDocumentConverter;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.qsigncommons.Mimetypes;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.web.common.Attachment;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.icepdf.ri.common.views.DocumentView;

public class MultipleDocumentsViewer extends JPanel {

    private static final Logger log = LogManager.getLogger(MultipleDocumentsViewer.class);

    private final JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
    /**
     * Keyed by tab index; a lone document shown without tabs is stored under key 0.
     */
    private final Map<Integer, DocumentViewerPanel> tabToViewerMapping = new HashMap<>();

    /**
     * Shown whenever no document is open; no document is ever opened in it here.
     */
    private final DocumentViewerPanel emptyViewer = new DocumentViewerPanel();

    /**
     * Holds the documents as passed in, not their converted forms, in tab order.
     */
    private List<Document2> openedDocuments = new LinkedList<>();

    public final CurrentDocumentControls currentDocument = new CurrentDocumentControls();
    public final AllDocumentsControls allDocuments = new AllDocumentsControls();
    
    /**
     * Routes each call to whichever viewer is selected; every method does nothing or returns a
     * fallback value when no viewer exists.
     */
    public class CurrentDocumentControls {

        /**
         * Looks up the selected tab's viewer and otherwise falls back to any viewer in the map. In
         * single-document mode the tabbed pane has no tabs, so getSelectedIndex is -1, get(-1) is
         * null, and the fallback yields the only viewer, stored under key 0.
         */
        private Optional<DocumentViewerPanel> currentViewer() {
            Optional<DocumentViewerPanel> currentViewer = Optional.fromNullable(tabToViewerMapping.get(tabbedPane.getSelectedIndex()));
            if (!currentViewer.isPresent() && !tabToViewerMapping.values().isEmpty()) {
                currentViewer = Optional.of(tabToViewerMapping.values().iterator().next());
            }
            return currentViewer;
        }

        public void setToolBarVisible(boolean visible) {
            Optional<DocumentViewerPanel> currentViewer = currentViewer();
            if (currentViewer.isPresent()) {
                currentViewer.get().setToolBarVisibility(visible);
            }
        }

        public Rectangle getDocumentBounds2(int pageIndex) {
            Optional<DocumentViewerPanel> currentViewer = currentViewer();
            return currentViewer.isPresent() ? currentViewer.get().getDocumentBounds(pageIndex) : new Rectangle();
        }

        public DocumentView getDocumentView2() {
            Optional<DocumentViewerPanel> currentViewer = currentViewer();
            return currentViewer.isPresent() ? currentViewer.get().getDocumentView() : null;
        }

        /**
         * Returns -99 when no viewer is open, so callers can tell that case apart from a real zoom
         * value.
         */
        public float getZoom2() {
            Optional<DocumentViewerPanel> currentViewer = currentViewer();
            return currentViewer.isPresent() ? currentViewer.get().getZoom() : -99;
        }

        /**
         * Uses the same -99 sentinel when no viewer is open.
         */
        public int getCurrentPageNumber2() {
            Optional<DocumentViewerPanel> currentViewer = currentViewer();
            return currentViewer.isPresent() ? currentViewer.get().getCurrentPageNumber() : -99;
        }

        public void setCurrentPage2(int pageIndex) {
            Optional<DocumentViewerPanel> currentViewer = currentViewer();
            if (currentViewer.isPresent()) {
                currentViewer.get().setCurrentPage(pageIndex);
            }
        }

        public void setActualSize() {
            Optional<DocumentViewerPanel> currentViewer = currentViewer();
            if (currentViewer.isPresent()) {
                currentViewer.get().setDocumentToActualSize();
            }
        }

        public void zoomIn2() {
            Optional<DocumentViewerPanel> currentViewer = currentViewer();
            if (currentViewer.isPresent()) {
                currentViewer.get().zoomIn();
            }
        }

        public void zoomOut2() {
            Optional<DocumentViewerPanel> currentViewer = currentViewer();
            if (currentViewer.isPresent()) {
                currentViewer.get().zoomOut();
            }
        }

        public void setZoom2(float zoom) {
            Optional<DocumentViewerPanel> currentViewer = currentViewer();
            if (currentViewer.isPresent()) {
                currentViewer.get().setZoom(zoom);
            }
        }

        public void print2() {
            Optional<DocumentViewerPanel> currentViewer = currentViewer();
            if (currentViewer.isPresent()) {
                currentViewer.get().print();
            }
        }

        /**
         * A selected index of -1, as in single-document mode, maps to 0. Expects at least one
         * opened document, since the list lookup throws on an empty list; it opens the unconverted
         * file rather than the PDF being shown.
         */
        public void openInExternalViewer() {
            int index = tabbedPane.getSelectedIndex() >= 0 ? tabbedPane.getSelectedIndex() : 0;
            Optional<Document2> document = Optional.fromNullable(openedDocuments.get(index));
            if (document.isPresent()) {
                UiUtils.openFile(document.get().getFile());
            }
        }

        /**
         * Uses the same index rule as openInExternalViewer and returns the unconverted document.
         */
        public Document2 getOpenedDocument() {
            int index = tabbedPane.getSelectedIndex() >= 0 ? tabbedPane.getSelectedIndex() : 0;
            return openedDocuments.get(index);
        }
    }

    public class AllDocumentsControls {

        /**
         * cleanAll already removes every child of this panel, so only the empty viewer is added
         * back.
         */
        public void closeAllDocuments() {
            cleanAll();
            remove(tabbedPane);
            add(emptyViewer);
        }
    }

    public MultipleDocumentsViewer() {
        initComponents();
    }

    private void initComponents() {
        this.setLayout(new BorderLayout());
        add(emptyViewer);
    }

    public DocumentViewerPanel getEmptyViewer() {
        return emptyViewer;
    }

    /**
     * Both flags are read during conversion, so a change takes effect on the next openDocuments
     * call.
     */
    private boolean autoSearchTransformation = false;
    private boolean preprocessDocument = false;

    public void setAutoSearchTransformation(boolean autoSearchTransformation) {
        this.autoSearchTransformation = autoSearchTransformation;
    }

    public boolean isPreprocessDocument() {
        return preprocessDocument;
    }

    public void setPreprocessDocument(boolean preprocessDocument) {
        this.preprocessDocument = preprocessDocument;
    }

    /**
     * Closes each viewer's document before dropping it, then empties the map, the tabs and this
     * panel's own children, leaving nothing shown until a caller adds a component.
     */
    private void cleanAll() {
        for (DocumentViewerPanel documentViewer : tabToViewerMapping.values()) {
            documentViewer.closeDocument();
        }
        tabToViewerMapping.clear();
        tabbedPane.removeAll();
        removeAll();
    }

    /**
     * Shared by every viewer; it acts on the selected document, whichever viewer raised the event.
     */
    private final Consumer<ActionEvent> openInExternalEvent = (event) -> currentDocument.openInExternalViewer();

    /**
     * Adds the viewer directly to this panel without a tab, which is why currentViewer relies on
     * its fallback in this case.
     */
    private void openPdfDocument(Document2 document) throws PrerequisiteException {

        cleanAll();

        DocumentViewerPanel pdfDoc = new DocumentViewerPanel();
        pdfDoc.setOpenInExternalEvent(openInExternalEvent);
        pdfDoc.openDocument(document);
        add(pdfDoc);
        tabToViewerMapping.put(0, pdfDoc);
        // openDocuments overwrites this with the unconverted input right after this method
        // returns.
        this.openedDocuments = ImmutableList.of(document);
        validate();
        updateUI();

    }

    /**
     * Wraps each attachment's name, bytes and mime type in an in-memory document.
     */
    public void openDocumentsInfo(List<? extends Attachment> documentInfos, Map<String, byte[]> documentsTransformations) throws PrerequisiteException {
        final List<Document2> documents = documentInfos.stream().map(doc -> new ByteArrayDocument(doc.getName(), doc.getData(), doc.getMimeType())).collect(Collectors.toList());
        openDocuments(documents, documentsTransformations);
    }

    /**
     * documentsTransformations maps a document name, exactly as getName2 returns it, to stylesheet
     * bytes; names without an entry get no explicit transformation. Conversion runs before the
     * size check, even for an empty list.
     */
    public void openDocuments(List<Document2> aOpenedDocuments, Map<String, byte[]> documentsTransformations) throws PrerequisiteException {

        List<Document2> documents = convertToPdfs(aOpenedDocuments, documentsTransformations);

        // The branch is chosen on the input list, whose size equals the converted list's because
        // conversion maps one to one.
        if (aOpenedDocuments.isEmpty()) {
            cleanAll();
            remove(tabbedPane);
            add(emptyViewer);
        } else if (aOpenedDocuments.size() == 1) {
            openPdfDocument(documents.get(0));
            // Replaces the converted document stored by openPdfDocument, so external opening uses
            // the original file.
            this.openedDocuments = ImmutableList.of(aOpenedDocuments.get(0));
        } else {
            cleanAll();
            for (Document2 document : documents) {
                DocumentViewerPanel documentPanel = new DocumentViewerPanel();
                documentPanel.setOpenInExternalEvent(openInExternalEvent);
                documentPanel.openDocument(document);
                // The key is taken before the tab is added, so it equals the new tab's index: the
                // first document gets 0, the second 1.
                tabToViewerMapping.put(tabbedPane.getTabCount(), documentPanel);
                tabbedPane.add(document.getName2(), documentPanel);
            }
            this.openedDocuments = aOpenedDocuments;
            add(tabbedPane);
        }
        // Lays out and repaints again after the child swap.
        validate();
        updateUI();
    }

    public void openDocuments(List<Document2> documents) throws PrerequisiteException {
        openDocuments(documents, ImmutableMap.of());
    }

    /**
     * Returns the PDF produced by FormDocumentConverter, or the input unchanged if any step
     * throws; the failure is only logged as a warning, so the viewer then shows the original
     * document.
     */
    private Document2 convertToPdfIfPossible(Document2 document, Optional<byte[]> optionalTransformation) {
        try {

            final String extension = QFileNames.getExtension(document.getName2()).toLowerCase();

            // Special handle of auto search transformation
            if (autoSearchTransformation && ("xml".equals(extension) || "xdcf".equals(extension)) && !optionalTransformation.isPresent()) {
                // A configured default transformation takes precedence over searching the
                // document's own data for a stylesheet.
                if (AppSettings.Forms.defaultTransformation != null) {
                    optionalTransformation = Optional.of(AppSettings.Forms.defaultTransformation);
                } else {
                    // The search result is an Optional, so the transformation may still be absent
                    // afterwards.
                    optionalTransformation = FormDocumentConverter.getStylesheet(document.getData());
                }
            }
            if (preprocessDocument) {
                // Preprocessing may change both name and data, so the mime type is resolved again
                // from the new name.
                final PreprocessedDocument result = ValidationUtils.preprocess(document.getData(), document.getName2());
                return FormDocumentConverter.convertToPdf(new ByteArrayDocument(result.name, result.data, Mimetypes.resolveMimetype(result.name)), optionalTransformation);
            } else {
                return FormDocumentConverter.convertToPdf(document, optionalTransformation);
            }

        } catch (Exception ex) {
            // Catching every exception keeps one failed conversion from stopping the other
            // documents from opening.
            log.warn("Konverzia dokumentu do pdf zlyhala.", ex);
            return document;
        }
    }

    /**
     * Documents with a zip extension pass through unconverted; the name is lowercased before the
     * extension is taken, so "A.ZIP" also matches, while the transformation lookup uses the name
     * in its original case.
     */
    private List<Document2> convertToPdfs(List<Document2> openedDocuments, Map<String, byte[]> documentsTransformations) {
        return openedDocuments.stream()
                .map(document -> QFileNames.getExtension(document.getName2().toLowerCase()).equals("zip") ? document : convertToPdfIfPossible(document, Optional.fromNullable(documentsTransformations.get(document.getName2()))))
                .collect(Collectors.toList());
    }
}
