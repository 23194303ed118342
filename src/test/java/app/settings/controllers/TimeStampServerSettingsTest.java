/*
 * Round-trips timestamp server settings from the settings panel, through the user preferences
 * file, into the server info used for stamping, then stamps against a local TsaStandIn server.
 * entered fills and saves the panel and checks that reopening and resaving keeps every field.
 * storedAndReadBack writes the entry to the file and parses it back. fields flattens a setting
 * into one string for those comparisons. Both tests share the temporary user.home, so entries
 * saved by one stay in the file the other reads.
 */
package app.settings.controllers;

import static com.brisarex.networking.TimestampAuthTest.stamp;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import app.settings.screens.UserPreferencesStore;
import com.brisarex.dortara.app.settings.generated.TimeStampXsdModel;
import com.brisarex.dortara.app.settings.interfaces.TimeStampSettingsInterface;
import com.brisarex.dortara.app.settings.models.TimeStampListModel;
import com.brisarex.dortara.app.settings.models.TimeStampModel;
import com.brisarex.dortara.app.settings.views.TimeStampSettingsPanel;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.app.utils.TimeStampServerInfoFactory;
import com.brisarex.dortara.web.common.TimeStampServerInfo.AuthentificationType;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Date;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.tsa.TsaStandIn;

/**
 * A timestamp server entered in the settings dialog (TimeStampSettingsPanel, its Save result from
 * TimeStampSettingsController.createModel), stored as AppSetup.addTimeStampSettings stores it, read
 * back from UserPreferencesSettings.xml and turned into the server info signing uses
 * (TimeStampServerInfoFactory.buildServerInfo), for the authentication kinds the dialog offers.
 */
class TimeStampServerSettingsTest {

  @TempDir
  static Path home;

  @BeforeAll
  static void ownConfigFolder() {
    // Points user.home at the temp folder, so the preferences file these tests write stays inside
    // it.
    System.setProperty("user.home", home.toString());
  }

  /** Fills the dialog as the user does (name, address, policy OID, authentication) and saves it. */
  static TimeStampSettingsInterface entered(String url, String authMethod, String user, String password, String certificate, String key) {
    TimeStampSettingsPanel dialog = new TimeStampSettingsPanel();
    TimeStampSettingsInterface form = dialog.viewModel;
    // Each argument lands in one form field. The later checks that the info's URL equals tsa.url()
    // and its policy equals TsaStandIn.POLICY depend on this exact pairing, so keep arguments and
    // setters matched as they are.
    form.setTimeStampServerUrl("TSA stand-in " + authMethod);
    form.setTimeStampUserName(url);
    form.setTimeStampPassword(TsaStandIn.POLICY);
    form.setTimeStampAuthMethod(authMethod);
    form.setTimeStampHashAlgorithm(user);
    form.setTimeStampCertificatePath(password);
    form.setTimeStampCertificatePassword(certificate);
    form.setTimeStampPolicy(key);
    TimeStampSettingsInterface saved = new TimeStampSettingsController().createModel(dialog);

    // opened again for editing (modelChanged) and saved unchanged, it gives the same preset
    TimeStampSettingsPanel again = new TimeStampSettingsPanel();
    again.modelChanged(saved);
    TimeStampSettingsInterface resaved = new TimeStampSettingsController().createModel(again);
    // Fails if loading a saved setting into a fresh panel and saving it again changes any field,
    // such as a dropped password or auth kind.
    assertEquals(fields(saved), fields(resaved));
    return saved;
  }

  static String fields(TimeStampSettingsInterface s) {
    // String.valueOf lets the auth method and the boolean join with the string fields, and the bar
    // separator keeps neighbouring fields apart in the compared text.
    return String.join("|", s.getTimeStampName(), s.getTimeStampUrl(), s.getTimeStampPolicyOid(), String.valueOf(s.getTimeStampAuthMethod()),
        s.getTimeStampLoginName(), s.getTimeStampLoginPassword(), s.getTimeStampCertificateFile(), s.getTimeStampPrivateKeyPath(),
        String.valueOf(s.isTimeStampAuthRequired()));
  }

  /** Stored and written to the settings file, then read back from the file. */
  static TimeStampSettingsInterface storedAndReadBack(TimeStampSettingsInterface saved) throws Exception {
    TimeStampListModel list = new TimeStampListModel();
    // createXsdModel3 gives a new XSD entry that saveTimeStamp fills from the saved setting; its
    // id is what the read-back loop matches on.
    TimeStampXsdModel xsd = list.saveTimeStamp(saved, list.createXsdModel3());
    AppSettingsAccessor.getUserPreferences().getCommonSettings().getTimeStamps().add(xsd);
    AppSettingsAccessor.saveUserPreferences();

    UserPreferencesStore store = UserPreferencesStore.getInstance();
    // Parses the bytes read from disk, so the check covers what was really written and not an
    // in-memory copy.
    for (TimeStampXsdModel read : store.parseBytes(Files.readAllBytes(store.getFile().toPath())).getCommonSettings().getTimeStamps()) {
      if (read.getId().equals(xsd.getId())) {
        TimeStampSettingsInterface back = TimeStampModel.fromXsdModel(read, new TimeStampModel());
        assertEquals(fields(saved), fields(back));
        return back;
      }
    }
    // Reached only when no parsed entry carries the id just saved.
    throw new AssertionError("timestamp server not in " + store.getFile());
  }

