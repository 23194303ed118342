package com.brisarex.dortara.app.listcomponents;

import com.brisarex.components.table.views.AbstractPanel;
import com.brisarex.dortara.app.implementations.models.CertificateForSignTableModel;

public class DeviceListPanel extends CertificateList {
    public DeviceListPanel() {
        super(new CertificateForSignTableModel());
        ((CertificateTablePanel) getPanel()).toolbar.clear();
        ((CertificateTablePanel) getPanel()).toolbar.at(AbstractPanel.POSITION.BOTTOM_LEFT).refreshButton().separator().addButton().detailsButton();
        getPanel().setToolbarStyle(AbstractPanel.TOOLBAR_STYLE.NORMAL);
    }
}
