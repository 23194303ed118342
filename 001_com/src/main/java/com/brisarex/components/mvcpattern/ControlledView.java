package com.brisarex.components.mvcpattern;

/**
 * View side of a model-view-controller triple: it listens to the model and knows its controller.
 */
public interface ControlledView<M, C> extends ModelListener<M> {

  C getController();

  /**
   * MvcBinding calls this only after the controller already holds its model and view.
   */
  void setController(C controller);
}
