/*
 * Wraps one time-stamp server preset in an editor dialog with its own panel, controller and title.
 */
package app.settings.screens;

import app.settings.controllers.SignModeDialogController;
import com.brisarex.dortara.app.settings.interfaces.TimeStampSettingsInterface;
import com.brisarex.dortara.app.settings.views.TimeStampSettingsPanel;

/**
 * Editor dialog for one time-stamp server preset.
 */
public class TimeStampSettingsController extends
    SignModeDialogController<TimeStampSettingsInterface, TimeStampSettingsPanel, app.settings.controllers.TimeStampSettingsController> {

  public TimeStampSettingsController(TimeStampSettingsInterface settings) {
    super(settings, new TimeStampSettingsPanel(), new app.settings.controllers.TimeStampSettingsController(),
        app.bundles.StringBundles.windowsTitlesBundle.timeStampViewerWindowTitle());
    // Fills the panel from the preset before the save and cancel buttons are bound to the base
    // dialog.
    getView().modelChanged(settings);
    bindButtons(getView().getSaveButton(), getView().getCancelButton());
  }

  /**
   * Opens the dialog over the active window.
   */
  public TimeStampSettingsController openDefaultDialog() {
    // Returns this, so a caller can keep the controller after the dialog opens.
    prepare().run();
    return this;
  }
}
