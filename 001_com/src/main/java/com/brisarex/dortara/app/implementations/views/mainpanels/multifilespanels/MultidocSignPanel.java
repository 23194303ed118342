package com.brisarex.dortara.app.implementations.views.mainpanels.multifilespanels;

import app.ui.Services;

/**
 * UI class for Multi-Files signing.
 */
public class MultidocSignPanel extends AbstractMultiFilesSignPanel {

    @Override
    public String getTitle() {
        return Services.strings.signPanels.multidocSignTitle();
    }

    public MultidocSignPanel() {
        // The label reuses the same text that getTitle returns.
        setTitleLabel(Services.strings.signPanels.multidocSignTitle());
    }
}
