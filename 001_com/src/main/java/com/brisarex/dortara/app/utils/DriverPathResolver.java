package com.brisarex.dortara.app.utils;

import com.brisarex.dortara.app.settings.generated.SignDeviceXsdDriver;
import com.brisarex.dortara.qsigncommons.osutils.OsUtil;
import com.brisarex.dortara.qsigncommons.osutils.WinOsUtils;
import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Resolves the paths of signing-device drivers and input files given in settings or on the
 * command line.
 */
public class DriverPathResolver {
  private static final Logger LOG = LogManager.getLogger(DriverPathResolver.class);

  /**
   * Expands the placeholders of a stored path: {registry:HKEY_...\Key\Value} and %VARIABLE%.
   */
  public static class PathPlaceholderExpander {

    /**
     * Returns the expanded path, or the path as given when it cannot be expanded.
     */
    public static String expandPath(String path) {
      try {
        // A null result or an IOException leaves the path as given.
        String expanded = WinOsUtils.expandRegistryValue(path);
        return expanded != null ? expanded : path;
      } catch (IOException e) {
        LOG.warn("Cannot expand path {}: {}", path, e.getMessage());
        return path;
      }
    }
  }

  /**
   * Picks the driver for this operating system and JVM architecture: the first matching driver
   * whose library exists, else the first matching one; null when no driver matches.
   */
  public static String findDriverPath(List<SignDeviceXsdDriver> drivers) {
    // Fallback for when no matching driver's library is on disk, so a configured driver is still
    // returned.
    String firstMatch = null;
    // A null list gives null.
    if (drivers == null) {
      return null;
    }
    for (SignDeviceXsdDriver driver : drivers) {
      if (!matchesOs(driver.getOs()) || !matchesArchitecture(driver.getArchitecture())) {
        continue;
      }
      String path = PathPlaceholderExpander.expandPath(driver.getPath());
      // A later match that exists wins over an earlier one that does not: with A missing and B
      // present, both for this system, B is returned; with both missing, A.
      if (path != null && new File(path).exists()) {
        return path;
      }
      if (firstMatch == null) {
        firstMatch = path;
      }
    }
    return firstMatch;
  }

  /**
   * Turns a command-line input (a path or a file: URI) into an absolute file path.
   */
  public static String resolveFilePath(String inputPath) {
    // The prefix is checked ignoring case. A file: URI that is malformed or has no absolute path
    // throws IllegalArgumentException; a plain path is resolved against the working directory.
    if (inputPath.regionMatches(true, 0, "file:", 0, 5)) {
      return Paths.get(URI.create(inputPath)).toAbsolutePath().toString();
    }
    return new File(inputPath).getAbsolutePath();
  }

  private static boolean matchesOs(String os) {
    // No os given matches every system.
    if (Strings.isNullOrEmpty(os)) {
      return true;
    }
    String value = os.toLowerCase();
    if (OsUtil.isWindows()) {
      return value.startsWith("win");
    }
    if (OsUtil.isMac()) {
      return value.startsWith("mac") || value.startsWith("osx");
    }
    // Anything neither Windows nor Mac is taken as Linux or Unix.
    return value.startsWith("linux") || value.startsWith("unix");
  }

  private static boolean matchesArchitecture(String architecture) {
    if (Strings.isNullOrEmpty(architecture)) {
      return true;
    }
    // Any value containing 64, such as x64 or amd64, asks for a 64-bit JVM; any other value, such
    // as x86, for a 32-bit one.
    boolean wants64 = architecture.contains("64");
    return wants64 == OsUtil.isJvm64Bit();
  }
}
