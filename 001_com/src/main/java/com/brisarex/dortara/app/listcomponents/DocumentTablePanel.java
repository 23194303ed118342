/*
 * A paged table panel for certificate files, with paging at the top right and a file-style toolbar
 * at the top left holding add, folder, remove, clear, details and export buttons.
 */
package com.brisarex.dortara.app.listcomponents;

import com.brisarex.components.table.TableColumns;
import com.brisarex.components.table.views.AbstractPanel;
import com.brisarex.components.table.views.TablePanel;
import app.controllers.CertificateFileTableController;
import com.google.common.collect.ImmutableList;

import java.util.LinkedList;
import java.util.List;

class DocumentTablePanel extends TablePanel<CertificateFileTableController> {

    private static final List<TableColumns.TableColumn> columns;

    static {
        // Insertion order is display order: icon, subject, issuer, serial number, date, detail.
        List<TableColumns.TableColumn> columnsList = new LinkedList<>();
        columnsList.add(ColumnDefinitions.actionColumn);
        columnsList.add(ColumnDefinitions.nameColumn);
        columnsList.add(ColumnDefinitions.valueColumn);
        columnsList.add(ColumnDefinitions.statusColumn);
        columnsList.add(ColumnDefinitions.sizeColumn);
        columnsList.add(ColumnDefinitions.detailColumn);

        // The immutable copy is shared by every panel built with the no-argument constructor, so
        // none of them can change it.
        columns = ImmutableList.copyOf(columnsList);
    }

    public DocumentTablePanel() {
        this(columns);
    }

    /**
     * Package-private so another panel in this package can pass its own column list and still get
     * the same paging and toolbar layout.
     */
    DocumentTablePanel(List<TableColumns.TableColumn> columns) {
        super(columns);
        paging.showAt(AbstractPanel.POSITION.TOP_RIGHT);
        toolbar.showAt(AbstractPanel.POSITION.TOP_LEFT)
                .addAddButton().addFolderButton().addRemoveButton().addClearButton()
                .addDetailsButton().addExportButton();
        setToolbarStyle(AbstractPanel.TOOLBAR_STYLE.FILE);
    }

}
