/*
 * Observable model of the signing place. It holds a flag for inserting the place, the storage mode
 * that picks its form, the address fields and a saved flag. Each address getter ends in 2, while
 * its setter does not. save is declared alongside setSaved and isSaved.
 */
package com.brisarex.dortara.app.interfaces.models;

import app.enums.StorageMode;
import com.brisarex.components.mvcpattern.ObservableModel;

/**
 * Signing place shown in the signature: either city and country code, or a full postal address.
 */
public interface SignPlaceModel extends ObservableModel {

  void save();

  Boolean getInsertSignPlace();

  void setInsertSignPlace(Boolean insertSignPlace);

  StorageMode getSignPlaceType();

  void setSignPlaceType(StorageMode signPlaceType);

  String getCountryCode2();

  void setCountryCode(String countryCode);

  String getCity2();

  Boolean isSaved();

  void setCity(String city);

  String getPlaceName2();

  void setPlaceName(String placeName);

  String getStreetAndNumber2();

  void setStreetAndNumber(String streetAndNumber);

  String getPscAndCity2();

  void setPscAndCity(String pscAndCity);

  String getCountry2();

  void setCountry(String country);

  void setSaved(Boolean saved);
}
