/*
 * A table component that lists signer mobile devices from a SignerDeviceListModel in a
 * QMobileDevicesTablePanel, driven by a QMobileDevicesController. It shows the panel as a modal
 * window.
 */
package com.brisarex.dortara.app.listcomponents;

import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.mvcpattern.MvcComponent;
import com.brisarex.components.table.TableComponent;
import com.brisarex.dortara.app.implementations.models.SignerDeviceListModel;
import com.brisarex.dortara.app.utils.UiUtils;

import java.awt.Window;

import controllers.QMobileDevicesController;

public class MobileDeviceChooser extends TableComponent<SignerDeviceListModel, QMobileDevicesTablePanel, QMobileDevicesController> {

	public MobileDeviceChooser() {
		super(new SignerDeviceListModel(), new QMobileDevicesTablePanel(), new QMobileDevicesController());
	}

	public MobileDeviceChooser showChooser(Window owner) {
		// Window size comes from goldenSizeForFlags with base 300 and the two flags combined by
		// bitwise OR; the window title is a fixed string.
		PanelToWindowAdapter.defaults().panel(getPanel()).size(UiUtils.GoldenRatio.goldenSizeForFlags(300, UiUtils.GoldenRatio.FLAG_16 | UiUtils.GoldenRatio.FLAG_8)).title("Výber mobilného zariadenia").modal()
				.show();
		return this;
	}

	@Override
	public MvcComponent showWindow(Window owner) {
		// Generic callers of showWindow get the same modal chooser, and this instance is returned.
		return showChooser(owner);
	}

}
