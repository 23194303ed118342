/*
 * Shows the signature details of a SignaturesModel supplied by the caller in a frame, which may be
 * owned by another window. showDefault and showInParent open the frame with no owner, while
 * showInWindow uses the window it is given.
 */
package com.brisarex.dortara.app;

import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.WindowBuilders.PanelWindowBuilder;
import com.brisarex.components.mvcpattern.MvcBinder;
import com.brisarex.components.mvcpattern.MvcBinding;
import com.brisarex.dortara.app.implementations.models.SignaturesModel;
import com.brisarex.dortara.app.implementations.views.SignatureDetailsPanel;
import com.brisarex.dortara.app.utils.UiUtils;
import app.controllers.SignatureDetailsPresenter;

import java.awt.Window;

@SuppressWarnings("unchecked")
public class SignatureDetailsController extends MvcBinding<SignaturesModel, SignatureDetailsPanel, SignatureDetailsPresenter> {

    public SignatureDetailsController(SignaturesModel model) {
        super(model, new SignatureDetailsPanel(), new SignatureDetailsPresenter());
    }

    /**
     * A null owner gives a standalone frame.
     */
    public SignatureDetailsController showDefault() {

        showFrame(null);

        return this;
    }

    public SignatureDetailsController showFrame(Window owner) {
        // Sized from a base width of 450 with the 16 and 8 flags; the window is built as a frame
        // rather than a dialog, and no modality is set on it.
        PanelWindowBuilder builder = PanelToWindowAdapter.defaults()
                .setComponent(getView())
                .setDimension(UiUtils.GoldenRatio.goldenSizeForFlags(450, UiUtils.GoldenRatio.FLAG_16 | UiUtils.GoldenRatio.FLAG_8))
                .setWindowType(PanelToWindowAdapter.WINDOW_TYPE.FRAME)
                .setTitle(app.bundles.StringBundles.windowsTitlesBundle.signatureStatusWindowTitle())
                .setOwner(owner);

        builder.build().show();

        return this;
    }

    @Override
    public MvcBinder showInWindow(Window window) {
        return showFrame(window);
    }

    /**
     * Opening in a parent goes through showDefault, so the frame gets no owner.
     */
    @Override
    public MvcBinder showInParent() {
        return showDefault();
    }

}
