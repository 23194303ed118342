package app.settings.controllers;

import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.mvcpattern.MvcBinding;
import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.components.mvcpattern.ValidatedMvcController;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Optional;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.AbstractButton;

/**
 * Modal editor dialog over one model: Save takes the model the controller validates, Cancel or
 * closing the window leaves the result absent.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class SignModeDialogController<M, V extends Component, C extends ValidatedMvcController> extends MvcBinding<M, V, C> {

  private final String title;
  private Window parent;
  // Stays absent until Save succeeds. It is reset at each run, so a reused controller never
  // returns an earlier result.
  private Optional<M> result = Optional.absent();

  public SignModeDialogController(M model, V view, C controller, String title) {
    super(model, view, controller);
    this.title = title;
  }

  /**
   * Wires the view's own Save and Cancel buttons to the dialog.
   */
  protected void bindButtons(AbstractButton saveButton, AbstractButton cancelButton) {
    // Call once per view; each call adds another pair of listeners.
    saveButton.addActionListener(e -> save());
    cancelButton.addActionListener(e -> cancel());
  }

  public SignModeDialogController<M, V, C> setParent(Window parent) {
    this.parent = parent;
    return this;
  }

  /**
   * Without an explicit parent the dialog is owned by the currently active window.
   */
  public SignModeDialogController<M, V, C> prepare() {
    if (parent == null) {
      // This may still be null when no window of the application is active, and null is then
      // passed on as the owner.
      parent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    }
    return this;
  }

  /**
   * Shows the modal dialog and returns when it is closed.
   */
  public SignModeDialogController<M, V, C> run() {
    result = Optional.absent();
    PanelToWindowAdapter.defaults()
        .setComponent(getView())
        .setWindowType(PanelToWindowAdapter.WINDOW_TYPE.DIALOG)
        .setOwner(parent)
        .setModal(true)
        .setPosition(PanelToWindowAdapter.POSITION.CENTER_TO_PARENT)
        .setTitle(title)
        .build().show();
    return this;
  }

  public Optional<M> getResult() {
    return result;
  }

  protected void save() {
    ObservableModel model = getController().validate();
    // A null from validate keeps the dialog open and the result unchanged, so the input can be
    // corrected.
    if (model != null) {
      result = Optional.of((M) model);
      UiUtils.closeContainingWindow(getView());
    }
  }

  protected void cancel() {
    // Cancel always closes and discards any result from an earlier Save in this run.
    result = Optional.absent();
    UiUtils.closeContainingWindow(getView());
  }
}
