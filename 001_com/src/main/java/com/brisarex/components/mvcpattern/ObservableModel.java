package com.brisarex.components.mvcpattern;

/**
 * Model with an identifier of type T that tells its listeners when it changed.
 */
public interface ObservableModel<T> extends Identifiable {

  /**
   * The listener is raw-typed, so a listener of any model type can be added.
   */
  void addListener(ModelListener modelListener);

  void notifyListeners();

  void setId(T id);
}
