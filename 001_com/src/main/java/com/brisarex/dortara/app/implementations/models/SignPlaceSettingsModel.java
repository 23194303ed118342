/*
 * Edits and saves the signature place in user preferences, and converts it to and from the
 * SignaturePlaceInfo web object. Two storage modes decide which text fields make up the place.
 * MODE_1 uses city and country code. MODE_2 uses place name, street and number, postal code with
 * city, and country. The constructor loads values from preferences. save writes them back unless
 * the saved flag is already set. The static helpers work only through the SignPlaceModel
 * interface, so they also accept other implementations.
 */
package com.brisarex.dortara.app.implementations.models;

import com.brisarex.dortara.app.interfaces.models.SignPlaceModel;
import com.brisarex.dortara.app.settings.generated.UserPreferences;
import com.brisarex.dortara.app.settings.models.AbstractPreferencesModel;
import com.brisarex.dortara.web.common.SignaturePlaceInfo;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import app.enums.StorageMode;

public class SignPlaceSettingsModel extends AbstractPreferencesModel implements SignPlaceModel {

  public Boolean insertSignPlace;
  public StorageMode signPlaceType;
  public String countryCode;
  public String city;
  public String placeName;
  public String streetAndNumber;
  public String pscAndCity;
  public String country;
  /**
   * Guards save; a true value makes save do nothing.
   */
  public Boolean saved;

  public SignPlaceSettingsModel() {
    this(true);
  }

  /**
   * With load false, every field stays null, so saved and signPlaceType must be set before save is
   * called.
   */
  public SignPlaceSettingsModel(boolean load) {
    if (load) {
      try {
        // A null value from preferences falls back to false, to MODE_1, or to an empty string.
        insertSignPlace = Optional.fromNullable(preferences.getSignPlaceXsdModel().isInsertSignPlace()).or(false);
        signPlaceType = Optional.fromNullable(StorageMode.fromId(preferences.getSignPlaceXsdModel().getSignPlaceTypeId())).or(StorageMode.MODE_1);
        countryCode = Optional.fromNullable(preferences.getSignPlaceXsdModel().getCountryCode()).or("");
        city = Optional.fromNullable(preferences.getSignPlaceXsdModel().getCity()).or("");
        placeName = Optional.fromNullable(preferences.getSignPlaceXsdModel().getPlaceName()).or("");
        streetAndNumber = Optional.fromNullable(preferences.getSignPlaceXsdModel().getStreetAndNumber()).or("");
        pscAndCity = Optional.fromNullable(preferences.getSignPlaceXsdModel().getPscAndCity()).or("");
        country = Optional.fromNullable(preferences.getSignPlaceXsdModel().getCountry()).or("");
        saved = false;
      } catch (NullPointerException ex) {
        insertSignPlace = false;
        signPlaceType = StorageMode.MODE_1;
        countryCode = "";
        city = "";
        placeName = "";
        streetAndNumber = "";
        pscAndCity = "";
        country = "";
        saved = false;
      }
    }
  }

  @Override
  public String toString() {
    if (StorageMode.MODE_1.equals(signPlaceType)) {
      // Empty parts are skipped. Example: city "Paris" with country code "FR" gives "Paris, FR",
      // and with an empty country code gives just "Paris".
      return Joiner.on(", ").skipNulls().join(Strings.emptyToNull(city), Strings.emptyToNull(countryCode));
    }
    if (StorageMode.MODE_2.equals(signPlaceType)) {
      // Joined in the order place name, street and number, country, postal code with city, and
      // empty parts are left out.
      return Joiner.on(", ").skipNulls().join(
        Strings.emptyToNull(placeName),
        Strings.emptyToNull(streetAndNumber),
        Strings.emptyToNull(country),
        Strings.emptyToNull(pscAndCity)
      );
    }
    // Any other mode, or a null mode, falls back to the default string of the object.
    return super.toString();
  }

  @Override
  public void save() {
    if (saved) {
      return;
    }

    // Copies every field into a new XSD model that replaces the stored one, and only then is
    // super.save called to persist it.
    UserPreferences.SignPlaceXsdModel m = new UserPreferences.SignPlaceXsdModel();
    m.setInsertSignPlace(insertSignPlace);
    m.setSignPlaceTypeId(signPlaceType.getId2());
    m.setCountryCode(countryCode);
    m.setCity(city);
    m.setPlaceName(placeName);
    m.setStreetAndNumber(streetAndNumber);
    m.setPscAndCity(pscAndCity);
    m.setCountry(country);
    preferences.setSignPlaceXsdModel(m);

    super.save();
  }

