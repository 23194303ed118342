/*
 * Pairs a newly built proxy settings model with its panel and controller, fills the panel from
 * that model, and lets the panel open its own window.
 */
package app.settings.screens;

import com.brisarex.components.mvcpattern.MvcBinding;
import com.brisarex.dortara.app.settings.interfaces.ProxySettingsInterface;
import com.brisarex.dortara.app.settings.models.ProxySettingsModel;
import com.brisarex.dortara.app.settings.views.ProxySettingsPanel;

import java.awt.Window;

/**
 * The proxy settings dialog over the saved proxy settings.
 */
public class ProxySettingsController
        extends MvcBinding<ProxySettingsInterface, ProxySettingsPanel, app.settings.controllers.ProxySettingsController> {

    public ProxySettingsController() {
        super(new ProxySettingsModel(), new ProxySettingsPanel(), new app.settings.controllers.ProxySettingsController());
        // The panel is filled from the model the base class holds, since the constructor takes no
        // settings.
        getView().modelChanged(getModel());
    }

    public void openWindow(Window owner) {
        getView().showWindow(owner);
    }
}
