/*
 * Maps the lower-cased "os.name" property to an OS_ENUM value by substring checks in a fixed
 * order, and throws for any name that none of them match.
 */
package com.brisarex.dortara.solution;

public class OsUtil {

    public enum OS_ENUM {
        WINDOWS,
        UNIX,
        MAC,
        SOLARIS;

    }

    public static OS_ENUM detectOs(){
        String OS = System.getProperty("os.name").toLowerCase();

        // The first matching test decides; for example, "linux" passes only the last test, through
        // "nux".
        if (OS.contains("win")) {
            return OS_ENUM.WINDOWS;
        } else if (OS.contains("mac")) {
            return OS_ENUM.MAC;
        } else if (OS.contains("sunos")) {
            return OS_ENUM.SOLARIS;
        } else if (OS.contains("nix") || OS.contains("nux") || OS.contains("aix")) {
            return OS_ENUM.UNIX;
        }

        throw  new RuntimeException("Unsupported operating system: " + OS);
    }
}
