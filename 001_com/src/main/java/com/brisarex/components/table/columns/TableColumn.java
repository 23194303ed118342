package com.brisarex.components.table.columns;

import java.awt.Component;
import java.util.Comparator;

/**
 * Column of a table of items of type I showing values of type V. Sorting compares the values
 * when they are comparable, otherwise their text; empty values come first.
 */
public abstract class TableColumn<I, V> {

  private final String title;
  private final int width;
  /**
   * Columns start sortable and resizable.
   */
  private boolean sortable = true;
  private boolean resizable = true;

  protected TableColumn(String title, int width) {
    this.title = title;
    this.width = width;
  }

  public abstract V getValue(I item);

  public String getTitle() {
    return title;
  }

  public int getWidth() {
    return width;
  }

  public boolean isSortable() {
    return sortable;
  }

  public void setSortable(boolean sortable) {
    this.sortable = sortable;
  }

  public boolean isResizable() {
    return resizable;
  }

  public void setResizable(boolean resizable) {
    this.resizable = resizable;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public Comparator<I> getComparator() {
    return (a, b) -> {
      Object va = getValue(a);
      Object vb = getValue(b);
      // Nulls come first: null against null is 0, and null against a value is -1.
      if (va == null || vb == null) {
        return va == null ? (vb == null ? 0 : -1) : 1;
      }
      // Values are compared directly only when b is an instance of a's class; mixed types such as
      // Integer 5 and Long 5 fall back to text order.
      if (va instanceof Comparable && va.getClass().isInstance(vb)) {
        return ((Comparable) va).compareTo(vb);
      }
      // Text order goes by character, so "10" sorts before "9".
      return String.valueOf(va).compareTo(String.valueOf(vb));
    };
  }

  /**
   * Called when the cell of the item is activated; plain columns do nothing.
   */
  public void setValue(I item, Component view) {
  }

  /**
   * Called when the edit of the item's cell is confirmed; plain columns do nothing.
   */
  public void commitValue(I item, Component view) {
  }
}
