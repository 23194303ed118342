package com.brisarex.components.table.models;

import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.dortara.app.implementations.models.IndexCursor;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import tables.CertificateList;

/**
 * Table model keeping its items in memory. Every change notifies the listeners.
 */
public class ListTableModel<T> extends BaseObservableModel<Object> implements CertificateList<T> {

  private final List<T> items = new ArrayList<>();

  @Override
  public List<T> getItems() {
    return items;
  }

  @Override
  public T getItem(int index) {
    return items.get(index);
  }

  /**
   * Appends the item; returns it, or null when it was not added.
   */
  protected T addItem(T item) {
    items.add(item);
    return item;
  }

  /**
   * Removes the item; returns whether it was listed.
   */
  protected boolean removeItem(T item) {
    return items.remove(item);
  }

  @Override
  public T resolveItem(T item) {
    int index = items.indexOf(item);
    // An equal item already listed is returned instead of being added again.
    T result = index >= 0 ? items.get(index) : addItem(item);
    // Notifies even when nothing was added.
    notifyListeners();
    return result;
  }

  @Override
  public void removeItems(int[] rows) {
    List<T> toRemove = new ArrayList<>();
    for (int row : rows) {
      // Rows out of range are skipped.
      if (row >= 0 && row < items.size()) {
        toRemove.add(items.get(row));
      }
    }
    // Items are removed by value after all of them are collected, so the row indexes stay valid.
    for (T item : toRemove) {
      removeItem(item);
    }
    notifyListeners();
  }

  @Override
  public void clear() {
    // Loops over a copy because removeItem changes the list.
    for (T item : new ArrayList<>(items)) {
      removeItem(item);
    }
    notifyListeners();
  }

  @Override
  public void sort(Comparator<? super T> comparator) {
    items.sort(comparator);
    notifyListeners();
  }

  @Override
  public Optional<IndexCursor> getCursor() {
    return Optional.absent();
  }

  @Override
  public void refresh() {
    notifyListeners();
  }

  /**
   * Replaces the items with the given ones.
   */
  protected void setItems(List<T> newItems) {
    // The list is cleared before adding, so newItems must not be this list itself.
    items.clear();
    items.addAll(newItems);
    notifyListeners();
  }
}
