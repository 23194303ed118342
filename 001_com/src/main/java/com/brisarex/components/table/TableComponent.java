package com.brisarex.components.table;

import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.mvcpattern.MvcBinding;
import com.brisarex.components.mvcpattern.MvcComponent;

import java.awt.Component;
import java.awt.Window;

/**
 * Binding of a list model, a table panel and a table controller that can open in its own window.
 */
public class TableComponent<M, P extends Component, C> extends MvcBinding<M, P, C> implements MvcComponent {

  public TableComponent(M model, P panel, C controller) {
    super(model, panel, controller);
  }

  public P getPanel() {
    return getView();
  }

  /**
   * Narrows the return type to the panel type; it is the same object as getView.
   */
  @Override
  public P getComponent() {
    return getView();
  }

  /**
   * Shows the panel in a modal dialog owned by the given window.
   */
  public TableComponent<M, P, C> openWindow(Window parent) {
    // The dialog is centred on the parent; the method returns this for chaining.
    new PanelToWindowAdapter(getView(), null, PanelToWindowAdapter.POSITION.CENTER_TO_PARENT, null, null,
        PanelToWindowAdapter.WINDOW_TYPE.DIALOG, null, null, true, null, parent, null, null).show();
    return this;
  }

  @Override
  public MvcComponent showWindow(Window owner) {
    // Opens the same dialog as openWindow.
    return openWindow(owner);
  }
}
