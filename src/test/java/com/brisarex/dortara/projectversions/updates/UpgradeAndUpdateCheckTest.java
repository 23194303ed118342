/*
 * Tests the upgrade step that runs update scripts between the stored and the running version, and
 * the install4j descriptor check. Strategy keeps the stored version in memory and records, in
 * order, the name of each script UpdatesUtils starts. The start test calls runProbe twice on one
 * home folder, so the second child JVM sees what the first one saved. runProbe starts main in a
 * child JVM, and main writes its results as "PROBE key=value" lines. runProbe gathers those lines
 * into a map that the assertions read. The descriptor test runs in this JVM and sets the project
 * version statically through UpdatesUtils.setProjectVersion.
 */
package com.brisarex.dortara.projectversions.updates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.settings.screens.UserPreferencesStore;
import app.update.BatchSignRefreshIntervalUpdate;
import app.update.NoOpUpdate;
import app.update.PersistencePropertiesUpdate;
import app.update.QmobileClientUpdate;
import com.brisarex.common.AppPaths;
import com.brisarex.common.GlobalSettings;
import com.brisarex.dortara.app.settings.generated.UserPreferences;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.projectversions.ProjectVersionStrategyInterface;
import com.brisarex.dortara.projectversions.Version;
import com.google.common.collect.ImmutableSortedMap;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import preferences.PreferencesLoader;
import standin.updates.UpdateDescriptorStandIn;

/**
 * Upgrade housekeeping (UpdatesUtils with the app/update scripts) and the update-descriptor check
 * (install4j UpdateChecker stand-in against standin.updates.UpdateDescriptorStandIn). The script
 * run is a start of its own JVM with user.home in a test folder (main below), so the settings
 * files are the application's own and not the test copies.
 */
class UpgradeAndUpdateCheckTest {

  /**
   * Strategy reports this as the running version. Scripts keyed above it must not run, and after a
   * run the stored version must equal it.
   */
  private static final String RUNNING = "6.6.0";

  /** Running version RUNNING, stored version kept in memory, the scripts the test names. */
  static class Strategy implements ProjectVersionStrategyInterface {
    /**
     * Not final, because saveToStorage overwrites it. main prints it after the run as the stored
     * version.
     */
    Version stored;
    /**
     * Holds the script names in the order they ran. main prints the list with List.toString, for
     * example "[6.0.7, 6.2.0, 6.6.0]".
     */
    final List<String> ran = new ArrayList<>();

    Strategy(Version stored) {
      this.stored = stored;
    }

    @Override
    public Version loadFromStorage(Version defaultVersion) {
      // A null stored version falls back to the caller's default.
      return stored != null ? stored : defaultVersion;
    }

    @Override
    public void saveToStorage(Version version) {
      stored = version;
    }

    @Override
    public Version actualVersion() {
      return Version.valueOf(RUNNING);
    }

    /**
     * The name is added before the script runs, so a script that throws is still listed in ran.
     */
    private UpdateScript recorded(String name, UpdateScript script) {
      return () -> {
        ran.add(name);
        script.runUpdate();
      };
    }

    @Override
    public Map<Version, UpdateScript> updateScripts() {
      // naturalOrder sorts the keys by Version, so the map iterates in ascending version order
      // whatever the put order. The Guava builder fails on a duplicate key when build is called.
      return ImmutableSortedMap.<Version, UpdateScript>naturalOrder()
          .put(Version.valueOf("6.0.3"), recorded("6.0.3", new NoOpUpdate()))
          .put(Version.valueOf("6.0.7"), recorded("6.0.7", new BatchSignRefreshIntervalUpdate()))
          .put(Version.valueOf("6.2.0"), recorded("6.2.0", new PersistencePropertiesUpdate()))
          .put(Version.valueOf("6.6.0"), recorded("6.6.0", new QmobileClientUpdate()))
          .put(Version.valueOf("6.7.0"), recorded("6.7.0", () -> {
            // This entry exists only to be skipped. If it were chosen, its name would appear in
            // ran, and the exception would also end the child JVM's main.
            throw new IllegalStateException("script above the running version");
          }))
          .build();
    }
  }

  /**
   * JUnit supplies a fresh folder for each test, and the child JVM uses it as user.home.
   */
  @TempDir
  Path home;

  // An installation last run as 6.0.3 with a DB properties file still in javax.persistence keys:
  // the start runs the scripts of 6.0.7, 6.2.0 and 6.6.0 in order (not 6.0.3, not 6.7.0), the
  // settings are changed and saved, the properties file is converted with a backup, and the stored
  // version becomes the running one. The next start runs nothing.
  @Test
  void startRunsTheScriptsBetweenStoredAndRunningVersion() throws Exception {
    // With 6.0.3 stored and 6.6.0 running, 6.0.3 is skipped as already applied and 6.7.0 is
    // skipped as above the running version. That leaves exactly the three scripts in between.
    Map<String, String> first = runProbe(home, "6.0.3");
    assertEquals("true", first.get("willRun"));
    assertEquals("[6.0.7, 6.2.0, 6.6.0]", first.get("ran"));
    assertEquals(RUNNING, first.get("stored"));
    assertEquals("300", first.get("refreshInterval"));
    assertEquals("YOUR_CLIENT_ID", first.get("clientId"));
    assertEquals("/realms/dortara_realm", first.get("realm"));
    assertEquals("jdbc:h2:file:/tmp/legacy-db", first.get("jakartaUrl"));
    // getProperty returns null for a key that is gone, and string concatenation in main prints
    // that as "null".
    assertEquals("null", first.get("javaxUrl"));
    Path config = home.resolve(".Brisarex").resolve("DortaRa6").resolve("config");
    String prefs = Files.readString(config.resolve("UserPreferencesSettings.xml"));
    assertTrue(prefs.contains("YOUR_CLIENT_ID"), prefs);
    // The backup still holds the javax key, which shows the file was copied before it was
    // rewritten.
    Path backup = config.resolve("DortaRaServiceDB-6-3-0.properties.before_6_2_0.bak");
    assertTrue(Files.readString(backup).contains("javax.persistence.jdbc.url"));

    // The same home, now with 6.6.0 stored: no version lies above the stored one and up to the
    // running one, so the script list is empty.
    Map<String, String> second = runProbe(home, RUNNING);
    assertEquals("false", second.get("willRun"));
    assertEquals("[]", second.get("ran"));
    assertEquals(RUNNING, second.get("stored"));
  }

