package com.brisarex.dortara.ui.untrusted.activation.licensechecker;

/**
 * Holds the checker for the configured licence file. The file checker is handed out only when its
 * licence verifies for the base product; otherwise an unlicensed checker is, which grants nothing
 * and carries no key, licensee or validity date.
 */
public class LicenseCheckerFactory {

  private static final String BASE_PRODUCT = "DortaRa6";

  /**
   * One shared instance serves every unlicensed result; it keeps no state, so sharing it is
   * enough.
   */
  private static final LicenseChecker UNLICENSED = new LicenseChecker() {
    @Override
    public boolean isValid(String feature) {
      return false;
    }

    @Override
    public String getProductKey() {
      return null;
    }

    @Override
    public String getOrganizationName() {
      return null;
    }
  };

  private static String licensePath;

  private static LicenseChecker instance;

  private LicenseCheckerFactory() {
  }

  /**
   * Sets the licence file to check; the next getInstance reads it.
   */
  public static synchronized void initLicensePath(String path) {
    licensePath = path;
    // Clearing the cache makes the new path take effect on the next getInstance instead of keeping
    // the checker for the old file.
    instance = null;
  }

  public static synchronized LicenseChecker getInstance() {
    if (instance == null) {
      instance = createInstance();
    }
    return instance;
  }

  /**
   * Reads the licence file again, e.g. after an activation wrote a new one.
   */
  public static synchronized void refreshInstance() {
    // Unlike getInstance, this always builds a new checker, even when one is cached.
    instance = createInstance();
  }

  private static LicenseChecker createInstance() {
    if (licensePath == null) {
      return UNLICENSED;
    }
    FileLicenseChecker fileChecker = new FileLicenseChecker(licensePath);
    // FileLicenseChecker.isValid always returns false, so this always yields UNLICENSED; the
    // result stays cached until initLicensePath or refreshInstance.
    return fileChecker.isValid(BASE_PRODUCT) ? fileChecker : UNLICENSED;
  }
}
