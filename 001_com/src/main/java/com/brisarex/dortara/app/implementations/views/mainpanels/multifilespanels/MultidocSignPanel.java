/*
 * Multi-document signing panel that uses the same localized multidoc title for getTitle and for
 * its visible title label.
 */
package com.brisarex.dortara.app.implementations.views.mainpanels.multifilespanels;

import app.ui.Services;

/**
 * UI class for Multi-Files signing.
 */
public class MultidocSignPanel extends AbstractMultiFilesSignPanel {

    @Override
    public String getTitle() {
        return app.bundles.StringBundles.commonStrings.multidocSignTitle();
    }

    public MultidocSignPanel() {
        setTitleLabel(app.bundles.StringBundles.commonStrings.multidocSignTitle());
    }
}
