package com.brisarex.components.mvcpattern;

/**
 * Controller holding the model and the view it works on; both are set by the binding.
 */
public class BasicMvcController<M, V> implements MvcController<M, V> {

  /**
   * Both are null until setModel and setView are called.
   */
  private M model;
  private V view;

  @Override
  public M getModel() {
    return model;
  }

  @Override
  public V getView() {
    return view;
  }

  @Override
  public void setModel(M model) {
    this.model = model;
  }

  @Override
  public void setView(V view) {
    this.view = view;
  }
}
