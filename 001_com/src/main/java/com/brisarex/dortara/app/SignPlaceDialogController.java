/*
 * Shows the signature placement settings as a modal dialog over a given owner window, backed by a
 * table model and a SignPlaceController. Once show returns, the controller's validated result,
 * when it is not null, is saved as a SignPlaceSettingsModel.
 */
package com.brisarex.dortara.app;

import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.WindowBuilders.PanelWindowBuilder;
import com.brisarex.components.mvcpattern.MvcBinder;
import com.brisarex.components.table.TableMvcBinding;
import com.brisarex.dortara.app.implementations.models.SignPlaceSettingsModel;
import com.brisarex.dortara.app.implementations.views.SignPlacePanel;
import com.brisarex.dortara.app.utils.UiUtils;
import app.controllers.SignPlaceController;

import java.awt.Window;

@SuppressWarnings("unchecked")
public class SignPlaceDialogController extends TableMvcBinding<SignPlaceSettingsModel, SignPlacePanel, SignPlaceController> {

    public SignPlaceDialogController() {
        super(new SignPlaceSettingsModel(), new SignPlacePanel(), new SignPlaceController());
    }

    public SignPlaceDialogController showDialog(Window owner) {
        // Sized from a base width of 600 with the 16 and 4 flags passed to goldenSizeForFlags; the
        // dialog is modal and owned by the caller's window.
        PanelWindowBuilder builder = PanelToWindowAdapter.defaults()
                .setComponent(getView())
                .setDimension(UiUtils.GoldenRatio.goldenSizeForFlags(600, UiUtils.GoldenRatio.FLAG_16 | UiUtils.GoldenRatio.FLAG_4))
                .setOwner(owner)
                .setWindowType(PanelToWindowAdapter.WINDOW_TYPE.DIALOG)
                .setModal(true)
                .setTitle(app.bundles.StringBundles.windowsTitlesBundle.signPlaceWindowTitle());

        // The save that follows this call has no listener of its own, so it depends on show
        // returning only when the modal dialog is closed.
        builder.build().show();

        // Po okne uloz nastavenie podpisu
        if (getController().validate() != null) {
            ((SignPlaceSettingsModel) getController().validate()).save();
        }

        return this;
    }

    /**
     * The parent window passed in becomes the dialog owner.
     */
    @Override
    public MvcBinder showInWindow(Window parent) {
        return showDialog(parent);
    }
}
