/*
 * Puts a certificate table into a modal window centred on its parent, where a signing certificate
 * is chosen through the chooser controller. The public constructor uses a signing-settings model
 * and refreshes it at once. The protected one lets a subclass supply its own certificate list and
 * leaves loading to the caller.
 */
package com.brisarex.dortara.app.listcomponents;

import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.WindowDialogs;
import com.brisarex.components.table.TableComponent;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import com.brisarex.dortara.app.utils.UiUtils;
import app.controllers.CertificateChooserController;
import app.ui.Services;
import com.brisarex.dortara.app.implementations.models.SignCertificateSettingsModel;
import tables.CertificateList;

import java.awt.Window;

public class CertificateWindowComponent extends TableComponent<CertificateList<? extends CertificateForSignModelInterface>, CertificateTablePanel, CertificateChooserController> {

    public CertificateWindowComponent() {
        super(new SignCertificateSettingsModel(), new CertificateTablePanel(), new CertificateChooserController());
        // Loads the certificates at construction, so the table already has rows before openWindow
        // shows it.
        getModel().refresh();
    }

    protected CertificateWindowComponent(CertificateList<? extends CertificateForSignModelInterface> model) {
        super(model, new CertificateTablePanel(), new CertificateChooserController());
    }

    @Override
    public CertificateWindowComponent openWindow(Window parent) {
        // The window size comes from a base of 300 combined with two golden-ratio flags joined by
        // bitwise OR.
        WindowDialogs.Builder adapter = PanelToWindowAdapter.defaults().panel(getView())
                .parent(parent)
                .position(PanelToWindowAdapter.POSITION.CENTER_TO_PARENT)
                .size(UiUtils.GoldenRatio.goldenSizeForFlags(300,
                        UiUtils.GoldenRatio.FLAG_16 | UiUtils.GoldenRatio.FLAG_8));
        // Unlike the detail and list windows, this component is not registered as a single
        // instance, so each call opens a new window.
        adapter.title(app.bundles.StringBundles.windowsTitlesBundle.windowTitle())
                .modal()
                .show();
        return this;
    }
}
