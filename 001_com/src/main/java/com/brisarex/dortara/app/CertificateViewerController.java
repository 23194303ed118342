/*
 * Binds a certificate-path model to its viewer panel and to a controller of the same simple name
 * from the controllers package, so that type is written fully qualified. showInWindow wraps the
 * panel in a frame owned by the given window and centered on it. The frame is sized by the
 * golden-ratio helper from a base of 460 and titled from the window-title bundle. It is shown, and
 * this binding is returned so calls can be chained.
 */
package com.brisarex.dortara.app;

import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.WindowAdapterBase;
import com.brisarex.components.mvcpattern.MvcBinder;
import com.brisarex.components.mvcpattern.MvcBinding;
import com.brisarex.dortara.app.implementations.models.CertificatePathModel;
import com.brisarex.dortara.app.implementations.views.certviewer.CertificateViewerPanel;
import com.brisarex.dortara.app.utils.UiUtils;
import app.bundles.StringBundles;

import java.awt.Window;

public class CertificateViewerController
        extends MvcBinding<CertificatePathModel, CertificateViewerPanel, controllers.CertificateViewerController> {

    public CertificateViewerController(CertificatePathModel model) {
        super(model, new CertificateViewerPanel(), new controllers.CertificateViewerController());
    }

    @Override
    public MvcBinder<CertificatePathModel, CertificateViewerPanel, controllers.CertificateViewerController> showInWindow(Window owner) {

        WindowAdapterBase.Builder builder = PanelToWindowAdapter.defaults()
                .setComponent(getView3())
                .setDimension(UiUtils.GoldenRatio.goldenSizeWide(460))
                .setWindowType(PanelToWindowAdapter.WINDOW_TYPE.FRAME)
                .setOwner(owner)
                .setPosition(PanelToWindowAdapter.POSITION.CENTER_TO_PARENT);
        builder.setTitle(app.bundles.StringBundles.windowsTitlesBundle.certificateViewerWindowTitle()).build().show();
        return this;
    }
}
