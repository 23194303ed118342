package com.brisarex.components.table;

import com.brisarex.components.mvcpattern.ObservableModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Table controller that also tells listeners when the selection changed.
 */
public class TableController extends TableMvcController<ObservableModel> {

  /**
   * Copy-on-write, so a listener that adds another listener while being notified does not break
   * the loop.
   */
  private final List<Consumer<Object>> selectionListeners = new CopyOnWriteArrayList<>();

  public void addSelectionListener(Consumer<Object> listener) {
    selectionListeners.add(listener);
  }

  /**
   * Passes the selected item (or null) to every selection listener.
   */
  public void fireSelectionChanged() {
    // Read once, so every listener gets the same item.
    Object selected = getSelectedItem();
    for (Consumer<Object> listener : selectionListeners) {
      listener.accept(selected);
    }
  }
}
