package com.brisarex.components.table.models;

import com.brisarex.dortara.app.implementations.models.IndexCursor;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Table model backed by a store: items are read by loadItems, added items are written by
 * storeItem and removed ones deleted by deleteItem. With a cursor the rows are the current page
 * of the loaded items (cursor start = rows per page, index = page, count = pages).
 */
public abstract class BaseTableModel<T> extends LoadingTableModel<T> {

  private final IndexCursor cursor;
  private List<T> allItems = new ArrayList<>();

  public BaseTableModel() {
    this(null);
  }

  public BaseTableModel(IndexCursor cursor) {
    this.cursor = cursor;
  }

  /**
   * Writes the item; returns the stored item or null when it could not be stored.
   */
  protected T storeItem(T item) {
    return item;
  }

  /**
   * Deletes the item from the store; returns whether it was deleted.
   */
  protected boolean deleteItem(T item) {
    return true;
  }

  @Override
  protected T addItem(T item) {
    T stored = storeItem(item);
    if (stored == null) {
      return null;
    }
    allItems.add(stored);
    return super.addItem(stored);
  }

  @Override
  protected boolean removeItem(T item) {
    if (!deleteItem(item)) {
      return false;
    }
    allItems.remove(item);
    return super.removeItem(item);
  }

  /**
   * Sorts all loaded items, so the order holds on every page and after a refresh.
   */
  @Override
  public void sort(Comparator<? super T> comparator) {
    allItems.sort(comparator);
    showPage();
  }

  @Override
  public Optional<IndexCursor> getCursor() {
    return Optional.fromNullable(cursor);
  }

  @Override
  public void reload() {
    allItems = new ArrayList<>(loadItems());
    showPage();
  }

  /**
   * Shows the page the cursor points at, without reading the store again.
   */
  @Override
  public void refresh() {
    showPage();
  }

  private void showPage() {
    if (cursor == null) {
      setItems(allItems);
      return;
    }
    int pageSize = Math.max(1, cursor.getStart());
    int pages = Math.max(1, (allItems.size() + pageSize - 1) / pageSize);
    cursor.setCount(pages);
    int page = Math.max(0, Math.min(cursor.getIndex(), pages - 1));
    cursor.setIndex(page);
    int from = Math.min(page * pageSize, allItems.size());
    setItems(new ArrayList<>(allItems.subList(from, Math.min(from + pageSize, allItems.size()))));
  }

  @Override
  protected abstract List<T> loadItems();
}
