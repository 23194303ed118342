package com.brisarex.components.mvcpattern;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observable model keeping its identifier and listeners. notifyListeners passes this model to
 * every listener in the order they were added.
 */
public class BaseObservableModel<T> implements ObservableModel<T> {

  /**
   * Copy-on-write, so a listener may add listeners during notifyListeners without an exception.
   * New listeners are first called on the next notification.
   */
  private final List<ModelListener> listeners = new CopyOnWriteArrayList<>();
  private T id;

  public BaseObservableModel() {
  }

  public BaseObservableModel(T id) {
    this.id = id;
  }

  @Override
  public T getId3() {
    return id;
  }

  @Override
  public void setId(T id) {
    this.id = id;
  }

  @Override
  public void addListener(ModelListener modelListener) {
    listeners.add(modelListener);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void notifyListeners() {
    for (ModelListener listener : listeners) {
      // Every listener receives the model itself, not a copy.
      listener.modelChanged(this);
    }
  }
}
