/*
 * Controls a table view over a CertificateList model: it maps view row indices to model items, and
 * carries out the table actions (load, remove, move, export, sort, cell editing, paging) by
 * changing the model and then re-selecting a row in the view. Loading runs loadItems into
 * insertItems, which asks confirmPredicate, resolves each item into the model under a wait cursor
 * and selects the result when exactly one item came in. sortBy keeps its state in sortOrder and
 * sortColumn between calls. loadItems, exportItems, showDetails and addFolder throw until a
 * subclass overrides them.
 */
package com.brisarex.components.table;

import strings.StringBundles;

import app.filechooser.NoFileChooser;

import app.signing4.ExtensionFilterSource;

import app.ui.Services;

import com.brisarex.components.mvcpattern.BasicMvcController;
import com.brisarex.components.mvcpattern.Identifiable;
import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.components.table.columns.TableColumn;
import com.brisarex.components.table.views.AbstractPanel;
import com.brisarex.dortara.app.implementations.models.IndexCursor;
import com.brisarex.dortara.app.utils.BackgroundTaskRunner;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import tables.CertificateList;
import tables.SelectionChangeListener;
import tables.TableActions;

import movable.MovableModel;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

public class TableMvcController<ItemModel extends ObservableModel> extends BasicMvcController<CertificateList<ItemModel>, AbstractPanel<TableMvcController>> implements TableActions
{
    /**
     * UNSORTED holds only until the first sortBy; after that the order alternates between ASC and
     * DESC.
     */
    public static enum SORT_ORDER
    {
        ASC,
        DESC,
        UNSORTED
    }

    private SORT_ORDER sortOrder = SORT_ORDER.UNSORTED;
    /**
     * Last sorted column, compared by reference in sortBy to decide whether to flip the order.
     */
    private TableColumn sortColumn = null;
    /**
     * Supplies the file filters and the item descriptions used for export.
     */
    private ExtensionFilterSource<ItemModel> dataModel = NoFileChooser.getInstance();
    /**
     * Asked, with a null argument, before a non-empty batch is inserted; returning false drops the
     * batch. The default accepts every batch.
     */
    private Predicate<Void> confirmPredicate = Predicates.alwaysTrue();

    private Object userData;

    /**
     * Null means onSelectionChanged notifies no one.
     */
    private SelectionChangeListener<ItemModel> selectionListener = null;

    /**
     * Defines listener which is notified of the selected item when the selection changes.
     * 
     * @param listener to listen for selection change.
     */
    public void setSelectionListener(SelectionChangeListener<ItemModel> listener)
    {
        selectionListener = listener;
    }

    /**
     * Returns user data stored in the table controller.
     *
     * @return arbitrary user specified data.
     */
    public Object getUserData()
    {
        return userData;
    }

    /**
     * Allows to set arbitrary user data.
     *
     * @param data that should be stored in table controller.
     */
    public void setUserData(Object data)
    {
        this.userData = data;
    }

    /**
     * Creates the MVC controller of the table.
     */
    public TableMvcController()
    {

    }

    /**
     * @return Selected item or null if no valid row is selected.
     */
    public ItemModel getSelectedItem()
    {
        int selectedRow = getView().getSelectedRow();
        // Negative or out-of-range rows give null instead of an index exception.
        if (selectedRow < 0 || selectedRow >= getModel().getItems().size())
        {
            return null;
        }
        return getModel().getItem(selectedRow);
    }

    /**
     * @return a list of selected items
     */
    public final List<ItemModel> getSelectedItems()
    {
        int[] selectedRows = getView().getSelectedRows();
        List<ItemModel> selectedItems = new LinkedList<>();
        List<ItemModel> items = getModel().getItems();
        for (int row : selectedRows)
        {
            // Rows outside the model's range are skipped, so the result can be shorter than the
            // selection; the order follows getSelectedRows.
            if (row < 0 || row >= items.size()) continue;
            selectedItems.add(items.get(row));
        }
        return selectedItems;
    }

    /**
     * Selects item already contained in data model.
     *
     * @param item to select
     */
    public final void selectItem(ItemModel item)
    {
        // indexOf uses equals; an absent item gives -1, which is passed to the view unchanged.
        getView().setSelectedRow(getModel().getItems().indexOf(item));
    }

    /**
     * Selects first row in table.
     */
    public final void selectFirst()
    {
        getView().setSelectedRow(0);
    }

    /**
     * Selects item identified by given unique identifier.
     *
     * @param id of item to select.
     */
    public final void selectItemFor(Object id)
    {
        // Maps items lazily to their getId3 values and takes the first equal id. Each item must
        // implement Identifiable or the cast throws ClassCastException; an unknown id gives -1.
        int index = Lists.transform(getModel().getItems(), o -> ((Identifiable) o).getId3()).indexOf(id);
        getView().setSelectedRow(index);
    }

    public final void setDataModel(ExtensionFilterSource dataModel)
    {
        this.dataModel = dataModel;
    }