  /*
   * Copies all sign place values from one model into another.
   */
  public static SignPlaceModel copyPlace(SignPlaceModel from, SignPlaceModel to) {
    to.setCity(from.getCity2());
    to.setCountry(from.getCountry2());
    to.setCountryCode(from.getCountryCode2());
    to.setInsertSignPlace(from.getInsertSignPlace());
    to.setPlaceName(from.getPlaceName2());
    to.setPscAndCity(from.getPscAndCity2());
    to.setSignPlaceType(from.getSignPlaceType());
    to.setStreetAndNumber(from.getStreetAndNumber2());
    to.setSaved(from.isSaved());

    return to;
  }

  /**
   * Fills the places of spi in place and returns it; place3 and place4 are always set to empty
   * strings.
   */
  public static SignaturePlaceInfo toWebModel(SignPlaceModel sp, SignaturePlaceInfo spi) {

    String place1 = "";
    String place2 = "";
    String place3 = "";
    String place4 = "";

    // A null sign place type throws NullPointerException at this equals call.
    if (sp.getSignPlaceType().equals(StorageMode.MODE_1)) {
      place1 = sp.getCity2();
      place2 = sp.getCountryCode2();
    } else if (sp.getSignPlaceType().equals(StorageMode.MODE_2)) {
      // This Joiner does not skip nulls, so a null part throws NullPointerException, while empty
      // parts stay and leave gaps such as "Office, , 12345 Town, Country".
      place1 = Joiner.on(", ").join(sp.getPlaceName2(), sp.getStreetAndNumber2(), sp.getPscAndCity2(), sp.getCountry2());
    } else {
      throw new RuntimeException("iny typ miesta uz neexistuje");
    }


    spi.setPlace1(place1);
    spi.setPlace2(place2);
    spi.setPlace3(place3);
    spi.setPlace4(place4);
    return spi;
  }

  /**
   * Merges the four web place strings into city and sets MODE_1, leaving the other fields of spm
   * unchanged. Example: "Main St 1", "", null, "Town" gives "Main St 1, Town".
   */
  public static SignPlaceModel fromWebModel(SignaturePlaceInfo spi, SignPlaceModel spm) {
    spm.setCity(Joiner.on(", ").skipNulls().join(Strings.emptyToNull(spi.getPlace1()), Strings.emptyToNull(spi.getPlace2()), Strings.emptyToNull(spi.getPlace3()), Strings.emptyToNull(spi.getPlace4())));
    spm.setSignPlaceType(StorageMode.MODE_1);
    return spm;
  }

  @Override
  public Boolean getInsertSignPlace() {
    return insertSignPlace;
  }

  @Override
  public void setInsertSignPlace(Boolean insertSignPlace) {
    this.insertSignPlace = insertSignPlace;
  }

  @Override
  public StorageMode getSignPlaceType() {
    return signPlaceType;
  }

  @Override
  public void setSignPlaceType(StorageMode signPlaceType) {
    this.signPlaceType = signPlaceType;
  }

  @Override
  public String getCountryCode2() {
    return countryCode;
  }

  @Override
  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  @Override
  public String getCity2() {
    return city;
  }

  @Override
  public Boolean isSaved() {
    return saved;
  }

  @Override
  public void setCity(String city) {
    this.city = city;
  }

  @Override
  public String getPlaceName2() {
    return placeName;
  }

  @Override
  public void setPlaceName(String placeName) {
    this.placeName = placeName;
  }

  @Override
  public String getStreetAndNumber2() {
    return streetAndNumber;
  }

  @Override
  public void setStreetAndNumber(String streetAndNumber) {
    this.streetAndNumber = streetAndNumber;
  }

  @Override
  public String getPscAndCity2() {
    return pscAndCity;
  }

  @Override
  public void setPscAndCity(String pscAndCity) {
    this.pscAndCity = pscAndCity;
  }

  @Override
  public String getCountry2() {
    return country;
  }

  @Override
  public void setCountry(String country) {
    this.country = country;
  }

  @Override
  public void setSaved(Boolean saved) {
    this.saved = saved;
  }

}
