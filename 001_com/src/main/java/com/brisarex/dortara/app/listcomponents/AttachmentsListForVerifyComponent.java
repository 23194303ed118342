package com.brisarex.dortara.app.listcomponents;

import com.brisarex.components.table.TableColumns;

import java.util.Arrays;

/**
 * Read-only file list of the attachments found in a verified document: the file name and a save
 * button per row, without toolbar.
 */
public class AttachmentsListForVerifyComponent extends FilesListComponent {

    public AttachmentsListForVerifyComponent() {
        super(new Panel());
    }

    public static class Panel extends FilesListTablePanel {

        public Panel() {
            // Column order: file name, then the save button. The list is fixed-size, as
            // Arrays.asList returns.
            super(Arrays.asList(new TableColumns.TableColumn[]{new FileNameColumn(), new SaveFileColumn()}));
            // Must follow super, which builds the toolbar; it is emptied and hidden here.
            toolbar.clear().hide();
        }
    }
}
