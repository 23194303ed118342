/*
 * Holds a signer's place details as plain strings, with accessor pairs that read or write one
 * shared field under two names: city is also the locality, countryName is also the country, and
 * stateOrProvince is also the state.
 */
package com.brisarex.model.verify;

/**
 * Place details of a signer: address parts, country and organization.
 */
public class SignerDetailsResult {

  private String city;
  private String streetAddress;
  private String postalCode;
  private String countryName;
  private String stateOrProvince;
  private String organization;

  public SignerDetailsResult() {
  }

  /**
   * Sets only the four address parts; stateOrProvince and organization keep their default null.
   */
  public SignerDetailsResult(String city, String streetAddress, String postalCode, String countryName) {
    this.city = city;
    this.streetAddress = streetAddress;
    this.postalCode = postalCode;
    this.countryName = countryName;
  }

  public String getCity() {
    return city;
  }

  public String getLocality() {
    return city;
  }

  /**
   * Writes the same field that getCity and getLocality read.
   */
  public void setLocality(String locality) {
    this.city = locality;
  }

  public String getStreetAddress() {
    return streetAddress;
  }

  /**
   * Writes the field read by getStreetAddress.
   */
  public void setAddress(String address) {
    this.streetAddress = address;
  }

  public String getPostalCode() {
    return postalCode;
  }

  public String getCountryName() {
    return countryName;
  }

  public String getCountry() {
    return countryName;
  }

  public void setCountry(String country) {
    this.countryName = country;
  }

  public String getStateOrProvince() {
    return stateOrProvince;
  }

  public String getState() {
    return stateOrProvince;
  }

  public String getOrganization() {
    return organization;
  }
}
