/*
 * Places the per-user home under the APPDATA folder and the shared home under ALLUSERSPROFILE,
 * each followed by Brisarex and DortaRa6.
 */
package com.brisarex.dortara.solution;

import static com.brisarex.dortara.solution.AppPaths.DORTARA_FOLDER_NAME;

import java.nio.file.Paths;

public class WindowsEnvironment extends ApplicationOsEnvironment {
    @Override
    public String getDortaRaHomeFolder() {
        return Paths.get(System.getenv("APPDATA"), "Brisarex", DORTARA_FOLDER_NAME).toString();
    }

    @Override
    public String getDortaRaHomeFolder_allUsers() {
        // For example, "C:\ProgramData" gives "C:\ProgramData\Brisarex\DortaRa6".
        return Paths.get(System.getenv("ALLUSERSPROFILE"), "Brisarex", DORTARA_FOLDER_NAME).toString();
    }
}
