package com.brisarex.dortara.ui.untrusted.activation;

/**
 * What the user filled in for an activation: four contact fields and the product key.
 */
public class UserFilledParams {

  private final String name;
  private final String organization;
  private final String email;
  private final String phone;
  private final ProductKey productKey;

  /**
   * No argument is checked for null, and only the product key has a getter, so the four contact
   * fields cannot be read from outside.
   */
  public UserFilledParams(String name, String organization, String email, String phone, ProductKey productKey) {
    this.name = name;
    this.organization = organization;
    this.email = email;
    this.phone = phone;
    this.productKey = productKey;
  }

  public ProductKey getProductKey() {
    return productKey;
  }
}
