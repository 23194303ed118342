package com.brisarex.dortara.ui.untrusted.activation;

import com.brisarex.dortara.ui.untrusted.activation.licensechecker.LicenseChecker;

import java.util.Date;

/**
 * Licence limited to a period. What would validate such a licence is not part of this tree, so it
 * grants nothing and has no validity date.
 */
public class TimeConstrainedLicenseChecker implements LicenseChecker {

  @Override
  public boolean isValid(String feature) {
    // Refuses every feature name, null included, so nothing is enabled through this checker.
    return false;
  }

  public Date getLicenseValidTo() {
    // Always null; callers must handle a missing date.
    return null;
  }

  @Override
  public String getProductKey() {
    return null;
  }

  @Override
  public String getOrganizationName() {
    return null;
  }
}
