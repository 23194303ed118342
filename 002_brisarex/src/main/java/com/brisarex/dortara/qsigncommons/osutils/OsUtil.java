package com.brisarex.dortara.qsigncommons.osutils;

/**
 * Operating system and JVM detection.
 */
public class OsUtil {

  public enum OS_ENUM {
    WINDOWS,
    UNIX,
    MAC,
    SOLARIS;
  }

  /**
   * Data model of the running JVM; the order (32-bit first) is stored by callers as ordinal.
   */
  public enum JVM_ARCH {
    X86,
    X64;
  }

  /**
   * Checks run in order and the first match wins ("Mac OS X" contains "mac"). Any unmatched name
   * throws instead of returning a default.
   */
  public static OS_ENUM detectOs() {
    String os = getOsName().toLowerCase();

    if (os.contains("win")) {
      return OS_ENUM.WINDOWS;
    } else if (os.contains("mac")) {
      return OS_ENUM.MAC;
    } else if (os.contains("sunos")) {
      return OS_ENUM.SOLARIS;
    } else if (os.contains("nix") || os.contains("nux") || os.contains("aix")) {
      return OS_ENUM.UNIX;
    }

    throw new RuntimeException("Unsupported operating system: " + os);
  }

  public static boolean isWindows() {
    // Same "win" test as detectOs, so this is true exactly when detectOs returns WINDOWS.
    return getOsName().toLowerCase().contains("win");
  }

  public static boolean isMac() {
    return getOsName().toLowerCase().contains("mac");
  }

  public static boolean isLinux() {
    // Narrower than UNIX in detectOs: AIX or other "nix" names give false here.
    return getOsName().toLowerCase().contains("linux");
  }

  public static String getOsName() {
    // An unset os.name gives "", so detectOs throws and every is* check is false.
    return System.getProperty("os.name", "");
  }

  public static String getOsVersion() {
    return System.getProperty("os.version", "");
  }

  public static boolean isJvm64Bit() {
    String model = System.getProperty("sun.arch.data.model");
    // When the JVM reports no data model, os.arch decides; e.g. "amd64" or "aarch64" count as
    // 64-bit.
    if (model != null && !model.isEmpty() && !"unknown".equals(model)) {
      return "64".equals(model);
    }
    return System.getProperty("os.arch", "").contains("64");
  }

  public static JVM_ARCH getJvmArchitecture() {
    return isJvm64Bit() ? JVM_ARCH.X64 : JVM_ARCH.X86;
  }

  /**
   * The Windows folder (%windir%, else %SystemRoot%); null when neither is set.
   */
  public static String getWinDir() {
    String winDir = System.getenv("windir");
    return winDir != null ? winDir : System.getenv("SystemRoot");
  }
}
