/*
 * Shows a batch of documents with name and path columns, no paging or sorting, and only remove and
 * clear in a small bottom-left toolbar. Two extra popup-menu entries act on the selected row: one
 * opens its file in an external application, the other opens its document in a new verification
 * window.
 */
package com.brisarex.dortara.app.listcomponents;

import com.brisarex.components.table.TableColumns;
import com.brisarex.components.table.views.AbstractPanel;
import com.brisarex.dortara.app.utils.SwingEventHandlers;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.app.DocumentVerifyLauncher;
import app.ui.Services;

import java.util.Arrays;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class BatchDocumentsListComponent extends FilesListComponent {

    public BatchDocumentsListComponent() {
        super(new Panel());
    }

    public static class Panel extends FilesListTablePanel {

        private final JMenuItem openInExternalEditorMI;
        private final JMenuItem openInNewWindowMI;

        public Panel() {

            super(Arrays.asList(new TableColumns.TableColumn[]{new FileNameColumn(), new FilePathColumn()}));

            openInExternalEditorMI = new JMenuItem(Services.commonStrings.applicationMenu.showInExternalAppMI(), Services.icons.openGreyIcon16());
            openInNewWindowMI = new JMenuItem(Services.commonStrings.applicationMenu.showInNewDortaRaWindow(), Services.icons.menuOpenIcon16());

            paging.hide();
            // Replaces the inherited toolbar, so the details button the parent panel adds is not
            // shown.
            toolbar.clear().showAt(AbstractPanel.POSITION.BOTTOM_LEFT)
                    .addRemoveButton().addClearButton();
            setToolbarStyle(AbstractPanel.TOOLBAR_STYLE.SMALL);
            table.sortable(false);

            // Both steps need the two menu items created above; the first places them after a
            // separator in the popup menu, the second wires their actions.
            initPopupMenu();
            customInitEvents();
        }

        private void initPopupMenu() {
            final JPopupMenu popupMenu = getPopupMenu();
            popupMenu.addSeparator();
            popupMenu.add(openInExternalEditorMI);
            popupMenu.add(openInNewWindowMI);
        }

        private void customInitEvents() {
            // Each handler looks up the selected row when the entry is clicked, so it acts on
            // whatever row is selected at that moment.
            SwingEventHandlers.addButtonActionListener(openInExternalEditorMI, event -> UiUtils.openFile(getController().getSelectedItem().getModel().getFile()));
            SwingEventHandlers.addButtonActionListener(openInNewWindowMI, event -> DocumentVerifyLauncher.showDocumentForVerify(getController().getSelectedItem().getModel(), false));
        }
    }
}
