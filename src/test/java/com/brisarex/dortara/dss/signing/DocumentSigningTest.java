package com.brisarex.dortara.dss.signing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.validation.SignatureValidator;
import com.brisarex.crypto.dss.DssTypeConverter;
import com.brisarex.dortara.app.settings.generated.TimeStampXsdModel;
import com.brisarex.dortara.app.settings.interfaces.TimeStampSettingsInterface;
import com.brisarex.dortara.app.settings.models.TimeStampListModel;
import com.brisarex.dortara.app.settings.models.TimeStampAuthMethod;
import com.brisarex.dortara.app.settings.models.TimeStampModel;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.app.utils.TimeStampServerInfoFactory;
import com.brisarex.dortara.pkcs12.BrisarexPkcs12SignatureToken;
import com.brisarex.dortara.pkcs12.Pkcs12TokenLoginManager;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.google.common.base.Optional;

import dortara.dss.support.CertificateVerifierFactory;

import eu.europa.esig.dss.diagnostic.DiagnosticData;
import eu.europa.esig.dss.diagnostic.SignatureWrapper;
import eu.europa.esig.dss.diagnostic.TimestampWrapper;
import eu.europa.esig.dss.enumerations.ASiCContainerType;
import eu.europa.esig.dss.enumerations.MimeTypeEnum;
import eu.europa.esig.dss.enumerations.SignatureForm;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.spi.validation.CommonCertificateVerifier;
import eu.europa.esig.dss.spi.x509.CommonTrustedCertificateSource;
import eu.europa.esig.dss.spi.x509.tsp.TSPSource;
import eu.europa.esig.dss.token.DSSPrivateKeyEntry;
import eu.europa.esig.dss.token.SignatureTokenConnection;
import eu.europa.esig.dss.validation.SignedDocumentValidator;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import standin.tsa.TsaStandIn;

/**
 * Signing a document (issue 11), behind the licence gate (SignGateTest shows it refusing): the tests
 * drive the DSS signers the sign button reaches (SignUtils.createSigningService
 * builds their SigningOptions; DocumentConverter picks the signer per format) with a PKCS#12 file
 * made here, opened through the program's BrisarexPkcs12SignatureToken. Each result is validated
 * with DSS: the signature must be intact.
 */
public class DocumentSigningTest {

  private static final char[] PASSWORD = "secret".toCharArray();

  @TempDir
  public static Path dir;

  public static Path p12;
  public static X509Certificate signerCertificate;

  /** The five formats the desktop signer offers (SignatureContainerType). */
  enum Format {
    ASICE_XADES, ASICE_CADES, ASICS_XADES, ASICS_CADES, PADES
  }

  @BeforeAll
  public static void makeKeyAndVerifier() throws Exception {
    KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
    kpg.initialize(2048);
    KeyPair keys = kpg.generateKeyPair();
    X500Name name = new X500Name("CN=Test Signer, O=DortaRa test, C=SK");
    JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(System.nanoTime()),
        new Date(System.currentTimeMillis() - 3_600_000L), new Date(System.currentTimeMillis() + 365L * 24 * 3_600_000L), name, keys.getPublic());
    builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
    builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
    signerCertificate = new JcaX509CertificateConverter().getCertificate(
        builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    KeyStore store = KeyStore.getInstance("PKCS12");
    store.load(null, null);
    store.setKeyEntry("signer", keys.getPrivate(), PASSWORD, new Certificate[] {signerCertificate});
    p12 = dir.resolve("signer.p12");
    try (var out = Files.newOutputStream(p12)) {
      store.store(out, PASSWORD);
    }
    useTheProgramsVerifier();
  }

  static void useTheProgramsVerifier() {
    // what the program's startup does before signing: a verifier from its factory, no revocation
    // look-ups (nothing here is online)
    CertificateVerifierFactory.setRevocationEnabled(false);
    CommonCertificateVerifier verifier = CertificateVerifierFactory.createVerifier();
    verifier.setOcspSource(null);
    verifier.setCrlSource(null);
    verifier.setAIASource(null);
    SignatureValidator.getInstance().setCertificateVerifier(verifier);
  }

