package com.brisarex.components.table.models;

import java.util.List;

/**
 * Table model whose items are read by loadItems on each reload.
 */
public abstract class LoadingTableModel<T> extends ListTableModel<T> {

  protected abstract List<T> loadItems();

  public void reload() {
    setItems(loadItems());
  }

  @Override
  public void refresh() {
    // A refresh always reads the items again through loadItems.
    reload();
  }
}