    public final ExtensionFilterSource<ItemModel> getDataModel()
    {
        return dataModel;
    }

    @Override
    public final synchronized void load()
    {
        try
        {
            // Exceptions from loadItems, including the default UnsupportedOperationException, are
            // rethrown by Throwables.propagate, which wraps checked ones in a RuntimeException.
            insertItems(loadItems());
        }
        catch (Exception ex)
        {
            Throwables.propagate(ex);
        }
    }

    protected final void insertItems(List<ItemModel> items)
    {
        // give client ability to check if all documents can be correctly added
        if (items.size() > 0 && !confirmPredicate.apply(null)) return;

        try
        {
            // selectedItem ends up holding the resolved result of the last item only, which is all
            // the single-item checks below need.
            BackgroundTaskRunner.runWithWaitCursor(getView(), () -> {
                ItemModel selectedItem = null;
                for (ItemModel item : items)
                {
                    selectedItem = getModel().resolveItem(item);
                }

                // With one item, a null from resolveItem shows an item-not-found warning; with
                // several items neither a warning nor a selection follows.
                if (selectedItem == null && items.size() == 1)
                {
                    MessageDialogs.showWarning(getView(), StringBundles.infoStrings.itemNotFound());
                }

                if (selectedItem != null && items.size() == 1)
                {
                    selectItem(selectedItem);
                }
            });
        }
        catch (Exception ex)
        {
            Throwables.propagate(ex);
        }
    }

    @Override
    public final synchronized void removeSelected()
    {
        // Nothing happens with no selection or when confirmRemoval returns false.
        if (getView().getSelectedRows().length > 0 && confirmRemoval())
        {
            // The lead row is read before removal so the selection can stay near it afterwards.
            int row = getView().getSelectedRow();
            getModel().removeItems(getView().getSelectedRows());
            // Clamps to the new last row: removing row 4 of 5 items leaves 4, and min(4, 3) gives
            // 3; an emptied table gives -1.
            getView().setSelectedRow(Math.min(row, getModel().getItems().size() - 1));
        }
    }

    @Override
    public synchronized void clear2()
    {
        getModel().clear();
    }

    @Override
    public synchronized void showDetails()
    {
        // commitCell calls this when the toolbar has a details button, so such a table needs a
        // subclass that overrides it.
        throw new UnsupportedOperationException("Showing details is not supported.");
    }

    @Override
    public final synchronized void moveUp()
    {
        // Only models that implement MovableModel can reorder items.
        if (!(getModel() instanceof MovableModel)) throw new UnsupportedOperationException("Moving items on this model is not supported.");
        MovableModel movableModel = (MovableModel) getModel();

        int selectedRow = getView().getSelectedRow();
        // Row 0 cannot move up, and -1 (no selection) is excluded too.
        if (selectedRow > 0)
        {
            // The item is read before the selection changes, so the moved item is the selected
            // one; the selection then follows it.
            movableModel.moveItemUp(getSelectedItem());
            getView().setSelectedRow(selectedRow - 1);
        }
    }

    @Override
    public final synchronized void moveDown()
    {
        if (!(getModel() instanceof MovableModel)) throw new UnsupportedOperationException("Moving items on this model is not supported.");
        MovableModel movableModel = (MovableModel) getModel();

        int selectedRow = getView().getSelectedRow();
        // The last row cannot move down: with 5 items only rows 0 to 3 qualify.
        if (selectedRow >= 0 && selectedRow < getModel().getItems().size() - 1)
        {
            movableModel.moveItemDown(getSelectedItem());
            getView().setSelectedRow(selectedRow + 1);
        }
    }

    @Override
    public final synchronized void exportSelected()
    {
        List<ItemModel> selectedItems = getSelectedItems();
        if (selectedItems.size() > 0)
        {
            String dialogTitle;
            String defaultFileName;
            List filters;
            boolean allowMultiple;
            // One item gets its description as the suggested file name, the data model's filters
            // and a single-target dialog; several items get no name, no filters and allowMultiple
            // set.
            if (selectedItems.size() == 1)
            {
                dialogTitle = Services.commonStrings.actions.export();
                defaultFileName = dataModel.describe(selectedItems.get(0));
                filters = getDataModel().getFileFilters();
                allowMultiple = false;
            }
            else
            {
                dialogTitle = Services.commonStrings.actions.export();
                defaultFileName =null;
                filters = ImmutableList.of();
                allowMultiple = true;
            }

            // The destination the user picks is passed to exportItems together with the items
            // captured above.
            UiUtils.saveToFileWithRetry(destinationFile -> exportItems(selectedItems, destinationFile), getView(), dialogTitle, defaultFileName, filters, allowMultiple);
        }
        else
        {
            MessageDialogs.showError(getView(), StringBundles.infoStrings.noItemsSelected());
        }
    }

    public final synchronized void exportAll()
    {
        // Items are read from the model when the exporter runs, not when exportAll is called.
        Consumer<File> exporter = (File destinationFile) -> exportItems(getModel().getItems(), destinationFile);

        UiUtils.saveToFileWithRetry(exporter, getView(), Services.commonStrings.actions.export(), null, ImmutableList.of(), true);
    }

