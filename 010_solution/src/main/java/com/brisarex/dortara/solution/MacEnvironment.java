/*
 * macOS environment that keeps both home folders under the user's home and carries an older
 * installation forward. migrateFromAppBundle, run by Agent before the license check, copies the
 * plain files of the library and license folders from the application bundle's Resources folder
 * into the new locations. It does this only when the new license is missing and the bundle still
 * holds one. Failures are logged rather than thrown, so startup continues with whatever was
 * copied.
 */
package com.brisarex.dortara.solution;

import static com.brisarex.dortara.solution.AppPaths.LICENSE_FILE_NAME;
import static com.brisarex.dortara.solution.AppPaths.LICENSE_PATH;
import static com.brisarex.dortara.solution.AppPaths.DORTARA_FOLDER_NAME;
import static com.brisarex.dortara.solution.AppPaths.DORTARA_LIBRARIES_FOLDER;
import static com.brisarex.dortara.solution.AppPaths.DORTARA_LIBRARIES_FOLDER_NAME;
import static com.brisarex.dortara.solution.AppPaths.DORTARA_LICENSE_FOLDER;
import static com.brisarex.dortara.solution.AppPaths.DORTARA_LICENSE_FOLDER_NAME;
import static com.brisarex.dortara.solution.AppPaths.USER_HOME_FOLDER;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

public class MacEnvironment extends ApplicationOsEnvironment {

    private static final Logger log =
            Logger.getLogger(MacEnvironment.class.getSimpleName());

    /** Legacy location inside the bundle. */
private static final Path LEGACY_HOME_FOLDER_ALLUSERS =
          Paths.get("/Applications", "DortaRa 6.app",
                    "Contents", "Resources");

    @Override
    public String getDortaRaHomeFolder() {
        // For example, home "/Users/x" gives "/Users/x/.Brisarex/DortaRa6".
        return Paths.get(USER_HOME_FOLDER, ".Brisarex", DORTARA_FOLDER_NAME).toString();
    }

    @Override
    public String getDortaRaHomeFolder_allUsers() {
        // The shared folder is the per-user folder on macOS, so the library and license paths in
        // AppPaths fall under the user's home.
        return getDortaRaHomeFolder();
    }

    /**
     * Called from {@link Agent} on macOS.
     * If no license exists at the new location yet but one exists in the legacy bundle,
     * the license and library files are copied from the legacy bundle.
     */
    public static void migrateFromAppBundle() {
        Path legacyLicense = LEGACY_HOME_FOLDER_ALLUSERS
                .resolve(DORTARA_LICENSE_FOLDER_NAME)
                .resolve(LICENSE_FILE_NAME);

        if (Files.exists(Paths.get(LICENSE_PATH)) || !Files.exists(legacyLicense)) {
            // new location already populated, or nothing to migrate
            return;
        }

        try {
            // Libraries are copied before the license. If the library copy throws, the license
            // stays absent and the migration is tried again on the next start.
            copyFolder(LEGACY_HOME_FOLDER_ALLUSERS.resolve(DORTARA_LIBRARIES_FOLDER_NAME),
                    Paths.get(DORTARA_LIBRARIES_FOLDER));
            copyFolder(LEGACY_HOME_FOLDER_ALLUSERS.resolve(DORTARA_LICENSE_FOLDER_NAME),
                    Paths.get(DORTARA_LICENSE_FOLDER));
            log.info("[DORTARA - AGENT] - Migrated license and libraries from " + LEGACY_HOME_FOLDER_ALLUSERS);
        } catch (IOException e) {
            log.severe("[DORTARA - AGENT] - Migration from " + LEGACY_HOME_FOLDER_ALLUSERS
                    + " failed: " + e.getMessage());
        }
    }

    private static void copyFolder(Path source, Path target) throws IOException {
        File srcDir = source.toFile();
        // Only plain files directly in the source folder are copied, and subfolders are skipped. A
        // missing source folder gives null, so nothing is created for it.
        File[] entries = srcDir.listFiles(File::isFile);
        if (entries == null) return;
        Files.createDirectories(target);
        for (File f : entries) {
            // Files with the same name already in the target are overwritten.
            Files.copy(f.toPath(), target.resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
        }
    }

}
