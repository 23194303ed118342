/*
 * Tests the settings dialog's jobs on a home built by FirstRunHome, with the installation's custom
 * preferences merged in and the signature core started once for the class. Certificates and CRLs
 * are built with Bouncy Castle and all signed by the one EC key pair caKeys. A CA certificate's
 * CRL distribution point can point at a local HttpServer, which the background refresh then
 * downloads from after a restart. Each test goes through the same models the dialog uses
 * (GeneralSettingsModel, the certificate and CRL table models, FormDataModel) and then checks the
 * stored result in the database or settings files.
 */
package app.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.conversion.FileDocument2;
import app.settings.screens.UserPreferencesStore;
import app.signer.SignatureService;
import app.startup.FirstRunHome;
import app.update.TrustListAndDriversUpdate;
import com.brisarex.common.AppPaths;
import com.brisarex.common.settings.TrustedRecordsSettingsStore;
import com.brisarex.dortara.app.implementations.models.CertificateModel;
import com.brisarex.dortara.app.implementations.models.CertificateTableModel;
import com.brisarex.dortara.app.implementations.models.CrlModel;
import com.brisarex.dortara.app.implementations.models.CrlTableModel;
import com.brisarex.dortara.app.listcomponents.ListWindowComponent;
import com.brisarex.dortara.app.settings.interfaces.SettingsModelInterface;
import com.brisarex.dortara.app.settings.interfaces.SignPolicy;
import com.brisarex.dortara.app.settings.models.FormDataModel;
import com.brisarex.dortara.app.settings.models.GeneralSettingsModel;
import com.brisarex.dortara.app.settings.models.SignPolicyOrderModel;
import com.brisarex.dortara.app.utils.AppContext;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.app.utils.SignRequest;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.qsigncommons.resource.QResources;
import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.common.ValidationChecks;
import com.brisarex.dortara.web.convert.ConvertXmlToXDCServiceResult;
import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.dortara.x509.CrlHolder;
import com.sun.net.httpserver.HttpServer;
import ixnelor.CertificateDatabase;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The settings dialog's jobs on a real first-run setup (config files, with the installation's
 * custom preferences merged in, and an H2 database in a temp user.home): general settings saved
 * and read again from the files, the trusted-certificate list through its window's add (a certificate file) and the CRL list through
 * its table model, the background CRL refresh from a loopback CRL, an e-form package import followed by an XML to XDC conversion, and the bundled
 * signature policies that signing takes.
 */
class SettingsJobsTest {

  /**
   * Set once in firstRun. home is the created user home, which also holds the test's PEM and zip
   * files.
   */
  private static Path home;
  /**
   * One EC P-256 key pair signs every certificate and CRL made here. Because CRLs and certificates
   * built with the same name share issuer name and key, they fit together.
   */
  private static KeyPair caKeys;

  /** The installation's custom data (AppPaths.customDataFileName) that the first run merges. */
  private static final File CUSTOM_DATA = new File(AppPaths.allUsersHomeFolder, AppPaths.customDataFileName);

