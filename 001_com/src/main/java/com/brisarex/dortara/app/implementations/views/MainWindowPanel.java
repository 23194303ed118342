/*
 * Builds the main Swing panel: a split pane with a document viewer on the left, a swappable right
 * panel holding one of four document-picker controllers, a menu bar and a status bar. The order of
 * setup matters. The constructor builds the widgets, setController wires menu actions and builds
 * the enable-predicate map, and resetView must run before any view switch, because it creates the
 * lazy, memoized suppliers of the verify, batch, multi-document and integrity controllers. Model
 * changes arrive in modelChanged, which either resets the view or routes the document through
 * openDocument. There, signed, zipped and plain inputs take different paths into the viewer. Drag
 * and drop, printing, zoom and locking are thin layers over the viewer and the current picker.
 */
package com.brisarex.dortara.app.implementations.views;

import com.brisarex.ValidationUtils;
import com.brisarex.common.PerfMetrics;
import com.brisarex.components.MultipleDocumentsViewer;
import com.brisarex.components.ProgressPanel;
import com.brisarex.components.mvcpattern.ControlledView;
import com.brisarex.components.swing.JLabelWithPopup;
import com.brisarex.document.PrerequisiteException;
import com.brisarex.dortara.app.BatchSignController;
import com.brisarex.dortara.app.DocumentVerifyController;
import com.brisarex.dortara.app.IntegritySignController;
import com.brisarex.dortara.app.MultidocSignController;
import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.brisarex.dortara.app.implementations.models.SignatureAttributeModel;
import com.brisarex.dortara.app.implementations.views.mainpanels.SignatureSettingsPanel;
import com.brisarex.dortara.app.interfaces.models.DocumentHolder;
import com.brisarex.dortara.app.listcomponents.SignaturesTreeComponent;
import com.brisarex.dortara.app.utils.ErrorReporter;
import com.brisarex.dortara.app.utils.SwingEventHandlers;
import com.brisarex.dortara.app.utils.LicenseStatus;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.brisarex.dortara.app.utils.SignUtils;
import com.brisarex.dortara.app.utils.StartupIndicatorModel;
import com.brisarex.dortara.app.utils.StartupReadinessTracker;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.qsigncommons.Mimetypes;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.qsigncommons.osutils.OsUtil;
import com.brisarex.dortara.qsigncommons.zip.ZipUtils;
import com.brisarex.dortara.web.verify.verifyV5.SignedDocumentV5;
import com.brisarex.dortara.web.verify.verifyV5.VerifyServiceResultV5;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.lowagie.text.ExceptionConverter;

import app.controllers.MainWindowActions;
import app.conversion.FileDocument2;
import app.documents.Document2;
import app.documents.DocumentListView;
import app.settings.screens.SettingsController;
import app.ui.Services;


import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Acts as the ControlledView of a DocumentHolder model, with MainWindowActions as its controller.
 * currentDocumentPicker decides which mode the is*Mode queries report, and the documentLocked flag
 * gates both the enable predicates and the drop target.
 */
@SuppressWarnings("serial")
public class MainWindowPanel extends javax.swing.JPanel implements ControlledView<DocumentHolder, MainWindowActions> {

    private static final Logger log = org.apache.logging.log4j.LogManager.getLogger(MainWindowPanel.class);

    /**
     * Public and final. It is created first in the constructor and added to the center of
     * documentPanel by customInitComponents. The zoom, page and print delegates near the end of
     * the class all go through its currentDocument.
     */
    public final MultipleDocumentsViewer multidocViewer;

    /**
     * The controller whose view currently fills the right panel; only switchView assigns it, from
     * one of the four memoized suppliers. It is null until the first switchView, which is why
     * openedFilename checks it; the is*Mode queries are instanceof tests and report false while it
     * is null.
     */
    private DocumentListView                    currentDocumentPicker;
    /**
     * Maps each guarded menu item or component to the predicate that decides whether it is
     * enabled. It is built once in initEvents as an immutable copy and is null before
     * setController runs.
     */
    private Map<JComponent, Predicate<Object>>  componentsPredicates;
    /**
     * Set by lockDocument and never cleared in this class. It is read at evaluation time by the
     * no-lock predicate and by switchView when deciding whether to install a drop target.
     */
    private boolean                             documentLocked                  = false;
    /**
     * These four suppliers are replaced together in resetView with Guava memoizing suppliers. Each
     * controller is built on its first get and reused until the next reset. All four are null
     * before the first resetView, so switchView and the component getters need that reset first.
     */
    private Supplier<DocumentVerifyController>  documentVerifyComponent;
    private Supplier<BatchSignController>       batchSignComponent;
    private Supplier<MultidocSignController>    multidocSignComponent;
    private Supplier<IntegritySignController>   integritySignComponent;
    /**
     * The callback handed to the signatures tree of every newly built verify controller. It is
     * assigned in initEvents, so setController must run before the first verify controller is
     * created.
     */
    private Consumer<Document2>                 signatureSelectionListener;

    /**
     * Assigned in setController. The create methods, the predicates and the action handlers all
     * call into it through getController.
     */
    private MainWindowActions controller;
    
    /**
     * Widgets built in initComponents. initResourceBundles then sets their texts and icons, and
     * initEvents gives the listed ones actions and enable rules.
     */
    private javax.swing.JMenuItem           aboutMI;
    private javax.swing.JMenuItem           activateMI;
    private javax.swing.JMenuItem           addSignatureMI;
    private javax.swing.JMenuItem           addTimeStampMI;
    private javax.swing.JMenu               addingMenu;
    private javax.swing.JMenuItem           augmentSignatureMI_lt;
    private javax.swing.JMenuItem           augmentSignatureMI_lta;
    private javax.swing.JMenuItem           buyLicenseMI;
    private javax.swing.JMenuItem           checkUpdatesMI;
    private javax.swing.JMenuItem           closeMI;
    private javax.swing.JPanel              documentPanel;
    private javax.swing.JLabel              documentTypeIcon;
    private javax.swing.JLabel              documentTypeLabel;
    private javax.swing.JMenuItem           exitAppMenuItem;
    private javax.swing.JMenuItem           exportAttachmentsMI;
    private javax.swing.JMenuItem           exportDocumentMI;
    private javax.swing.JMenuItem           exportValidationReportMI;
    private javax.swing.JMenu               fileMenu;
    private javax.swing.JLabel              filePathIcon;
    private javax.swing.JLabel              filePathLabel;
    private javax.swing.JMenu               helpMenu;
    private javax.swing.JPanel              jPanel1;
    private javax.swing.JSeparator          jSeparator1;
    private javax.swing.JPopupMenu.Separator jSeparator10;
    private javax.swing.JPopupMenu.Separator jSeparator11;
    private javax.swing.JSeparator          jSeparator2;
    private javax.swing.JSeparator          jSeparator3;
    private javax.swing.JPopupMenu.Separator jSeparator4;
    private javax.swing.JPopupMenu.Separator jSeparator5;
    private javax.swing.JPopupMenu.Separator jSeparator6;
    private javax.swing.JPopupMenu.Separator jSeparator7;
    private javax.swing.JPopupMenu.Separator jSeparator8;
    private javax.swing.JPopupMenu.Separator jSeparator9;
    private javax.swing.JLabel                licenseLabel;
    private javax.swing.JMenuBar              mainMenuBar;
    private javax.swing.JMenuItem             onlineHelpMI;
    private javax.swing.JMenuItem             openFileMI;
    private javax.swing.JMenuItem             openFilesForBathSignMI;
    private javax.swing.JMenuItem             openFilesForIntegritySignMI;
    private javax.swing.JMenuItem             openFilesForMultiDocSignMI;
    private javax.swing.JLabel                premiumIcon;
    private javax.swing.JMenuItem             printMI;
    private javax.swing.JPanel                progressBarPanel;
    private javax.swing.JPanel                rightPanel;
    private javax.swing.JScrollPane            rightScrollPane;
    private javax.swing.JMenuItem              settingsMI;
    private javax.swing.JMenuItem              showConversionMI;
    private javax.swing.JMenuItem              showInExternalAppMI;
    private javax.swing.JLabel                 signatureTypeIcon;
    private javax.swing.JLabel                  signatureTypeLabel;
    private javax.swing.JSplitPane             splitPane;
    private javax.swing.JPanel                  statusBarPanel;
    private javax.swing.JMenu                   toolsMenu;
    private javax.swing.JMenuItem               userManualMI;
    private javax.swing.JMenuItem               verifyWithPolicyMI;
    private javax.swing.JMenuItem               verifyWithTimeMI;
    private javax.swing.JMenu                   viewMenu;
    private javax.swing.JMenuItem               zoomMI;
    private javax.swing.JMenuItem               zoomMinusMI;
    private javax.swing.JMenuItem               zoomPlusMI;

