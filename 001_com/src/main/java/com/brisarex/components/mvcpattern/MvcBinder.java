package com.brisarex.components.mvcpattern;

import java.awt.Window;

/**
 * A bound model, view and controller that can be shown as a whole.
 */
public interface MvcBinder<M, V, C> {

  M getModel();

  V getView();

  C getController();

  /**
   * Both return the binder itself so calls can be chained.
   */
  MvcBinder<M, V, C> showInWindow(Window owner);

  MvcBinder<M, V, C> showInParent();
}
