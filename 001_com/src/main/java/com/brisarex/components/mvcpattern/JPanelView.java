package com.brisarex.components.mvcpattern;

import javax.swing.JPanel;

/**
 * Swing panel acting as the view of an MVC triple. Setting the controller wires the panel's event
 * handlers through initEvents.
 */
public abstract class JPanelView<M, C> extends JPanel implements ControlledView<M, C> {

  private C controller;

  @Override
  public C getController() {
    return controller;
  }

  @Override
  public void setController(C controller) {
    this.controller = controller;
    // The field is set first so initEvents can use it; each call runs initEvents again, so
    // handlers are attached once per call.
    initEvents();
  }

  /**
   * Hook for subclasses to attach their handlers once the controller is known.
   */
  protected void initEvents() {
  }
}
