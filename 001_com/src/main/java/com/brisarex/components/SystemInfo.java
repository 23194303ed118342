/*
 * Reads JVM system properties and Runtime memory figures afresh on each call; nothing is cached.
 */
package com.brisarex.components;

/**
 * Facts about the running Java and operating system. Memory values are in bytes.
 */
public final class SystemInfo {

  private SystemInfo() {
  }

  public static String getJavaInfo() {
    // A missing property appears as the text "null" through string concatenation.
    return System.getProperty("java.vendor") + " " + System.getProperty("java.version") + " (" + System.getProperty("os.arch") + ")";
  }

  public static String getOsInfo() {
    return System.getProperty("os.name") + " " + System.getProperty("os.version");
  }

  public static long getFreeMemory() {
    return Runtime.getRuntime().freeMemory();
  }

  public static long getTotalMemory() {
    return Runtime.getRuntime().totalMemory();
  }

  public static long getMaxMemory() {
    // Returns Long.MAX_VALUE when the JVM has no memory limit.
    return Runtime.getRuntime().maxMemory();
  }
}
