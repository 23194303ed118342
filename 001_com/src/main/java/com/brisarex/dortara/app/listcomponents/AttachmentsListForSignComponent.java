/*
 * A files list with a single file-name column, used to pick attachments for signing: no paging, no
 * sorting, and a small toolbar at the bottom left.
 */
package com.brisarex.dortara.app.listcomponents;

import com.brisarex.components.table.TableColumns;
import com.brisarex.components.table.views.AbstractPanel;

import java.util.Arrays;

public class AttachmentsListForSignComponent extends FilesListComponent {

    public AttachmentsListForSignComponent() {
        super(new Panel());
    }

    public static class Panel extends FilesListTablePanel {

        public Panel() {
            super(Arrays.asList(new TableColumns.TableColumn[]{new FileNameColumn()}));
            paging.hide();
            // Clearing first drops the remove, clear and details buttons the parent panel added,
            // so details is not offered here while add and folder are.
            toolbar.clear().showAt(AbstractPanel.POSITION.BOTTOM_LEFT).addAddButton().addFolderButton().addRemoveButton().addClearButton();
            setToolbarStyle(AbstractPanel.TOOLBAR_STYLE.SMALL);
            table.reset().sortable(false);
        }
    }
}
