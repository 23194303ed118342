package com.brisarex.dortara.app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ixnelor.StorageProbe;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppSettingsAccessorTest {

  @TempDir
  Path home;

  // The user preferences and service settings (through AppSettingsAccessor), the trusted records and
  // the database settings are changed, saved by their store and read back from the file: the changes
  // are kept, the untouched defaults too.
  @Test
  void settingsRoundTripThroughTheirStores() throws Exception {
    // The temporary home receives all stores. The marker is the value written and then looked for
    // on re-read.
    Map<String, String> read = StorageProbe.run(home, "roundtrip", "round-trip-marker");

    assertEquals("true", read.get("prefs.reread"));
    assertEquals("round-trip-marker", read.get("prefs.lastFolder"));
    assertEquals("19123", read.get("prefs.httpServerPort"));
    assertEquals("true", read.get("prefs.autoUpdate"));
    assertEquals("TSA round-trip-marker http://tsa.example.invalid/round-trip-marker", read.get("prefs.timeStamp"));
    assertEquals("true", read.get("service.reread"));
    assertEquals("12345", read.get("service.connectTimeout"));
    assertEquals("30000", read.get("service.readTimeout"));
    assertEquals("urn:round-trip-marker TRUSTED_SCHEMA 010203", read.get("trusted.item"));
    assertEquals("round-trip-marker", read.get("db.marker"));
    assertTrue(read.get("db.url").startsWith("jdbc:h2:file:"), read.get("db.url"));

    // The files themselves are read as well, so values kept only in memory would fail here.
    Path config = home.resolve(".Brisarex").resolve("DortaRa6").resolve("config");
    assertTrue(Files.readString(config.resolve("UserPreferencesSettings.xml")).contains("round-trip-marker"));
    assertTrue(Files.readString(config.resolve("DortaRaServiceSettings.xml")).contains("12345"));
  }
}
