package com.brisarex.components.mvcpattern;

import com.brisarex.components.PanelToWindowAdapter;

import java.awt.Component;
import java.awt.Window;

/**
 * Binds a model, a view and a controller: the controller gets the model and the view, the view
 * gets the controller, and an observable model reports its changes to a listening view, first
 * with the state it has when bound.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class MvcBinding<M, V extends Component, C> implements MvcBinder<M, V, C> {

  private final M model;
  private final V view;
  private final C controller;

  public MvcBinding(M model, V view, C controller) {
    this.model = model;
    this.view = view;
    this.controller = controller;
    // The controller is wired first, so a view's initEvents, run from setController, already finds
    // the controller holding its model and view.
    if (controller instanceof MvcController) {
      ((MvcController) controller).setModel(model);
      ((MvcController) controller).setView(view);
    }
    if (view instanceof ControlledView) {
      ((ControlledView) view).setController(controller);
    }
    // Registering the view and then calling modelChanged once makes it show the current state at
    // once instead of waiting for the first change.
    if (model instanceof ObservableModel && view instanceof ModelListener) {
      ((ObservableModel) model).addListener((ModelListener) view);
      ((ModelListener) view).modelChanged(model);
    }
  }

  @Override
  public M getModel() {
    return model;
  }

  @Override
  public V getView() {
    return view;
  }

  public V getView3() {
    return view;
  }

  @Override
  public C getController() {
    return controller;
  }

  public C controller() {
    return controller;
  }

  /**
   * The view as a plain Swing component, for adding it into a container.
   */
  public Component getComponent() {
    return view;
  }

  /**
   * Shows the view in a frame owned by the given window (null gives an unowned frame).
   */
  @Override
  public MvcBinder<M, V, C> showInWindow(Window owner) {
    // A frame centred on the owner; the other window settings are passed as null.
    new PanelToWindowAdapter(getComponent(), null, PanelToWindowAdapter.POSITION.CENTER_TO_PARENT, null, null,
        PanelToWindowAdapter.WINDOW_TYPE.FRAME, null, null, null, null, owner, null, null).show();
    return this;
  }

  @Override
  public MvcBinder<M, V, C> showInParent() {
    return showInWindow(null);
  }
}
