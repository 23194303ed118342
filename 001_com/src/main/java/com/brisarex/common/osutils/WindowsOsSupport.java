/*
 * Supplies Windows paths and the user name for the OsSupport abstraction. Per-user settings go
 * under the APPDATA folder and shared settings under ALLUSERSPROFILE, each in Brisarex\DortaRa6,
 * and the manual is read from the application's doc folder.
 */
package com.brisarex.common.osutils;

import com.brisarex.common.ApplicationDirectory;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WindowsOsSupport extends OsSupport {
    private static final Logger log = LogManager.getLogger(WindowsOsSupport.class);
    private static String cachedValue = null;

    @Override
    public String getUserName() {
        return System.getProperty("user.name");
    }

    @Override
    public String getManualPath(String applicationPath) {
        Path path = Paths.get(ApplicationDirectory.getApplicationDirectory(), "doc", "DortaRa_6_Pouzivatelska_prirucka.pdf");
        return path.toString();
    }

    @Override
    public String getConfigDirectory() {
        // Paths.get throws NullPointerException when the environment variable is not set.
        return Paths.get(System.getenv("APPDATA"), "Brisarex", "DortaRa6").toString();
    }

    @Override
    public String getSharedDirectory() {
        return Paths.get(System.getenv("ALLUSERSPROFILE"), "Brisarex", "DortaRa6").toString();
    }
}
