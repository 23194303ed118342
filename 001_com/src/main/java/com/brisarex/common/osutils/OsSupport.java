/*
 * Selects and caches a platform-specific implementation that reports the user name, manual path,
 * config directory and shared directory, and gives subclasses a helper for reading a process's
 * output as text. On its first call, getInstance builds the instance from the detected OS, and
 * later calls return that same object.
 */
package com.brisarex.common.osutils;

import com.brisarex.dortara.qsigncommons.osutils.OsUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class OsSupport {
    private static OsSupport instance;

    public static OsSupport getInstance() {
        if (instance == null) {
            instance = createForCurrentOs();
        }
        return instance;
    }

    /**
     * Maps the detected OS to a subclass: Solaris and any unlisted value get UnsupportedOsSupport,
     * whose accessors all throw UnsupportedOperationException.
     */
    private static OsSupport createForCurrentOs() {
        OsUtil.OS_ENUM os = OsUtil.detectOs();

        OsSupport osSupport;
        switch (os) {
            case WINDOWS:
                osSupport = new WindowsOsSupport();
                break;
            case UNIX:
                osSupport = new UnixOsSupport();
                break;
            case SOLARIS:
                osSupport = new UnsupportedOsSupport();
                break;
            case MAC:
                osSupport = new MacOsSupport();
                break;
            default:
                osSupport = new UnsupportedOsSupport();
                break;
        }

        return osSupport;
    }


    public abstract String getUserName();

    /*
     * Returns path to the user manual.
     */
    public abstract String getManualPath(String applicationPath);

    public abstract String getConfigDirectory();

    public abstract String getSharedDirectory();

    /**
     * If stream != null, reads all lines from the stream and returns them joined without line separators. Else returns "".
     */
    static String readStreamText(InputStream stream) throws Exception {
        // Reads to the end of the stream and joins the lines with no separator, so output "a\nb"
        // becomes "ab". Closing the reader also closes the stream it was given.
        if (stream != null) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(stream))) {
                String line = in.readLine();
                StringBuilder result = new StringBuilder();
                while (line != null) {
                    result.append(line);
                    line = in.readLine();
                }
                return result.toString();
            }
        } else {
            return "";
        }
    }
}
