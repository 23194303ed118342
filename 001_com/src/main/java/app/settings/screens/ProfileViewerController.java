/*
 * Wraps one signing profile in an editor dialog with its own panel, controller and window title.
 */
package app.settings.screens;

import app.settings.controllers.SignModeDialogController;
import com.brisarex.dortara.app.settings.interfaces.SignatureSettingsInterface;
import com.brisarex.dortara.app.settings.views.ProfileViewerPanel;

/**
 * Editor dialog for one signing profile.
 */
public class ProfileViewerController extends
    SignModeDialogController<SignatureSettingsInterface, ProfileViewerPanel, app.settings.controllers.ProfileViewerController> {

  public ProfileViewerController(SignatureSettingsInterface settings) {
    super(settings, new ProfileViewerPanel(), new app.settings.controllers.ProfileViewerController(),
        app.bundles.StringBundles.windowsTitlesBundle.profileViewerWindowTitle());
    // Fills the panel from the profile first, then hands its save and cancel buttons to the base
    // dialog.
    getView().modelChanged(settings);
    bindButtons(getView().getSaveButton(), getView().getCancelButton());
  }
}
