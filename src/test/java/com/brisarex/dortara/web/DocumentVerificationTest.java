/*
 * Checks the desktop signer's verification path end to end. A static setup starts the signing core
 * once under a temporary home and creates a self-signed RSA certificate. The Format enum uses that
 * certificate to sign a small text or a PDF in five signature formats through the DSS services,
 * and each test passes the result to verify. damage and replace then alter the signed content so
 * the same signature no longer matches it. The key pair and certificate are static state that
 * every sign call reads, so startCore must run before any test. Further tests cover the ASiC-S
 * parser, the form check backed by the database, and the request handler.
 */
package com.brisarex.dortara.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.container.ContainerParser;
import app.flags.ThreadFlags;
import app.forms.ValidationRequest;
import app.milavik.ConvertXmlToXdcProcess;
import app.milavik.XdcBuilder;
import app.verify3.VerifyHandler;
import com.brisarex.common.GlobalSettings;
import com.brisarex.common.ApplicationDirectory;
import com.brisarex.dortara.crypto.Canonicalizer;
import com.brisarex.dortara.database.enums.FormStatusEnum;
import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.common.ThreeStateEnum;
import com.brisarex.dortara.web.verify.SignatureValidationStatus;
import com.brisarex.dortara.web.verify.VerifyResponse;
import com.brisarex.dortara.web.verify.VerifyResult;
import com.brisarex.dortara.web.verify.verifyV5.SignatureStatusV5;
import com.brisarex.dortara.web.verify.verifyV5.SignedDocumentV5;
import com.brisarex.dortara.web.verify.verifyV5.VerifyDetailEnumV5;
import com.brisarex.dortara.web.verify.verifyV5.VerifyServiceResultV5;
import convert.DocumentConverter;
import dispatcher.DortaRaDispatcher;
import eu.europa.esig.dss.asic.cades.ASiCWithCAdESSignatureParameters;
import eu.europa.esig.dss.asic.cades.signature.ASiCWithCAdESService;
import eu.europa.esig.dss.asic.xades.ASiCWithXAdESSignatureParameters;
import eu.europa.esig.dss.asic.xades.signature.ASiCWithXAdESService;
import eu.europa.esig.dss.cades.CAdESSignatureParameters;
import eu.europa.esig.dss.cades.signature.CAdESService;
import eu.europa.esig.dss.enumerations.ASiCContainerType;
import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.enumerations.MimeType;
import eu.europa.esig.dss.enumerations.SignatureAlgorithm;
import eu.europa.esig.dss.enumerations.SignatureLevel;
import eu.europa.esig.dss.enumerations.SignaturePackaging;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.pades.PAdESSignatureParameters;
import eu.europa.esig.dss.pades.signature.PAdESService;
import eu.europa.esig.dss.signature.AbstractSignatureParameters;
import eu.europa.esig.dss.signature.DocumentSignatureService;
import eu.europa.esig.dss.spi.DSSUtils;
import eu.europa.esig.dss.spi.validation.CommonCertificateVerifier;
import eu.europa.esig.dss.xades.XAdESSignatureParameters;
import eu.europa.esig.dss.xades.signature.XAdESService;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.function.Supplier;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import pdfa.PdfaValidator;

/**
 * The desktop signer's verification job, through the call SignUtils.verifyDocumentCore
 * makes once the core is up (web.SignatureService.verify -> dispatcher -> VerifySignatureRunEntity
 * -> DssVerifyProcess). The core is started with Startup.initCore's steps, in a user.home under a temp
 * folder, with the trusted-list thread off (the "disableTrustThread" argument), so the
 * self-signed test signatures are intact but not trusted.
 */
class DocumentVerificationTest {

  /**
   * TEXT and DAMAGED differ in one character and have the same length, so replacing one with the
   * other keeps every byte offset and length recorded elsewhere in a signed file correct, and only
   * the signature check can notice.
   */
  private static final String TEXT = "Hello World 123";
  private static final String DAMAGED = "Hello World 124";

  /**
   * Temporary folder used as user.home for the core; stopCore deletes the whole tree.
   */
  private static Path home;
  /**
   * Shared by every Format signing call: the private key signs the data, and the public key is in
   * the certificate.
   */
  private static KeyPair keys;
  private static CertificateToken certificate;

