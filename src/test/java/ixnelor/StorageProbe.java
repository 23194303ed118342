package ixnelor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import app.settings.screens.UserPreferencesStore;
import app.startup.AppStartupInstance;
import com.brisarex.common.AppPaths;
import com.brisarex.common.GlobalSettings;
import com.brisarex.common.StartupLock;
import com.brisarex.common.settings.TrustedRecordsSettingsStore;
import com.brisarex.dortara.app.settings.generated.TimeStampXsdModel;
import com.brisarex.dortara.app.settings.generated.UserPreferences;
import com.brisarex.dortara.app.utils.AppSetup;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.database.entity.Certificate;
import com.brisarex.dortara.instancemanager.AppInstancesManager;
import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.DortaRaServiceSettings;
import dbsettings.DbSettings;
import generated.TrustedItemType;
import generated.TrustedRecordSettings;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import settings.ServiceSettingsStore;

/**
 * Runs one start of the desktop signer's storage (settings files and H2 database) in a fresh JVM
 * whose user.home is a test folder, as the application does: client code version, paths from
 * AppPaths. The JVM's static state (AppPaths, GlobalSettings, the settings singletons, the
 * database factory) is then that of a real start, and a second start is a second process. The
 * child prints "PROBE key=value" lines that {@link #run} returns as a map.
 */
public class StorageProbe {

  private static final String PREFIX = "PROBE ";

