/*
 * A paged table panel for list items, with a selection column followed by size, name and date
 * columns, paging at the top right and a file-style toolbar at the top left. Each column reads one
 * ListItemModel getter, and the size column turns a byte count into a megabyte string.
 */
package com.brisarex.dortara.app.listcomponents;

import com.brisarex.components.table.TableColumns;
import com.brisarex.components.table.views.AbstractPanel;
import com.brisarex.components.table.views.TablePanel;
import app.ui.Services;
import com.brisarex.dortara.app.interfaces.models.ListItemModel;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

class ItemTablePanel extends TablePanel {

    /**
     * Groups the column classes used only by this panel's shared column list.
     */
    private static class ItemColumns {
        private static class NameColumn extends TableColumns.ValueColumn<ListItemModel, String> {
            public NameColumn() {
                super(app.common.strings.StringBundles.file.name(), 180);
            }

            @Override
            public String getValue(ListItemModel item) {
                return item.getName();
            }
        }
        private static class DateColumn extends TableColumns.DateColumn<ListItemModel> {
            public DateColumn() {
                super(app.security.strings.SecurityStringBundles.commonSecurityAttribute.dateTitle());
            }

            @Override
            public Date getValue(ListItemModel item) {
                // Returns the Date itself and leaves its display to the DateColumn base class.
                return item.getDate();
            }
        }
        private static class SizeColumn extends TableColumns.ValueColumn<ListItemModel, String> {
            public SizeColumn() {
                super(app.bundles.StringBundles.commonStrings.sizeText(), 110);
            }

            // Size in megabytes, rounded to three decimal places
            @Override
            public String getValue(ListItemModel item) {
                // Example: a size of 1572864 gives 1.5 after two divisions by 1024, is scaled to
                // 1.500, and prints through floatValue as "1.5 MB", so trailing zeros are dropped;
                // 1000000 gives 0.95367… and prints as "0.954 MB".
                return String.valueOf(new BigDecimal(item.getSize().intValue() / 1024.0f / 1024.0f).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue()) + " MB";
            }
        }

    }

    /**
     * Built once and shared by every panel instance; list order is display order, so size comes
     * before name and date.
     */
    private final static List<TableColumns.TableColumn> columns =
            Arrays.asList(new TableColumns.TableColumn[]{
                    new TableColumns.SelectionColumn<>(),
                    new ItemColumns.SizeColumn(),
                    new ItemColumns.NameColumn(),
                    new ItemColumns.DateColumn()
            });

    public ItemTablePanel() {
        super(columns);
        // Same paging and toolbar layout as DocumentTablePanel, but with item columns instead of
        // certificate columns.
        paging.showAt(AbstractPanel.POSITION.TOP_RIGHT);
        toolbar.showAt(AbstractPanel.POSITION.TOP_LEFT)
                .addAddButton().addFolderButton().addRemoveButton().addClearButton()
                .addDetailsButton().addExportButton();
        setToolbarStyle(AbstractPanel.TOOLBAR_STYLE.FILE);
    }

}
