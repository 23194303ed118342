package server;

import preferences.PreferencesLoader;

/**
 * Folders used when the code runs as a server: the configuration folder is the one holding the
 * preferences file.
 */
public class DirectoryProvider {

  /**
   * Created eagerly at class load; getInstance always returns this one object.
   */
  private static final DirectoryProvider INSTANCE = new DirectoryProvider();

  public static DirectoryProvider getInstance() {
    return INSTANCE;
  }

  public static PreferencesLoader getPreferencesLoader() {
    return PreferencesLoader.getInstance();
  }

  public String getConfigFolder() {
    // Not cached; the loader is asked on every call.
    return PreferencesLoader.getInstance().getDirectory();
  }
}
