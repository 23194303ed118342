package com.brisarex.components.mvcpattern;

import java.util.function.Predicate;

/**
 * Controller that builds a model from its view and checks it with a filter before it is taken
 * over. Subclasses build the model in one of loadModel, createPresenter or buildModel.
 */
public class ValidatedMvcController<M, V> extends BasicMvcController<M, V> {

  /**
   * Accepts everything by default, so validate returns whatever was built until a filter is set.
   */
  private Predicate<Object> filter = item -> true;

  public Predicate<Object> getFilter() {
    return filter;
  }

  public void setFilter(Predicate<Object> filter) {
    this.filter = filter;
  }

  /**
   * Each hook only hands on to the next, so overriding any one of the three replaces how the model
   * is built.
   */
  protected ObservableModel loadModel(ControlledView view) {
    return createPresenter(view);
  }

  protected ObservableModel createPresenter(ControlledView view) {
    return buildModel(view);
  }

  /**
   * Default: the current model, when it is observable.
   */
  protected ObservableModel buildModel(ControlledView view) {
    return getModel() instanceof ObservableModel ? (ObservableModel) getModel() : null;
  }

  /**
   * Builds the model from the current view and returns it when the filter accepts it, else null.
   */
  public ObservableModel validate() {
    // The view must be a ControlledView, or this cast throws.
    ObservableModel model = loadModel((ControlledView) getView());
    // A null model is tested too; the default filter accepts it.
    return filter.test(model) ? model : null;
  }
}