    @Override
    public MainWindowActions getController() {
        return controller;
    }

    @Override
    public void setController(MainWindowActions controller) {
        this.controller = controller;
        // Events are wired right after the controller is stored, since initEvents reads
        // getController for every action handler and predicate it registers.
        initEvents();
    }

    @Override
    public void modelChanged(DocumentHolder model) {
        // An empty document resets the whole view, which also discards the lazily built
        // controllers so they are rebuilt on next use. Otherwise the document is opened first, and
        // only then are the file name and the enable states refreshed, so the predicates see the
        // new state.
        if (!model.getDocument().isPresent()) {
            resetView();
            return;
        }
        Document2 document = model.getDocument().get();
        openDocument(document);
        filePathLabel.setText(document.getName2());
        updateComponents();
    }

    public DocumentListView getCurrentDocumentPicker() {
        return currentDocumentPicker;
    }

    /**
     * Each mode query is an instanceof test on the current picker, so all of them report false
     * while no picker has been set.
     */
    public boolean isDocumentVerifyOrSignMode() {
        return this.currentDocumentPicker instanceof DocumentVerifyController;
    }

    public boolean isBatchSignMode() {
        return this.currentDocumentPicker instanceof BatchSignController;
    }

    public boolean isMultiDocSignMode() {
        return this.currentDocumentPicker instanceof MultidocSignController;
    }

    public boolean isIntegritySignMode() {
        return this.currentDocumentPicker instanceof IntegritySignController;
    }

    /**
     * Combines the three multi-file modes: batch, multi-document and integrity signing.
     */
    public boolean isAnyMultidocSignMode() {
        return isBatchSignMode() || isMultiDocSignMode() || isIntegritySignMode();
    }