    public final synchronized void sortBy(TableColumn column)
    {
        // The first call ever always sorts ascending. Later, the same column flips the order and a
        // different column keeps it: sorting A gives ASC, A again DESC, then B stays DESC, B again
        // ASC.
        if (sortOrder == SORT_ORDER.UNSORTED)
        {
            sortOrder = SORT_ORDER.ASC;
        }
        else if (sortColumn == column)
        {
            // Removing the current order from {ASC, DESC} leaves the other one.
            sortOrder = Sets.difference(ImmutableSet.of(SORT_ORDER.ASC, SORT_ORDER.DESC), ImmutableSet.of(sortOrder)).iterator().next();
        }

        // Ascending uses the column comparator as is; descending uses its reverse.
        getModel().sort(Ordering.from(sortOrder == SORT_ORDER.ASC ? column.getComparator() : Collections.reverseOrder(column.getComparator())));

        // Stored after sorting so the next call compares against this column.
        sortColumn = column;
    }

    public final synchronized void setCellValue(int col, int row)
    {
        // A negative row is ignored; col indexes the view's column list, and that column writes
        // its value into the item at row.
        if (row >= 0) getView().getColumns().get(col).setValue(getModel().getItem(row), getView());
    }

    public final synchronized void commitCell(int col, int row)
    {
        if (row >= 0)
        {
            getView().getColumns().get(col).commitValue(getModel().getItem(row), getView());
            // After a commit, showDetails runs when the toolbar has a details button.
            if (getView().toolbar.containsDetailsButton()) showDetails();
        }
    }

    /**
     * Notifies the selection listener, if any, of the selected item when at most one row is selected.
     */
    public final synchronized void onSelectionChanged()
    {
        if (selectionListener != null)
        {
            // With several rows selected the listener is not called; with none it receives null
            // from getSelectedItem.
            if (getView().getSelectedRows().length <= 1)
            {
                selectionListener.selectionChanged(getSelectedItem());
            }
        }
    }

    @Override
    public synchronized void nextPage()
    {
        // Paging assumes the model cursor is present. Otherwise get throws. Index bounds are not
        // checked here.
        IndexCursor cursor = getModel().getCursor().get();
        // Advances one page and reloads the model.
        cursor.setIndex(cursor.getIndex() + 1);
        getModel().refresh();
    }

    @Override
    public synchronized void previousPage()
    {
        IndexCursor cursor = getModel().getCursor().get();
        // Goes back one page; going below 0 is not checked here.
        cursor.setIndex(cursor.getIndex() - 1);
        getModel().refresh();
    }

    @Override
    public synchronized void firstPage()
    {
        IndexCursor cursor = getModel().getCursor().get();
        cursor.setIndex(0);
        getModel().refresh();
    }

    @Override
    public synchronized void lastPage()
    {
        IndexCursor cursor = getModel().getCursor().get();
        // Index becomes the cursor's count minus one, e.g. a count of 5 gives index 4.
        cursor.setIndex(cursor.getCount() - 1);
        getModel().refresh();
    }

    @Override
    public synchronized void setRowsPerPage()
    {
        IndexCursor cursor = getModel().getCursor().get();
        // Only the start is taken from the page the view reports; refresh then reloads the model.
        cursor.setStart(getView().dataContext.readPage().getStart());
        getModel().refresh();
    }

    @Override
    public synchronized void setPageNumber()
    {
        IndexCursor cursor = getModel().getCursor().get();
        // Index is taken from the page the view reports before reloading the model.
        cursor.setIndex(getView().dataContext.readPage().getIndex());
        getModel().refresh();
    }

    /**
     * Can be implemented to allow adding items to table.
     *
     * @return the items to be added.
     */
    protected List<ItemModel> loadItems() throws Exception
    {
        throw new UnsupportedOperationException("Not supported. Pridavanie poloziek do tejto tabulky pravdepodobne nie je podporovane.");
    }

    /**
     * Can be implemented to allow adding all files of a folder to the table.
     */
    public synchronized void addFolder()
    {
        throw new UnsupportedOperationException("Adding a folder is not supported.");
    }

    /**
     * Can be implemented to allow removing multiple items from table. This implementation asks user for confirmation.
     *
     * @return whether the removal was confirmed.
     */
    protected boolean confirmRemoval()
    {
        // Returning false cancels removeSelected; subclasses may override to change or skip the
        // question.
        return MessageDialogs.confirmAction(getView(), StringBundles.infoStrings.removeConfirmation());
    }

    /**
     * Can be implemented to allow exporting items from table.
     *
     * @param destinationFile - the file or directory chosen by the user.
     */
    protected void exportItems(List<ItemModel> items, File destinationFile)
    {
        throw new UnsupportedOperationException("Not supported. Exportovanie poloziek z tejto tabulky pravdepodobne nie je podporovane.");
    }
}
