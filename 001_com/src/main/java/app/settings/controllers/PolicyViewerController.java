/*
 * Controller for the policy viewer panel, and both of its ViewLifecycle hooks close the window
 * that contains the view, so activating or deactivating it dismisses that window.
 */
package app.settings.controllers;

import app.documents.ViewLifecycle;
import com.brisarex.components.mvcpattern.BasicMvcController;
import com.brisarex.dortara.app.settings.interfaces.SignPolicy;
import com.brisarex.dortara.app.settings.views.PolicyViewerPanel;
import com.brisarex.dortara.app.utils.UiUtils;

@SuppressWarnings("serial")
public class PolicyViewerController extends BasicMvcController<SignPolicy, PolicyViewerPanel>
        implements ViewLifecycle {

    public PolicyViewerController() {
        super();
    }

    @Override
    public void activate() {
        UiUtils.closeContainingWindow(getView());
    }

    @Override
    public void deactivate() {
        UiUtils.closeContainingWindow(getView());
    }

}
