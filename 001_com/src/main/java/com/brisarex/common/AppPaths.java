/*
 * Central table of file-system locations, computed once when the class loads. Per-user folders
 * hang off the OS-specific config directory, shared folders off the all-users directory, and each
 * file path is joined from its folder. Static fields initialize top to bottom, so a folder must be
 * declared before any path built on it. The two methods choose a location at call time from
 * GlobalSettings: the test config tree under a test, the server's DirectoryProvider folder for
 * SERVER, and the per-user config folder for CLIENT.
 */
package com.brisarex.common;

import com.brisarex.dortara.qsigncommons.file.QTempFiles;
import com.brisarex.common.osutils.OsSupport;
import server.DirectoryProvider;

import java.io.File;
import java.nio.file.Paths;

public class AppPaths {

    public static final String temporaryFolder = QTempFiles.DORTARA_TEMPORARY_FOLDER;
    public static final String userHome = System.getProperty("user.home");
    public static final String userManualPath = OsSupport.getInstance().getManualPath("DortaRa_6_Pouzivatelska_prirucka.pdf");

    public static final String homeFolder = OsSupport.getInstance().getConfigDirectory();

    /**
     * Not final, unlike the neighbouring paths, so it can be reassigned at runtime and readers see
     * the current value.
     */
    public static String customDataFileName = "customdata.zip";

    // config subory pouzivatela
    public static final String configFolder = Paths.get(homeFolder, "config").toString();
    public static final String tslFolder = Paths.get(configFolder, "tsl").toString();


    public static final String userPreferencesPath = Paths.get(configFolder, "UserPreferencesSettings.xml").toString();
    public static final String serviceSettingsPath = Paths.get(configFolder, "DortaRaServiceSettings.xml").toString();
    public static final String databaseSettingsPath = Paths.get(configFolder, "DortaRaServiceDB-6-3-0.properties").toString();
    public static final String trustedRecordsPath = Paths.get(configFolder, "TrustedRecordsSettings.xml").toString();
    public static final String keystorePath = Paths.get(configFolder, "qlauncher.jks").toString();

    /**
     * Relative path, so it resolves against the process working directory, not against homeFolder.
     */
    public static final String testConfigFolder = Paths.get("target", "test-classes", "config").toString();

    // database subory pouzivatela
    public static final String databaseFolder = Paths.get(homeFolder, "database").toString();
    public static final String databasePath = Paths.get(databaseFolder, "dortara_6-3-0").toString();

    // config subory vsetkych pouzivatelov
    public static final String allUsersHomeFolder = OsSupport.getInstance().getSharedDirectory();

    // licencia
    public static final String licenseFolder = Paths.get(allUsersHomeFolder, "license").toString();
    public static final String registrationFormPath = Paths.get(licenseFolder, "regForm.txt").toString();
    public static final String licenseKeyPath = Paths.get(licenseFolder, "license.key").toString();

    // core jar subory
    public static final String libFolder = Paths.get(allUsersHomeFolder, "lib").toString();
    public static final String icePdfJarPath = Paths.get(libFolder, "icepdf-pro-6.3.0.jar").toString();
    public static final String icePdfIntlJarPath = Paths.get(libFolder, "icepdf-pro-intl-6.3.0.jar").toString();
    public static final String pkcs11ProviderJarPath = Paths.get(libFolder, "iaikPkcs11Provider-1.9.5.jar").toString();
    public static final String pkcs11WrapperJarPath = Paths.get(libFolder, "iaikPkcs11Wrapper-1.6.10.jar").toString();
    public static final String jceJarPath = Paths.get(libFolder, "iaik_jce_full-6.1.jar").toString();

    // Logging
    public static final String loggingFolder = Paths.get(homeFolder, "log").toString();

    /**
     * Test detection takes precedence over codeVersion. For SERVER only the last name element is
     * kept, while CLIENT appends the whole relative name: "tsl/a.xml" becomes <server
     * config>/a.xml on the server but <configFolder>/tsl/a.xml on the client.
     */
    public static String resolveConfigFile(String name) {
        if (GlobalSettings.isRunningInTest()) {
            return Paths.get(testConfigFolder, name).toString();
        } else {
            switch (GlobalSettings.codeVersion) {
                case SERVER:
                    return Paths.get(DirectoryProvider.getInstance().getConfigFolder(), new File(name).getName()).toString();
                case CLIENT:
                    return Paths.get(configFolder, name).toString();
                default:
                    // Reached only if CodeVersionEnum gains a value that this switch does not
                    // handle.
                    throw new UnsupportedOperationException("Code version: " + GlobalSettings.codeVersion + " is not supported");
            }
        }
    }

    /**
     * Same selection order as resolveConfigFile; the client branch returns the precomputed
     * tslFolder instead of joining a path at call time.
     */
    public static String getTslFolder() {
        if (GlobalSettings.isRunningInTest()) {
            return Paths.get(testConfigFolder, "tsl").toString();
        } else {
            switch (GlobalSettings.codeVersion) {
                case SERVER:
                    return Paths.get(DirectoryProvider.getInstance().getConfigFolder(), "tsl").toString();
                case CLIENT:
                    return tslFolder;
                default:
                    throw new UnsupportedOperationException("Code version: " + GlobalSettings.codeVersion + " is not supported");
            }
        }
    }
}
