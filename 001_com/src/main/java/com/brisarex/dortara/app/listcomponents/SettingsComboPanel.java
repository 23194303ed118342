/*
 * A combo-box table component over a TimeStampListModel, controlled by a
 * TimeStampPresetTableController and displayed with the first column of
 * SettingsTableController.columns.
 */
package com.brisarex.dortara.app.listcomponents;

import com.brisarex.components.table.TableComponent;
import com.brisarex.components.table.views.AbstractPanel;
import com.brisarex.components.table.views.ComboPanel;
import com.brisarex.dortara.app.settings.models.TimeStampListModel;

import app.settings.screens.SettingsTableController;
import app.settings.controllers.TimeStampPresetTableController;

/**
 * The panel type parameter is AbstractPanel, so getPanel returns the ComboPanel typed only as
 * AbstractPanel.
 */
public class SettingsComboPanel
        extends
        TableComponent<TimeStampListModel, AbstractPanel, TimeStampPresetTableController> {

    public SettingsComboPanel() {
        super(new TimeStampListModel(),
              new ComboPanel(
                             SettingsTableController.columns.get(0)),
              new TimeStampPresetTableController());
    }

}
