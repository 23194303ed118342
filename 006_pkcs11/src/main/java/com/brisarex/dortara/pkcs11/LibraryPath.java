/*
 * Wraps a PKCS#11 library path string and classifies it by substring checks against known library
 * file names. The instance checks lower-case the path first. getPath and toString both return the
 * path exactly as it was given.
 */
package com.brisarex.dortara.pkcs11;

import java.util.Set;

public class LibraryPath {

  private static final String HSM_LIBRARY_NAME = "cknfast";
  private static final String GEMALTO_LIBRARY_NAME = "eTPKCS11.dll";

  private final String p11LibraryPath;

  /**
   * The path is stored without checks, so a null path makes every classifying method throw
   * NullPointerException.
   */
  public LibraryPath(String p11LibraryPath) {
    this.p11LibraryPath = p11LibraryPath;
  }

  public boolean isHsmLibrary() {
    return p11LibraryPath.toLowerCase().contains(HSM_LIBRARY_NAME);
  }

  public boolean isSafenet() {
    return p11LibraryPath.toLowerCase().contains("etoken") || p11LibraryPath.toLowerCase().contains("etpkcs11");
  }

  public boolean isStarcos() {
    return p11LibraryPath.toLowerCase().contains("securestorepkcs11");
  }

  public boolean isGemalto() {
    return p11LibraryPath.toLowerCase().contains(GEMALTO_LIBRARY_NAME.toLowerCase());
  }

  public static boolean isGemalto(String library) {
    return library.contains(GEMALTO_LIBRARY_NAME);
  }

  public boolean isEid() {
    // Both the listed names and the path are lower-cased, and any name found as a substring gives
    // true; "/opt/lib/LIBPKCS11_X64.so" matches "libpkcs11_x64.so".
    return Set.of("pkcs11_x86.dll", "pkcs11_x64.dll",
            "libpkcs11_x86.so", "libpkcs11_x64.so",
            "libpkcs11_sig_x86.so", "libpkcs11_sig_x64.so",
            "libPkcs11.dylib").stream().map(String::toLowerCase).anyMatch(p11LibraryPath.toLowerCase()::contains);
  }

  public String getPath() {
    return p11LibraryPath;
  }

  @Override
  public String toString() {
    return p11LibraryPath;
  }
}