  @Test
  void userNameAndPasswordFromTheDialogAreSentToTheTsa() throws Exception {
    try (TsaStandIn tsa = new TsaStandIn(0)) {
      // The server now demands HTTP Basic with this user and password; issued() counts the stamps
      // it hands out.
      tsa.requireBasic("tsa-user", "tsa-heslo");
      TimeStampSettingsInterface settings = storedAndReadBack(entered(tsa.url(), "USERNAME_PASSWORD", "tsa-user", "tsa-heslo", "", ""));

      TokenTimeStampServerInfo info = TimeStampServerInfoFactory.buildServerInfo(settings, null);
      assertEquals(AuthentificationType.USERNAME_PASSWORD, info.getAuthentificationType());
      assertEquals(tsa.url(), info.getUrl());
      assertEquals(TsaStandIn.POLICY, info.getPolicyOid());
      stamp(info);
      assertEquals(1, tsa.issued());

      // A wrong password and a setting with no authentication (null auth method, built as
      // NO_AUTHENTIFICATION) must both fail, and the count staying at 1 shows neither got a stamp.
      TimeStampSettingsInterface wrong = storedAndReadBack(entered(tsa.url(), "USERNAME_PASSWORD", "tsa-user", "zle", "", ""));
      assertThrows(RuntimeException.class, () -> stamp(TimeStampServerInfoFactory.buildServerInfo(wrong, null)));
      TimeStampSettingsInterface none = storedAndReadBack(entered(tsa.url(), null, "", "", "", ""));
      TokenTimeStampServerInfo noneInfo = TimeStampServerInfoFactory.buildServerInfo(none, null);
      assertEquals(AuthentificationType.NO_AUTHENTIFICATION, noneInfo.getAuthentificationType());
      assertThrows(RuntimeException.class, () -> stamp(noneInfo));
      assertEquals(1, tsa.issued());
    }
  }

  @Test
  void certificateAndKeyFilesFromTheDialogAreTheTlsClientKey() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    KeyPair keys = generator.generateKeyPair();
    X500Name name = new X500Name("CN=TSA client");
    // Self-signed RSA 2048 certificate with serial 1, valid from one hour ago (3_600_000 ms) to
    // one day ahead (86_400_000 ms), so it is current while the test runs.
    byte[] der = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(System.currentTimeMillis() - 3_600_000L),
        new Date(System.currentTimeMillis() + 86_400_000L), name, keys.getPublic())
        .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded();
    Path certificate = Files.writeString(home.resolve("client.pem"), pem("CERTIFICATE", der));
    // getEncoded of an RSA private key gives PKCS#8 DER, which matches the PEM type "PRIVATE KEY".
    Path key = Files.writeString(home.resolve("client-key.pem"), pem("PRIVATE KEY", keys.getPrivate().getEncoded()));

    // the TSA over HTTPS, asking for a TLS client certificate
    try (TsaStandIn tsa = new TsaStandIn(0, true)) {
      TimeStampSettingsInterface settings = storedAndReadBack(entered(tsa.url(), null, "", "", certificate.toString(), key.toString()));
      TokenTimeStampServerInfo info = TimeStampServerInfoFactory.buildServerInfo(settings, null);
      assertEquals(AuthentificationType.CERTIFICATE_TOKEN, info.getAuthentificationType());
      // The built info carries the raw bytes of both PEM files exactly as read from disk.
      assertArrayEquals(Files.readAllBytes(certificate), info.getCertificateChain());
      assertArrayEquals(Files.readAllBytes(key), info.getSignerCertificate());
      // a TSA whose server certificate the client does not trust is refused
      assertThrows(RuntimeException.class, () -> stamp(info));
      // the client checks the server certificate, so the stand-in's one is made trusted
      KeyStore trusted = KeyStore.getInstance("PKCS12");
      // Loading with null creates an empty key store, so the server's TLS certificate is the only
      // trusted entry.
      trusted.load(null, null);
      trusted.setCertificateEntry("tsa", tsa.tlsCertificate());
      Path trustStore = home.resolve("trust.p12");
      try (OutputStream out = Files.newOutputStream(trustStore)) {
        trusted.store(out, "heslo".toCharArray());
      }
      // These JSSE properties name the trust store for the stamp call. They are cleared in finally
      // so a failure does not leave later tests trusting this store.
      System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
      System.setProperty("javax.net.ssl.trustStorePassword", "heslo");
      try {
        stamp(info);
      } finally {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
      }
      assertEquals(1, tsa.issued());
      // The server reports the subject of the client certificate it received, which shows the key
      // files were used for TLS.
      assertEquals("CN=TSA client", tsa.clientSubject());
    }
  }

  static String pem(String type, byte[] data) {
    // The MIME encoder breaks the Base64 every 64 characters with \n, as PEM expects; 96 bytes
    // give 128 characters on two lines.
    return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(data)
        + "\n-----END " + type + "-----\n";
  }
}
