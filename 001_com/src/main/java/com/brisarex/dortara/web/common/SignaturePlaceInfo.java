/*
 * Plain holder of production-place text with no checks, trimming or combining, so every field may
 * be null. The four-argument constructor fills only the place lines and leaves city, postal code,
 * state or province and country null. Those fields, and any of the place lines, can be set
 * afterwards through the setters.
 */
package com.brisarex.dortara.web.common;

/**
 * Signature production place: up to four free-text place lines, plus the structured address
 * parts read from a signature.
 */
public class SignaturePlaceInfo {
  /**
   * The place lines are independent, and nothing requires filling them in order; for example,
   * place2 may hold text while place1 is null.
   */
  private String place1;
  private String place2;
  private String place3;
  private String place4;
  /**
   * The address parts are separate from the place lines, and nothing here derives one set from the
   * other.
   */
  private String city;
  private String postalCode;
  private String stateOrProvince;
  private String countryName;

  /**
   * Leaves all eight fields null.
   */
  public SignaturePlaceInfo() {
  }

  public SignaturePlaceInfo(String place1, String place2, String place3, String place4) {
    this.place1 = place1;
    this.place2 = place2;
    this.place3 = place3;
    this.place4 = place4;
  }

  public String getPlace1() {
    return place1;
  }

  public void setPlace1(String place1) {
    this.place1 = place1;
  }

  public String getPlace2() {
    return place2;
  }

  public void setPlace2(String place2) {
    this.place2 = place2;
  }

  public String getPlace3() {
    return place3;
  }

  public void setPlace3(String place3) {
    this.place3 = place3;
  }

  public String getPlace4() {
    return place4;
  }

  public void setPlace4(String place4) {
    this.place4 = place4;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public String getPostalCode() {
    return postalCode;
  }

  public void setPostalCode(String postalCode) {
    this.postalCode = postalCode;
  }

  public String getStateOrProvince() {
    return stateOrProvince;
  }

  public void setStateOrProvince(String stateOrProvince) {
    this.stateOrProvince = stateOrProvince;
  }

  public String getCountryName() {
    return countryName;
  }

  public void setCountryName(String countryName) {
    this.countryName = countryName;
  }
}
