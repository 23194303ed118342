package com.brisarex.components.mvcpattern;

/**
 * Receives the model each time it notifies its listeners.
 */
public interface ModelListener<M> {

  /**
   * MvcBinding also calls this once right after binding, before any change.
   */
  void modelChanged(M model);
}
