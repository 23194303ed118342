/*
 * Binds the visual signature preferences model, settings panel and controller through
 * TableMvcBinding, and shows the panel in its own dialog window.
 */
package com.brisarex.dortara.app;

import app.controllers.VisualSignatureController;

import app.bundles.StringBundles;

import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.mvcpattern.MvcBinder;
import com.brisarex.components.table.TableMvcBinding;
import com.brisarex.dortara.app.implementations.models.VisualSignaturePreferences;
import com.brisarex.dortara.app.implementations.views.mainpanels.VisualSignatureSettingsPanel;
import com.brisarex.dortara.app.utils.UiUtils;

import java.awt.Window;

import javax.swing.JPanel;

public class VisualSignatureSettingsDialog extends TableMvcBinding<VisualSignaturePreferences, VisualSignatureSettingsPanel, VisualSignatureController> {

    public VisualSignatureSettingsDialog() {
        super(new VisualSignaturePreferences(), new VisualSignatureSettingsPanel(), new VisualSignatureController());
    }

    public VisualSignatureSettingsDialog showDialog(Window parent) {
        // Wraps the panel in a dialog-type window sized from a base of 1200 with the golden-ratio
        // flags, centred relative to parent and titled from the string bundle.
        PanelToWindowAdapter.defaults().setComponent((JPanel) getView()).setDimension(UiUtils.GoldenRatio.goldenSizeForFlags(1200, UiUtils.GoldenRatio.FLAG_16 | UiUtils.GoldenRatio.FLAG_4)).centerOnScreen(parent).setWindowType(PanelToWindowAdapter.WINDOW_TYPE.DIALOG).createWindow(true).setTitle(app.bundles.StringBundles.windowsTitlesBundle.visualSignatureSettingsWindowTitle()).build().show();
        return this;
    }

    /**
     * Routes the generic showInWindow entry point to showDialog, so callers of the base type also
     * get the dialog layout.
     */
    @Override
    public MvcBinder showInWindow(Window parent) {
        return showDialog(parent);
    }
}
