/*
 * Controller for the signature profile viewer; loadModel returns what SignProfileModel.copyProfile
 * produces from the panel's viewModel and a new SignProfileModel, so the loaded model is a
 * different object from the panel's.
 */
package app.settings.controllers;

import app.settings.screens.PolicyViewerController;
import com.brisarex.components.mvcpattern.ControlledView;
import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.components.mvcpattern.ValidatedMvcController;
import com.brisarex.dortara.app.settings.interfaces.SignatureSettingsInterface;
import com.brisarex.dortara.app.settings.models.SignProfileModel;
import com.brisarex.dortara.app.settings.views.ProfileViewerPanel;

import java.awt.Component;

@SuppressWarnings("serial")
public class ProfileViewerController extends ValidatedMvcController {

    protected SignatureSettingsInterface createViewModel(ProfileViewerPanel panel) {

        return SignProfileModel.copyProfile(panel.viewModel, new SignProfileModel());
    }

    /**
     * Opens a policy viewer for the model of the policy panel inside this view, placed relative to
     * this view. The view must be a ProfileViewerPanel, or the cast throws ClassCastException.
     */
    public void openSignPolicies() {
        PolicyViewerController ctrl = new PolicyViewerController(
                ((ProfileViewerPanel) getView()).getSignPoliciesComponent().getPanel().getModel());
        ctrl.openDialogFor((Component) getView());

    }

    @Override
    protected ObservableModel loadModel(ControlledView view) {
        return createViewModel((ProfileViewerPanel) view);
    }
}
