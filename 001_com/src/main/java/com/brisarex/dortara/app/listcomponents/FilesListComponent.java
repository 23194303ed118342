/*
 * Builds a reusable table of documents, each row wrapping a Document2 together with its file. The
 * model keeps a set of absolute paths beside its item list, so one file cannot be listed twice.
 * The controller turns chosen documents into rows, opens a row's file as its details and exports a
 * row by writing its bytes. Subclasses pass in a panel with their own columns and toolbar, and the
 * button columns open a row's data from a temporary copy or save it where the user chooses.
 */
package com.brisarex.dortara.app.listcomponents;

import com.brisarex.components.mvcpattern.ListItem;
import com.brisarex.components.table.TableColumns;
import com.brisarex.components.table.TableComponent;
import com.brisarex.components.table.TableMvcControllerForFiles;
import com.brisarex.components.table.models.ListTableModel;
import com.brisarex.components.table.views.AbstractPanel;
import com.brisarex.components.table.views.TablePanel;
import com.brisarex.dortara.app.utils.ErrorReporter;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.qsigncommons.file.QFiles;
import com.brisarex.dortara.qsigncommons.file.QTempFiles;
import com.google.common.collect.ImmutableList;
import app.documents.Document2;
import app.filechooser.FilesListItemChooser;
import app.common.strings.StringBundles;
import app.ui.Services;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Window;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JFileChooser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FilesListComponent extends TableComponent<
        FilesListComponent.FilesListModel,
        FilesListComponent.FilesListTablePanel,
        FilesListComponent.FilesListController> {
    private static final Logger logger = LogManager.getLogger(FilesListComponent.class);

    /**
     * The panel is passed in so each list can choose its columns and toolbar, while the model and
     * controller are always the file-list ones.
     */
    public FilesListComponent(FilesListTablePanel panel) {
        super(new FilesListModel(), panel, new FilesListController());
    }

    public static class FilesListModel extends ListTableModel<FileItem> {
        /**
         * Absolute paths of the listed files, kept in step with the item list by addItem,
         * removeItem and clearAll.
         */
        private final Set<String> openedPaths = new TreeSet<>();

        // Rejects a file whose absolute path is already in the list
        @Override
        protected FileItem addItem(FileItem item) {
            String path = item.file.getAbsolutePath();
            // A duplicate returns null and leaves both the set and the list unchanged, so adding
            // the same file twice lists it only once.
            if (openedPaths.contains(path)) {
                return null;
            }
            openedPaths.add(path);
            return super.addItem(item);
        }

        @Override
        protected boolean removeItem(FileItem item) {
            // The path is freed before the item is removed, so the same file can be added again
            // later.
            openedPaths.remove(item.file.getAbsolutePath());
            return super.removeItem(item);
        }

        /**
         * Clears the path set as well as the list; clearing only the list would make every file
         * that was listed be rejected as a duplicate afterwards.
         */
        public void clearAll() {
            openedPaths.clear();
            getItems().clear();
        }
    }

    public static class FilesListController extends TableMvcControllerForFiles<FileItem> {
        public FilesListController() {
            super();

            setDataModel(FilesListItemChooser.getInstance());
        }

        @Override
        public void showDetails() {
            // For a file row, details means opening its file with UiUtils.openFile rather than
            // showing a details panel.
            Document2 model = getSelectedItem().getModel();
            UiUtils.openFile(model.getFile());
        }

        @Override
        protected FileItem createItem(Document2 document) {
            return new FileItem(document);
        }

        @Override
        protected void exportItem(FileItem itemForExport, File newFile) {
            // Exports the document's in-memory bytes from getData, not a copy of its file on disk,
            // to the chosen target's absolute path.
            byte[] data = itemForExport.model.getData();
            QFiles.saveByteData_unchecked(data, newFile.getAbsolutePath());
        }
    }

    public static class FilesListTablePanel extends TablePanel<FilesListController> {
        public FilesListTablePanel(List<TableColumns.TableColumn> columns) {
            super(columns);
            // Defaults for subclasses: paging hidden, sorting off, and remove, clear and details
            // in a small bottom-left toolbar; a subclass can change these after calling super.
            paging.hide();
            toolbar.showAt(AbstractPanel.POSITION.BOTTOM_LEFT)
                    .addRemoveButton().addClearButton().addDetailsButton();

            setToolbarStyle(AbstractPanel.TOOLBAR_STYLE.SMALL);
            table.sortable(false);
        }
    }

    public static class FileItem extends ListItem {
        private final Document2 model;
        private final File file;

        public FileItem(Document2 model) {
            this.model = model;
            // The file is read once here, so later duplicate checks and removals use the path the
            // document had when the row was made.
            this.file = model.getFile();
        }

        public Document2 getModel() {
            return model;
        }

        public File getFile() {
            return file;
        }

        public String getName() {
            return model.getName();
        }

        public String getPath() {
            // The path column shows the document's display name, not a path read from the file.
            return model.getDisplayName();
        }
    }

    public static class FileNameColumn extends TableColumns.ValueColumn<FileItem, String> {
        public FileNameColumn() {
            super(app.common.strings.StringBundles.file.name(), 130);
        }

        @Override
        public String getValue(FileItem item) {
            return item.getName();
        }
    }

    public static class FilePathColumn extends TableColumns.ValueColumn<FileItem, String> {
        public FilePathColumn() {
            super(app.common.strings.StringBundles.file.path(), 200);
        }

        @Override
        public String getValue(FileItem item) {
            return item.getPath();
        }
    }

    public static class OpenFileColumn extends TableColumns.ButtonColumn<FileItem> {
        public OpenFileColumn() {
            // Empty header and a fixed width of 70; sorting and resizing are turned off for this
            // button cell.
            super("", 70);
            setSortable(false);
            setResizable(false);
        }

        @Override
        public String getValue(FileItem item) {
            StringBundles actionStrings = Services.commonStrings;
            return actionStrings.actions.open();
        }

        @Override
        public void onClick(FileItem item, Component parent) {
            byte[] data = item.getModel().getData();
            try {
                // Writes the bytes to a temporary file carrying the item's name, so the desktop
                // opens it by that name.
                File file = QTempFiles.createTempFileWithName(data, item.getName());
                Desktop.getDesktop().open(file);
            } catch (IOException e) {
                // Any IOException, from writing the copy or from Desktop.open, becomes a user
                // error that names the file extension as not supported. The extension is taken
                // from the row's own file, not from the temporary copy.
                throw new DortaRaUserException(String.format(app.bundles.StringBundles.errorStrings.notSupportedFile(), QFileNames.getExtension(item.getFile().getName())));
            }
        }
    }

    public static class SaveFileColumn extends TableColumns.ButtonColumn<FileItem> {
        public SaveFileColumn() {
            super("", 70);
            setSortable(false);
            setResizable(false);
        }

        @Override
        public String getValue(FileItem item) {
            StringBundles actionStrings = Services.commonStrings;
            return actionStrings.actions.save();
        }

        @Override
        public void onClick(FileItem item, Component parent) {
            StringBundles fileStrings = Services.commonStrings;
            JFileChooser fileChooser = UiUtils.createFileChooser(fileStrings.actions.saveAs(), ImmutableList.of(), false, false);
            // The save dialog suggests the item's name as the file name, and no file filters are
            // passed.
            fileChooser.setSelectedFile(new File(item.getName()));

            Window window = UiUtils.getParentWindow(parent);
            // Only an approved dialog writes anything; cancelling returns without action.
            if (fileChooser.showSaveDialog(window) == JFileChooser.APPROVE_OPTION) {
                // try-with-resources closes the stream even when writing fails, and the
                // IOException is shown to the user instead of being thrown.
                try (OutputStream output = new BufferedOutputStream(new FileOutputStream(fileChooser.getSelectedFile().getAbsolutePath()))) {
                    Document2 model = item.getModel();
                    output.write(model.getData());
                    output.flush();
                } catch (IOException e) {
                    ErrorReporter.showError(parent, e);
                }
            }
        }
    }
}
