package tables;

/**
 * Told the selected table item (or null) when the selection changes.
 */
public interface SelectionChangeListener<T> {

  /**
   * selected is null when nothing is selected; implementations must accept null.
   */
  void selectionChanged(T selected);
}
