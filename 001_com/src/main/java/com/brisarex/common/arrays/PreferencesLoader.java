package com.brisarex.common.arrays;

import java.util.Arrays;
import java.util.Collection;

/**
 * Byte array helpers for lists of byte[].
 */
public final class PreferencesLoader {

  private PreferencesLoader() {
  }

  /**
   * Tells whether the collection holds an array with the same content as the given one.
   */
  public static boolean containsBytes(Collection<byte[]> arrays, byte[] array) {
    for (byte[] item : arrays) {
      // Compares by content, not by reference. A null array matches a null item.
      if (Arrays.equals(item, array)) {
        return true;
      }
    }
    return false;
  }
}
