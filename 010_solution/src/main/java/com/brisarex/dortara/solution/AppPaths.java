/*
 * Builds fixed locations from the OS-specific shared home folder: the libraries folder, and the
 * license file inside its license subfolder. These are evaluated once, when the class first loads,
 * so on an operating system without a supported environment loading this class fails.
 */
package com.brisarex.dortara.solution;

import java.nio.file.Paths;

public class AppPaths {
  public static final String USER_HOME_FOLDER = System.getProperty("user.home");
  public static final String DORTARA_FOLDER_NAME = "DortaRa6";
  public static final String DORTARA_HOME_FOLDER_ALLUSERS = ApplicationOsEnvironment.getInstance().getDortaRaHomeFolder_allUsers();
  public static final String DORTARA_LIBRARIES_FOLDER_NAME = "lib";
  public static final String DORTARA_LIBRARIES_FOLDER = Paths.get(DORTARA_HOME_FOLDER_ALLUSERS, DORTARA_LIBRARIES_FOLDER_NAME).toString();
  public static final String LICENSE_FILE_NAME = "license.key";
  public static final String DORTARA_LICENSE_FOLDER_NAME = "license";
  public static final String DORTARA_LICENSE_FOLDER = Paths.get(DORTARA_HOME_FOLDER_ALLUSERS, DORTARA_LICENSE_FOLDER_NAME).toString();
  /**
   * For example, on Windows with ALLUSERSPROFILE "C:\ProgramData" this becomes
   * "C:\ProgramData\Brisarex\DortaRa6\license\license.key".
   */
  public static final String LICENSE_PATH = Paths.get(DORTARA_LICENSE_FOLDER, LICENSE_FILE_NAME).toString();
}
