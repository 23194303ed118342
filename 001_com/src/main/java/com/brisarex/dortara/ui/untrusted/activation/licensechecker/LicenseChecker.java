package com.brisarex.dortara.ui.untrusted.activation.licensechecker;

/**
 * Answers which licensed features this installation may use.
 */
public interface LicenseChecker {

  /**
   * @return true only when a verified licence grants the named feature
   */
  boolean isValid(String feature);

  /**
   * @return the product key of a verified licence, or null
   */
  String getProductKey();

  /**
   * @return the licensee of a verified licence, or null
   */
  String getOrganizationName();
}
