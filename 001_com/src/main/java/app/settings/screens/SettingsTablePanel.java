/*
 * Table panel set up for the time-stamp list: no paging, a small bottom-left toolbar with add,
 * details, remove and export buttons, single-row selection, and move controls on the right.
 */
package app.settings.screens;

import com.brisarex.components.table.views.AbstractPanel;
import com.brisarex.components.table.views.TablePanel;

import java.util.List;

@SuppressWarnings("serial")
class SettingsTablePanel extends TablePanel {

    public SettingsTablePanel(List columns) {
        super(columns);
        paging.hide();
        toolbar.showAt(AbstractPanel.POSITION.BOTTOM_LEFT).addAddButton().addSeparator().addDetailsButton().addRemoveButton().addSeparator().addExportButton();
        setToolbarStyle(AbstractPanel.TOOLBAR_STYLE.SMALL);
        table.setSelectionMode(AbstractPanel.SELECTION_MODE.SINGLE);
        moving.showAt(AbstractPanel.POSITION.RIGHT);
    }
}
