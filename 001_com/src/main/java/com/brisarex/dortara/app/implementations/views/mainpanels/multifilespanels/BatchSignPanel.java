/*
 * Batch-signing panel whose visible title is chosen by the constructor flag, while getTitle
 * returns an empty string.
 */
package com.brisarex.dortara.app.implementations.views.mainpanels.multifilespanels;

import app.ui.Services;

/**
 * UI class for Multi-Files signing.
 */
public class BatchSignPanel extends AbstractMultiFilesSignPanel {

    @Override
    public String getTitle() {
        return "";
    }

    public BatchSignPanel(boolean useConvertToCms) {
        // True selects a fixed literal title; false uses the localized batch-sign text.
        if (useConvertToCms) {
            setTitleLabel("Zaručená konverzia");
        } else {
            setTitleLabel(app.bundles.StringBundles.trayMenuBundle.batchSign());
        }
    }
}
