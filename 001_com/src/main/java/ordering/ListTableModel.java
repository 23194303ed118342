package ordering;

import com.brisarex.components.mvcpattern.Identifiable;
import com.brisarex.components.table.models.AbstractTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import movable.MovableModel;

/**
 * Table model showing the items of a source list in a stored order. The order is a list of item
 * keys; items missing from it follow the ordered ones, and keys without an item are ignored.
 *
 * @param <K> the key of an item in the stored order
 * @param <M> the item
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class ListTableModel<K, M extends Identifiable> extends com.brisarex.components.table.models.ListTableModel<M>
    implements MovableModel<M> {

  // readOrdering runs from the constructor, before subclass fields are initialised, so
  // implementations must not rely on their own instance fields. The source is refreshed first so
  // its current models are ordered.
  protected ListTableModel(AbstractTableModel source) {
    source.refresh();
    load(source.getModels());
  }

  protected ListTableModel(List<M> sourceItems) {
    load(sourceItems);
  }

  protected abstract List<K> readOrdering();

  protected abstract void writeOrdering(List<K> orderings);

  /**
   * The key under which the item is kept in the stored order.
   */
  protected abstract K keyOf(M item);

  private void load(List<M> sourceItems) {
    List<M> ordered = new ArrayList<>();
    List<K> ordering = readOrdering();
    if (ordering != null) {
      for (K key : ordering) {
        for (M item : sourceItems) {
          // The stored order must not hold null keys. A key matching several items places all of
          // them, in source order; contains keeps a repeated key from adding an item twice.
          if (key.equals(keyOf(item)) && !ordered.contains(item)) {
            ordered.add(item);
          }
        }
      }
    }
    // Example: source [a, b, c] with stored order [c, x, a] gives [c, a, b]; x is ignored.
    for (M item : sourceItems) {
      if (!ordered.contains(item)) {
        ordered.add(item);
      }
    }
    // Loading does not write the order back; initialize does.
    setItems(ordered);
  }

  /**
   * Stores the current order of all items.
   */
  public void initialize() {
    writeCurrentOrdering();
  }

  private void writeCurrentOrdering() {
    List<K> ordering = new ArrayList<>();
    for (M item : getItems()) {
      ordering.add(keyOf(item));
    }
    writeOrdering(ordering);
  }

  /**
   * The item with the given key, or null.
   */
  public M findByOrder(K key) {
    for (M item : getItems()) {
      if (key != null && key.equals(keyOf(item))) {
        return item;
      }
    }
    return null;
  }

  @Override
  protected M addItem(M item) {
    // Every change rewrites the whole stored order from the current items.
    super.addItem(item);
    writeCurrentOrdering();
    return item;
  }

  @Override
  protected boolean removeItem(M item) {
    boolean removed = super.removeItem(item);
    writeCurrentOrdering();
    return removed;
  }

  @Override
  public void setItemAt(int index, M item) {
    super.setItemAt(index, item);
    writeCurrentOrdering();
  }

  public List<M> getPolicies() {
    return getItems();
  }

  public M getPolicy(int index) {
    return getItem(index);
  }

  public void addPolicy(M item) {
    resolveItem(item);
  }

  /**
   * Adds the item as addItem does and puts it at the given position (or at the end when the
   * position is past it).
   */
  public void insertPolicy(int index, M item) {
    // addItem already stores the order with the item at the end; it is stored again after the
    // move. Example: [a, b] with insertPolicy(0, c) gives [c, a, b]; a negative index counts as 0.
    addItem(item);
    getItems().remove(item);
    getItems().add(Math.min(Math.max(index, 0), getItems().size()), item);
    writeCurrentOrdering();
    notifyListeners();
  }

  public void removePolicies(int[] rows) {
    removeItems(rows);
  }

  @Override
  public void moveItemUp(M item) {
    int index = getItems().indexOf(item);
    // The first item cannot move up; only a real swap stores the order and notifies.
    if (index > 0) {
      Collections.swap(getItems(), index, index - 1);
      writeCurrentOrdering();
      notifyListeners();
    }
  }

  @Override
  public void moveItemDown(M item) {
    int index = getItems().indexOf(item);
    if (index >= 0 && index < getItems().size() - 1) {
      Collections.swap(getItems(), index, index + 1);
      writeCurrentOrdering();
      notifyListeners();
    }
  }
}
