package com.brisarex.components.mvcpattern;

/**
 * Controller side of a model-view-controller triple.
 */
public interface MvcController<M, V> {

  M getModel();

  V getView();

  /**
   * MvcBinding calls setModel and then setView, both before the view gets this controller.
   */
  void setModel(M model);

  void setView(V view);
}
