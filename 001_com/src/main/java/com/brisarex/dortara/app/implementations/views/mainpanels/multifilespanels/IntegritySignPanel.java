/*
 * Integrity-signing panel that only supplies a localized getTitle; its visible title label keeps
 * the default text set by the base class.
 */
package com.brisarex.dortara.app.implementations.views.mainpanels.multifilespanels;

import app.ui.Services;

/**
 * UI class for Multi-Files signing.
 */
public class IntegritySignPanel extends AbstractMultiFilesSignPanel {

    @Override
    public String getTitle() {
        return app.bundles.StringBundles.trayMenuBundle.integritySign();
    }
}