  /** Runs the probe in a new JVM with user.home = home and returns what it printed. */
  public static Map<String, String> run(Path home, String... args) throws Exception {
    // java.io.tmpdir is put inside home, so temporary files of the child stay in the test folder
    // with its settings.
    Path tmp = Files.createDirectories(home.resolve("tmp"));
    // The child gets the test's own java binary and classpath, but a fresh JVM, so every static
    // field starts unset as on a real start.
    List<String> command = new ArrayList<>(Arrays.asList(
        Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-Djava.awt.headless=true",
        "-Duser.home=" + home.toAbsolutePath(),
        "-Djava.io.tmpdir=" + tmp.toAbsolutePath(),
        "-cp", System.getProperty("java.class.path"),
        StorageProbe.class.getName()));
    command.addAll(Arrays.asList(args));
    // stderr is merged into the one stream read below. Unread, it could fill its pipe and block
    // the child, and a failure message would lack it.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    Map<String, String> values = new HashMap<>();
    StringBuilder output = new StringBuilder();
    try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
      String line;
      // Reads to end of output before waiting, so the 120 s limit only counts once the child has
      // closed its output.
      while ((line = in.readLine()) != null) {
        output.append(line).append('\n');
        // Lines with no key before '=' are skipped. The value keeps any further '='. A repeated
        // key keeps its last value, and a printed null arrives as the text "null".
        if (line.startsWith(PREFIX) && line.indexOf('=') > 0) {
          values.put(line.substring(PREFIX.length(), line.indexOf('=')), line.substring(line.indexOf('=') + 1));
        }
      }
    }
    boolean ended = process.waitFor(120, TimeUnit.SECONDS);
    if (!ended) {
      process.destroyForcibly();
    }
    // exitValue is only asked when the process ended; on a live process it would throw instead of
    // failing with the output.
    assertTrue(ended && process.exitValue() == 0, "probe " + Arrays.toString(args) + " failed:\n" + output);
    return values;
  }

  /** A self-signed CA certificate with key identifiers and a CRL distribution point, DER encoded. */
  public static byte[] generateCertificate(String commonName) throws Exception {
    // A 256-bit EC key, that is a P-256 curve key with the JDK's default provider.
    KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
    generator.initialize(256);
    KeyPair keys = generator.generateKeyPair();
    X500Name name = new X500Name("CN=" + commonName + ",O=Storage Test,C=SK");
    long now = System.currentTimeMillis();
    // The serial is the current millisecond. Validity starts a minute back, so a clock a little
    // behind does not make the certificate not yet valid, and ends a year ahead.
    X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 60_000L),
        new Date(now + 365L * 24 * 3600 * 1000), name, keys.getPublic());
    JcaX509ExtensionUtils extensions = new JcaX509ExtensionUtils();
    builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
    builder.addExtension(Extension.subjectKeyIdentifier, false, extensions.createSubjectKeyIdentifier(keys.getPublic()));
    // Self-signed, so the authority key identifier is taken from the same public key as the
    // subject one.
    builder.addExtension(Extension.authorityKeyIdentifier, false, extensions.createAuthorityKeyIdentifier(keys.getPublic()));
    // The .invalid domain never resolves; the address only has to be stored, and start prints it
    // back as crlWeb.
    GeneralNames crlUrl = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, "http://crl.example.invalid/storage-test.crl"));
    builder.addExtension(Extension.cRLDistributionPoints, false,
        new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(new DistributionPointName(crlUrl), null, null) }));
    return builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(keys.getPrivate())).getEncoded();
  }

  // ---- child side ----

  private static void print(String key, Object value) {
    System.out.println(PREFIX + key + "=" + value);
  }

  /**
   * start CERT [MARKER]: a start of the application: reports whether the config existed, runs the
   * first-run setup when it did not (AppSetup.applicationFirstRun: default config files, a new
   * database with the bundled certificates and e-forms), opens the database and stores CERT; with MARKER the user preferences get it as last folder.
   * byHash CERT ALG HASH...: stores CERT with addCertificate (as first run stores the bundled
   * certificates), then looks up each ALG/HASH pair.
   * roundtrip MARKER: changes the four settings files through their stores, then reads them again.
   */
  public static void main(String[] args) throws Exception {
    // Set first, so every read below sees the client code version.
    GlobalSettings.codeVersion = GlobalSettings.CodeVersionEnum.CLIENT;
    print("runningInTest", GlobalSettings.isRunningInTest());
    print("configFolder", AppPaths.configFolder);
    // With no mode argument this throws, the child exits non-zero and run fails the test.
    switch (args[0]) {
      case "start":
        start(args);
        break;
      case "byHash":
        byHash(args);
        break;
      case "roundtrip":
        roundtrip(args[1]);
        break;
      default:
        throw new IllegalArgumentException(args[0]);
    }
    // Reached only without an exception; one out of main gives a non-zero exit code. exit also
    // ends the JVM while other threads still run.
    System.exit(0);
  }

  /**
   * The path of a start whose settings already exist: each settings singleton is created once.
   */
  private static void createConfig() {
    UserPreferencesStore.getInstance();
    ServiceSettingsStore.getInstance();
    TrustedRecordsSettingsStore.getInstance();
    DbSettings.getInstance();
  }

  private static Properties dbSettings() {
    // The caller relies on DbSettings holding a Properties; anything else throws
    // ClassCastException here.
    return (Properties) DbSettings.getInstance().getSettings();
  }

  private static void start(String[] args) throws Exception {
    // Printed before any setup runs, so the test can tell a first start from a later one.
    print("settingsExisted", StartupLock.settingsFilesExist());
    // The H2 file is the database path plus ".mv.db".
    print("databaseExisted", Files.exists(Paths.get(AppPaths.databasePath + ".mv.db")));
    if (StartupLock.settingsFilesExist()) {
      createConfig();
    } else {
      AppInstancesManager.configure("com.brisarex.DortaRa6", new AppStartupInstance("com.brisarex.DortaRa6"));
      AppSetup.applicationFirstRun();
    }
    print("settingsExist", StartupLock.settingsFilesExist());
    print("dbUrl", dbSettings().getProperty("jakarta.persistence.jdbc.url"));
    UserPreferences preferences = AppSettingsAccessor.getUserPreferences();
    print("lastFolder", preferences.getLastFileSelectionFolder());
    // args[2], the marker, is optional; without it the saved preferences are left unchanged.
    if (args.length > 2) {
      preferences.setLastFileSelectionFolder(args[2]);
      AppSettingsAccessor.saveUserPreferences();
    }
    // args[1] is the path of a DER certificate file, as written from generateCertificate.
    CertificateHolder certificate = new CertificateHolder(Files.readAllBytes(Paths.get(args[1])));
    try (CertificateDatabase db = CertificateDatabase.open()) {
      print("bundled", db.getCertificates().size());
      print("containedBefore", db.containsCertificate(certificate));
      Certificate stored = db.insertCertificate(certificate, false);
      print("storedId", stored.getId());
      print("contains", db.containsCertificate(certificate));
      print("certificates", db.getCertificates().size());
      print("crlWeb", stored.getCrlWeb() == null ? null : stored.getCrlWeb().getWebCrl());
    }
    // Asked after the database is closed.
    print("requiresRestart", CertificateDatabase.requiresRestart());
    print("databaseExists", Files.exists(Paths.get(AppPaths.databasePath + ".mv.db")));
  }

  private static void byHash(String[] args) throws Exception {
    createConfig();
    byte[] der = Files.readAllBytes(Paths.get(args[1]));
    try (CertificateDatabase db = CertificateDatabase.open()) {
      print("storedId", db.addCertificate(new CertificateHolder(der), false).getId());
      // Takes ALG/HASH pairs from args[2] on; a last argument without a partner is ignored.
      for (int i = 2; i + 1 < args.length; i += 2) {
        // The hash is hex; odd length or a non-hex character throws and fails the probe.
        Certificate found = db.selectCertificateByHash(args[i], HexFormat.of().parseHex(args[i + 1]));
        // sameData tells that the row found holds exactly the bytes that were stored, not only an
        // equal hash.
        print("found." + args[i] + "." + args[i + 1], found == null ? null : found.getId() + (Arrays.equals(der, found.getData()) ? ":sameData" : ":otherData"));
      }
    }
  }

  private static void roundtrip(String marker) throws Exception {
    createConfig();
    UserPreferences preferences = AppSettingsAccessor.getUserPreferences();
    preferences.setLastFileSelectionFolder(marker);
    preferences.setHttpServerPort(19123);
    preferences.getCommonSettings().setAutoUpdate(true);
    TimeStampXsdModel timeStamp = new TimeStampXsdModel();
    timeStamp.setName("TSA " + marker);
    timeStamp.setUrl("http://tsa.example.invalid/" + marker);
    // Appended, so the check below reads the last time stamp; an empty list there would throw.
    preferences.getCommonSettings().getTimeStamps().add(timeStamp);
    AppSettingsAccessor.saveUserPreferences();

    DortaRaServiceSettings service = AppSettingsAccessor.getServiceSettings();
    service.getNetworkRunEntitySettings().setConnectTimeout(12345);
    AppSettingsAccessor.saveServiceSettings();

    TrustedRecordSettings.TrustedItem item = new TrustedRecordSettings.TrustedItem();
    item.setKey("urn:" + marker);
    item.setItemType(TrustedItemType.TRUSTED_SCHEMA);
    // The OID of SHA-256.
    item.setHashAlgorithm("2.16.840.1.101.3.4.2.1");
    item.setHashValue(new byte[] { 1, 2, 3 });
    // Appended, while the check below reads item 0, which is this one only when the list started
    // empty.
    TrustedRecordsSettingsStore.getInstance().getSettings().getTrustedItem().add(item);
    TrustedRecordsSettingsStore.getInstance().save();

    dbSettings().setProperty("storage.test.marker", marker);
    DbSettings.getInstance().save();

    // read the files again
    UserPreferencesStore.getInstance().load();
    ServiceSettingsStore.getInstance().load();
    TrustedRecordsSettingsStore.getInstance().load();
    DbSettings.getInstance().load();

    UserPreferences read = AppSettingsAccessor.getUserPreferences();
    // True when the accessor hands out a new object after load, which shows the file was read
    // again.
    print("prefs.reread", read != preferences);
    print("prefs.lastFolder", read.getLastFileSelectionFolder());
    print("prefs.httpServerPort", read.getHttpServerPort());
    print("prefs.autoUpdate", read.getCommonSettings().isAutoUpdate());
    TimeStampXsdModel lastTimeStamp = read.getCommonSettings().getTimeStamps().get(read.getCommonSettings().getTimeStamps().size() - 1);
    print("prefs.timeStamp", lastTimeStamp.getName() + " " + lastTimeStamp.getUrl());
    print("service.reread", AppSettingsAccessor.getServiceSettings() != service);
    print("service.connectTimeout", AppSettingsAccessor.getServiceSettings().getNetworkRunEntitySettings().getConnectTimeout());
    // The read timeout was not changed; it shows that the other fields come back from the file as
    // well.
    print("service.readTimeout", AppSettingsAccessor.getServiceSettings().getNetworkRunEntitySettings().getReadTimeout());
    TrustedRecordSettings.TrustedItem readItem = TrustedRecordsSettingsStore.getInstance().getSettings().getTrustedItem().get(0);
    print("trusted.item", readItem.getKey() + " " + readItem.getItemType() + " " + HexFormat.of().formatHex(readItem.getHashValue()));
    print("db.marker", dbSettings().getProperty("storage.test.marker"));
    print("db.url", dbSettings().getProperty("jakarta.persistence.jdbc.url"));
  }
}
