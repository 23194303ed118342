/*
 * Builds the shared multi-file signing screen: a title label above a signature-settings view whose
 * documents area holds a batch documents list. Outside code fills, reads, selects and locks that
 * list through the nested FilesAccessor, which the public files field exposes. Row changes in the
 * list's table update the documents-to-sign count in the settings view. Selection changes go to
 * the document listener and re-check the list for PDFs with embedded files. Pressing the sign
 * button runs the time-stamp check and then activates the controller, while the subclasses shown
 * here only set titles.
 */
package com.brisarex.dortara.app.implementations.views.mainpanels.multifilespanels;

import com.brisarex.ValidationUtils;
import com.brisarex.common.QConstants;
import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.dortara.app.SignatureSettingsController;
import com.brisarex.dortara.app.implementations.views.mainpanels.AbstractDocProcessingPanel;
import com.brisarex.dortara.app.implementations.views.mainpanels.SignatureSettingsPanel;
import com.brisarex.dortara.app.listcomponents.BatchDocumentsListComponent;
import com.brisarex.dortara.app.listcomponents.FilesListComponent;
import com.brisarex.dortara.app.utils.SwingEventHandlers;
import com.brisarex.dortara.app.utils.TimeStampValidator;
import com.brisarex.dortara.app.utils.UiUtils;
import app.documents.Document2;
import signing3.AbstractMultiFilesSignController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractMultiFilesSignPanel extends AbstractDocProcessingPanel<ObservableModel, AbstractMultiFilesSignController> {
    private static final Logger log = LogManager.getLogger(AbstractMultiFilesSignPanel.class);
    /**
     * Created during field initialization, before the constructor body runs; its methods reach
     * filesListComponent, so they only work once the constructor has assigned that field.
     */
    public final FilesAccessor files = new FilesAccessor();
    private final SignatureSettingsController signSettingsComponent;
    private final FilesListComponent filesListComponent;
    private JPanel signSettingsPanel;
    private JLabel titleLabel;

    public SignatureSettingsController getSignSettingsComponent() {
        return signSettingsComponent;
    }

    public abstract String getTitle();

    public class FilesAccessor {
        public List<FilesListComponent.FileItem> getFiles() {
            return filesListComponent.getModel().getItems();
        }

        public FilesListComponent.FileItem getSelectedFile() {
            return filesListComponent.getController().getSelectedItem();
        }

        public void clearSelection() {
            filesListComponent.getView().setSelectedRow(-1);
        }

        public void addFile(Document2 doc) {
            FilesListComponent.FilesListModel filesModel = filesListComponent.getModel();
            FilesListComponent.FileItem item = new FilesListComponent.FileItem(doc);
            filesModel.resolveItem(item);
        }

        /**
         * Adds the documents one at a time, in list order, through addFile.
         */
        public void addFiles(List<? extends Document2> doc) {
            doc.forEach(this::addFile);
            int count = filesListComponent.getModel().getItems().size();
        }

        public int getFileCount() {
            return filesListComponent.getModel().getItems().size();
        }

        public void removeSelectedFiles() {
            filesListComponent.getController().removeSelected();
        }

        public void clearDropTargets() {
            filesListComponent.getController().getFilesDropTarget().setActive(false);
        }

        public void clear() {
            filesListComponent.getModel().clear();
        }

        public void refresh() {
            filesListComponent.getModel().refresh();
        }

        /**
         * Replaces the listed files by the given documents.
         */
        public void setDocuments(List<? extends Document2> documents) {
            // Clearing first makes this a replacement rather than an append, and an empty list
            // leaves the file list empty.
            clear();
            addFiles(documents);
        }

        public void selectFirst() {
            filesListComponent.getController().selectFirst();
        }

        /**
         * Keeps the listed files fixed: files can no longer be dropped in, added or removed.
         */
        public void lock() {
            // Deactivates the drop target and disables the add and remove buttons, but leaves the
            // current items and selection as they are.
            clearDropTargets();
            filesListComponent.getView().disableAddRemoveButtons();
        }

    }

    /**
     * Subclass constructors can call this because the superclass constructor has already created
     * titleLabel in initComponents.
     */
    public void setTitleLabel(String text) {
        this.titleLabel.setText(text);
    }


    @Override
    public void modelChanged(ObservableModel model) {
    }

    /**
     * Order matters here. initComponents creates titleLabel and signSettingsPanel, and both
     * sub-components must exist before the count listener and customInitComponents use them.
     * Events are wired last, once the sign button's view is in place.
     */
    public AbstractMultiFilesSignPanel() {
        initComponents();
        this.signSettingsComponent = new SignatureSettingsController();
        this.filesListComponent = new BatchDocumentsListComponent();
        initializeDocumentCountListener();
        customInitComponents();
        customInitEvents();
    }

    private void initializeDocumentCountListener() {
        JTable mainTable = this.filesListComponent.getView().getMainTable();
        // Shows the starting count right away, since the listener below only reacts to later model
        // changes.
        refreshDocumentCountLabel(mainTable.getRowCount());

        mainTable.getModel().addTableModelListener(e -> {
            // The label update is queued with invokeLater, so the row count is read after the
            // current model event has been handled.
            SwingUtilities.invokeLater(() -> refreshDocumentCountLabel(mainTable.getRowCount()));
        });
    }

    private void refreshDocumentCountLabel(int docCount) {
        this.signSettingsComponent.getView().setNumberOfDocumentsToSignLabel(docCount);
    }

    public void disableAddRemoveButtons() {
        this.filesListComponent.getView().disableAddRemoveButtons();
    }

    private void customInitComponents() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1;
        gbc.weightx = 1;

        signSettingsPanel.add(signSettingsComponent.getView(), BorderLayout.CENTER);
        // The settings panel's height is pinned to the view's preferred height plus 16 pixels. For
        // example, a view preferring 400 pixels gives minimum, preferred and maximum heights of
        // 416, while the width may range from 0 upward with 100 preferred.
        int prefferedPanelSize = signSettingsComponent.getView().getPreferredSize().height + 16;

        signSettingsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, prefferedPanelSize));
        signSettingsPanel.setMinimumSize(new Dimension(0, prefferedPanelSize));
        signSettingsPanel.setPreferredSize(new Dimension(100, prefferedPanelSize));

        // files lists pane
        signSettingsComponent.getView().getDocumentsPanel().setVisible(true);
        signSettingsComponent.getView().getDocumentsPanel().add(filesListComponent.getView(), BorderLayout.CENTER);
        // Each selection change passes the selected item's document, or null when nothing is
        // selected, to the document listener if one is set. It then recomputes the embedded-files
        // warning across the whole list.
        filesListComponent.getController().setSelectionListener(item -> {
            if (getDocumentListener() != null) {
                if (item != null) {
                    getDocumentListener().accept(item.getModel());
                } else {
                    getDocumentListener().accept(null);
                }
            }
            updateWarningForEmbeddedFilesInPdfDocuments();
        });

        // These colours override the grey foreground set in initComponents, which ran earlier in
        // the constructor.
        titleLabel.setForeground(Color.black);
        titleLabel.setBackground(QConstants.LIGHT_GREY);
    }

    /**
     * The warning is always hidden first and shown again only if some file whose name ends in
     * ".pdf" (case-sensitive) has embedded files. The loop stops at the first such file, and an
     * empty list leaves the warning hidden.
     */
    public void updateWarningForEmbeddedFilesInPdfDocuments() {
        List<FilesListComponent.FileItem> files = filesListComponent.getModel().getItems();
        SignatureSettingsPanel signSettingsComponent = this.signSettingsComponent.getView();
        signSettingsComponent.deleteAndHideWarningForEmbeddedFilesInPdfDocument();
        for (FilesListComponent.FileItem file : files) {
            if (file.getName().endsWith(".pdf"))
                if (ValidationUtils.hasEmbeddedFiles(file.getModel().getFile())) {
                    signSettingsComponent.updateAndShowWarningForEmbeddedFilesInPdfDocument(app.bundles.StringBundles.warningBundle.embeddedFilesInPdfDocuments());
                    break;
                }
        }
    }

    /**
     * The sign button does nothing without a controller. With one,
     * TimeStampValidator.checkBeforeSign receives the panel, the settings view and the current
     * file count, and can stop the action before activate is called.
     */
    private void customInitEvents() {
        SwingEventHandlers.addButtonActionListener(signSettingsComponent.getView().getSignButton(), e -> {
            if (getController() != null) {
                if (!TimeStampValidator.checkBeforeSign(this, signSettingsComponent.getView(), this.files.getFileCount())) {
                    return;
                }
                getController().activate();
            }
        });
    }

    /**
     * Lays out two rows in a GridBagLayout: the title label on row 0, stretched horizontally with
     * a 40-pixel minimum and preferred height, and the settings panel on row 1, taking all extra
     * space with 12 pixels above and 16 on each side. The label text set here stays unless a
     * subclass calls setTitleLabel.
     */
    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        titleLabel = new JLabel();
        signSettingsPanel = new JPanel();

        //======== this ========
        setFont(UiUtils.defaultFont.get());
        setMinimumSize(new Dimension(200, 550));
        setPreferredSize(new Dimension(300, 550));
        setLayout(new GridBagLayout());

        //---- titleLabel ----
        titleLabel.setFont(UiUtils.defaultFont.get().deriveFont(Font.BOLD, 14f));
        titleLabel.setForeground(new Color(153, 153, 153));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("Hromadn\u00fd podpis");
        titleLabel.setAlignmentX(0.5F);
        titleLabel.setMinimumSize(new Dimension(99, 40));
        titleLabel.setOpaque(true);
        titleLabel.setPreferredSize(new Dimension(99, 40));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(titleLabel, gbc);

        //======== signSettingsPanel ========
        signSettingsPanel.setFont(UiUtils.defaultFont.get());
        signSettingsPanel.setMaximumSize(new Dimension(2147483647, 2147483647));
        signSettingsPanel.setMinimumSize(new Dimension(0, 0));
        signSettingsPanel.setLayout(new BorderLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(12, 16, 0, 16);
        add(signSettingsPanel, gbc);
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }
}
