/*
 * Specializes the table controller for file-backed items. Files picked in a chooser, the regular
 * files of a chosen folder, and dropped files all become FileDocument2 objects, are turned into
 * items by the subclass's createItem and enter through insertItems. Export writes one item to a
 * chosen file, or each item into a chosen directory under a name taken from the data model's
 * description of it. Subclasses supply createItem and exportItem.
 */
package com.brisarex.components.table;

import app.conversion.FileDocument2;

import app.documents.Document2;

import app.ui.Services;

import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.dortara.app.utils.BackgroundTaskRunner;
import com.brisarex.dortara.app.utils.ErrorReporter;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.google.common.base.Optional;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;

public abstract class TableMvcControllerForFiles<ItemModel extends ObservableModel> extends TableMvcController<ItemModel>
{
    protected abstract ItemModel createItem(Document2 document2);

    @Override
    protected List<ItemModel> loadItems() throws Exception
    {
        // Stays empty when the chooser is cancelled, and insertItems then skips the confirmation.
        List<ItemModel> result = new LinkedList<>();

        JFileChooser fileChooser = UiUtils.createMultiSelectFileChooser(Services.commonStrings.actions.openFile(), getDataModel().getFileFilters(), true);
        if (fileChooser.showOpenDialog(getView()) == JFileChooser.APPROVE_OPTION)
        {
            BackgroundTaskRunner.runWithWaitCursor(getView(), () -> {
                for (File f : fileChooser.getSelectedFiles())
                {
                    // The first selected path that is not a regular file throws
                    // DortaRaUserException naming that file.
                    if (!f.isFile()) throw new DortaRaUserException(String.format(Services.bundleStrings.errorStrings.incorrectFile(), f.getName()));
                    result.add(createItem(new FileDocument2(f)));
                }
            });
        }

        return result;
    }

    /**
     * Adds the regular files of a chosen folder (not of its subfolders).
     */
    @Override
    public synchronized void addFolder()
    {
        Optional<File> folder = UiUtils.chooseOpenDirectory(getView(), Services.commonStrings.actions.openFile());
        // listFiles(File::isFile) leaves out subfolders; a cancelled chooser and a listFiles null
        // both lead to nothing being added.
        File[] files = folder.isPresent() ? folder.get().listFiles(File::isFile) : null;
        if (files != null)
        {
            addFiles(Arrays.stream(files).<Document2>map(f -> new FileDocument2(f)).collect(Collectors.toList()));
        }
    }

    protected abstract void exportItem(ItemModel item, File destinationFile);

    @Override
    protected void exportItems(List<ItemModel> items, File destinationPath)
    {
        // A single item to a non-directory path is written directly; one or more items to a
        // directory are each written into it; anything else, such as an empty list or two items
        // with a file path, throws.
        if(items.size() == 1 && !destinationPath.isDirectory())
        {
            exportItem(items.get(0), destinationPath);
        }
        else if(items.size() >= 1 && destinationPath.isDirectory())
        {
            for (ItemModel item : items) {
                // Only the last name component of the description is kept, so "a/b.pdf" becomes
                // b.pdf inside the chosen directory.
                exportItem(item, Paths.get(destinationPath.getAbsolutePath(), new File(getDataModel().describe(item)).getName()).toFile());
            }
        }
        else
        {
            throw new DortaRaRuntimeException("Neplatn\u00e9 vstupn\u00e9 parametre!");
        }
    }

    /**
     * Inner class, so a drop can call addFiles and getView on its controller.
     */
    public class FilesDropTarget extends DropTarget
    {
        @Override
        @SuppressWarnings("unchecked")
        public synchronized void drop(DropTargetDropEvent event)
        {
            // The drop is accepted before the data is read; any failure, including data that is
            // not a file list, is shown through ErrorReporter.
            event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

            try
            {
                List<File> dropped = (List<File>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                List<Document2> docs = dropped.stream().<Document2>map(d -> new FileDocument2(d)).collect(Collectors.toList());
                addFiles(docs);
            }
            catch (Throwable t)
            {
                ErrorReporter.showError(getView(), t);
            }
        }
    }

    /**
     * Allows dynamically add new files to the table. Useful i.e. when dropping onto table from other window.
     *
     * @param documents to be added to the table.
     */
    public void addFiles(List<Document2> documents)
    {
        // Each document becomes an item through createItem, and the batch then goes through
        // insertItems with its confirmation and selection.
        insertItems(documents.stream().map(d -> createItem(d)).collect(Collectors.toList()));
    }

    /**
     * Creates a drop target that adds files dropped onto the table as new entries.
     */
    public FilesDropTarget getFilesDropTarget()
    {
        // Returns a new target on each call; it receives drops only once attached to a component.
        return new FilesDropTarget();
    }
}
