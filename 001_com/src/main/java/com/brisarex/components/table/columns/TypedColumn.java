package com.brisarex.components.table.columns;

/**
 * Column with a title and width whose value is read by the subclass from the item.
 */
public abstract class TypedColumn<I, V> extends TableColumn<I, V> {

  /**
   * Adds nothing to TableColumn; subclasses implement getValue.
   */
  public TypedColumn(String title, int width) {
    super(title, width);
  }
}
