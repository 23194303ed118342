package com.brisarex.components.mvcpattern;

/**
 * An item that carries an identifier, used to find it again in lists.
 */
public interface Identifiable {

  /**
   * The identifier may be of any type; ObservableModel adds setId with a typed identifier.
   */
  Object getId3();
}
