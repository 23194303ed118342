package com.brisarex.components.table;

import com.brisarex.components.mvcpattern.MvcBinding;

import java.awt.Component;

/**
 * Binding of a table model, its table panel and the table controller.
 */
public abstract class AbstractTableController<M, P extends Component, C> extends MvcBinding<M, P, C> {

  /**
   * All wiring of model, panel and controller happens in the MvcBinding constructor.
   */
  protected AbstractTableController(M model, P panel, C controller) {
    super(model, panel, controller);
  }
}
