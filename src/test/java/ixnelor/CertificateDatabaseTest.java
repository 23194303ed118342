package ixnelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The desktop signer's config files and H2 database, each start in its own JVM (StorageProbe) with
 * user.home in a temporary folder.
 */
class CertificateDatabaseTest {

  private static final String SHA1 = "1.3.14.3.2.26";
  private static final String SHA256 = "2.16.840.1.101.3.4.2.1";

  @TempDir
  Path home;

  // First start on an empty home: the first-run setup creates the four config files and the database
  // with the 21 bundled certificates, a certificate is stored. Second start: nothing is recreated, the changed setting and the certificate are still
  // there, the certificate is not stored twice and no restart (legacy migration) is asked for.
  @Test
  void firstRunCreatesConfigAndDatabaseAndSecondRunKeepsThem() throws Exception {
    Path der = Files.write(home.resolve("ca.der"), StorageProbe.generateCertificate("First Run CA"));
    Path app = home.resolve(".Brisarex").resolve("DortaRa6");

    Map<String, String> first = StorageProbe.run(home, "start", der.toString(), "kept-folder");
    assertEquals("false", first.get("runningInTest"));
    assertEquals(app.resolve("config").toString(), first.get("configFolder"));
    assertEquals("false", first.get("settingsExisted"));
    assertEquals("false", first.get("databaseExisted"));
    assertEquals("true", first.get("settingsExist"));
    for (String file : List.of("UserPreferencesSettings.xml", "DortaRaServiceSettings.xml", "TrustedRecordsSettings.xml",
        "DortaRaServiceDB-6-3-0.properties")) {
      assertTrue(Files.size(app.resolve("config").resolve(file)) > 0, file);
    }
    assertTrue(first.get("dbUrl").startsWith("jdbc:h2:file:" + app.resolve("database").resolve("dortara_6-3-0") + ";"), first.get("dbUrl"));
    assertEquals("true", first.get("databaseExists"));
    assertTrue(Files.exists(app.resolve("database").resolve("dortara_6-3-0.mv.db")));
    assertEquals("21", first.get("bundled"));
    assertEquals("false", first.get("containedBefore"));
    assertEquals("true", first.get("contains"));
    assertEquals("22", first.get("certificates"));
    assertEquals("http://crl.example.invalid/storage-test.crl", first.get("crlWeb"));
    assertEquals("false", first.get("requiresRestart"));
    byte[] preferences = Files.readAllBytes(app.resolve("config").resolve("UserPreferencesSettings.xml"));

    Map<String, String> second = StorageProbe.run(home, "start", der.toString());
    assertEquals("true", second.get("settingsExisted"));
    assertEquals("true", second.get("databaseExisted"));
    assertEquals("kept-folder", second.get("lastFolder"));
    assertEquals(new String(preferences, StandardCharsets.UTF_8),
        Files.readString(app.resolve("config").resolve("UserPreferencesSettings.xml")));
    assertEquals("true", second.get("containedBefore"));
    assertNotNull(first.get("storedId"));
    assertEquals(first.get("storedId"), second.get("storedId"));
    assertEquals("22", second.get("certificates"));
    assertEquals("false", second.get("requiresRestart"));
  }

  // A stored certificate is found again by its SHA-256 (lookup) and SHA-1 hash with the same bytes;
  // another hash, or the right hash under another algorithm, finds nothing.
  @Test
  void certificateStoredIsFoundAgainByHash() throws Exception {
    byte[] certificate = StorageProbe.generateCertificate("Hash Lookup CA");
    Path der = Files.write(home.resolve("ca.der"), certificate);
    String sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(certificate));
    String sha1 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(certificate));
    String other = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("other".getBytes(StandardCharsets.UTF_8)));

    Map<String, String> result = StorageProbe.run(home, "byHash", der.toString(), SHA256, sha256, SHA1, sha1, SHA256, other,
        SHA1, sha256);

    String id = result.get("storedId");
    assertNotNull(id);
    assertEquals(id + ":sameData", result.get("found." + SHA256 + "." + sha256));
    assertEquals(id + ":sameData", result.get("found." + SHA1 + "." + sha1));
    assertEquals("null", result.get("found." + SHA256 + "." + other));
    assertEquals("null", result.get("found." + SHA1 + "." + sha256));
  }
}
