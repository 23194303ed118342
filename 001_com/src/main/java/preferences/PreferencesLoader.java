package preferences;

import com.brisarex.common.AppPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Loads the service preferences (database) properties file from the configuration folder.
 */
public class PreferencesLoader {

  /**
   * Stands in for signature bytes where only the digest is handed over.
   */
  public static final byte[] placeholder = new byte[0];

  /**
   * The path is read once, when the class is initialised; later changes to the settings path do
   * not move the file.
   */
  private static final PreferencesLoader INSTANCE = new PreferencesLoader(new File(AppPaths.databaseSettingsPath));

  private final File file;
  private final Properties properties = new Properties();

  private PreferencesLoader(File file) {
    this.file = file;
  }

  public static PreferencesLoader getInstance() {
    return INSTANCE;
  }

  public File getFile() {
    return file;
  }

  public String getDirectory() {
    // Made absolute first so that a relative path still has a parent directory.
    return file.getAbsoluteFile().getParent();
  }

  /**
   * Reads the file again; a missing file leaves no properties.
   */
  public synchronized void load() {
    // Cleared before the file check, so a removed file leaves no stale values.
    properties.clear();
    if (!file.isFile()) {
      return;
    }
    try (InputStream in = new FileInputStream(file)) {
      properties.load(in);
    } catch (IOException e) {
      // A read error surfaces unchecked; the properties were already cleared.
      throw new UncheckedIOException(e);
    }
  }
}
