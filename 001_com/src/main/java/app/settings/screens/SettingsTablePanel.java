package app.settings.screens;

import com.brisarex.components.table.views.AbstractPanel;
import com.brisarex.components.table.views.TablePanel;

import java.util.List;

@SuppressWarnings("serial")
class SettingsTablePanel extends TablePanel {

    public SettingsTablePanel(List columns) {
        super(columns);
        paging.hidePaging();
        toolbar.atPosition(AbstractPanel.POSITION.BOTTOM_LEFT).withAddButton().withSeparator().withEditButton().withRemoveButton().withSeparator().withExportButton();
        setToolbarStyle(AbstractPanel.TOOLBAR_STYLE.SMALL);
        table.setSelectionMode(AbstractPanel.SELECTION_MODE.SINGLE);
        moving.atPosition(AbstractPanel.POSITION.RIGHT);
    }
}