    /**
     * Picks one route by document state. In verify mode, a signed document with at least one
     * signature in the current result shows the signed content from that result. Zip archives are
     * unpacked and spread over the viewer or a multi-file mode. Other signed documents are
     * verified here and their signed content shown. Plain documents open as they are. The method
     * is synchronized on the panel, so two calls cannot interleave. On any exception the view is
     * reset in verify mode, or blanked otherwise, before the exception leaves.
     */
    private synchronized void openDocument(Document2 document) {
        try {
            var extension = "";
            var signatureLabel = "";
            // Only for a signed document in verify mode is the verify controller's result
            // consulted, and its signature list must then be non-null. The get() here also builds
            // the verify controller if it does not exist yet.
            if (document.isSigned() && isDocumentVerifyOrSignMode() &&
            		(documentVerifyComponent.get().getModel().getVerifyResult().getSignatures().size() > 0)) {
                // Preprocessing is off when content comes from the verification result and on in
                // the branch below that opens files directly; both branches turn on automatic
                // transformation search.
                multidocViewer.setAutoSearchTransformation(true);
                multidocViewer.setPreprocessDocument(false);

                List<SignedDocumentV5> enclosedDocuments;
                VerifyServiceResultV5 verifyServiceResult;
                if (isDocumentVerifyOrSignMode()) {
                    verifyServiceResult = documentVerifyComponent.get().getModel().getVerifyResult();

                    // There are two sources of enclosed documents: the documents of the first
                    // signature in the signatures tree, and the service result's own
                    // signed-document list. Each side becomes an empty list when its source or its
                    // list is null. The service list wins whenever it is non-empty, and the tree
                    // list is only a fallback. For example, 0 documents from the service and 2 in
                    // the first signature yields those 2.
                    SignatureAttributeModel.SignatureEntry firstSignature = documentVerifyComponent.get().getView().getSignaturesComponent().getView().getFirstSignature();
                    List<SignedDocumentV5> fromUiComponent = firstSignature != null ? firstSignature.documents : Collections.emptyList();
                    List<SignedDocumentV5> fromService = verifyServiceResult != null && verifyServiceResult.getSignedDocuments() != null ?
                            verifyServiceResult.getSignedDocuments() : Collections.emptyList();
                    enclosedDocuments = !fromService.isEmpty() ? fromService : fromUiComponent;
                    // Logs both list sizes and the signature count, using -1 when the result or
                    // its signature list is null.
                    log.debug("signedDocs UI={}, SRV={}, signatures={}",
                            fromUiComponent.size(),
                            fromService.size(),
                            verifyServiceResult != null && verifyServiceResult.getSignatures() != null ? verifyServiceResult.getSignatures().size() : -1);
                    
                } else {
                    verifyServiceResult = SignUtils.verifyDocument(document.getName2(), document.getData(), Optional.absent(),
                            Optional.absent());
                    enclosedDocuments = verifyServiceResult.getSignedDocuments() != null ? verifyServiceResult.getSignedDocuments()
                            : Collections.emptyList();
                }
                
                // The map is built only from the service list. When the tree fallback was chosen,
                // that list was empty, so this map is empty too and those documents open without
                // stylesheets.
                Map<String, byte[]> xsltMap = getXsltMapFromServiceResult(verifyServiceResult);

                // The document type label gets an extension only when exactly one document is
                // enclosed; with none or with several it stays empty.
                SignedDocumentV5 signedDocument = (enclosedDocuments.size() == 1) ? enclosedDocuments.get(0) : null;

                if (signedDocument != null) {
                    // substring(1) drops the first character of the mapped extension, for example
                    // ".xml" becomes "xml".
                    extension = Mimetypes.mimetypeToExt(signedDocument.getMimeType()).substring(1);
                } else {
                    extension = "";
                }
                // The signature label is the outer file's extension. Only the value "pdf" is
                // rewritten, to "signed pdf"; for example "xml" is shown unchanged.
                var justPath = QFileNames.getExtension(document.getName2());
                if ("pdf".equals(justPath)) {
                    justPath = "signed " + justPath;
                }
                signatureLabel = justPath;

                // With at least one enclosed document, they open as info views together with their
                // stylesheets. A display failure blanks the viewer and shows the error text, if
                // there is any, but does not abort the method, so the status labels below are
                // still set.
                if ((enclosedDocuments != null) && (enclosedDocuments.size() > 0)) {
                    try {
                        multidocViewer.openDocumentsInfo(enclosedDocuments, xsltMap);
                    } catch (Exception ex) {
                        log.error("Chyba pri zobrazovani dokumentu.", ex);
                        showBlankDocument();
                        MessageDialogs.showErrorDetail(this, app.bundles.StringBundles.errorStrings.documentDisplayError(),
                                Optional.fromNullable(ex.getMessage()));
                    }
                } else {
                	// When there are no enclosed documents, the user is told so and the viewer is
                	// blanked; the right panel and the labels are still updated afterwards.
                	MessageDialogs.showMessage(this, app.bundles.StringBundles.errorStrings.noSignedDocuments());
                    showBlankDocument();
                }
            } else {
                multidocViewer.setAutoSearchTransformation(true);
                multidocViewer.setPreprocessDocument(true);
                // On this route the document type label shows the outer file's own extension, and
                // the signature label stays empty.
                extension = QFileNames.getExtension(document.getName2());
                if ("zip".equals(QFileNames.getExtension(document.getName2()))) {
                    // Each file extracted into the temporary directory is wrapped as a
                    // FileDocument2. The options Optional from the controller then decides between
                    // the forced conversion routes and the default routing by file count.
                    List<Document2> files = ZipUtils.extractZipToTempDir(document.getData()).stream()
                            .map(file -> new FileDocument2(file)).collect(Collectors.toList());

                    Optional<DortaRaOptions> sudoMode = getController().getDocument();
                    // The qconversion value is honoured only outside batch mode. A value of 1
                    // opens just the first extracted file, 2 and 3 move to batch mode and add
                    // every file there, and any other number throws. The generic catch below
                    // answers that exception by resetting or blanking the view, then rethrows it
                    // unchanged.
                    if (sudoMode.isPresent() && sudoMode.get().getQconversion().isPresent() && !isBatchSignMode()) {
                        Integer convType = sudoMode.get().getQconversion().get();
                        switch (convType) {
                        case 1:
                            multidocViewer.openDocuments(ImmutableList.of(files.get(0)));
                            break;
                        case 2:
                        case 3:
                            // Switching first makes the batch controller the current picker before
                            // it receives the files.
                            switchView(MainWindowType.BatchSignWindow);
                            getBatchSignComponent().addFiles(files);
                            break;
                        default:
                            throw new DortaRaRuntimeException("Neplatn\u00fd typ konverzie: " + convType);
                        }
                    } else {
                        // Default routing by count. Several files outside batch mode switch to
                        // multi-document signing, which is given both the archive and its
                        // contents. In batch mode several files all open in the viewer. A single
                        // file opens alone, and an empty archive opens nothing.
                        if (files.size() > 1 && !isBatchSignMode()) {
                            switchView(MainWindowType.MultiDocSignWindow);
                            this.getMultiDocSignComponent().controller().selectDocuments(document, files);
                        } else if (files.size() > 1 && isBatchSignMode()) {
                            multidocViewer.openDocuments(files);
                        } else if (files.size() == 1) {
                            multidocViewer.openDocuments(ImmutableList.of(files.get(0)));
                        }
                    }
                } else if (document.isSigned()) {
                    // Signed documents not handled by the first branch, either outside verify mode
                    // or with no signatures in the current result, are verified afresh through
                    // SignUtils with both optional arguments absent. Their signed documents then
                    // open with the matching stylesheets.
                    var result = SignUtils.verifyDocument(document.getName2(), document.getData(), Optional.absent(),
                            Optional.absent());
                    List<SignedDocumentV5> docs = result.getSignedDocuments();
                    Map<String, byte[]> xsltMap = getXsltMapFromServiceResult(result);
                    multidocViewer.openDocumentsInfo(docs, xsltMap);
                } else {
                    multidocViewer.openDocuments(ImmutableList.of(document));
                }
            }

            // Only while the verify controller is current does a newly opened document start with
            // the visual-signature checkbox cleared. The get() here builds that controller if it
            // has not been built yet.
            if (currentDocumentPicker == documentVerifyComponent.get()) {
                SignatureSettingsPanel signSettingsPanel = documentVerifyComponent.get().getView()
                        .getDocumentSignComponent().getView().getSignSettingsComponent().getView();
                signSettingsPanel.getInsertVisualSignatureCheckbox().setSelected(false);
            }

            // Runs in every mode. Because the warning is held by the verify controller's signing
            // settings panel, this also builds the verify controller if needed.
            updateWarningForEmbeddedFilesInPdfDocument(document);
            // Every route that finishes without an exception reaches this point and shows the
            // right panel, including the routes that only showed the no-documents message.
            rightPanelSetVisible(true);
            documentTypeLabel.setText(extension);
            signatureTypeLabel.setText(signatureLabel);
        } catch (ExceptionConverter e) {
            log.error(e.getMessage(), e);
            if (isDocumentVerifyOrSignMode()) {
                resetView();
            } else {
                showBlankDocument();
            }
            throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.invalidDocument(), e);
        } catch (Exception e) {
            if (isDocumentVerifyOrSignMode()) {
                resetView();
            } else {
                showBlankDocument();
            }
            Throwables.propagate(e);
        }
    }
    
    /**
     * Maps each signed document's name to the raw bytes of its transformation, skipping documents
     * that have no transformation or no content. A null document list gives an empty map, and
     * duplicate names keep the bytes of the last document. A new mutable HashMap is returned on
     * each call.
     */
    public Map<String, byte[]> getXsltMapFromServiceResult(VerifyServiceResultV5 verifyServiceResult) {
    	var xsltMap = new HashMap<String, byte[]>();
    	if (verifyServiceResult.getSignedDocuments() == null) {
    		return xsltMap;
    	}
    	verifyServiceResult.getSignedDocuments().stream()
    	.filter(d -> d.getTransformation() != null && d.getTransformation().getContent() != null)
    	.forEach(doc -> xsltMap.put(doc.getName(), doc.getTransformation().getContent()));
    	
        return xsltMap;
    }

    private void updateWarningForEmbeddedFilesInPdfDocument(Document2 document) {
        SignatureSettingsPanel signSettingsPanel = getSignatureSettingsPanel();
        // The suffix check is case-insensitive, so a name ending in ".PDF" also qualifies. The
        // bytes are scanned for embedded files only for such names, because && short-circuits. Any
        // other document takes the delete-and-hide call instead.
        if (document.getName2().toLowerCase().endsWith(".pdf") && ValidationUtils.hasEmbeddedFiles(document.getData())) {
            signSettingsPanel.updateAndShowWarningForEmbeddedFilesInPdfDocument(app.bundles.StringBundles.warningBundle.embeddedFilesInPdfDocuments());
        } else {
            signSettingsPanel.deleteAndHideWarningForEmbeddedFilesInPdfDocument();
        }
    }
    
    /**
     * Walks from the verify controller down to its signing settings panel, the same chain
     * openDocument spells out. Calling it builds the verify controller through the memoized
     * supplier if it does not exist yet.
     */
    private SignatureSettingsPanel getSignatureSettingsPanel() {
        return this.getDocumentVerifyComponent().getView().getDocumentSignComponent().getView()
                .getSignSettingsComponent().getView();
    }    

    public void rightPanelSetVisible(boolean visible) {
        // visibilityChanged is true whenever the panel was hidden before this call, whatever value
        // is passed. Only then is the divider recomputed from the panel's current width and the
        // panel's UI refreshed. For example, hidden and then true shows the panel and places the
        // divider, while visible and then false hides it and leaves the divider where it was.
        boolean visibilityChanged = false;
        if (!rightPanel.isVisible()) {
            visibilityChanged = true;
        }
        rightPanel.setVisible(visible);
        if (visibilityChanged) {
            updateDividerLocation(getWidth());
        	UiUtils.utilizeUi(rightPanel);
        }
    }

    /**
     * Builds a fresh verify controller, connecting its signatures tree to
     * signatureSelectionListener and its listener provider to this panel's controller. Both must
     * already exist, so setController has to have run first. Other code reaches this method only
     * through the memoized supplier.
     */
    private DocumentVerifyController createDocumentVerifyComponent() {
        DocumentVerifyController documentVerifyComponentTemp;
        documentVerifyComponentTemp = new DocumentVerifyController();

        SignaturesTreeComponent.SignaturesTreePanel signaturesComponent = documentVerifyComponentTemp.getView()
                .getSignaturesComponent().getView();
        signaturesComponent.setSignatureSelectionListener(signatureSelectionListener);
        documentVerifyComponentTemp.getController().setListenerProvider(app.context.DocumentHolder.of(getController()));

        return documentVerifyComponentTemp;
    }

    private BatchSignController createBatchSignComponent() {
        // sudoMode is true when the controller's options are present and carry a qconversion
        // value, the same options test openDocument applies to archives. The file list is locked
        // when options are present and report the document as not unlocked; without options it
        // stays unlocked.
        var sudoMode = getController().getDocument().isPresent()
                && getController().getDocument().get().getQconversion().isPresent();
        BatchSignController batchSignComponenTemp = new BatchSignController(sudoMode);
        batchSignComponenTemp.getController().setParent(getController());
        if (getController().getDocument().isPresent()
                && !getController().getDocument().get().isDocumentUnlocked()) {
            batchSignComponenTemp.getView().files.lock();
        }
        return batchSignComponenTemp;
    }

    private MultidocSignController createMultiDocSignComponent() {
        MultidocSignController multidocSignComponenTemp;
        multidocSignComponenTemp = new MultidocSignController();
        // The new controller's parent is this panel's controller; the integrity factory below does
        // the same through the field directly.
        multidocSignComponenTemp.getController().setParent(getController());
        return multidocSignComponenTemp;
    }

    private IntegritySignController createIntegritySignComponent() {
        IntegritySignController integritySignComponenTemp = new IntegritySignController();
        integritySignComponenTemp.getController().setParent(controller);
        return integritySignComponenTemp;
    }

    /**
     * A static factory for the viewer's drop target. It takes a supplier so the panel is looked up
     * at each drop. The count of dropped files changes the mode only from verify-or-sign mode: 2
     * files switch to multi-document signing, 3 or more to batch signing, and 1 keeps the current
     * mode. In every other mode the files go to the current picker unchanged.
     */
    public static final DropTarget createDropTarget(Supplier<MainWindowPanel> panelSup) {
        return new DropTarget() {
            @Override
            public synchronized void drop(DropTargetDropEvent event) {
                // The drop is accepted before the transferable is read, as AWT drag and drop
                // expects before getTransferData is called.
                event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                try {
                    @SuppressWarnings("unchecked")
                    List<File> droppedFiles = (List<File>) event.getTransferable()
                            .getTransferData(DataFlavor.javaFileListFlavor);
                    // An empty list returns early; the finally block still completes the drop.
                    if (droppedFiles.size() <= 0) {
                        return;
                    }
                    if (droppedFiles.size() == 2) {
                        if (panelSup.get().isDocumentVerifyOrSignMode()) {
                        	panelSup.get().switchView(MainWindowType.MultiDocSignWindow);
                        }
                    } else if (droppedFiles.size() > 2) {
                        if (panelSup.get().isDocumentVerifyOrSignMode()) {
                        	panelSup.get().switchView(MainWindowType.BatchSignWindow);
                        }
                    }
                    // Runs after any mode switch above, so the newly selected picker is the one
                    // that receives every dropped file as a FileDocument2.
                    panelSup.get().getCurrentDocumentPicker().setDocuments(
                            droppedFiles.stream().map(file -> new FileDocument2(file)).collect(Collectors.toList()));
                } catch (Throwable e) {
                    log.error(e.getMessage(), e);
                    ErrorReporter.showError(panelSup.get(), e);
                } finally {
                    // Tells the drag source the drop is over; without it the source sees a failed drop.
                    event.dropComplete(true);
                }
            }
        };
    }

    public Optional<Document2> openedFilename() {
        // Absent while no picker is set; otherwise it returns whatever the current picker reports
        // as selected.
        if (currentDocumentPicker == null) {
            return Optional.absent();
        }
        return currentDocumentPicker.getSelectedDocument();
    }

    public void updateComponents() {
        // Each predicate is evaluated with a null argument and its result goes straight into
        // setEnabled. The map is assigned in initEvents, so callers such as lockDocument and
        // modelChanged rely on setController having run. switchView checks for null, but this
        // method does not.
        for (var component : componentsPredicates.keySet()) {
            component.setEnabled(componentsPredicates.get(component).apply(null));
        }
    }

    public void updateLicenseInfoGui() {
        // The edition name comes from LicenseStatus. The settings about panel is refreshed only if
        // a settings instance already exists, so this call never creates the settings screen.
        licenseLabel.setText(LicenseStatus.getEditionName());
        if (SettingsController.isInstanceCreated()) {
            SettingsController.getInstance().getView().refreshAboutPanel();
        }
    }

    public DocumentVerifyController getDocumentVerifyComponent() {
        // Each of these getters forces its memoized supplier and so builds its controller on the
        // first call after a reset. They must not be called before the first resetView, while the
        // suppliers are still null.
        return documentVerifyComponent.get();
    }

    public BatchSignController getBatchSignComponent() {
        return batchSignComponent.get();
    }

    public MultidocSignController getMultiDocSignComponent() {
        return multidocSignComponent.get();
    }

    public IntegritySignController getIntegritySignComponent() {
        return integritySignComponent.get();
    }

    public JMenuBar getMainMenuBar() {
        return mainMenuBar;
    }

    /**
     * Creates new form MainWindowPanel.
     */
    public MainWindowPanel() {
        // Startup timings are taken with System.nanoTime. The viewer is built first because
        // customInitComponents adds it to documentPanel.
        long startPanelNs = System.nanoTime();
        long stepNs = startPanelNs;
        multidocViewer = new MultipleDocumentsViewer();
        PerfMetrics.logMetric(log, "startup.ui_gap.panel.viewer", elapsedMs(stepNs));

        // Must come before custom init and bundle loading, which configure the widgets created
        // here. It has no separate metric, but its time is part of the total panel_ctor figure.
        initComponents();

        stepNs = System.nanoTime();
        customInitComponents();
        initResourceBundles();
        PerfMetrics.logMetric(log, "startup.ui_gap.panel.custom_init", elapsedMs(stepNs));

        stepNs = System.nanoTime();
        // Runs once every child component exists, so the UI utility reaches the whole tree.
        UiUtils.utilizeUi(this);
        PerfMetrics.logMetric(log, "startup.ui_gap.panel.utilize_ui", elapsedMs(stepNs));

        PerfMetrics.logMetric(log, "startup.ui_gap.panel_ctor", elapsedMs(startPanelNs));
    }

    private static long elapsedMs(long startNs) {
        // Truncates to whole milliseconds; for example 2,499,999 ns gives 2 ms.
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
    }

    private void customInitComponents() {
        // Hides the progress bar panel and two menu items; those items keep their actions and
        // predicates but stay invisible. The startup indicator is installed last, after all the
        // fixed status-bar entries, so it follows them in row 0.
        setMemoryProgressbarVisibility(false);
        // Holds a nanoTime value like the other measurements, because elapsedMs expects a
        // nanosecond start.
        long startUiMs = System.nanoTime();
        updateLicenseInfoGui();
        PerfMetrics.logMetric(log, "startup.ui_gap.custom_init.license_gui", elapsedMs(startUiMs));
        openFilesForIntegritySignMI.setVisible(false);
        documentPanel.add(multidocViewer, BorderLayout.CENTER);
        verifyWithPolicyMI.setVisible(false);
        installStartupReadinessIndicator();
    }

    /**
     * Adds a separator and a {@link StartupReadinessIndicator} to the status bar, unless the
     * {@link StartupReadinessTracker} has no tasks or the indicator is already in its final hidden state.
     */
    private void installStartupReadinessIndicator() {
        StartupReadinessTracker tracker = StartupReadinessTracker.getInstance();
        if (!tracker.hasTasks()) {
            return;
        }

        // The model is used only to compute the initial display state; the indicator built below
        // is created without it.
        long nowMs = System.currentTimeMillis();
        StartupIndicatorModel indicatorModel = new StartupIndicatorModel(nowMs);
        StartupIndicatorModel.DisplayState initialDisplay =
                indicatorModel.computeDisplayState(tracker, StartupIndicatorModel.RefreshProbe.create(), nowMs);
        if (initialDisplay == StartupIndicatorModel.DisplayState.HIDDEN_FINAL) {
            return;
        }

        // Styled like the separators between the fixed status-bar entries: a bevel border, 2 by 21
        // pixels, filling its cell in row 0.
        JSeparator separator = new JSeparator();
        separator.setBorder(BorderFactory.createBevelBorder(0));
        separator.setPreferredSize(new Dimension(2, 21));
        GridBagConstraints separatorGbc = new GridBagConstraints();
        separatorGbc.gridy = 0;
        separatorGbc.fill = GridBagConstraints.BOTH;
        statusBarPanel.add(separator, separatorGbc);

        StartupReadinessIndicator indicator = new StartupReadinessIndicator();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        // The 6-pixel side insets match those of the icon cells in the status bar.
        gbc.insets = new Insets(0, 6, 0, 6);
        statusBarPanel.add(indicator, gbc);
    }

    public void updateDividerLocation(int width) {
        // Places the divider at width / 1.618 - 16.18, rounded, but never left of 667 pixels. For
        // width 1920: 1186.65 - 16.18 = 1170.47, rounded to 1170. For width 1000 the result is
        // 601.87, rounded to 602, so 667 is used. The golden-ratio value wins only for widths of
        // about 1107 and above.
        int goldenRatioMinus = 667;
        int goldenRatio = (int) Math.round(width / 1.618 - 16.18);
        splitPane.setDividerLocation(Math.max(goldenRatio, goldenRatioMinus));
    }

    private void initResourceBundles() {
        // Runs after initComponents, so the icons and bundle texts set here are what the menus and
        // status bar finally show.
        filePathIcon.setIcon(Services.icons.openGreyIcon16());
        documentTypeIcon.setIcon(Services.icons.documentIcon16());
        signatureTypeIcon.setIcon(Services.icons.penGreyIcon16());
        premiumIcon.setIcon(Services.icons.flagIcon16());
        openFileMI.setIcon(Services.icons.menuOpenIcon16());
        exitAppMenuItem.setText(app.common.strings.StringBundles.buttons.exit());
        exitAppMenuItem.setIcon(Services.icons.menuCloseIcon16());
        aboutMI.setIcon(Services.icons.menuAboutIcon16());

        fileMenu.setText(app.common.strings.StringBundles.applicationMenu.fileMenu());
        addingMenu.setText(app.common.strings.StringBundles.applicationMenu.addingMenu());
        viewMenu.setText(app.common.strings.StringBundles.applicationMenu.viewMenu());
        toolsMenu.setText(app.common.strings.StringBundles.applicationMenu.toolsMenu());
        helpMenu.setText(app.common.strings.StringBundles.applicationMenu.helpMenu());
        openFileMI.setText(app.common.strings.StringBundles.applicationMenu.openFileMI());
        openFilesForBathSignMI.setText(app.common.strings.StringBundles.applicationMenu.openFilesForBathSignMI());
        openFilesForMultiDocSignMI.setText(app.common.strings.StringBundles.applicationMenu.openFilesForMultiDocSignMI());
        openFilesForIntegritySignMI.setText(app.common.strings.StringBundles.applicationMenu.openFilesForIntegritySignMI());
        closeMI.setText(app.common.strings.StringBundles.applicationMenu.closeMI());
        exportDocumentMI.setText(app.common.strings.StringBundles.applicationMenu.exportDocumentMI());
        exportAttachmentsMI.setText(app.common.strings.StringBundles.applicationMenu.exportAttachmentsMI());
        exportValidationReportMI.setText(app.common.strings.StringBundles.applicationMenu.exportValidationReportMI());
        printMI.setText(app.common.strings.StringBundles.applicationMenu.printMI());
        addSignatureMI.setText(app.common.strings.StringBundles.applicationMenu.addSignatureMI());
        addTimeStampMI.setText(app.common.strings.StringBundles.applicationMenu.augmentSignatureT());
        augmentSignatureMI_lt.setText(app.common.strings.StringBundles.applicationMenu.augmentSignatureLT());
        augmentSignatureMI_lta.setText(app.common.strings.StringBundles.applicationMenu.augmentSignatureLTA());
        zoomMI.setText(app.common.strings.StringBundles.applicationMenu.zoomMI());
        zoomPlusMI.setText(app.common.strings.StringBundles.applicationMenu.zoomPlusMI());
        zoomMinusMI.setText(app.common.strings.StringBundles.applicationMenu.zoomMinusMI());
        showInExternalAppMI.setText(app.common.strings.StringBundles.applicationMenu.showInExternalAppMI());
        verifyWithTimeMI.setText(app.common.strings.StringBundles.applicationMenu.verifyWithTimeMI());
        verifyWithPolicyMI.setText(app.common.strings.StringBundles.applicationMenu.verifyWithPolicyMI());
        settingsMI.setText(app.common.strings.StringBundles.applicationMenu.settingsMI());
        userManualMI.setText(app.common.strings.StringBundles.applicationMenu.userManualMI());
        showConversionMI.setText(app.common.strings.StringBundles.applicationMenu.openWebConversion());
        onlineHelpMI.setText(app.common.strings.StringBundles.applicationMenu.onlineHelpMI());
        buyLicenseMI.setText(app.common.strings.StringBundles.applicationMenu.buyLicenseMI());

        // The activate item's text depends on whether a paid license is present. It is read once
        // at construction, since updateLicenseInfoGui does not touch this item.
        if (LicenseStatus.hasPaidLicense()) {
            activateMI.setText(app.bundles.StringBundles.commonStrings.activatePaid());
        } else {
            activateMI.setText(app.common.strings.StringBundles.applicationMenu.activateMI());
        }

        checkUpdatesMI.setText(app.common.strings.StringBundles.applicationMenu.checkUpdatesMI());
        aboutMI.setText(app.common.strings.StringBundles.applicationMenu.aboutMI());
    }

    private void initEvents() {
        // Wires every menu item, and the open label of the empty viewer, to a controller action,
        // then builds the enable predicates and the signature selection callback. It runs on each
        // setController call, with the controller passed there. A click on the empty viewer's
        // label opens the document picker, just like the Open menu item.
        SwingEventHandlers.addEdtMouseListener(multidocViewer.getEmptyViewer().getOpenDocInfoLabel(), new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                getController().openDocumentPicker();
            }
        });

        SwingEventHandlers.addButtonActionHandler(openFileMI, getController(), MainWindowActions::openDocumentPicker);
        SwingEventHandlers.addButtonActionHandler(openFilesForBathSignMI, getController(), MainWindowActions::switchToBatchSign);
        SwingEventHandlers.addButtonActionHandler(openFilesForMultiDocSignMI, getController(), MainWindowActions::switchToMultiDocSign);
        SwingEventHandlers.addButtonActionHandler(openFilesForIntegritySignMI, getController(), MainWindowActions::switchToIntegritySign);
        SwingEventHandlers.addButtonActionHandler(closeMI, getController(), MainWindowActions::closeDocument);
        SwingEventHandlers.addButtonActionHandler(exportDocumentMI, getController(), MainWindowActions::saveMultidocDocument);
        SwingEventHandlers.addButtonActionHandler(exportAttachmentsMI, getController(), MainWindowActions::exportAttachments);
        SwingEventHandlers.addButtonActionHandler(exportValidationReportMI, getController(), MainWindowActions::exportValidationReport);
        SwingEventHandlers.addButtonActionHandler(printMI, getController(), MainWindowActions::printDocument2);
        SwingEventHandlers.addButtonActionHandler(exitAppMenuItem, getController(), MainWindowActions::exitApplication);
        SwingEventHandlers.addButtonActionHandler(addSignatureMI, getController(), MainWindowActions::addSignature);
        SwingEventHandlers.addButtonActionHandler(addTimeStampMI, getController(), MainWindowActions::augmentSignatureT);
        SwingEventHandlers.addButtonActionHandler(augmentSignatureMI_lt, getController(), MainWindowActions::augmentSignatureLT);
        SwingEventHandlers.addButtonActionHandler(augmentSignatureMI_lta, getController(), MainWindowActions::augmentSignatureLTA);
        SwingEventHandlers.addButtonActionHandler(zoomMI, getController(), MainWindowActions::chooseZoom);
        SwingEventHandlers.addButtonActionHandler(zoomPlusMI, getController(), MainWindowActions::zoomIn);
        SwingEventHandlers.addButtonActionHandler(zoomMinusMI, getController(), MainWindowActions::zoomOut);
        SwingEventHandlers.addButtonActionHandler(showInExternalAppMI, getController(), MainWindowActions::showInExternalApp);
        SwingEventHandlers.addButtonActionHandler(verifyWithTimeMI, getController(), MainWindowActions::verifyWithTime);
        SwingEventHandlers.addButtonActionHandler(verifyWithPolicyMI, getController(), MainWindowActions::verifyWithPolicy);
        SwingEventHandlers.addButtonActionHandler(settingsMI, getController(), MainWindowActions::showSettings);
        SwingEventHandlers.addButtonActionHandler(showConversionMI, getController(), MainWindowActions::openConverterSite);
        SwingEventHandlers.addButtonActionHandler(userManualMI, getController(), MainWindowActions::openUserManual);
        SwingEventHandlers.addButtonActionHandler(onlineHelpMI, getController(), MainWindowActions::openWebsite);
        SwingEventHandlers.addButtonActionHandler(buyLicenseMI, getController(), MainWindowActions::openHomepage);
        SwingEventHandlers.addButtonActionHandler(activateMI, getController(), MainWindowActions::activateLicense);
        SwingEventHandlers.addButtonActionHandler(checkUpdatesMI, getController(), MainWindowActions::checkForUpdates);
        SwingEventHandlers.addButtonActionHandler(aboutMI, getController(), MainWindowActions::showAboutDialog);

        // Reads documentLocked at evaluation time, so lockDocument followed by updateComponents
        // disables every item guarded by this predicate.
        final Predicate<Object> noDocLockedPredicate = any -> !documentLocked;
        // True when the controller's options are present and report the sign settings as locked.
        // Settings and About are enabled only while it is false.
        final Predicate<Object> documentUnlockedPredicate =
                any -> getController().getDocument().isPresent() && getController().getDocument().get().isSignSettingsLocked();

        Map<JComponent, Predicate<Object>> predics = new HashMap<>();

        predics.put(openFileMI, noDocLockedPredicate);
        // The batch and multi-document items are enabled only outside both of those modes and
        // while unlocked. The integrity item is enabled only outside integrity mode.
        predics.put(openFilesForBathSignMI, Predicates.and(Predicates.not(getController().isBatchSignMode),
                Predicates.not(getController().isMultiDocSignMode), noDocLockedPredicate));
        predics.put(openFilesForMultiDocSignMI, Predicates.and(Predicates.not(getController().isBatchSignMode),
                Predicates.not(getController().isMultiDocSignMode), noDocLockedPredicate));
        predics.put(openFilesForIntegritySignMI,
                Predicates.and(Predicates.not(getController().isIntegritySignMode), noDocLockedPredicate));

        // Close needs an opened file or an active batch or multi-document mode, together with an
        // unlocked document.
        predics.put(closeMI, Predicates.and(Predicates.or(getController().hasOpenedFile, getController().isBatchSignMode,
                getController().isMultiDocSignMode), noDocLockedPredicate));
        predics.put(exportDocumentMI, getController().hasOpenedFile);
        predics.put(exportAttachmentsMI, getController().hasAttachments);
        predics.put(exportValidationReportMI, getController().isVerifyMode);
        predics.put(printMI, getController().hasOpenedFile);
        predics.put(zoomMI, getController().hasOpenedFile);
        predics.put(zoomMinusMI, getController().hasOpenedFile);
        predics.put(zoomPlusMI, getController().hasOpenedFile);
        predics.put(showInExternalAppMI, getController().hasOpenedFile);

        // The signing, augmentation and verify-with items follow only the controller's verify-mode
        // predicate and ignore the lock flag.
        predics.put(addSignatureMI, getController().isVerifyMode);
        predics.put(verifyWithPolicyMI, getController().isVerifyMode);
        predics.put(verifyWithTimeMI, getController().isVerifyMode);
        predics.put(addTimeStampMI, getController().isVerifyMode);
        predics.put(augmentSignatureMI_lt, getController().isVerifyMode);
        predics.put(augmentSignatureMI_lta, getController().isVerifyMode);
        predics.put(settingsMI, Predicates.not(documentUnlockedPredicate));
        predics.put(aboutMI, Predicates.not(documentUnlockedPredicate));

        predics.put(checkUpdatesMI, noDocLockedPredicate);
        predics.put(activateMI, noDocLockedPredicate);
        // The empty viewer component is disabled as well once the document is locked.
        predics.put(multidocViewer.getEmptyViewer(), noDocLockedPredicate);

        // Frozen as an immutable copy. Guava's ImmutableMap rejects null keys and values, so every
        // widget and predicate placed here must already exist.
        componentsPredicates = ImmutableMap.copyOf(predics);

        // Ignores its document argument and reads the selected entry from the signatures tree
        // instead. The selected signature's documents open without stylesheets; an empty list
        // still opens and then shows the no-documents message. The verify view's warnings are
        // updated from that signature's status and the current verify result. A
        // PrerequisiteException is passed on through Throwables.propagate.
        signatureSelectionListener = document -> {
            SignatureAttributeModel.SignatureEntry selectedSignature = getDocumentVerifyComponent().getView().getSignaturesComponent().getView()
                    .getSelectedSignature();

            try {
                multidocViewer.openDocumentsInfo(selectedSignature.documents, ImmutableMap.of());
                if (selectedSignature.documents.isEmpty()) {
                	MessageDialogs.showMessage(this, app.bundles.StringBundles.errorStrings.noSignedDocuments());
                }

                getDocumentVerifyComponent().getView().updateWarnings(
                        selectedSignature.signatureStatus, getDocumentVerifyComponent().getModel().getVerifyResult());

            } catch (PrerequisiteException e) {
                Throwables.propagate(e);
            }
        };
    }

    public void switchView(MainWindowType type) {
        // Sets the current picker from the matching memoized supplier, building that controller on
        // first use. The three multi-file modes show the right panel. Verify-or-sign blanks the
        // viewer instead, and because the picker is assigned first, showBlankDocument sees verify
        // mode and hides the right panel.
        switch (type) {
        	case SignOrVerifyWindow : 
        		currentDocumentPicker = documentVerifyComponent.get(); 
        		break;
        	case IntegritySignWindow: 
        		currentDocumentPicker = integritySignComponent.get(); 
        		rightPanelSetVisible(true); 
        		break;
            case BatchSignWindow    : 
            	currentDocumentPicker = batchSignComponent.get(); 
            	rightPanelSetVisible(true); 
            	break;
            case MultiDocSignWindow : 
            	currentDocumentPicker = multidocSignComponent.get(); 
            	rightPanelSetVisible(true); 
            	break;
            default                 : 
            	break;
        }

        if (type == MainWindowType.SignOrVerifyWindow) {
            showBlankDocument();
        }
        
        // Clearing before adding leaves exactly one picker view in the scroll pane's panel.
        jPanel1.removeAll();
    	jPanel1.add(currentDocumentPicker.getView(), BorderLayout.CENTER);
        rightPanel.updateUI();
        // A new drop target is installed on every switch unless the document is locked; in that
        // case passing null removes any earlier one. The memoized supplier only wraps this panel,
        // so drops always reach this instance.
        multidocViewer.setDropTarget(documentLocked ? null : createDropTarget(Suppliers.memoize(() -> this)));
        // The null check covers calls made before initEvents has built the predicate map.
        if (componentsPredicates != null) {
            updateComponents();
        }
        UiUtils.utilizeUi(this);
    }

    private void initComponents() {
        // Creates every widget, builds the five menus with their keyboard shortcuts, and lays out
        // the split pane and the status bar. Menu texts assigned here are overwritten by
        // initResourceBundles for every menu and item it covers.
        mainMenuBar = new JMenuBar();
        fileMenu = new JMenu();
        openFileMI = new JMenuItem();
        openFilesForBathSignMI = new JMenuItem();
        openFilesForMultiDocSignMI = new JMenuItem();
        openFilesForIntegritySignMI = new JMenuItem();
        closeMI = new JMenuItem();
        jSeparator4 = new JPopupMenu.Separator();
        exportDocumentMI = new JMenuItem();
        exportAttachmentsMI = new JMenuItem();
        exportValidationReportMI = new JMenuItem();
        jSeparator5 = new JPopupMenu.Separator();
        printMI = new JMenuItem();
        jSeparator8 = new JPopupMenu.Separator();
        exitAppMenuItem = new JMenuItem();
        addingMenu = new JMenu();
        addSignatureMI = new JMenuItem();
        addTimeStampMI = new JMenuItem();
        augmentSignatureMI_lt = new JMenuItem();
        augmentSignatureMI_lta = new JMenuItem();
        viewMenu = new JMenu();
        zoomMI = new JMenuItem();
        zoomPlusMI = new JMenuItem();
        zoomMinusMI = new JMenuItem();
        jSeparator6 = new JPopupMenu.Separator();
        showInExternalAppMI = new JMenuItem();
        toolsMenu = new JMenu();
        verifyWithTimeMI = new JMenuItem();
        verifyWithPolicyMI = new JMenuItem();
        jSeparator7 = new JPopupMenu.Separator();
        settingsMI = new JMenuItem();
        jSeparator11 = new javax.swing.JPopupMenu.Separator();
        showConversionMI = new JMenuItem();
        helpMenu = new JMenu();
        userManualMI = new JMenuItem();
        onlineHelpMI = new JMenuItem();
        jSeparator9 = new JPopupMenu.Separator();
        buyLicenseMI = new JMenuItem();
        activateMI = new JMenuItem();
        jSeparator10 = new JPopupMenu.Separator();
        checkUpdatesMI = new JMenuItem();
        aboutMI = new JMenuItem();
        splitPane = new JSplitPane();
        documentPanel = new JPanel();
        rightPanel = new JPanel();
        rightScrollPane = new JScrollPane();
        jPanel1 = new JPanel();
        statusBarPanel = new JPanel();
        filePathIcon = new JLabel();
        filePathLabel = new JLabelWithPopup();
        jSeparator3 = new JSeparator();
        documentTypeIcon = new JLabel();
        documentTypeLabel = new JLabel();
        jSeparator1 = new JSeparator();
        signatureTypeIcon = new JLabel();
        signatureTypeLabel = new JLabel();
        jSeparator2 = new JSeparator();
        premiumIcon = new JLabel();
        licenseLabel = new JLabel();
        progressBarPanel = new JPanel();

        mainMenuBar.setFont(UiUtils.defaultFont.get());

        fileMenu.setText("S\u00fabor");

        // Shortcuts: Ctrl+O open, Ctrl+F4 close, Ctrl+E export, Ctrl+P print, Ctrl+Q exit, Ctrl
        // with keypad plus and minus for zoom, and F1 alone for the user manual.
        openFileMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK));
        openFileMI.setText("Otvori\u0165...");
        fileMenu.add(openFileMI);

        openFilesForBathSignMI.setText("Hromadn\u00fd podpis");
        fileMenu.add(openFilesForBathSignMI);

        openFilesForMultiDocSignMI.setText("Spojenie dokumentov podpisom");
        fileMenu.add(openFilesForMultiDocSignMI);

        openFilesForIntegritySignMI.setText("Otvori\u0165 pre integritn\u00fd podpis...");
        fileMenu.add(openFilesForIntegritySignMI);

        closeMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.CTRL_DOWN_MASK));
        closeMI.setText("Zatvori\u0165");
        fileMenu.add(closeMI);
        fileMenu.add(jSeparator4);

        exportDocumentMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_DOWN_MASK));
        exportDocumentMI.setText("Exportova\u0165 dokument...");
        fileMenu.add(exportDocumentMI);

        exportAttachmentsMI.setText("Exportova\u0165 sprievodn\u00e9 s\u00fabory...");
        fileMenu.add(exportAttachmentsMI);

        exportValidationReportMI.setText("Exportova\u0165 valida\u010dn\u00fd report...");
        fileMenu.add(exportValidationReportMI);
        fileMenu.add(jSeparator5);

        printMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK));
        printMI.setText("Tla\u010di\u0165...");
        fileMenu.add(printMI);
        fileMenu.add(jSeparator8);

        exitAppMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_DOWN_MASK));
        exitAppMenuItem.setText("Ukon\u010di\u0165");
        fileMenu.add(exitAppMenuItem);

        mainMenuBar.add(fileMenu);

        addingMenu.setText("Prida\u0165");

        addSignatureMI.setText("Podpis");
        addingMenu.add(addSignatureMI);

        addTimeStampMI.setText("\u010casov\u00fa pe\u010diatku");
        addingMenu.add(addTimeStampMI);

        augmentSignatureMI_lt.setText("\u00dapln\u00fa inform\u00e1ciu");
        addingMenu.add(augmentSignatureMI_lt);

        augmentSignatureMI_lta.setText("\u00dapln\u00fa inform\u00e1ciu (arch\u00edvnu)");
        addingMenu.add(augmentSignatureMI_lta);

        mainMenuBar.add(addingMenu);

        viewMenu.setText("Zobrazi\u0165");

        zoomMI.setText("Zv\u00e4\u010d\u0161enie...");
        viewMenu.add(zoomMI);

        zoomPlusMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, KeyEvent.CTRL_DOWN_MASK));
        zoomPlusMI.setText("Zv\u00e4\u010d\u0161i\u0165");
        viewMenu.add(zoomPlusMI);

        zoomMinusMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, KeyEvent.CTRL_DOWN_MASK));
        zoomMinusMI.setText("Zmen\u0161i\u0165");
        viewMenu.add(zoomMinusMI);
        viewMenu.add(jSeparator6);

        showInExternalAppMI.setText("Zobrazi\u0165 v externej aplik\u00e1cii");
        viewMenu.add(showInExternalAppMI);

        mainMenuBar.add(viewMenu);

        toolsMenu.setText("N\u00e1stroje");

        verifyWithTimeMI.setText("Overi\u0165 k \u010dasu...");
        toolsMenu.add(verifyWithTimeMI);

        verifyWithPolicyMI.setText("Overi\u0165 k politike...");
        toolsMenu.add(verifyWithPolicyMI);
        toolsMenu.add(jSeparator7);

        settingsMI.setText("Nastavenia");
        toolsMenu.add(settingsMI);
        toolsMenu.add(jSeparator11);

        showConversionMI.setText("jMenuItem1");
        toolsMenu.add(showConversionMI);

        mainMenuBar.add(toolsMenu);

        helpMenu.setText("Pomoc");

        userManualMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        userManualMI.setText("Pou\u017e\u00edvate\u013esk\u00e1 pr\u00edru\u010dka");
        helpMenu.add(userManualMI);

        onlineHelpMI.setText("Online n\u00e1poveda a podpora");
        helpMenu.add(onlineHelpMI);
        helpMenu.add(jSeparator9);

        buyLicenseMI.setText("Zak\u00fapi\u0165 licenciu");
        helpMenu.add(buyLicenseMI);

        activateMI.setText("Aktivova\u0165");
        helpMenu.add(activateMI);
        helpMenu.add(jSeparator10);

        checkUpdatesMI.setText("Skontrolova\u0165 aktukaliz\u00e1cie");
        helpMenu.add(checkUpdatesMI);

        aboutMI.setText("O aplik\u00e1cii");
        helpMenu.add(aboutMI);

        mainMenuBar.add(helpMenu);

        // The split pane fills the center of this panel, and the status bar sits at its south
        // edge.
        setLayout(new java.awt.BorderLayout());

        splitPane.setBorder(null);
        // This is only the initial divider position; updateDividerLocation replaces it whenever
        // the right panel is shown after being hidden.
        splitPane.setDividerLocation(706);
        // A resize weight of 1.0 gives all extra width to the left document side, so the right
        // panel keeps its width when the window grows.
        splitPane.setResizeWeight(1.0);
        splitPane.setMaximumSize(null);

        documentPanel.setLayout(new BorderLayout());
        splitPane.setLeftComponent(documentPanel);

        // The right panel may shrink to 100 pixels wide and prefers 350.
        rightPanel.setMinimumSize(new java.awt.Dimension(100, 22));
        rightPanel.setPreferredSize(new java.awt.Dimension(350, 701));
        rightPanel.setLayout(new BorderLayout());

        rightScrollPane.setBorder(null);
        rightScrollPane.setMaximumSize(null);
        rightScrollPane.setMinimumSize(null);
        rightScrollPane.setPreferredSize(null);

        // This panel sits inside the right scroll pane and is the slot that switchView fills with
        // the current picker's view.
        jPanel1.setLayout(new java.awt.BorderLayout());
        rightScrollPane.setViewportView(jPanel1);

        rightPanel.add(rightScrollPane, BorderLayout.CENTER);

        splitPane.setRightComponent(rightPanel);

        add(splitPane, java.awt.BorderLayout.CENTER);

        // Row 0 of the status bar holds eleven cells: the file path icon and label, then the type,
        // signature and license icon-label pairs, each pair preceded by a bevelled separator. Row
        // 1 holds the progress bar panel.
        statusBarPanel.setLayout(new GridBagLayout());

        filePathIcon.setEnabled(false);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 6, 0, 6);
        statusBarPanel.add(filePathIcon, gridBagConstraints);

        filePathLabel.setText("   ");
        filePathLabel.setMaximumSize(null);
        filePathLabel.setMinimumSize(null);
        filePathLabel.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // Only the file path label has horizontal weight, so it absorbs all spare width and pushes
        // the other cells to the right end.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 12);
        statusBarPanel.add(filePathLabel, gridBagConstraints);

        jSeparator3.setBorder(BorderFactory.createBevelBorder(0));
        jSeparator3.setPreferredSize(new Dimension(2, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        statusBarPanel.add(jSeparator3, gridBagConstraints);

        documentTypeIcon.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 6, 0, 6);
        statusBarPanel.add(documentTypeIcon, gridBagConstraints);

        documentTypeLabel.setMaximumSize(null);
        documentTypeLabel.setMinimumSize(null);
        documentTypeLabel.setName("");
        documentTypeLabel.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 0, 12);
        statusBarPanel.add(documentTypeLabel, gridBagConstraints);

        jSeparator1.setBorder(BorderFactory.createBevelBorder(0));
        jSeparator1.setPreferredSize(new Dimension(2, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        statusBarPanel.add(jSeparator1, gridBagConstraints);

        signatureTypeIcon.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 6, 0, 6);
        statusBarPanel.add(signatureTypeIcon, gridBagConstraints);

        signatureTypeLabel.setMaximumSize(null);
        signatureTypeLabel.setMinimumSize(null);
        signatureTypeLabel.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 0, 12);
        statusBarPanel.add(signatureTypeLabel, gridBagConstraints);

        jSeparator2.setBorder(BorderFactory.createBevelBorder(0));
        jSeparator2.setPreferredSize(new Dimension(2, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        statusBarPanel.add(jSeparator2, gridBagConstraints);

        premiumIcon.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 6, 0, 6);
        statusBarPanel.add(premiumIcon, gridBagConstraints);

        licenseLabel.setText("Premium");
        licenseLabel.setMaximumSize(null);
        licenseLabel.setMinimumSize(null);
        licenseLabel.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 0, 12);
        statusBarPanel.add(licenseLabel, gridBagConstraints);

        progressBarPanel.setRequestFocusEnabled(false);
        progressBarPanel.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        // A gridwidth of 11 matches the eleven cells of row 0, so the progress panel spans the
        // whole bar.
        gridBagConstraints.gridwidth = 11;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        statusBarPanel.add(progressBarPanel, gridBagConstraints);

        add(statusBarPanel, BorderLayout.SOUTH);
    }

    private void setMemoryProgressbarVisibility(boolean visible) {
        // Each call with true adds a new ProgressPanel to the holder. Hiding only hides the holder
        // and keeps whatever panel is already inside.
        if (visible) {
            progressBarPanel.add(new ProgressPanel(), BorderLayout.CENTER);
            progressBarPanel.setVisible(true);
        } else {
            progressBarPanel.setVisible(false);
        }
    }

    public JSplitPane getSplitPane() {
        return splitPane;
    }

    public void updateView(Document2 document) {
        // A non-null document is stored in the controller's model, and the model's listeners are
        // notified. A null document only blanks the viewer and the labels. The application's own
        // user and runtime exceptions pass through unchanged. Any other throwable, errors
        // included, blanks the viewer and is rethrown as a DortaRaUserException carrying the
        // file-loading message.
        try {
            log.debug("showing document in MainWindowPanel: {}", document);
            if (document != null) {
                getController().getModel().setDocument(Optional.of(document));
                getController().getModel().notifyListeners();
            } else {
                showBlankDocument();
            }
        } catch (DortaRaUserException e) {
            throw e;
        } catch (DortaRaRuntimeException e) {
        	throw e;
        } catch (Throwable e) {
            showBlankDocument();
            throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.fileLoading(), e);
        }
    }

    public void showBlankDocument() {
        // Closes every open document in the viewer and clears the three status labels. The right
        // panel is hidden only in verify-or-sign mode; in the multi-file modes it stays visible.
        multidocViewer.allDocuments.closeAllDocuments();
        documentTypeLabel.setText("");
        signatureTypeLabel.setText("");
        filePathLabel.setText("");
        if (isDocumentVerifyOrSignMode()) {
            rightPanelSetVisible(false);
        }
    }
    
    public final void resetView() {
        // Order matters. The viewer is blanked and the old picker's busy state cleared while that
        // picker is still current. Then all four suppliers are replaced so each controller is
        // rebuilt on next use, and switchView immediately builds the new verify controller. The
        // method is final, so subclasses cannot change this sequence.
        showBlankDocument();
        if (currentDocumentPicker != null) {
            UiUtils.BusyTracker.resetBusy(currentDocumentPicker.getView());
        }

        documentVerifyComponent  = Suppliers.memoize(this::createDocumentVerifyComponent);
        batchSignComponent       = Suppliers.memoize(this::createBatchSignComponent);
        multidocSignComponent    = Suppliers.memoize(this::createMultiDocSignComponent);
        integritySignComponent   = Suppliers.memoize(this::createIntegritySignComponent);

        switchView(MainWindowType.SignOrVerifyWindow);
        // After switchView the right panel is already hidden. This call therefore counts as a
        // change and also recomputes the divider and refreshes the panel's UI.
        rightPanelSetVisible(false);
    }

    public void setToolbarVisibility(boolean visible) {
        // This and the following view methods forward directly to the viewer's currentDocument.
        multidocViewer.currentDocument.setToolBarVisible(visible);
    }

    public Rectangle getDocumentBounds(int page) {
        return multidocViewer.currentDocument.getDocumentBounds2(page);
    }

    public Object getDocumentView() {
        return multidocViewer.currentDocument.getDocumentView2();
    }

    public float getZoom() {
        return multidocViewer.currentDocument.getZoom2();
    }

    public int getCurrentPageNumber() {
        return multidocViewer.currentDocument.getCurrentPageNumber2();
    }

    public void setCurrentPage(int newPage) {
        multidocViewer.currentDocument.setCurrentPage2(newPage);
    }

    public void setDocumentToActualSize() {
        multidocViewer.currentDocument.setActualSize();
    }

    public void zoomInDocument() {
        multidocViewer.currentDocument.zoomIn2();
    }

    public void zoomOutDocument() {
        multidocViewer.currentDocument.zoomOut2();
    }

    public void zoomDocument(float zoomLevel) {
        multidocViewer.currentDocument.setZoom2(zoomLevel);
    }

    public void printDocument() {
        // On macOS the file is sent to a print service through javax.print; on every other system
        // the viewer's own print routine is used.
        if (OsUtil.isMac()) {
            printDocumentOnMac();
        } else {
            multidocViewer.currentDocument.print2();
        }
    }

    
    private void printDocumentOnMac() {
        // Needs the opened document to exist as a file on disk. Only services that accept the PDF
        // input-stream flavor are offered, with the default service preselected and the dialog at
        // screen position 200, 200. With no such service an error dialog is shown and nothing
        // prints.
        File documentFile = multidocViewer.currentDocument.getOpenedDocument().getFile();
        if (documentFile != null && documentFile.exists()) {
            // The stream is opened before the dialog is shown and is closed by try-with-resources
            // when this block ends, whether printing succeeds, fails or is cancelled. I/O and
            // print errors are logged and shown to the user.
            try (FileInputStream fis = new FileInputStream(documentFile)) {
                DocFlavor pdfFlavor = DocFlavor.INPUT_STREAM.PDF;
                PrintService[] printServices = PrintServiceLookup.lookupPrintServices(pdfFlavor, null);
                if (printServices.length == 0) {
                    log.error("No printers found.");
                    JOptionPane.showMessageDialog(this, "No printers found.", "Print Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                PrintService printService = PrintServiceLookup.lookupDefaultPrintService();
                PrintService selectedPrintService = ServiceUI.printDialog(null, 200, 200, printServices, printService,
                        pdfFlavor, new HashPrintRequestAttributeSet());
                if (selectedPrintService == null) {
                    return; // User canceled the print dialog
                    
                }
                DocPrintJob printJob = selectedPrintService.createPrintJob();
                SimpleDoc simpleDoc = new SimpleDoc(fis, pdfFlavor, null);
                printJob.print(simpleDoc, new HashPrintRequestAttributeSet());
            } catch (IOException | PrintException e1) {
                log.error("Printing failed: {}", e1.getMessage(), e1);
                JOptionPane.showMessageDialog(this, "Printing failed: " + e1.getMessage(), "Print Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        } else {
            // Fallback to the default print method if the document file is not found
            multidocViewer.currentDocument.print2();
        }
    }
    
    public void exportDocument() {
    }

    public void lockDocument() {
        // Locking is one-way in this class. It refreshes the enable states at once, while the drop
        // target is removed only on the next switchView.
        documentLocked = true;
        updateComponents();
    }

    public boolean isDocumentLocked() {
        return documentLocked;
    }

    /**
     * One constant per picker mode; switchView maps each to its memoized controller and decides
     * the right panel's visibility from it.
     */
    public static enum MainWindowType {
        SignOrVerifyWindow, IntegritySignWindow, BatchSignWindow, MultiDocSignWindow
    }
    
}
