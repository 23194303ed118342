/*
 * Runs a full sign-then-verify round trip through the program's own code. firstRun points
 * user.home at a temporary folder, prepares the card and a PKCS#12 key, starts the core with
 * first-run setup, and stores an output folder and name template. Every test shares these statics
 * and the same user preferences, so each test sets the formats it needs before signing. panel
 * builds the session state and sign replays the controller's steps, with login managers that
 * answer the password or PIN prompt themselves. WINDOW records the shown document in shown, and
 * signAndVerify reads the file the template named and checks it with verify.
 */
package com.brisarex.dortara.dss.signing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.context.DocumentHolder;
import app.controllers.SignHelper;
import app.conversion.ConversionWebServiceDocument;
import app.conversion.FileDocument2;
import app.documents.Document2;
import app.documents.DocumentListView;
import app.enums.CommitmentType2;
import app.enums.SignatureContainerType;
import app.enums.StorageMode;
import app.flags.ThreadFlags;
import app.startup.AppStartupInstance;
import com.brisarex.dortara.app.Startup;
import com.brisarex.dortara.app.implementations.models.CertificateForSignModel;
import com.brisarex.dortara.app.implementations.models.CertificateModel;
import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.brisarex.dortara.app.implementations.models.SignPlaceSettingsModel;
import com.brisarex.dortara.app.implementations.models.SignSessionModel;
import com.brisarex.dortara.app.implementations.views.MainWindowPanel;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface.CERT_SOURCE;
import com.brisarex.dortara.app.interfaces.models.SignStateModel;
import com.brisarex.dortara.app.settings.generated.TimeStampXsdModel;
import com.brisarex.dortara.app.settings.models.TimeStampAuthMethod;
import com.brisarex.dortara.app.settings.models.TimeStampModel;
import com.brisarex.dortara.app.utils.AppContext;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.app.utils.AppSetup;
import com.brisarex.dortara.app.utils.SignRequest;
import com.brisarex.dortara.app.utils.SignUtils;
import com.brisarex.dortara.app.utils.SigningProfileHolder;
import com.brisarex.dortara.app.utils.VisualSignatureFormatType;
import com.brisarex.dortara.app.utils.VisualSignatureOptions;
import com.brisarex.dortara.instancemanager.AppInstancesManager;
import com.brisarex.dortara.pkcs.AbstractPkcs11LoginManager;
import com.brisarex.dortara.pkcs.Pkcs12UserPinLoginManager;
import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.pkcs11.IaikPkcs11SignatureToken;
import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.common.ThreeStateEnum;
import com.brisarex.dortara.web.verify.SignatureValidationStatus;
import com.brisarex.dortara.web.verify.VerifyResult;
import com.brisarex.dortara.web.verify.verifyV5.SignatureStatusV5;
import com.brisarex.dortara.web.verify.verifyV5.SignedDocumentV5;
import com.brisarex.dortara.web.verify.verifyV5.VerifyDetailEnumV5;
import com.brisarex.dortara.web.verify.verifyV5.VerifyServiceResultV5;
import com.brisarex.dortara.x509.CertificateHolder;
import com.google.common.base.Optional;
import eu.europa.esig.dss.enumerations.ASiCContainerType;
import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.Digest;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.pades.SignatureImageParameters;
import eu.europa.esig.dss.spi.DSSUtils;
import eu.europa.esig.dss.token.Pkcs12SignatureToken;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.LinkedList;
import java.util.function.Consumer;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.token.SoftHsmToken;
import standin.token.TestCard;
import standin.tsa.TsaStandIn;

/**
 * Signing one document as the sign panel signs, behind the licence check (SignGateTest shows
 * it refusing): on a fresh first-run setup (bundled policies and e-forms), each test holds the sign panel's
 * state (a PKCS#12 file or the SoftHSM2 card, timestamp, visual signature, place; the format from the
 * settings) and takes the steps of DocumentSignController.activate after its licence check through
 * SignUtils.signSingleDocument; the file written under the settings' name template is checked with the
 * program's verifier.
 */
