/*
 * A combo-box table component that pairs a SignaturePolicyListModel with a
 * FileExportTableController and shows its entries through a single certificate-name column.
 */
package com.brisarex.dortara.app.listcomponents;

import com.brisarex.components.table.TableColumns.TableColumn;
import com.brisarex.components.table.TableComponent;
import com.brisarex.components.table.views.ComboPanel;
import com.brisarex.dortara.app.settings.models.SignaturePolicyListModel;

import java.util.Arrays;
import java.util.List;

import app.settings.screens.CertificateTableController;
import app.settings.controllers.FileExportTableController;

public class SettingsComboList extends TableComponent<SignaturePolicyListModel, ComboPanel, FileExportTableController> {

	/**
	 * Static list with exactly one column; the constructor hands its element at index 0 to
	 * ComboPanel as the displayed column.
	 */
	private static List<TableColumn> comboItems = Arrays.asList(new CertificateTableController.CertificateNameColumn());

	public SettingsComboList() {
		super(new SignaturePolicyListModel(), new ComboPanel(comboItems.get(0)), new FileExportTableController());
	}

}