  // The descriptor check the update dialog relies on: a newer version on the update server is
  // offered, the same version is not.
  @Test
  void updateDescriptorOffersOnlyANewerVersion() throws Exception {
    // Stored and running version are equal here, which the assertion on updatesMaybeExists at the
    // end relies on.
    UpdatesUtils.setProjectVersion(new Strategy(Version.valueOf(RUNNING)));
    try (UpdateDescriptorStandIn server = new UpdateDescriptorStandIn(0, "6.8.0")) {
      // The server offers 6.8.0, which is above the running 6.6.0, so an update entry is expected.
      assertNotNull(UpdateChecker.getUpdateDescriptor(server.url(), ApplicationDisplayMode.GUI).getPossibleUpdateEntry());
      server.setNewVersion(RUNNING);
      assertNull(UpdateChecker.getUpdateDescriptor(server.url(), ApplicationDisplayMode.GUI).getPossibleUpdateEntry());
      // Each of the two getUpdateDescriptor calls reached the server once.
      assertEquals(2, server.requests());
    }
    assertFalse(UpdatesUtils.updatesMaybeExists());
  }

  // ---- child JVM ----

  private static Map<String, String> runProbe(Path home, String storedVersion) throws Exception {
    // The child's java.io.tmpdir points inside the test folder.
    Path tmp = Files.createDirectories(home.resolve("tmp"));
    // Uses the same java binary and class path as this JVM, with this class's main as the entry
    // point and the stored version as the only argument. Headless mode lets AWT classes load
    // without a display.
    List<String> command = List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-Djava.awt.headless=true", "-Duser.home=" + home.toAbsolutePath(), "-Djava.io.tmpdir=" + tmp.toAbsolutePath(),
        "-cp", System.getProperty("java.class.path"), UpgradeAndUpdateCheckTest.class.getName(), storedVersion);
    // stderr is merged into stdout so a single reader drains both. Reading to the end before
    // waitFor keeps the child from blocking on a full pipe.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    Map<String, String> values = new HashMap<>();
    StringBuilder output = new StringBuilder();
    try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
      for (String line; (line = in.readLine()) != null; ) {
        output.append(line).append('\n');
        // Only "PROBE " lines that have an '=' count. substring(6) skips the six-character prefix,
        // and the first '=' splits key from value, so "PROBE ran=[6.0.7]" gives the key "ran" and
        // the value "[6.0.7]".
        if (line.startsWith("PROBE ") && line.indexOf('=') > 0) {
          values.put(line.substring(6, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
        }
      }
    }
    // waitFor returns false when the 120 seconds pass first.
    assertTrue(process.waitFor(120, TimeUnit.SECONDS));
    // A non-zero exit, for example from an exception thrown out of main, fails the test with the
    // child's whole output as the message.
    assertEquals(0, process.exitValue(), output.toString());
    return values;
  }

  public static void main(String[] args) throws Exception {
    // The code version and the preference store are set up before the database file is seeded and
    // before any script runs.
    GlobalSettings.codeVersion = GlobalSettings.CodeVersionEnum.CLIENT;
    UserPreferencesStore.getInstance();
    Path dbProperties = Paths.get(AppPaths.databaseSettingsPath);
    // The legacy file is written only when none exists, so the second start finds the file the
    // first start converted. Preferences are loaded again after the file is written.
    if (!Files.exists(dbProperties)) {
      Files.createDirectories(dbProperties.getParent());
      Files.writeString(dbProperties, "javax.persistence.jdbc.url=jdbc:h2:file:/tmp/legacy-db\n");
      PreferencesLoader.getInstance().load();
    }
    Strategy strategy = new Strategy(Version.valueOf(args[0]));
    UpdatesUtils.setProjectVersion(strategy);
    // Printed before runUpdatesIfExists, so it shows the decision taken before any script ran.
    System.out.println("PROBE willRun=" + UpdatesUtils.updatesWillRun());
    UpdatesUtils.runUpdatesIfExists();
    // Read after the run, so the printed values include what the scripts changed and saved.
    UserPreferences preferences = AppSettingsAccessor.getUserPreferences();
    System.out.println("PROBE ran=" + strategy.ran);
    System.out.println("PROBE stored=" + strategy.stored);
    System.out.println("PROBE refreshInterval=" + preferences.getQmobileBatchSignRefreshInterval());
    System.out.println("PROBE clientId=" + preferences.getQmobileClientId());
    System.out.println("PROBE realm=" + preferences.getQmobileRealm());
    Properties converted = new Properties();
    try (Reader in = Files.newBufferedReader(dbProperties)) {
      converted.load(in);
    }
    System.out.println("PROBE jakartaUrl=" + converted.getProperty("jakarta.persistence.jdbc.url"));
    System.out.println("PROBE javaxUrl=" + converted.getProperty("javax.persistence.jdbc.url"));
    // Ends the child with status 0 even if other threads are still running. runProbe checks that
    // status.
    System.exit(0);
  }
}
