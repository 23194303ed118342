/*
 * Shows one signature policy in a window. The constructor pairs the policy with a new viewer panel
 * and controller and fills the panel at once. The open methods then wrap that same panel either in
 * a frame or in a modal dialog owned by another window.
 */
package app.settings.screens;

import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.mvcpattern.MvcBinding;
import com.brisarex.dortara.app.settings.interfaces.SignPolicy;
import com.brisarex.dortara.app.settings.views.PolicyViewerPanel;
import com.brisarex.dortara.app.utils.UiUtils;

import java.awt.Component;
import java.awt.Window;

/**
 * Window showing one signature policy, as a frame of its own or as a dialog over a parent window.
 */
public class PolicyViewerController
        extends MvcBinding<SignPolicy, PolicyViewerPanel, app.settings.controllers.PolicyViewerController> {

    public PolicyViewerController(SignPolicy policy) {
        // The controller type is written out in full because it shares this class's simple name.
        super(policy, new PolicyViewerPanel(), new app.settings.controllers.PolicyViewerController());
        // Fills the panel from the policy at once, so it already shows the policy when either
        // window opens.
        getView().modelChanged(policy);
    }

    /**
     * Opens the policy in a frame of its own; with alwaysOnTop the frame stays above other windows.
     */
    public void openFrame(boolean alwaysOnTop) {
        // Both windows get the same size, from the golden-ratio helper with 520 as input, and the
        // same title, and are centred on their parent.
        PanelToWindowAdapter.defaults()
                .setComponent(getView())
                .setDimension(UiUtils.GoldenRatio.goldenSizeDefault(520))
                .setWindowType(PanelToWindowAdapter.WINDOW_TYPE.FRAME)
                .setAlwaysOnTop(alwaysOnTop)
                .setPosition(PanelToWindowAdapter.POSITION.CENTER_TO_PARENT)
                .setTitle(app.bundles.StringBundles.windowsTitlesBundle.policyViewerWindowTitle())
                .build().show();
    }

    /**
     * Opens the policy in a modal dialog owned by owner.
     */
    public void openDialog(Window owner) {
        PanelToWindowAdapter.defaults()
                .setComponent(getView())
                .setDimension(UiUtils.GoldenRatio.goldenSizeDefault(520))
                .setWindowType(PanelToWindowAdapter.WINDOW_TYPE.DIALOG)
                .setOwner(owner)
                .setModal(true)
                .setPosition(PanelToWindowAdapter.POSITION.CENTER_TO_PARENT)
                .setTitle(app.bundles.StringBundles.windowsTitlesBundle.policyViewerWindowTitle())
                .build().show();
    }

    /**
     * Looks up the window that holds component and opens the dialog over it, so callers inside a
     * panel need no window reference.
     */
    public void openDialogFor(Component component) {
        openDialog(UiUtils.getParentWindow(component));
    }
}
