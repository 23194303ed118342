package com.brisarex.dortara.app.settings.models;

import com.brisarex.components.table.models.ListTableModel;
import com.brisarex.dortara.app.settings.generated.TimeStampXsdModel;
import com.brisarex.dortara.app.settings.generated.UserPreferences;
import com.brisarex.dortara.app.settings.interfaces.TimeStampSettingsInterface;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The timestamp server presets of the user preferences (CommonSettings/timeStamps), keyed by id,
 * with their order (CommonSettings/timeStamps_ordering).
 */
public class TimeStampListModel extends ListTableModel<TimeStampSettingsInterface> {

  /**
   * One row for each preset stored in the user preferences, in stored order.
   */
  public TimeStampListModel() {
    for (TimeStampXsdModel xsdModel : timeStamps()) {
      getItems().add(TimeStampModel.fromXsdModel(xsdModel, new TimeStampModel()));
    }
  }

  private static UserPreferences.CommonSettings commonSettings() {
    return AppSettingsAccessor.getUserPreferences().getCommonSettings();
  }

  private static List<TimeStampXsdModel> timeStamps() {
    return commonSettings().getTimeStamps();
  }

  /**
   * The stored preset with this key, or null.
   */
  public static TimeStampSettingsInterface fromKey(String key) {
    // Builds a new list from the preferences on every call. An unknown or null key gives null.
    return new TimeStampListModel().getTimeStampByKey(key);
  }

  public TimeStampSettingsInterface getTimeStampByKey(String key) {
    for (TimeStampSettingsInterface item : getItems()) {
      // A null key never matches, not even a row without an id.
      if (key != null && key.equals(item.getId3())) {
        return item;
      }
    }
    return null;
  }

  public TimeStampSettingsInterface getItem(String key) {
    return getTimeStampByKey(key);
  }

  public List<TimeStampSettingsInterface> getItems() {
    return super.getItems();
  }

  /**
   * Adds a preset to this list (not to the stored preferences).
   */
  public void loadItem(int index, TimeStampSettingsInterface item) {
    getItems().add(index, item);
  }

  public List<String> getOrder() {
    return commonSettings().getTimeStampsOrdering();
  }

  /**
   * A new empty preset with a fresh key.
   */
  public TimeStampXsdModel createXsdModel3() {
    TimeStampXsdModel xsdModel = new TimeStampXsdModel();
    // The key is a random UUID string. The preset is not yet in the preferences or in the order.
    xsdModel.setId(UUID.randomUUID().toString());
    return xsdModel;
  }

  /**
   * Copies the settings into the preset (keeping the preset's key) and appends the key to the
   * order; the caller adds the preset to the preferences and saves them.
   */
  public TimeStampXsdModel saveTimeStamp(TimeStampSettingsInterface settings, TimeStampXsdModel xsdModel) {
    String key = xsdModel.getId();
    // toXsdModel overwrites the id with the settings' id, so the preset's own key is written back
    // afterwards.
    TimeStampModel.toXsdModel(settings, xsdModel);
    xsdModel.setId(key);
    // The key is appended only once, so saving the same preset again keeps a single entry in the
    // order.
    if (!getOrder().contains(key)) {
      getOrder().add(key);
    }
    // The row is rebuilt from the written preset so that it carries the preset's key. It replaces
    // the row with that key, or is appended when no row has it.
    TimeStampSettingsInterface saved = TimeStampModel.fromXsdModel(xsdModel, new TimeStampModel());
    TimeStampSettingsInterface old = getTimeStampByKey(key);
    if (old != null) {
      getItems().set(getItems().indexOf(old), saved);
    } else {
      getItems().add(saved);
    }
    return xsdModel;
  }
}
