/*
 * Gives out one shared ReentrantLock per library name, so callers using the same PKCS#11 library
 * can serialize their work on it.
 */
package com.brisarex.dortara.pkcs11;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class Pkcs11LibraryLocks {
  private static final ConcurrentHashMap<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

  private Pkcs11LibraryLocks() {
  }

  public static ReentrantLock forLibrary(String libraryName) {
    // Trimming and lower-casing make " Lib.so" and "lib.so" map to the same lock instance.
    String normalized = libraryName == null ? "" : libraryName.trim().toLowerCase();
    return LOCKS.computeIfAbsent(normalized, key -> new ReentrantLock());
  }
}
