package com.brisarex.components.table.models;

import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.components.mvcpattern.Identifiable;

import java.util.ArrayList;
import java.util.List;

/**
 * Model over stored models: loadModels reads them and buildItems turns them into the rows
 * (through toItem), which getModels returns after a refresh. createModel, updateModel and
 * deleteModel are the hooks that write changes back to the store.
 */
public abstract class AbstractTableModel<Model extends Identifiable> extends BaseObservableModel<Object> {

  private List<Model> models = new ArrayList<>();

  protected List<Model> loadModels() {
    return new ArrayList<>();
  }

  protected Model toItem(Model model) {
    return model;
  }

  protected List<Model> buildItems() {
    List<Model> result = new ArrayList<>();
    for (Model model : loadModels()) {
      result.add(toItem(model));
    }
    return result;
  }

  public List<Model> getModels() {
    return models;
  }

  protected Model createModel(Model model) {
    return model;
  }

  protected Model updateModel(Model model) {
    return model;
  }

  protected boolean deleteModel(Model model) {
    return true;
  }

  /**
   * Rebuilds the rows from the store and notifies the listeners.
   */
  public void refresh() {
    models = buildItems();
    notifyListeners();
  }
}