  // ---- (b) behind the gate --------------------------------------------------------------------

  static BrisarexPkcs12SignatureToken openPkcs12() throws Exception {
    KeyStore.PasswordProtection pin = new KeyStore.PasswordProtection(PASSWORD);
    Pkcs12TokenLoginManager login = new Pkcs12TokenLoginManager() {
      private boolean closed;

      @Override
      public KeyStore.PasswordProtection getUserPin() {
        return pin;
      }

      @Override
      public boolean isClosed() {
        return closed;
      }

      @Override
      public void close() {
        closed = true;
      }
    };
    return new BrisarexPkcs12SignatureToken(p12.toFile(), login);
  }

  /** Options as SignUtils.createSigningService builds them. */
  static SigningOptions options(Format format, CertificateToken certificate, Optional<TSPSource> tsp) {
    ASiCContainerType container = format.name().startsWith("ASICS") ? ASiCContainerType.ASiC_S : ASiCContainerType.ASiC_E;
    return SigningOptionsBuilder.newBuilder()
        .setContainerType(Optional.of(container))
        .setPolicy(Optional.absent())
        .setCommitmentType(Optional.absent())
        .setSignerLocation(Optional.absent())
        .setSigningDate(Optional.of(new Date()))
        .setEn319Enabled(false)
        .setTspSource(tsp)
        .setCertificates(new CertificateToken[] {certificate})
        .build();
  }

  static BaseDssSignerProxy<?, ?> signer(Format format, SigningOptions options) {
    switch (format) {
      case ASICE_XADES:
      case ASICS_XADES:
        return new AsicXadesSigner(options);
      case ASICE_CADES:
      case ASICS_CADES:
        return new AsicCadesSigner(options);
      default:
        return new PadesSigningService(options);
    }
  }

  static DSSDocument document(Format format) throws Exception {
    if (format != Format.PADES) {
      return new InMemoryDocument("Zmluva c. 1/2026\nPodpisane v teste.\n".getBytes(StandardCharsets.UTF_8), "zmluva.txt", MimeTypeEnum.TEXT);
    }
    try (PDDocument pdf = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
      PDPage page = new PDPage();
      pdf.addPage(page);
      try (PDPageContentStream text = new PDPageContentStream(pdf, page)) {
        text.beginText();
        text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
        text.newLineAtOffset(72, 700);
        text.showText("Contract 1/2026");
        text.endText();
      }
      pdf.save(out);
      return new InMemoryDocument(out.toByteArray(), "contract.pdf", MimeTypeEnum.PDF);
    }
  }

  /** The signer's steps in the order DssSignerProxy prescribes, the key signing on the token. */
  static DSSDocument sign(Format format, SignatureTokenConnection token, DSSPrivateKeyEntry key, Optional<TSPSource> tsp) throws Exception {
    DssSignerProxy<?> signer = signer(format, options(format, key.getCertificate(), tsp));
    signer.initialize();
    signer.setSigningKey(key);
    DSSDocument document = document(format);
    ToBeSigned toBeSigned = signer.getDataToSign2(document);
    SignatureValue value = token.sign(toBeSigned, eu.europa.esig.dss.enumerations.DigestAlgorithm.SHA256, key);
    return signer.signDocument2(document, value);
  }

  static DiagnosticData validate(DSSDocument signed, X509Certificate... trusted) {
    SignedDocumentValidator validator = SignedDocumentValidator.fromDocument(signed);
    CommonCertificateVerifier verifier = new CommonCertificateVerifier();
    CommonTrustedCertificateSource trust = new CommonTrustedCertificateSource();
    for (X509Certificate certificate : trusted) {
      trust.addCertificate(new CertificateToken(certificate));
    }
    verifier.setTrustedCertSources(trust);
    validator.setCertificateVerifier(verifier);
    return validator.validateDocument().getDiagnosticData();
  }

