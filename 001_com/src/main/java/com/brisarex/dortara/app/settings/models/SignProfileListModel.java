/*
 * Loads the signing profiles from the common settings as SignProfileModel rows and keeps their
 * order as a list of profile ids. Adding, removing and editing rows updates the stored
 * signProfiles list, and writeOrdering saves the order to the user preferences. A stored profile
 * is found by comparing its id with a row's getId3.
 */
package com.brisarex.dortara.app.settings.models;

import com.brisarex.dortara.app.settings.generated.SignProfileXsdModel;
import com.brisarex.dortara.app.settings.generated.UserPreferences;
import com.brisarex.dortara.app.settings.interfaces.SignatureSettingsInterface;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import ordering.ListTableModel;

/**
 * The signing profiles in the user's order; adding, removing and editing rows is saved to the
 * user preferences.
 */
public class SignProfileListModel extends ListTableModel<String, SignatureSettingsInterface> {

  public SignProfileListModel() {
    super(loadProfiles());
  }

  private static UserPreferences.CommonSettings commonSettings() {
    return AppSettingsAccessor.getUserPreferences().getCommonSettings();
  }

  /**
   * Profiles are loaded in stored order. Their display order comes from readOrdering.
   */
  private static List<SignatureSettingsInterface> loadProfiles() {
    List<SignatureSettingsInterface> profiles = new ArrayList<>();
    for (SignProfileXsdModel xsdModel : commonSettings().getSignProfiles()) {
      profiles.add(SignProfileModel.fromXsdModel(xsdModel, new SignProfileModel()));
    }
    return profiles;
  }

  @Override
  protected List<String> readOrdering() {
    try {
      // A missing preferences object or missing common settings gives a NullPointerException, and
      // the order then starts empty.
      return commonSettings().getSignProfilesOrdering();
    } catch (NullPointerException e) {
      return new LinkedList<>();
    }
  }

  @Override
  protected void writeOrdering(List<String> orderings) {
    // Refills the stored order list in place and then saves the preferences.
    List<String> stored = commonSettings().getSignProfilesOrdering();
    stored.clear();
    stored.addAll(orderings);
    AppSettingsAccessor.saveUserPreferences();
  }

  @Override
  protected String keyOf(SignatureSettingsInterface item) {
    return (String) item.getId3();
  }

  private SignProfileXsdModel findXsdModel(String key) {
    for (SignProfileXsdModel xsdModel : commonSettings().getSignProfiles()) {
      // Every stored profile needs a non-null id here, because equals is called on it.
      if (xsdModel.getId().equals(key)) {
        return xsdModel;
      }
    }
    return null;
  }

  /**
   * A new profile gets a new key and is stored before it is put in the order.
   */
  @Override
  protected SignatureSettingsInterface addItem(SignatureSettingsInterface item) {
    // A profile is stored only when it has no key or its key matches no stored profile, so an
    // existing row is not stored twice.
    if (item.getId3() == null || findXsdModel((String) item.getId3()) == null) {
      if (item.getId3() == null) {
        // New profiles get a random UUID as their key.
        item.setId(UUID.randomUUID().toString());
      }
      commonSettings().getSignProfiles().add(SignProfileModel.toXsdModel(item, new SignProfileXsdModel()));
    }
    return super.addItem(item);
  }

  @Override
  protected boolean removeItem(SignatureSettingsInterface item) {
    SignProfileXsdModel xsdModel = findXsdModel((String) item.getId3());
    if (xsdModel != null) {
      // The stored profile is dropped before the row leaves the table.
      commonSettings().getSignProfiles().remove(xsdModel);
    }
    return super.removeItem(item);
  }

  @Override
  public void setItemAt(int index, SignatureSettingsInterface item) {
    SignProfileXsdModel xsdModel = findXsdModel((String) item.getId3());
    if (xsdModel != null) {
      // Edits are copied into the stored profile in place.
      SignProfileModel.toXsdModel(item, xsdModel);
    }
    super.setItemAt(index, item);
  }
}
