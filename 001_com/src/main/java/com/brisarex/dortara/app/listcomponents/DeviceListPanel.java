/*
 * A certificate window component backed by a CertificateForSignTableModel, with its toolbar
 * rebuilt as refresh, separator, add and details buttons at the bottom left.
 */
package com.brisarex.dortara.app.listcomponents;

import com.brisarex.components.table.views.AbstractPanel;
import com.brisarex.dortara.app.implementations.models.CertificateForSignTableModel;

public class DeviceListPanel extends CertificateWindowComponent {
    public DeviceListPanel() {
        super(new CertificateForSignTableModel());
        // Drops any buttons already on the toolbar, so only the chain below decides what is shown.
        getPanel().toolbar.clear();
        getPanel().toolbar.showAt(AbstractPanel.POSITION.BOTTOM_LEFT).addRefreshButton().addSeparator().addAddButton().addDetailsButton();
        getPanel().setToolbarStyle(AbstractPanel.TOOLBAR_STYLE.NORMAL);
    }
}
