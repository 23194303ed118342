/*
 * Wraps the presets of a TimeStampListModel in an ordered table model. The order is a list of
 * preset ids kept in the common settings. Adding, removing and editing rows updates the stored
 * timeStamps list in the user preferences. Only writeOrdering here saves the preferences.
 */
package com.brisarex.dortara.app.settings.models;

import com.brisarex.dortara.app.settings.generated.TimeStampXsdModel;
import com.brisarex.dortara.app.settings.generated.UserPreferences;
import com.brisarex.dortara.app.settings.interfaces.TimeStampSettingsInterface;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;

import java.util.LinkedList;
import java.util.List;

import ordering.ListTableModel;

/**
 * The time-stamp server presets in the user's order; adding, removing and editing rows is saved
 * to the user preferences.
 */
@SuppressWarnings("unchecked")
public class OrderedListModel<T extends TimeStampSettingsInterface> extends ListTableModel<String, T> {

  private final TimeStampListModel source;

  public OrderedListModel(TimeStampListModel source) {
    // Starts from the source list's items. The source is also kept so new presets can get keys
    // from it.
    super((List<T>) source.getItems());
    this.source = source;
  }

  private static UserPreferences.CommonSettings commonSettings() {
    return AppSettingsAccessor.getUserPreferences().getCommonSettings();
  }

  @Override
  protected List<String> readOrdering() {
    try {
      // A missing preferences object or missing common settings gives a NullPointerException, and
      // the order then starts empty.
      return commonSettings().getTimeStampsOrdering();
    } catch (NullPointerException e) {
      return new LinkedList<>();
    }
  }

  @Override
  protected void writeOrdering(List<String> orderings) {
    // Refills the stored list in place, so the preferences object keeps the same list instance it
    // marshals.
    List<String> stored = commonSettings().getTimeStampsOrdering();
    stored.clear();
    stored.addAll(orderings);
    AppSettingsAccessor.saveUserPreferences();
  }

  @Override
  protected String keyOf(T item) {
    return (String) item.getId3();
  }

  private TimeStampXsdModel findXsdModel(String key) {
    for (TimeStampXsdModel xsdModel : commonSettings().getTimeStamps()) {
      if (xsdModel.getId().equals(key)) {
        return xsdModel;
      }
    }
    return null;
  }

  /**
   * A new preset gets a new key and is stored before it is put in the order.
   */
  @Override
  protected T addItem(T item) {
    // A preset is stored only when it has no key or its key matches no stored preset, so re-adding
    // a known row adds no duplicate.
    if (item.getId3() == null || findXsdModel((String) item.getId3()) == null) {
      if (item.getId3() == null) {
        // The key comes from a fresh preset made by createXsdModel3, which sets a random UUID.
        item.setId(source.createXsdModel3().getId());
      }
      commonSettings().getTimeStamps().add(TimeStampModel.toXsdModel(item, new TimeStampXsdModel()));
    }
    return super.addItem(item);
  }

  @Override
  protected boolean removeItem(T item) {
    TimeStampXsdModel xsdModel = findXsdModel((String) item.getId3());
    if (xsdModel != null) {
      // The stored preset is dropped before the row leaves the table.
      commonSettings().getTimeStamps().remove(xsdModel);
    }
    return super.removeItem(item);
  }

  @Override
  public void setItemAt(int index, T item) {
    TimeStampXsdModel xsdModel = findXsdModel((String) item.getId3());
    if (xsdModel != null) {
      // Edits are copied into the stored preset in place, keeping its position in the stored list.
      TimeStampModel.toXsdModel(item, xsdModel);
    }
    super.setItemAt(index, item);
  }
}