  static SignatureWrapper onlySignature(DiagnosticData data) {
    List<SignatureWrapper> signatures = data.getSignatures();
    assertEquals(1, signatures.size());
    SignatureWrapper signature = signatures.get(0);
    assertTrue(signature.isSignatureIntact(), "signature intact");
    assertTrue(signature.isSignatureValid(), "signature value valid");
    assertEquals(signerCertificate.getSerialNumber(), new BigInteger(signature.getSigningCertificate().getSerialNumber()));
    return signature;
  }

  static SignatureForm form(Format format) {
    return format == Format.PADES ? SignatureForm.PAdES : format.name().endsWith("XADES") ? SignatureForm.XAdES : SignatureForm.CAdES;
  }

  @ParameterizedTest
  @EnumSource(Format.class)
  void signsOneDocumentInEachFormatWithAPkcs12File(Format format) throws Exception {
    try (BrisarexPkcs12SignatureToken token = openPkcs12()) {
      DSSPrivateKeyEntry key = token.getKeys().get(0);
      DSSDocument signed = sign(format, token, key, Optional.absent());
      assertNotNull(signed);
      DiagnosticData data = validate(signed, signerCertificate);
      SignatureWrapper signature = onlySignature(data);
      assertEquals(form(format), signature.getSignatureFormat().getSignatureForm());
      if (format != Format.PADES) {
        assertEquals(format.name().startsWith("ASICS") ? ASiCContainerType.ASiC_S : ASiCContainerType.ASiC_E, data.getContainerType());
      }
    }
  }

  /** A timestamp from the TSA stand-in, set up like a timestamp server in the settings. */
  @ParameterizedTest
  @EnumSource(value = Format.class, names = {"ASICE_XADES", "PADES"})
  void signsWithATimestampFromTheTimestampServerSettings(Format format) throws Exception {
    try (TsaStandIn tsa = new TsaStandIn(0); BrisarexPkcs12SignatureToken token = openPkcs12()) {
      // filled as the timestamp-server settings panel fills its model (name, address, policy
      // OID, no authentication), stored as the settings store it
      TimeStampModel entry = new TimeStampModel();
      entry.setId("tsa-standin-" + format);
      entry.setTimeStampServerUrl("TSA stand-in");
      entry.setTimeStampUserName(tsa.url());
      entry.setTimeStampPassword(TsaStandIn.POLICY);
      entry.setTimeStampAuthMethod(TimeStampAuthMethod.NONE.name());
      entry.setTimeStampAuthRequired(false);
      TimeStampXsdModel server = TimeStampModel.toXsdModel(entry, new TimeStampXsdModel());
      List<TimeStampXsdModel> servers = AppSettingsAccessor.getUserPreferences().getCommonSettings().getTimeStamps();
      servers.add(server);
      try {
        // the path AbstractSigner.getSignParameters and SignUtils.createSigningService take
        TimeStampSettingsInterface settings = TimeStampListModel.fromKey(server.getId());
        assertNotNull(settings, "timestamp server found in the settings");
        TokenTimeStampServerInfo info = TimeStampServerInfoFactory.buildServerInfo(settings, null);
        assertEquals(tsa.url(), info.getUrl());
        TSPSource tspSource = DssTypeConverter.toTspSource(info);

        DSSPrivateKeyEntry key = token.getKeys().get(0);
        DSSDocument signed = sign(format, token, key, Optional.of(tspSource));
        assertTrue(tsa.issued() >= 1, "the TSA issued a token");

        DiagnosticData data = validate(signed, signerCertificate, tsa.certificate());
        SignatureWrapper signature = onlySignature(data);
        List<TimestampWrapper> timestamps = signature.getTimestampList();
        assertFalse(timestamps.isEmpty(), "signature timestamp present");
        for (TimestampWrapper timestamp : timestamps) {
          assertTrue(timestamp.isMessageImprintDataFound(), "imprint found");
          assertTrue(timestamp.isMessageImprintDataIntact(), "imprint intact");
          assertTrue(timestamp.isSignatureIntact(), "timestamp signature intact");
        }
      } finally {
        servers.remove(server);
      }
    }
  }
}