public class DocumentSigningTest {

  static final char[] PASSWORD = "secret".toCharArray();
  static final String PIN = "1234";
  static Path home;
  static Path p12;
  public static X509Certificate signerCertificate;
  static X509Certificate cardCertificate;

  /** The program's start on a new user.home (first-run setup, core) with a PKCS#12 file and the card. */
  @BeforeAll
  static void firstRun() throws Exception {
    // A new temporary folder each run, so first-run setup always finds an empty home.
    home = Files.createTempDirectory("sign-home");
    // Set before the card, the key and the startup calls below, so all of them see the temporary
    // home.
    System.setProperty("user.home", home.toString());
    // The card is set up with PIN; sign and aHashSignedWithTheCardVerifies answer the PIN prompt
    // with the same value.
    cardCertificate = TestCard.setUp(home.resolve("softhsm2.conf"), PIN);
    // makeKey also assigns the static signerCertificate as a side effect, and p12Panel depends on
    // that.
    p12 = makeKey(home);
    // Set before Startup.initCore so the core starts with this flag already in place.
    ThreadFlags.trustListDisabled = true;
    // The instance manager and the startup instance are given the same identifier string.
    AppInstancesManager.configure("com.brisarex.DortaRa6", new AppStartupInstance("com.brisarex.DortaRa6"));
    Startup.initCore();
    AppSetup.applicationFirstRun();
    // If this assertion fails, the whole @BeforeAll fails and no test in the class runs.
    assertTrue(SignUtils.initDortaRa());
    // Settings: signed files into a folder, named by a template
    AppSettingsAccessor.getUserPreferences().getCommonSettings().setSignedDocumentSaveToLocation(home.resolve("signed").toString());
    // The template keeps the source base name and the new extension, for example contract.pdf
    // signed as PAdES becomes contract-signed.pdf, and form.xml signed as ASiC-E becomes
    // form-signed.asice.
    AppSettingsAccessor.getUserPreferences().getCommonSettings().setSignedDocumentNameTemplate("[F]-signed.[E]");
  }

