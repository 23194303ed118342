/*
 * A single-selection table of signer devices, each row showing the device's label, name, type and
 * model from SignerDeviceModel, drawn as tall rows without grid, header or paging.
 */
package com.brisarex.dortara.app.listcomponents;

import com.brisarex.components.table.TableColumns;
import com.brisarex.components.table.views.AbstractPanel;
import com.brisarex.components.table.views.TablePanel;
import com.brisarex.dortara.app.implementations.models.SignerDeviceModel;
import controllers.QMobileDevicesController;
import com.google.common.collect.ImmutableList;

public class QMobileDevicesTablePanel extends TablePanel<QMobileDevicesController> {

    /**
     * Column titles are fixed strings here, not taken from a string bundle as the other panels do.
     */
    private static final TableColumns.TableColumn<SignerDeviceModel, String> DEVICE_NAME = TableColumns.create("Meno", 48, SignerDeviceModel::getDisplayName);
    private static final TableColumns.TableColumn<SignerDeviceModel, String> DEVICE_LABEL = TableColumns.create("Môj názov", 48, SignerDeviceModel::getLabel);
    private static final TableColumns.TableColumn<SignerDeviceModel, String> DEVICE_TYPE = TableColumns.create("Typ", 48, SignerDeviceModel::getType);
    private static final TableColumns.TableColumn<SignerDeviceModel, String> DEVICE_MODEL = TableColumns.create("Model", 48, SignerDeviceModel::getModel);

    public QMobileDevicesTablePanel() {
        // List order sets display order, so the label column comes first even though it is
        // declared second.
        super(ImmutableList.of(DEVICE_LABEL, DEVICE_NAME, DEVICE_TYPE, DEVICE_MODEL));
        paging.hide();
        // With the header hidden, the column titles above are never displayed.
        table.rowHeight(48)
                .selectionMode(AbstractPanel.SELECTION_MODE.SINGLE)
                .fillWidth(true)
                .showGrid(false)
                .showHeader(false);

        setToolbarStyle(AbstractPanel.TOOLBAR_STYLE.NORMAL);
    }
}
