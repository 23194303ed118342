package com.brisarex.components.table;

import com.brisarex.components.mvcpattern.MvcBinding;

import java.awt.Component;

/**
 * Binding of a settings model, its panel and its controller, shown in a window by the subclass.
 */
public class TableMvcBinding<M, V extends Component, C> extends MvcBinding<M, V, C> {

  /**
   * Only forwards to MvcBinding, which does all the wiring.
   */
  public TableMvcBinding(M model, V view, C controller) {
    super(model, view, controller);
  }
}
