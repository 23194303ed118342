package com.brisarex.dortara.solution;

import static com.brisarex.dortara.solution.AppPaths.DORTARA_FOLDER_NAME;
import static com.brisarex.dortara.solution.AppPaths.USER_HOME_FOLDER;

import java.nio.file.Paths;

public class UnixEnvironment extends ApplicationOsEnvironment {
    @Override
    public String getDortaRaHomeFolder() {
        return Paths.get(USER_HOME_FOLDER, ".Brisarex", DORTARA_FOLDER_NAME).toString();
    }

    @Override
    public String getDortaRaHomeFolder_allUsers() {
        // The separator is added in front so the result is absolute, for example
        // "/usr/share/dortara".
        return Paths.get(System.getProperty("file.separator") + "usr", "share", "dortara").toString();
    }
}