  /**
   * The custom data zip must exist while FirstRunHome.create merges it, and it is deleted in
   * finally so it never outlives the setup.
   */
  @BeforeAll
  static void firstRun() throws Exception {
    // custom user preferences: the bundled defaults with the local HTTP intake on port 19123
    String preferences = new String(QResources.resourceAsBytes("settings/UserPreferencesSettings.xml"), StandardCharsets.UTF_8)
        .replace("<httpServerPort>0</httpServerPort>", "<httpServerPort>19123</httpServerPort>");
    // mkdirs makes sure the shared folder exists before FileOutputStream creates the file.
    CUSTOM_DATA.getParentFile().mkdirs();
    // try-with-resources closes the zip, which writes its central directory before FirstRunHome
    // reads the file.
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(CUSTOM_DATA))) {
      zip.putNextEntry(new ZipEntry("UserPreferencesSettings.xml"));
      zip.write(preferences.getBytes(StandardCharsets.UTF_8));
    }
    try {
      home = FirstRunHome.create("settings-home");
    } finally {
      CUSTOM_DATA.delete();
    }
    // 256-bit EC keys to match the SHA256withECDSA signer.
    KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
    generator.initialize(256);
    caKeys = generator.generateKeyPair();
    // the core runs as after the program's start
    assertTrue(SignatureService.start().getOk());
  }

  @AfterAll
  static void stop() {
    SignatureService.shutdown();
  }

  @Test
  void firstRunKeepsTheInstallationsCustomPreferences() throws Exception {
    // 19123 comes from the merged custom preferences and has to reach both the live settings and
    // the written file.
    assertEquals(19123, AppSettingsAccessor.getUserPreferences().getHttpServerPort());
    assertTrue(Files.readString(UserPreferencesStore.getInstance().getFile().toPath())
        .contains("<httpServerPort>19123</httpServerPort>"));
  }

  /** A CA certificate of caKeys whose CRL distribution point is crlUrl. */
  static CertificateHolder caCertificate(String name, String crlUrl) throws Exception {
    // Subject and issuer are the same name and the key is caKeys' own, so the certificate is
    // self-issued. The serial is the current time in ms, and validity runs from 60 s ago to 365
    // days (365 × 86,400,000 ms) ahead.
    X500Name subject = new X500Name("CN=" + name + ",O=Settings Test,C=SK");
    long now = System.currentTimeMillis();
    JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now), new Date(now - 60_000L),
        new Date(now + 365L * 86_400_000L), subject, caKeys.getPublic());
    // Basic constraints marked critical with CA true, plus a subject key identifier, so the
    // certificate can stand as a trusted CA.
    builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
    builder.addExtension(Extension.subjectKeyIdentifier, false, new JcaX509ExtensionUtils().createSubjectKeyIdentifier(caKeys.getPublic()));
    GeneralNames url = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, crlUrl));
    builder.addExtension(Extension.cRLDistributionPoints, false,
        new CRLDistPoint(new DistributionPoint[] {new DistributionPoint(new DistributionPointName(url), null, null)}));
    return new CertificateHolder(builder.build(signer()).getEncoded());
  }

  /**
   * The issuer is built like caCertificate's subject, so crl(name) matches caCertificate(name).
   * thisUpdate is 60 s ago, nextUpdate 7 days ahead, and one serial, 42, is revoked with reason
   * code 1.
   */
  static byte[] crl(String name) throws Exception {
    long now = System.currentTimeMillis();
    X509v2CRLBuilder builder = new X509v2CRLBuilder(new X500Name("CN=" + name + ",O=Settings Test,C=SK"), new Date(now - 60_000L));
    builder.setNextUpdate(new Date(now + 7L * 86_400_000L));
    builder.addCRLEntry(BigInteger.valueOf(42), new Date(now - 30_000L), 1);
    return builder.build(signer()).getEncoded();
  }

  /**
   * Runs the list's add on the event thread, as its button does, and chooses the file in the open
   * file dialog, again on the event thread, until the add is done.
   */
  static void addChoosing(ListWindowComponent window, Path file) throws Exception {
    // runAsync with invokeLater as its executor runs the controller's load on the event thread, as
    // the add button would. The future completes when load returns.
    CompletableFuture<Void> added = CompletableFuture.runAsync(window.getController()::load, SwingUtilities::invokeLater);
    long end = System.currentTimeMillis() + 60_000L;
    // Every 100 ms, for at most 60 s, any showing JFileChooser gets the file selected and approved
    // on the event thread. The loop ends as soon as load has finished.
    while (!added.isDone() && System.currentTimeMillis() < end) {
      SwingUtilities.invokeAndWait(() -> {
        for (Window shown : Window.getWindows()) {
          if (shown.isShowing()) {
            UiUtils.listComponents(shown).stream().filter(JFileChooser.class::isInstance).map(JFileChooser.class::cast).forEach(chooser -> {
              chooser.setSelectedFiles(new File[] {file.toFile()});
              chooser.approveSelection();
            });
          }
        }
      });
      Thread.sleep(100);
    }
    // Rethrows any failure from load, or throws a timeout if load did not finish within the loop's
    // 60 s plus 1 s.
    added.get(1, TimeUnit.SECONDS);
  }

  static ContentSigner signer() throws Exception {
    return new JcaContentSignerBuilder("SHA256withECDSA").build(caKeys.getPrivate());
  }

  @Test
  void generalSettingsAreSavedAndReadAgainAfterARestart() throws Exception {
    // what SettingsController.saveFromView writes into the model before it saves
    SettingsModelInterface model = GeneralSettingsModel.getInstance();
    // Each setter stands for one field of the dialog, and save writes the model to the settings
    // files.
    model.setUseOcsp(false);
    model.setUseXdcfDataContainer(true);
    model.setPdfSignatureFormat(1);
    model.setIncludeVisualSignature(false);
    model.setDefaultSignatureFormat(2);
    model.setSignedDocumentNameStrategy(SettingsModelInterface.SIGNED_DOCUMENT_NAME_STRATEGY.COMPUTE);
    model.setSignedDocumentSaveLocation(home.toString());
    model.setSignedDocumentNameTemplate("[F]-signed.[E]");
    model.save();

    // a restart reads the files again
    app.settings.screens.UserPreferencesStore.getInstance().load();
    settings.ServiceSettingsStore.getInstance().load();
    GeneralSettingsModel reloaded = new GeneralSettingsModel();
    assertFalse(reloaded.getUseOcsp());
    assertTrue(reloaded.getUseXdcfDataContainer());
    assertEquals(1, reloaded.getPdfSignatureFormat2());
    assertFalse(reloaded.isIncludeVisualSignature2());
    assertEquals(2, reloaded.getDefaultSignatureFormat2());
    assertEquals(SettingsModelInterface.SIGNED_DOCUMENT_NAME_STRATEGY.COMPUTE, reloaded.getSignedDocumentNameStrategy2());
    assertEquals(home.toString(), reloaded.getSignedDocumentSaveLocation());
    assertEquals("[F]-signed.[E]", reloaded.getSignedDocumentNameTemplate2());
    // Turning OCSP off in the general model also shows up as the OCSP feature flag in the service
    // settings.
    assertFalse(AppSettingsAccessor.getServiceSettings().getCertificatePathRunEntitySettings().getFeatureOcspAllowed().getValue());
  }

  @Test
  void firstRunImportsTheBundledSignaturePoliciesAndSigningTakesTheFirst() {
    // the Settings "Signature policies" list, each policy stored in the database under its own OID
    List<SignPolicy> policies = new SignPolicyOrderModel().getPolicies();
    // 17 distinct policy settings in the list and 17 policies in the database. A default
    // SignRequest's policy order is the hash code of the first policy's settings, which ties
    // signing to the top of the list.
    assertEquals(17, policies.stream().map(SignPolicy::getSettings).distinct().count());
    assertEquals(17, AppContext.sessionHolder.getDatabase().getSignaturePolicies().size());
    assertEquals(policies.get(0).getSettings().hashCode(), SignRequest.builder().build().buildSettings().getPolicyOrder());
  }

  @Test
  @Timeout(120)
  void trustedCertificateAndCrlAreAddedAndRemovedInTheDatabase() throws Exception {
    CertificateHolder certificate = caCertificate("Trusted List Test", "http://127.0.0.1:9/none.crl");
    // the trusted-certificate window's "Add an item", answered with a PEM file
    ListWindowComponent window = new ListWindowComponent();
    // The count before the add, so the reloaded table must show exactly one more row.
    int before = window.getModel().getItems().size();
    // Base64 MIME encoding breaks the DER into lines, as in a PEM file.
    Path pem = Files.writeString(home.resolve("trusted.pem"), "-----BEGIN CERTIFICATE-----\n"
        + Base64.getMimeEncoder().encodeToString(certificate.getEncoded()) + "\n-----END CERTIFICATE-----\n");
    addChoosing(window, pem);
    // After the add, the controller's selected item is the newly stored certificate.
    CertificateModel stored = (CertificateModel) window.getController().getSelectedItem();
    assertEquals("Trusted List Test", stored.getCommonName());
    CertificateTableModel reopened = new CertificateTableModel();
    reopened.reload();
    assertEquals(before + 1, reopened.getItems().size());
    assertTrue(AppContext.sessionHolder.getDatabase().containsCertificate(certificate));
    // The row is found by database id. It stays -1 if the id is not in the reloaded table.
    int row = -1;
    for (int i = 0; i < reopened.getItems().size(); i++) {
      if (stored.getDatabaseId().equals(reopened.getItem(i).getDatabaseId())) {
        row = i;
      }
    }
    // Removing the row through the table model must also delete the certificate from the database.
    reopened.removeItems(new int[] {row});
    assertFalse(AppContext.sessionHolder.getDatabase().containsCertificate(certificate));

    CrlHolder crl = CrlHolder.getInstance(crl("CRL List Test"));
    CrlTableModel crls = new CrlTableModel();
    crls.reload();
    // resolveItem on a reloaded CRL table stores the CRL. clear on a second, freshly reloaded
    // table must then remove it from the database again.
    crls.resolveItem(CrlModel.fromHolder(crl));
    assertNotNull(AppContext.sessionHolder.getDatabase().findCrl(crl));
    CrlTableModel crlsReopened = new CrlTableModel();
    crlsReopened.reload();
    crlsReopened.clear();
    assertEquals(null, AppContext.sessionHolder.getDatabase().findCrl(crl));
  }

  // Sorting the trusted certificates orders all of them, on every page, and the order holds when
  // the table refreshes.
  @Test
  void sortedTrustedCertificatesStaySortedWhenTheTableRefreshes() {
    CertificateTableModel certificates = new CertificateTableModel();
    certificates.reload();
    // Sorted by database id, newest first, then refreshed. The first row equals the highest id in
    // the database only if the sort ordered all loaded certificates, not just the shown page, and
    // refresh kept that order.
    certificates.sort(Comparator.comparing(CertificateModel::getDatabaseId).reversed());
    certificates.refresh();
    int newest = AppContext.sessionHolder.getDatabase().getCertificates().stream().mapToInt(c -> c.getId()).max().getAsInt();
    assertEquals(newest, certificates.getItem(0).getDatabaseId());
  }

  @Test
  void backgroundRefreshStoresTheCrlServedOnLoopback() throws Exception {
    byte[] crl = crl("Refresh Test");
    // Port 0 lets the system pick a free loopback port, and backlog 0 uses the default. downloads
    // is used only in the failure message.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    java.util.concurrent.atomic.AtomicInteger downloads = new java.util.concurrent.atomic.AtomicInteger();
    server.createContext("/refresh.crl", exchange -> {
      downloads.incrementAndGet();
      exchange.getResponseHeaders().add("Content-Type", "application/pkix-crl");
      // The content length is sent up front, and the exchange is closed after the body is written.
      exchange.sendResponseHeaders(200, crl.length);
      exchange.getResponseBody().write(crl);
      exchange.close();
    });
    server.start();
    try {
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/refresh.crl";
      CertificateDatabase database = AppContext.sessionHolder.getDatabase();
      // a trusted CA added in the certificate list; its CRL point is listed in the CRL update table
      new CertificateTableModel().resolveItem(CertificateModel.fromParsedCertificate(caCertificate("Refresh Test", url)));
      AppSettingsAccessor.getServiceSettings().getRalsaLiaRunEntitySettings().setRefreshTimeSec(3600);
      AppSettingsAccessor.saveServiceSettings();
      // the next start of the program runs the refresh
      SignatureService.shutdown();
      assertTrue(SignatureService.start().getOk());
      CrlHolder expected = CrlHolder.getInstance(crl);
      long end = System.currentTimeMillis() + 30_000L;
      // Polls every 200 ms for up to 30 s until the downloaded CRL is found in the database. On
      // failure the message shows the download count and the listed CRL URLs.
      while (database.findCrl(expected) == null && System.currentTimeMillis() < end) {
        Thread.sleep(200);
      }
      assertNotNull(database.findCrl(expected), "CRL stored by the refresh; downloads " + downloads + ", listed "
          + database.selectAllWebCrlUpdates().stream().map(w -> w.getWebCrl()).collect(java.util.stream.Collectors.toList()));
    } finally {
      // Stopped with no delay in finally, so the port is freed even when an assertion fails.
      server.stop(0);
    }
  }

  @Test
  void eFormPackageIsImportedAndAnXmlFormConvertsToXdc() throws Exception {
    // The same URI is the schema's target namespace, the XSLT's namespace, the form's stylesheet
    // href and its schemaLocation, which links the XML form to the imported package.
    String uri = "urn:dortara:form:settingstest";
    Path zip = home.resolve("form-package.zip");
    try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("form/form.xsd"));
      out.write(("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"" + uri
          + "\" elementFormDefault=\"qualified\"><xs:element name=\"form\" type=\"xs:string\"/></xs:schema>").getBytes(StandardCharsets.UTF_8));
      out.putNextEntry(new ZipEntry("form/form.xslt"));
      out.write(("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xmlns:f=\"" + uri
          + "\"><xsl:output method=\"text\"/><xsl:template match=\"/f:form\"><xsl:value-of select=\".\"/></xsl:template></xsl:stylesheet>")
          .getBytes(StandardCharsets.UTF_8));
    }
    // the import dialog: a chosen package, then import
    FormDataModel forms = new FormDataModel();
    // The package is added as the import dialog would add it. The assertions show that after
    // refresh its schema and exactly one transformation are stored under the URI.
    forms.addFile(new FileDocument2(zip.toFile()));
    forms.refresh();
    CertificateDatabase database = AppContext.sessionHolder.getDatabase();
    assertNotNull(database.findXsd(uri), "schema listed");
    assertEquals(1, database.findXslts(uri).size(), "transformation listed");
    // the update that runs after the forms at first run saves the trusted records again; the form's hashes stay
    new TrustListAndDriversUpdate().runUpdate();
    TrustedRecordsSettingsStore.getInstance().load();
    assertTrue(TrustedRecordsSettingsStore.getInstance().getSettings().getTrustedItem().stream().anyMatch(i -> uri.equals(i.getKey())), "form hashes kept");

    // The XML data container option is switched on before the conversion, and the result must wrap
    // the form's text in an XMLDataContainer.
    AppSettingsAccessor.getUserPreferences().getCommonSettings().setUseXdcfXMLDataContainer(true);
    byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><?xml-stylesheet type=\"text/xsl\" href=\"" + uri + "\"?>"
        + "<form xmlns=\"" + uri + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"" + uri + " " + uri
        + "\">Ziadost 1</form>").getBytes(StandardCharsets.UTF_8);
    ConvertXmlToXDCServiceResult result = com.brisarex.dortara.web.SignatureService.getInstance()
        .convertXmlToXdc(new ValidationChecks(true, true), new Attachment("form.xml", xml, "application/x-eform-xml"));
    // The result's message is the failure text if the type is not PROCESS_OK.
    assertEquals(ConvertXmlToXDCServiceResult.ResultType.PROCESS_OK, result.getResultType(), result.getMessage());
    String xdc = new String(result.getAttachment().getData(), StandardCharsets.UTF_8);
    assertTrue(xdc.contains("XMLDataContainer") && xdc.contains("Ziadost 1"), xdc);
  }
}