  @BeforeAll
  static void startCore() throws Exception {
    home = Files.createTempDirectory("verify-home");
    // Set before the core is initialised, so the folders it creates under user.home land in the
    // temporary directory.
    System.setProperty("user.home", home.toString());
    ThreadFlags.trustListDisabled = true;
    // What Startup.initCore does for the core: client code version, application folder, providers.
    GlobalSettings.codeVersion = GlobalSettings.CodeVersionEnum.CLIENT;
    ApplicationDirectory.init(SignatureService.class);
    app.signer.SignatureService.installProviders();

    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    keys = generator.generateKeyPair();
    X500Name name = new X500Name("CN=Verify Test,O=Test,C=SK");
    long now = System.currentTimeMillis();
    // Issuer and subject are the same name, so the certificate is self-signed. The serial is the
    // current time in milliseconds. Validity runs from one hour earlier (3,600,000 ms) to 365 days
    // later (365 × 86,400,000 = 31,536,000,000 ms). That product is computed as a long because of
    // 365L, since it would overflow an int.
    X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
        BigInteger.valueOf(now), new Date(now - 3_600_000L), new Date(now + 365L * 86_400_000L), name, keys.getPublic())
        .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    // DSS parameters take the certificate as a CertificateToken, so it is wrapped once here.
    certificate = new CertificateToken(cert);
  }

  @AfterAll
  static void stopCore() throws Exception {
    // The core is shut down before its files are removed from the temporary home.
    app.signer.SignatureService.shutdown();
    try (Stream<Path> files = Files.walk(home)) {
      // Sorting paths in reverse puts children before their parent directory, because File.delete
      // refuses a non-empty directory. A file that cannot be deleted is left in place without
      // failing the run.
      files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
    }
  }

  /** A signed document of each format the signer opens; name, signed bytes. */
  enum Format {
    /**
     * Enveloping XAdES puts the content inside the XML signature as base64, which is why replace
     * also looks for the base64 form of TEXT.
     */
    XADES("doc.xml", () -> new XAdESService(new CommonCertificateVerifier()), () -> {
      XAdESSignatureParameters p = new XAdESSignatureParameters();
      p.setSignatureLevel(SignatureLevel.XAdES_BASELINE_B);
      p.setSignaturePackaging(SignaturePackaging.ENVELOPING);
      return p;
    }, TEXT),
    /**
     * Enveloping CAdES carries the content bytes as they are inside the CMS structure, so TEXT can
     * be found literally.
     */
    CADES("doc.txt.p7m", () -> new CAdESService(new CommonCertificateVerifier()), () -> {
      CAdESSignatureParameters p = new CAdESSignatureParameters();
      p.setSignatureLevel(SignatureLevel.CAdES_BASELINE_B);
      p.setSignaturePackaging(SignaturePackaging.ENVELOPING);
      return p;
    }, TEXT),
    /**
     * A null content makes sign() use the generated PDF; the PAdES signature is added to that PDF
     * itself.
     */
    PADES("doc.pdf", () -> new PAdESService(new CommonCertificateVerifier()), () -> {
      PAdESSignatureParameters p = new PAdESSignatureParameters();
      p.setSignatureLevel(SignatureLevel.PAdES_BASELINE_B);
      return p;
    }, null),
    /**
     * ASiC-E produces a ZIP with the document as a data entry and the signature under META-INF;
     * damage rewrites only the data entry.
     */
    ASICE("doc.asice", () -> new ASiCWithXAdESService(new CommonCertificateVerifier()), () -> {
      ASiCWithXAdESSignatureParameters p = new ASiCWithXAdESSignatureParameters();
      p.setSignatureLevel(SignatureLevel.XAdES_BASELINE_B);
      p.aSiC().setContainerType(ASiCContainerType.ASiC_E);
      return p;
    }, TEXT),
    ASICS("doc.asics", () -> new ASiCWithCAdESService(new CommonCertificateVerifier()), () -> {
      ASiCWithCAdESSignatureParameters p = new ASiCWithCAdESSignatureParameters();
      p.setSignatureLevel(SignatureLevel.CAdES_BASELINE_B);
      p.aSiC().setContainerType(ASiCContainerType.ASiC_S);
      return p;
    }, TEXT);

    /**
     * File name handed to the verification service; its extension matters, as the CADES check on
     * the returned document name shows.
     */
    final String fileName;
    /**
     * Suppliers give each sign call a new service and a new parameters object. The parameters are
     * then filled with digest and certificate, so nothing carries over between calls.
     */
    final Supplier<DocumentSignatureService> service;
    final Supplier<AbstractSignatureParameters> parameters;
    final String content;

    Format(String fileName, Supplier<DocumentSignatureService> service, Supplier<AbstractSignatureParameters> parameters, String content) {
      this.fileName = fileName;
      this.service = service;
      this.parameters = parameters;
      this.content = content;
    }

    /**
     * Signs TEXT as a file named doc.txt, or, when content is null, a fresh PDF named doc.pdf.
     */
    byte[] sign() throws Exception {
      return sign(content == null ? new InMemoryDocument(pdf(), "doc.pdf")
          : new InMemoryDocument(content.getBytes(StandardCharsets.UTF_8), "doc.txt"));
    }

    /**
     * Raw DocumentSignatureService calls need the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    byte[] sign(DSSDocument document) throws Exception {
      AbstractSignatureParameters p = parameters.get();
      p.setDigestAlgorithm(DigestAlgorithm.SHA256);
      p.setSigningCertificate(certificate);
      p.setCertificateChain(certificate);
      DocumentSignatureService s = service.get();
      // Signing happens in three steps. DSS first returns the bytes to be signed. The private key
      // then signs them here with JCA SHA256withRSA, which must match the RSA_SHA256 declared on
      // the SignatureValue. Finally signDocument embeds that value into the output format.
      ToBeSigned toBeSigned = s.getDataToSign(document, p);
      Signature signature = Signature.getInstance("SHA256withRSA");
      signature.initSign(keys.getPrivate());
      signature.update(toBeSigned.getBytes());
      SignatureValue value = new SignatureValue(SignatureAlgorithm.RSA_SHA256, signature.sign());
      // The signed DSSDocument is read fully into a byte array, so it can be verified and damaged
      // as plain bytes.
      return DSSUtils.toByteArray(s.signDocument(document, p, value));
    }
  }

  @ParameterizedTest
  @EnumSource(Format.class)
  void signedDocumentVerifiesIntactAndDamagedOneIsInvalid(Format format) throws Exception {
    byte[] signed = format.sign();

    VerifyServiceResultV5 result = verify(format.fileName, signed);
    assertEquals(VerifyResult.OK, result.getResult(), result.getDescription());
    assertEquals(1, result.getSignatures().size());
    SignatureStatusV5 signature = result.getSignatures().get(0);
    // Digest and signature values must check out. The status is only required not to be INVALID,
    // because with the trusted list off a self-signed signature is intact but not trusted.
    assertEquals(ThreeStateEnum.TRUE, signature.getBasicSignature().getDigestValid(), format.name());
    assertEquals(ThreeStateEnum.TRUE, signature.getBasicSignature().getSignatureValid(), format.name());
    assertNotEquals(SignatureValidationStatus.INVALID, signature.getSignatureStatus(), format.name());
    assertFalse(result.getSignedDocuments().isEmpty());
    if (format == Format.CADES) {
      // the enveloped content is named after the container, so the viewer knows its type
      assertEquals("doc.txt", result.getSignedDocuments().get(0).getName());
    }

    // Same file name, with TEXT changed to DAMAGED in the signed content.
    VerifyServiceResultV5 damaged = verify(format.fileName, damage(signed));
    assertEquals(VerifyResult.OK, damaged.getResult(), damaged.getDescription());
    assertEquals(1, damaged.getSignatures().size());
    // One signature is still found, so the damage left the container readable and broke only the
    // signature.
    assertEquals(SignatureValidationStatus.INVALID, damaged.getSignatures().get(0).getSignatureStatus(), format.name());
  }

  /**
   * The signer decides between verify and sign panel with SignUtils.isContainerFile (extension, and
   * for a PDF PdfaValidator.hasSignatures); the engine finds no signature in an unsigned PDF and
   * refuses a plain file.
   */
  @Test
  void unsignedFileIsReportedUnsigned() throws Exception {
    // The freshly generated PDF has no signatures; the same kind of PDF signed as PAdES has one.
    byte[] pdf = pdf();
    assertFalse(PdfaValidator.hasSignatures(pdf));
    assertTrue(PdfaValidator.hasSignatures(Format.PADES.sign()));

    // An unsigned PDF is accepted with result OK and an empty signature list. A plain text file,
    // tested next, gets a result other than OK.
    VerifyServiceResultV5 result = verify("plain.pdf", pdf);
    assertEquals(VerifyResult.OK, result.getResult(), result.getDescription());
    assertTrue(result.getSignatures().isEmpty());
    VerifyServiceResultV5 text = verify("plain.txt", TEXT.getBytes(StandardCharsets.UTF_8));
    assertNotEquals(VerifyResult.OK, text.getResult());
  }

  /**
   * An ASiC-E holding an XML data container made by XdcBuilder: the form's schema and transformation
   * are found in the database, the form is checked against the schema, and the trust check's answer
   * (not trusted: the forms were not imported through the settings) ends the content check normally.
   */
  @Test
  void xmlDataContainerContentIsChecked() throws Exception {
    // The namespace ties everything together. It is the schema's target namespace, the form root
    // element's namespace, and the key for both database rows, so verification can find the schema
    // and transformation by it.
    String ns = "urn:dortara:form:verifytest";
    byte[] xsd = ("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"" + ns
        + "\" elementFormDefault=\"qualified\"><xs:element name=\"form\" type=\"xs:string\"/></xs:schema>").getBytes(StandardCharsets.UTF_8);
    byte[] xslt = ("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xmlns:f=\"" + ns
        + "\"><xsl:output method=\"text\"/><xsl:template match=\"/f:form\"><xsl:value-of select=\".\"/></xsl:template></xsl:stylesheet>")
        .getBytes(StandardCharsets.UTF_8);
    // The database is used directly here rather than through verify, so the core is started first.
    app.signer.SignatureService.ensureStarted();
    // Both rows are stored as Approved; the transformation's output type "TXT" matches the one
    // passed to XdcParams.
    DortaRaDispatcher.getDatabase().insertXmlSchema(ns, xsd, "form.xsd", FormStatusEnum.Approved);
    DortaRaDispatcher.getDatabase().insertXmlTransformation(ns, xslt, "form.xslt", FormStatusEnum.Approved, "TXT");
    byte[] xml = ("<form xmlns=\"" + ns + "\">" + TEXT + "</form>").getBytes(StandardCharsets.UTF_8);
    // The schema and transformation digests are computed with the same canonicalisation and digest
    // algorithms the XDC conversion uses, so the references inside the container match the stored
    // documents.
    String c14n = ConvertXmlToXdcProcess.canonicalizerAlgorithm;
    String digest = ConvertXmlToXdcProcess.digestAlgorithm;
    byte[] xdc = new XdcBuilder().build(new XdcBuilder.XdcParams(xml, c14n, digest, ns, Canonicalizer.canonicalizeDigest(xsd, c14n, digest), ns,
        Canonicalizer.canonicalizeDigest(xslt, c14n, digest), "TXT"));

    // The XDC is signed as an ASiC-E with the data container MIME type, so the engine runs its
    // form content check; no damage is applied.
    VerifyServiceResultV5 result = verify("form.asice", Format.ASICE.sign(new InMemoryDocument(xdc, "form.xml",
        MimeType.fromMimeTypeString("application/vnd.gov.sk.xmldatacontainer+xml"))));
    assertEquals(VerifyResult.OK, result.getResult(), result.getDescription());
    SignedDocumentV5 form = result.getSignedDocuments().get(0);
    assertEquals(ThreeStateEnum.TRUE, form.getContentValidation().getPassed());
    assertEquals(ThreeStateEnum.TRUE, form.getContentValidation().getStructureValid());
    assertEquals(ns, form.getSchema().getUri());
    assertEquals(ThreeStateEnum.FALSE, form.getSchema().getTrusted());
    assertEquals(ThreeStateEnum.FALSE, form.getTransformation().getTrusted());
  }

  /**
   * The ASiC-S parse that adding a timestamp starts with (ContainerParser.parseAsics) takes a
   * CAdES container and refuses one that also holds a XAdES signature, whichever comes first.
   */
  @Test
  void asicsWithSignaturesOfBothTypesIsRefused() throws Exception {
    byte[] asics = Format.ASICS.sign();
    // An ordinary CAdES ASiC-S parses to a non-null result.
    assertNotNull(ContainerParser.parseAsics("doc.asics", asics));

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Rebuilds the ZIP with an extra XAdES signature entry written first, then copies every
    // original entry after it.
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(asics)); ZipOutputStream zip = new ZipOutputStream(out)) {
      zip.putNextEntry(new ZipEntry("META-INF/signatures.xml"));
      zip.write(("<XAdESSignatures xmlns=\"http://uri.etsi.org/02918/v1.2.1#\">"
          + "<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"/></XAdESSignatures>").getBytes(StandardCharsets.UTF_8));
      ZipEntry entry;
      while ((entry = in.getNextEntry()) != null) {
        zip.putNextEntry(new ZipEntry(entry.getName()));
        zip.write(in.readAllBytes());
      }
    }
    // null is how parseAsics reports the refusal.
    assertNull(ContainerParser.parseAsics("doc.asics", out.toByteArray()));
  }

  /** The verification request mapped by VerifyHandler, with the details the service asks by default. */
  @Test
  void verifyHandlerAnswersForAVerifiedDocument() throws Exception {
    // The XAdES-signed document goes in as the request's signature with algorithm "SK_GOV";
    // executing with VerifyHandler returns a VerifyResponse whose first result is checked.
    ValidationRequest request = new ValidationRequest.Builder()
        .setSignature(DocumentConverter.toModelDocument(new Attachment("doc.xml", Format.XADES.sign()))).setAlgorithmName("SK_GOV").build();
    VerifyResponse response = (VerifyResponse) request.execute(new VerifyHandler());
    assertEquals(VerifyResult.OK, response.getResults()[0]);
  }

  /** The call SignUtils.verifyDocumentCore makes (no validation date, all details). */
  private static VerifyServiceResultV5 verify(String name, byte[] data) {
    // A null validation date, and a new LinkedList holding every detail from
    // VerifyDetailEnumV5.ALL().
    return SignatureService.getInstance().verify(new Attachment(name, data), null, "SK_GOV",
        new LinkedList<>(VerifyDetailEnumV5.ALL()));
  }

  /** A one-page PDF whose uncompressed content stream holds TEXT. */
  private static byte[] pdf() throws Exception {
    // Both the document and the output stream are closed by the try block after save.
    try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
      PDPage page = new PDPage();
      document.addPage(page);
      // OVERWRITE writes a new content stream, and false turns compression off, so TEXT stays
      // readable in the saved bytes where replace can find it.
      try (PDPageContentStream stream = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.OVERWRITE, false)) {
        stream.beginText();
        stream.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
        // Text starts 50 points from the left and 700 points from the bottom of the page.
        stream.newLineAtOffset(50, 700);
        stream.showText(TEXT);
        stream.endText();
      }
      document.save(out);
      return out.toByteArray();
    }
  }

  /**
   * Changes TEXT to DAMAGED in the signed content: in the bytes (as text, or base64 in an enveloping
   * XAdES), or in the data entry of a ZIP container.
   */
  private static byte[] damage(byte[] signed) throws Exception {
    // Every ZIP starts with "PK". Anything else (XAdES XML, CAdES CMS or PDF) is damaged in place
    // as a whole.
    if (signed[0] != 'P' || signed[1] != 'K') {
      return replace(signed);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(signed)); ZipOutputStream zip = new ZipOutputStream(out)) {
      ZipEntry entry;
      while ((entry = in.getNextEntry()) != null) {
        byte[] data = in.readAllBytes();
        // Only data entries change: META-INF holds signatures and manifests, and mimetype must
        // keep its value.
        if (!entry.getName().startsWith("META-INF/") && !entry.getName().equals("mimetype")) {
          data = replace(data);
        }
        // A new entry object lets the stream work out sizes and compression for the new data.
        ZipEntry copy = new ZipEntry(entry.getName());
        // mimetype is written STORED. ZipOutputStream requires the size and CRC of a STORED entry
        // to be set before writing, or it throws ZipException.
        if (entry.getName().equals("mimetype")) {
          CRC32 crc = new CRC32();
          crc.update(data);
          copy.setMethod(ZipEntry.STORED);
          copy.setSize(data.length);
          copy.setCrc(crc.getValue());
        }
        zip.putNextEntry(copy);
        zip.write(data);
        // Each entry is closed before the next one is put.
        zip.closeEntry();
      }
    }
    return out.toByteArray();
  }

  private static byte[] replace(byte[] data) {
    // ISO-8859-1 maps each byte to one char and back unchanged, so binary parts of the file
    // survive the round trip.
    String text = new String(data, StandardCharsets.ISO_8859_1);
    Base64.Encoder base64 = Base64.getEncoder();
    // Uses TEXT when it appears literally, otherwise its base64 form. Fifteen bytes encode to
    // exactly 20 base64 characters with no padding, for both TEXT and DAMAGED, so the replacement
    // keeps the length.
    String from = text.contains(TEXT) ? TEXT : base64.encodeToString(TEXT.getBytes(StandardCharsets.ISO_8859_1));
    String to = text.contains(TEXT) ? DAMAGED : base64.encodeToString(DAMAGED.getBytes(StandardCharsets.ISO_8859_1));
    // Fails the test when neither form of TEXT is present, instead of returning unchanged bytes
    // that would still verify.
    assertTrue(text.contains(from), "signed content not found");
    // Every occurrence is replaced, not just the first.
    return text.replace(from, to).getBytes(StandardCharsets.ISO_8859_1);
  }
}
