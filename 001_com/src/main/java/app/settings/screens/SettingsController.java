/*
 * Holds the single settings window over the general settings model. A page is chosen by selecting
 * its index in the panel's left list before the dialog is shown. The instance is created lazily
 * under the class lock.
 */
package app.settings.screens;

import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.mvcpattern.MvcBinder;
import com.brisarex.components.mvcpattern.MvcBinding;
import com.brisarex.dortara.app.settings.interfaces.SettingsModelInterface;
import com.brisarex.dortara.app.settings.models.GeneralSettingsModel;
import com.brisarex.dortara.app.settings.views.SettingsPanel;
import com.brisarex.dortara.app.utils.UiUtils;

import java.awt.Window;

/**
 * The one settings window of the application: general settings page and the about page.
 */
public class SettingsController
        extends MvcBinding<SettingsModelInterface, SettingsPanel, app.settings.controllers.SettingsController> {

    /**
     * Indexes into the panel's left list: 0 selects the general page and 1 the about page.
     */
    private static final int GENERAL_PAGE = 0;
    private static final int ABOUT_PAGE = 1;

    private static SettingsController instance;

    private SettingsController() {
        super(GeneralSettingsModel.getInstance(), new SettingsPanel(), new app.settings.controllers.SettingsController());
    }

    public static synchronized SettingsController getInstance() {
        if (instance == null) {
            instance = new SettingsController();
        }
        return instance;
    }

    /**
     * Lets callers check for the window without building it, which getInstance would do.
     */
    public static synchronized boolean isInstanceCreated() {
        return instance != null;
    }

    public void openGeneralDialog(Window owner) {
        getView().getLeftList().setSelectedIndex(GENERAL_PAGE);
        showInWindow(owner);
    }

    public void openDetailsDialog(Window owner) {
        // Refreshes the about panel before selecting it, so it is rebuilt on every opening.
        getView().refreshAboutPanel();
        getView().getLeftList().setSelectedIndex(ABOUT_PAGE);
        showInWindow(owner);
    }

    /**
     * Opens the about page without an owner window (from the tray).
     */
    public void openDefault() {
        // Passes null as owner, so the dialog has no parent window.
        openDetailsDialog(null);
    }

    /**
     * Wraps the panel in a dialog sized by the wide golden-ratio helper with 600 as input. Unlike
     * the policy viewer's dialog, no modal flag is set here. Returns this so calls can chain.
     */
    @Override
    public MvcBinder<SettingsModelInterface, SettingsPanel, app.settings.controllers.SettingsController> showInWindow(Window owner) {
        PanelToWindowAdapter.defaults()
                .setComponent(getView())
                .setDimension(UiUtils.GoldenRatio.goldenSizeWide(600))
                .setWindowType(PanelToWindowAdapter.WINDOW_TYPE.DIALOG)
                .setOwner(owner)
                .setPosition(PanelToWindowAdapter.POSITION.CENTER_TO_PARENT)
                .setTitle(app.bundles.StringBundles.windowsTitlesBundle.settingsWindowTitle())
                .build().show();
        return this;
    }
}
