package com.brisarex.dortara.app.utils;

import app.settings.screens.UserPreferencesStore;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.DortaRaServiceSettings;
import com.brisarex.dortara.app.settings.generated.UserPreferences;

import settings.ServiceSettingsStore;

/**
 * Access to the two settings files of the desktop signer: the user preferences
 * (UserPreferencesSettings.xml) and the service settings (DortaRaServiceSettings.xml). The getters
 * return the live objects; changes are written by the save methods.
 */
public class AppSettingsAccessor {

  public static UserPreferences getUserPreferences() {
    // Throws ClassCastException if the store holds settings of another type.
    return (UserPreferences) UserPreferencesStore.getInstance().getSettings();
  }

  public static void saveUserPreferences() {
    UserPreferencesStore.getInstance().save();
  }

  public static DortaRaServiceSettings getServiceSettings() {
    return ServiceSettingsStore.getInstance().getSettings();
  }

  /**
   * Writes only the service settings; each file is saved by its own method.
   */
  public static void saveServiceSettings() {
    ServiceSettingsStore.getInstance().save();
  }
}
