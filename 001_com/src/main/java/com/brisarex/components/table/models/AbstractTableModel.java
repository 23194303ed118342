package com.brisarex.components.table.models;

import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.components.mvcpattern.Identifiable;
import com.brisarex.dortara.app.implementations.models.IndexCursor;
import com.google.common.base.Optional;
import tables.CertificateList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Model over stored models: loadModels reads them and buildItems turns them into the rows
 * (through toItem), which getModels returns after a refresh. createModel, updateModel and
 * deleteModel are the hooks that write changes back to the store.
 */
public abstract class AbstractTableModel<Model extends Identifiable> extends BaseObservableModel<Object> implements CertificateList<Model> {

  /**
   * Empty until the first refresh; getModels and getItems return this list itself.
   */
  private List<Model> models = new ArrayList<>();

  protected List<Model> loadModels() {
    return new ArrayList<>();
  }

  /**
   * Returns the model unchanged by default; override to turn stored models into rows.
   */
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

  @Override
  public List<Model> getItems() {
    return models;
  }

  @Override
  public Model getItem(int index) {
    return models.get(index);
  }

  /**
   * An equal row already listed is returned as it is; otherwise the store creates the model and
   * it is added.
   */
  @Override
  public Model resolveItem(Model item) {
    // Looked up by equals, so an equal but different object resolves to the listed one.
    int index = models.indexOf(item);
    if (index >= 0) {
      return models.get(index);
    }
    Model created = createModel(item);
    // A null from createModel leaves the list unchanged and sends no notification.
    if (created != null) {
      models.add(created);
      notifyListeners();
    }
    return created;
  }

  /**
   * Rows the store refuses to delete stay listed.
   */
  @Override
  public void removeItems(int[] rows) {
    List<Model> removed = new ArrayList<>();
    // Models are collected first and removed together, so the row indexes stay valid during the
    // loop.
    for (int row : rows) {
      if (deleteModel(models.get(row))) {
        removed.add(models.get(row));
      }
    }
    // removeAll removes by equals, so every listed row equal to a removed one goes too.
    models.removeAll(removed);
    notifyListeners();
  }

  @Override
  public void clear() {
    // Clearing goes through deleteModel for each row, so rows the store keeps stay listed.
    removeItems(java.util.stream.IntStream.range(0, models.size()).toArray());
  }

  @Override
  public void sort(Comparator<? super Model> comparator) {
    models.sort(comparator);
    notifyListeners();
  }

  @Override
  public Optional<IndexCursor> getCursor() {
    return Optional.absent();
  }

  /**
   * Rebuilds the rows from the store and notifies the listeners.
   */
  @Override
  public void refresh() {
    // Replaces the list object, so a list taken earlier from getModels no longer reflects the
    // rows.
    models = buildItems();
    notifyListeners();
  }
}
