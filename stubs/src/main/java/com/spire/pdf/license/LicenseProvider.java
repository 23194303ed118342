// Stand-in for Spire.PDF (com.spire.pdf): only the members this project calls.
package com.spire.pdf.license;

/**
 * Spire.PDF's own licence for its library; the stand-in needs none, so both calls do nothing.
 */
public class LicenseProvider {
  public static void setLicenseKey(String key) {
  }

  public static void loadLicense() {
  }
}
