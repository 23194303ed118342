package com.brisarex.components.mvcpattern;

import java.awt.Window;

/**
 * A component that can show itself in a window of its own.
 */
public interface MvcComponent {

  /**
   * Returns a component so calls can be chained; TableComponent opens a modal dialog here.
   */
  MvcComponent showWindow(Window owner);
}
