package tables;

import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.dortara.app.implementations.models.IndexCursor;
import com.google.common.base.Optional;

import java.util.Comparator;
import java.util.List;

/**
 * Observable list of table items, optionally paged through a cursor.
 */
public interface CertificateList<T> extends ObservableModel<Object> {

  List<T> getItems();

  T getItem(int index);

  /**
   * Adds the item, or finds the equal item already listed; returns the listed item or null when
   * it could not be added.
   */
  T resolveItem(T item);

  void removeItems(int[] rows);

  void clear();

  void sort(Comparator<? super T> comparator);

  Optional<IndexCursor> getCursor();

  void refresh();

  /**
   * Replaces the item at the given row and tells the listeners.
   */
  default void setItemAt(int index, T item) {
    // getItems() must return a modifiable list and index must be in range. Listeners are told only
    // after set succeeds.
    getItems().set(index, item);
    notifyListeners();
  }
}
