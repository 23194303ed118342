package app.startup;

import app.flags.ThreadFlags;
import com.brisarex.common.GlobalSettings;
import com.brisarex.dortara.app.utils.AppSetup;
import com.brisarex.dortara.instancemanager.AppInstancesManager;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A new user.home set up by the program's first run (config files from the defaults, an H2
 * database with the bundled certificates, policies and e-forms), the trusted-list thread off.
 */
public final class FirstRunHome {

  private FirstRunHome() {
  }

  public static Path create(String prefix) throws Exception {
    // A new folder on every call. It is not removed here.
    Path home = Files.createTempDirectory(prefix);
    // Set before applicationFirstRun, so the first run writes into the new folder.
    System.setProperty("user.home", home.toString());
    // Keeps the trusted-list thread from starting while the home is set up.
    ThreadFlags.trustListDisabled = true;
    GlobalSettings.codeVersion = GlobalSettings.CodeVersionEnum.CLIENT;
    AppInstancesManager.configure("com.brisarex.DortaRa6", new AppStartupInstance("com.brisarex.DortaRa6"));
    AppSetup.applicationFirstRun();
    return home;
  }
}