  /** A PKCS#12 file (password "secret") with a signing key and its self-signed certificate (signerCertificate). */
  public static Path makeKey(Path dir) throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    // A 2048-bit RSA key, which the SHA256withRSA content signer below uses.
    generator.initialize(2048);
    KeyPair keys = generator.generateKeyPair();
    X500Name name = new X500Name("CN=Test Signer,O=DortaRa test,C=SK");
    long now = System.currentTimeMillis();
    // Subject and issuer are the same name and the certificate is signed with its own private key,
    // so it is self-signed. The serial is the current time in milliseconds. Validity runs from one
    // hour before now (3,600,000 ms) to 365 days after (365 × 86,400,000 ms).
    signerCertificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
        new Date(now - 3_600_000L), new Date(now + 365L * 86_400_000L), name, keys.getPublic())
        .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    KeyStore store = KeyStore.getInstance("PKCS12");
    // Loading with null creates an empty keystore, which must happen before setKeyEntry can be
    // called.
    store.load(null, null);
    // The key entry and the store share PASSWORD, so one answer to the prompt opens both.
    store.setKeyEntry("signer", keys.getPrivate(), PASSWORD, new Certificate[] {signerCertificate});
    Path file = dir.resolve("signer.p12");
    try (var out = Files.newOutputStream(file)) {
      store.store(out, PASSWORD);
    }
    return file;
  }

  /**
   * The sign panel's state: a certificate as the default-certificates list adds a chosen one (stored, with
   * the file or driver path), no reason, the stored place, no timestamp, no visual signature.
   */
  static SignSessionModel panel(X509Certificate certificate, String path, CERT_SOURCE source) throws Exception {
    // A new model for each call, so settings made on one test's panel do not carry over to the
    // next.
    SignSessionModel state = new SignSessionModel();
    // The certificate is first added to the session database and the model is built from the
    // stored entry. path is the .p12 file for FILE_TOKEN or the PKCS#11 library for HW_TOKEN.
    state.setCertificate(new CertificateForSignModel(CertificateModel.fromDatabaseCertificate(AppContext.sessionHolder.getDatabase()
        .addCertificate(new CertificateHolder(certificate.getEncoded()), false)), path, source));
    state.setCertificateType(CommitmentType2.NOT_SET);
    state.setSignPlace(new SignPlaceSettingsModel());
    state.setFileSelection(new SigningProfileHolder());
    state.getFileSelection().setProfile(new VisualSignatureOptions());
    return state;
  }

  static SignSessionModel p12Panel() throws Exception {
    // FILE_TOKEN makes sign pick the PKCS#12 login manager, which answers with PASSWORD.
    return panel(signerCertificate, p12.toString(), CERT_SOURCE.FILE_TOKEN);
  }

  /** The default format and the PDF format as chosen in the settings. */
  static void formats(SignatureContainerType format, int pdfFormat) {
    // Both values go straight into the shared preferences and stay there until the next test calls
    // formats again.
    AppSettingsAccessor.getUserPreferences().getCommonSettings().setDefaultSignatureFormat(format.getId2());
    AppSettingsAccessor.getUserPreferences().getCommonSettings().setPdfSignatureFormat(pdfFormat);
  }

  /**
   * DocumentSignController.activate after its licence check (options: the command line's, if any), the file's
   * password or the card's PIN typed in when asked, and the result handled as the controller hands it on.
   */
  static void sign(Document2 document, SignStateModel state, Optional<DortaRaOptions> options) throws Exception {
    // The steps keep the controller's order: prepare the certificate, apply the request settings,
    // stamp the signing date, send the certificate, and only then log in and sign.
    SignUtils.reinitializeCertificate(SignHelper.requireCertificate(state));
    // Interactive mode is the opposite of getAutoSign, and the timestamp request comes from
    // getSignAllowed, so the PAdES test's setSignAllowed(true) is what asks for a timestamp.
    SignStateModel.applyRequest(state, SignRequest.builder().setOptions(options.orNull()).setInteractive(!state.getAutoSign())
        .setCallbacks(state.getFileSelection()).setTimestamped(state.getSignAllowed()).build().buildSettings(), options);
    // The signing date is taken now, just before the document is signed.
    state.setSigningDate(new Date());
    ConversionWebServiceDocument.sendSignCertificate(state, options);
    // The source picks the login manager: FILE_TOKEN gets a PKCS#12 manager that answers PASSWORD,
    // and any other source gets a PKCS#11 manager that answers PIN. try-with-resources closes the
    // login once the result has been handled.
    try (TokenLoginManager login = state.getCertificate().getSource() == CERT_SOURCE.FILE_TOKEN ? new Pkcs12UserPinLoginManager(null) {
      @Override
      protected KeyStore.PasswordProtection showPinDialog() {
        return new KeyStore.PasswordProtection(PASSWORD);
      }
    } : new AbstractPkcs11LoginManager(null) {
      @Override
      protected KeyStore.PasswordProtection showPinDialog(String prompt) {
        return new KeyStore.PasswordProtection(PIN.toCharArray());
      }
    }) {
      // The result goes to WINDOW with no command-line options, and WINDOW's document listener
      // stores the shown document in the static shown.
      SignHelper.handleSignResult(SignUtils.signSingleDocument(login, document, state), document, Optional.absent(), options, WINDOW, false);
    }
  }

  /** The main window the signing view sits in: it records the document it is told to show. */
  static final DocumentHolder WINDOW = new DocumentHolder() {
    @Override
    public Optional<DortaRaOptions> getOptions() {
      // No command-line options, matching the Optional.absent that the tests pass to sign.
      return Optional.absent();
    }

    @Override
    public Consumer<Document2> getDocumentListener() {
      // Each call overwrites shown, so only the most recently shown document is kept.
      return document -> shown = document;
    }

    @Override
    public DocumentListView getModel() {
      return null;
    }

    @Override
    public MainWindowPanel getMainWindowPanel() {
      return null;
    }
  };

  /**
   * Shared by every test and read by signAndVerify right after the sign call that set it.
   */
  static Document2 shown;

  /**
   * Signs the file, then verifies the file the name template named: intact, in the form given, by the chosen certificate,
   * and shown in the window.
   */
  static VerifyServiceResultV5 signAndVerify(File file, SignStateModel state, String signedName, String form) throws Exception {
    sign(new FileDocument2(file), state, Optional.absent());
    // If the output folder or the template had not been applied, this read would throw because the
    // expected file would not exist.
    byte[] signed = Files.readAllBytes(home.resolve("signed").resolve(signedName));
    // The bytes on disk must equal the bytes the window was given, so the template's file is the
    // one that was shown.
    assertArrayEquals(signed, shown.getData(), "the window shows the signed file");
    VerifyServiceResultV5 result = verify(signedName, signed);
    assertEquals(1, result.getSignatures().size());
    SignatureStatusV5 signature = result.getSignatures().get(0);
    assertEquals(ThreeStateEnum.TRUE, signature.getBasicSignature().getSignatureValid());
    assertEquals(SignatureValidationStatus.INCOMPLETE_VALIDATION, signature.getSignatureStatus(), "intact, its certificate trusted by no one");
    assertEquals(form, signature.getSignatureFormat().toString());
    // The first entry of the certificate path is the signer's certificate, compared by its encoded
    // bytes.
    assertArrayEquals(state.getCertificate().getCertificate().getParsedCertificate().getEncoded(),
        signature.getCertificatePathInfo().getCertificatePath().get(0).getCertificateValue(), "signed with the chosen certificate");
    return result;
  }

  /** The program's verification, as SignUtils.verifyDocumentCore asks the core (no date, all details). */
  static VerifyServiceResultV5 verify(String name, byte[] signed) {
    // The detail list is copied into a new LinkedList before being passed in.
    VerifyServiceResultV5 result = com.brisarex.dortara.web.SignatureService.getInstance().verify(new Attachment(name, signed), null, "SK_GOV",
        new LinkedList<>(VerifyDetailEnumV5.ALL()));
    // The service's description is used as the failure message when the overall result is not OK.
    assertEquals(VerifyResult.OK, result.getResult(), result.getDescription());
    return result;
  }

  static File pdf(String name) throws Exception {
    File file = home.resolve(name).toFile();
    // A single blank page; PDPage's default size is PDFBox's Letter, 612 points wide.
    try (PDDocument pdf = new PDDocument()) {
      pdf.addPage(new PDPage());
      pdf.save(file);
    }
    return file;
  }

  static File text() throws Exception {
    // Both text tests write the same contract.txt, and each overwrites the file with the same
    // content.
    return Files.writeString(home.resolve("contract.txt"), "Zmluva c. 1/2026", StandardCharsets.UTF_8).toFile();
  }

  /** A filled-in form of a bundled e-form package (namespace urn:dortara:form:<package name>). */
  static byte[] eForm() {
    // The same URI serves as the stylesheet href, the namespace, and both halves of the
    // schemaLocation pair.
    String uri = "urn:dortara:form:00151742.ConversionRecordForPrintedDocument.sk";
    return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><?xml-stylesheet type=\"text/xsl\" href=\"" + uri + "\"?><form xmlns=\"" + uri
        + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"" + uri + " " + uri + "\">Ziadost 1</form>")
        .getBytes(StandardCharsets.UTF_8);
  }

  @Test
  void pdfAsPadesWithATimestampAndAVisualSignature() throws Exception {
    formats(SignatureContainerType.ASICE_XADES, 2);
    try (TsaStandIn tsa = new TsaStandIn(0)) {
      // Settings > timestamp servers: address, no authentication
      TimeStampModel server = new TimeStampModel();
      server.setId("tsa");
      server.setTimeStampServerUrl("TSA stand-in");
      server.setTimeStampUserName(tsa.url());
      server.setTimeStampAuthMethod(TimeStampAuthMethod.NONE.name());
      // The server is added to the shared preference list, converted to its XSD model first.
      AppSettingsAccessor.getUserPreferences().getCommonSettings().getTimeStamps().add(TimeStampModel.toXsdModel(server, new TimeStampXsdModel()));
      SignSessionModel state = p12Panel();
      // Through sign, this becomes the request's timestamped flag, which is why the expected level
      // is BASELINE-T.
      state.setSignAllowed(true);
      // the stamp as VisualSignatureController places it on a click (100/120 pt from the bottom-right corner)
      SignatureImageParameters stamp = new SignatureImageParameters();
      // The origin is measured from the bottom-right corner: on a 612-point-wide page the right
      // edge should land at about 612 − 100 = 512, and the bottom edge at 120.
      stamp.getFieldParameters().setOriginX(100f);
      stamp.getFieldParameters().setOriginY(120f);
      stamp.getFieldParameters().setPage(1);
      stamp.getFieldParameters().setWidth(170f);
      stamp.getFieldParameters().setHeight(50f);
      // The stamp goes in through the file-selection profile, the same holder that sign passes as
      // the request's callbacks.
      state.getFileSelection().setProfile(new VisualSignatureOptions(VisualSignatureFormatType.ENGLISH, stamp, false, null));

      SignatureStatusV5 signature = signAndVerify(pdf("contract.pdf"), state, "contract-signed.pdf", "PAdES").getSignatures().get(0);
      assertEquals("PAdES-BASELINE-T", signature.getBaselineProfileLevel());
      assertTrue(tsa.issued() >= 1, "the TSA issued a token");
      try (PDDocument pdf = Loader.loadPDF(home.resolve("signed").resolve("contract-signed.pdf").toFile())) {
        // The rectangle of the first signature field's first widget, checked below with a 1-point
        // tolerance.
        PDRectangle box = pdf.getSignatureFields().get(0).getWidgets().get(0).getRectangle();
        assertEquals(pdf.getPage(0).getMediaBox().getWidth() - 100f, box.getUpperRightX(), 1f);
        assertEquals(120f, box.getLowerLeftY(), 1f);
        assertEquals(170f, box.getWidth(), 1f);
      }
    }
  }

  @Test
  void pdfAsAsiceXadesWithTheCard() throws Exception {
    // With these settings, a PDF is expected to come out as an ASiC-E container signed with XAdES,
    // not PAdES.
    formats(SignatureContainerType.ASICE_CADES, 3);
    // The HW_TOKEN source makes sign use the PKCS#11 login manager, which answers the prompt with
    // PIN.
    signAndVerify(pdf("offer.pdf"), panel(cardCertificate, SoftHsmToken.library(), CERT_SOURCE.HW_TOKEN), "offer-signed.asice", "XAdES");
  }

  /** A hash computed beforehand and signed on the card verifies as SHA256withRSA over the data. */
  @Test
  void aHashSignedWithTheCardVerifies() throws Exception {
    byte[] data = "contract".getBytes(StandardCharsets.UTF_8);
    // try-with-resources closes the card token after the check.
    try (IaikPkcs11SignatureToken token = new IaikPkcs11SignatureToken(SoftHsmToken.library(), -1, 0, null, new AbstractPkcs11LoginManager(null) {
      @Override
      protected KeyStore.PasswordProtection showPinDialog(String prompt) {
        return new KeyStore.PasswordProtection(PIN.toCharArray());
      }
    })) {
      // The SHA-256 digest is computed outside the token and only the digest is signed with the
      // token's first key.
      byte[] value = token.signDigest(new Digest(DigestAlgorithm.SHA256, DSSUtils.digest(DigestAlgorithm.SHA256, data)), token.getKeys().get(0)).getValue();
      // SHA256withRSA hashes the raw data itself, so the check passes only if the card's signature
      // over the digest matches an ordinary signature over the data.
      Signature check = Signature.getInstance("SHA256withRSA");
      check.initVerify(cardCertificate);
      check.update(data);
      assertTrue(check.verify(value));
    }
  }

  @Test
  void textAsAsiceCadesWithThePlace() throws Exception {
    formats(SignatureContainerType.ASICE_CADES, 3);
    SignSessionModel state = p12Panel();
    // the place dialog: city
    SignPlaceSettingsModel place = new SignPlaceSettingsModel();
    // Placement is switched on and a city is given; the verifier's signature place must return the
    // same city.
    place.setInsertSignPlace(true);
    place.setSignPlaceType(StorageMode.MODE_1);
    place.setCity("Kosice");
    state.setSignPlace(place);
    assertEquals("Kosice", signAndVerify(text(), state, "contract-signed.asice", "CAdES").getSignatures().get(0).getSignaturePlace().getCity());
  }

  @Test
  void textAsAsics() throws Exception {
    // A single-file ASiC-S container, so the template gives the .asics extension.
    formats(SignatureContainerType.ASICS_CADES, 3);
    signAndVerify(text(), p12Panel(), "contract-signed.asics", "CAdES");
  }

  /** Settings: XML forms in the XDCF container; the form goes into the container as an XML data container. */
  @Test
  void eFormAsAsiceXadesInAnXdcfContainer() throws Exception {
    formats(SignatureContainerType.ASICE_XADES, 3);
    // This flag is never reset, so it stays set in the shared preferences for any test that runs
    // afterwards.
    AppSettingsAccessor.getUserPreferences().getCommonSettings().setUseXdcfXMLDataContainer(true);
    SignedDocumentV5 form = signAndVerify(Files.write(home.resolve("form.xml"), eForm()).toFile(), p12Panel(), "form-signed.asice", "XAdES")
        .getSignedDocuments().get(0);
    // Inside the container, form.xml appears as form.xdcf, wrapped in an XML data container.
    assertEquals("form.xdcf", form.getName());
    assertTrue(new String(form.getData(), StandardCharsets.UTF_8).contains("XMLDataContainer"));
    assertEquals(ThreeStateEnum.TRUE, form.getContentValidation().getPassed());
    assertEquals(ThreeStateEnum.TRUE, form.getSchema().getTrusted(), "a bundled form, trusted at first run");
  }

  /** The DSS signer of service and mobile signing, given no signing date, signs its data a while after it was built. */
  @Test
  void asicXadesSignerKeepsTheSigningDateOfTheDataToSign() throws Exception {
    // The signer gets only the container type and the certificate, with no signing date.
    AsicXadesSigner signer = new AsicXadesSigner(SigningOptionsBuilder.newBuilder().setContainerType(Optional.of(ASiCContainerType.ASiC_E))
        .setCertificates(new CertificateToken[] {new CertificateToken(signerCertificate)}).build());
    // initialize runs before getDataToSign2, as the signer expects.
    signer.initialize();
    DSSDocument document = new InMemoryDocument("Zmluva c. 1/2026".getBytes(StandardCharsets.UTF_8), "contract.txt");
    try (Pkcs12SignatureToken token = new Pkcs12SignatureToken(p12.toFile(), new KeyStore.PasswordProtection(PASSWORD))) {
      ToBeSigned data = signer.getDataToSign2(document);
      // Waits more than a second, so a signing time taken again at signDocument2 would differ from
      // the time already in the data to sign.
      Thread.sleep(1100);
      // The value is computed over the earlier ToBeSigned, so the signature is valid only if
      // signDocument2 builds the same signed data.
      DSSDocument signed = signer.signDocument2(document, token.sign(data, DigestAlgorithm.SHA256, token.getKeys().get(0)));
      // The verifier is given the name contract.asice and checks only that the basic signature is
      // valid.
      assertEquals(ThreeStateEnum.TRUE, verify("contract.asice", DSSUtils.toByteArray(signed)).getSignatures().get(0).getBasicSignature().getSignatureValid());
    }
  }
}
