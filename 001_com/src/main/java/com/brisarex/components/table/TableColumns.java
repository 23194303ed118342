package com.brisarex.components.table;

import java.awt.Component;
import java.util.Date;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.tree.TreeCellRenderer;

import com.google.common.base.Function;

/**
 * Ready-made table column types and factories for columns that read their value with a function.
 */
public final class TableColumns {

  /**
   * Used by DateColumn and by the factories that take no width.
   */
  public static final int DEFAULT_WIDTH = 100;

  private TableColumns() {
  }

  /**
   * Base of the columns below.
   */
  public abstract static class TableColumn<I, V> extends com.brisarex.components.table.columns.TableColumn<I, V> {

    protected TableColumn(String title, int width) {
      super(title, width);
    }
  }

  /**
   * Column showing a value read from the item.
   */
  public abstract static class ValueColumn<I, V> extends TableColumn<I, V> {

    public ValueColumn(String title, int width) {
      super(title, width);
    }
  }

  /**
   * Column showing a date read from the item.
   */
  public abstract static class DateColumn<I> extends TableColumn<I, Date> {

    public DateColumn(String title) {
      super(title, DEFAULT_WIDTH);
    }
  }

  /**
   * Column with a button in each row; the value is the button text.
   */
  public abstract static class ButtonColumn<I> extends TableColumn<I, String> {

    public ButtonColumn(String title, int width) {
      super(title, width);
    }

    public abstract void onClick(I item, Component parent);

    /**
     * Activating a cell runs the click action; the value itself is never written.
     */
    @Override
    public void setValue(I item, Component view) {
      onClick(item, view);
    }
  }

  /**
   * Column of check boxes marking rows as selected.
   */
  public static class SelectionColumn<I> extends TableColumn<I, Boolean> {

    /**
     * An identity set, so rows count as selected by reference: two equal items are marked
     * separately.
     */
    private final java.util.Set<I> selected = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    public SelectionColumn() {
      super("", 24);
      setSortable(false);
      setResizable(false);
    }

    @Override
    public Boolean getValue(I item) {
      return selected.contains(item);
    }

    @Override
    public void setValue(I item, Component view) {
      // Toggles the row: the remove succeeds when it was selected, otherwise the row is added.
      if (!selected.remove(item)) {
        selected.add(item);
      }
    }
  }

  /**
   * Column showing an icon. Either one fixed icon for every row, or the icon mapped to the text
   * value of another column; showText tells whether that text is shown next to the icon.
   */
  public static class IconColumn<I> extends TableColumn<I, Icon> {

    private final Icon icon;
    private final TableColumn<I, ?> valueColumn;
    private final Map<String, Icon> icons;
    private final boolean showText;

    /**
     * Fixed-icon column: untitled, 24 pixels wide and not resizable.
     */
    public IconColumn(Icon icon) {
      super("", 24);
      this.icon = icon;
      this.valueColumn = null;
      this.icons = null;
      this.showText = false;
      setResizable(false);
    }

    public IconColumn(TableColumn<I, ?> valueColumn, Map<String, Icon> icons) {
      this(valueColumn, icons, false);
    }

    public IconColumn(TableColumn<I, ?> valueColumn, Map<String, Icon> icons, boolean showText) {
      // Title and width are copied from the source column once, at construction.
      super(valueColumn.getTitle(), valueColumn.getWidth());
      this.icon = null;
      this.valueColumn = valueColumn;
      this.icons = icons;
      this.showText = showText;
    }

    @Override
    public Icon getValue(I item) {
      // In fixed-icon mode the item is ignored.
      if (valueColumn == null) {
        return icon;
      }
      // The key is the text of the value, so a null value looks up the key "null"; a text with no
      // mapping gives no icon.
      return icons.get(String.valueOf(valueColumn.getValue(item)));
    }

    public String getText(I item) {
      // Empty text in fixed-icon mode or when showText is false.
      return showText && valueColumn != null ? String.valueOf(valueColumn.getValue(item)) : "";
    }
  }

  /**
   * Column of a tree table; it draws its cells with its own tree renderer.
   */
  public abstract static class TreeColumn<I, V> extends TableColumn<I, V> {

    public TreeColumn(String title, int width) {
      super(title, width);
    }

    public abstract TreeCellRenderer getTreeRenderer();
  }

  /**
   * Column whose value is read from the item by a function.
   */
  public static class FunctionColumn<I, V> extends ValueColumn<I, V> {

    private final Function<I, V> getter;

    public FunctionColumn(String title, int width, Function<I, V> getter) {
      super(title, width);
      this.getter = getter;
    }

    @Override
    public V getValue(I item) {
      return getter.apply(item);
    }
  }

  public static <I, V> TableColumn<I, V> create(String title, int width, Function<I, V> getter) {
    return new FunctionColumn<>(title, width, getter);
  }

  public static <I, V> TableColumn<I, V> createWithDefaultWidth(String title, Function<I, V> getter) {
    return new FunctionColumn<>(title, DEFAULT_WIDTH, getter);
  }

  /**
   * Same as create; the overload without a width uses DEFAULT_WIDTH.
   */
  public static <I, V> TableColumn<I, V> column(String title, int width, Function<I, V> getter) {
    return new FunctionColumn<>(title, width, getter);
  }

  public static <I, V> TableColumn<I, V> column(String title, Function<I, V> getter) {
    return new FunctionColumn<>(title, DEFAULT_WIDTH, getter);
  }
}
