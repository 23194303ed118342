/*
 * Supplies the sign-place panel's presenter by copying the panel's view model together with the
 * controller's current model into a SignPlaceSettingsModel.
 */
package app.controllers;

import com.brisarex.components.mvcpattern.ControlledView;
import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.components.mvcpattern.ValidatedMvcController;
import com.brisarex.dortara.app.implementations.models.SignPlaceSettingsModel;
import com.brisarex.dortara.app.implementations.views.SignPlacePanel;
import com.brisarex.dortara.app.interfaces.models.SignPlaceModel;

public class SignPlaceController extends ValidatedMvcController {

    protected SignPlaceSettingsModel createSignPlaceModel(SignPlacePanel view) {
        return (SignPlaceSettingsModel) SignPlaceSettingsModel.copyPlace(((SignPlacePanel) getView()).viewModel, (SignPlaceModel) getModel());
    }

    /**
     * Called by the validated controller base to build the presenter; the work is done in
     * createSignPlaceModel.
     */
    @Override
    protected ObservableModel createPresenter(ControlledView view) {
        return createSignPlaceModel((SignPlacePanel) view);
    }
}
