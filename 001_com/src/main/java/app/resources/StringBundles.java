package app.resources;

import app.security.strings.SecurityStringBundles;

/**
 * The string bundles of the security texts used by the verification processes.
 */
public final class StringBundles {

  /**
   * One instance shared by the whole application; the holder class cannot be instantiated.
   */
  public static final SecurityStringBundles defaultBundle = new SecurityStringBundles();

  private StringBundles() {
  }
}
