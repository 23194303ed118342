/*
 * Verifies real signatures against a trust chain served by local servers. Before any test,
 * RevocationStandIn and TslStandIn start and the trusted-list settings are pointed at them, and
 * they are shared by all tests. Each test first calls Startup.ensureTslReady, so it works in any
 * order. signAsice builds an ASiC-E XAdES container under a fresh key that the CA certifies, and
 * it can revoke that certificate first. verify sends the bytes to SignatureService. Revocations
 * and the counters of served requests build up in ca across tests, while the OCSP-down flag is
 * reset in a finally block.
 */
package com.brisarex.dortara.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.flags.ThreadFlags;
import com.brisarex.common.AppPaths;
import com.brisarex.common.ApplicationDirectory;
import com.brisarex.common.GlobalSettings;
import com.brisarex.dortara.app.Startup;
import com.brisarex.dortara.dss.validation.requirements.TrustedListManager;
import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.verify.SignatureValidationStatus;
import com.brisarex.dortara.web.verify.VerifyResult;
import com.brisarex.dortara.web.verify.verifyV5.VerifyDetailEnumV5;
import com.brisarex.dortara.web.verify.verifyV5.VerifyServiceResultV5;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.CertificateAndDigest;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.TrustedListRunEntitySettings;
import eu.europa.esig.dss.asic.xades.ASiCWithXAdESSignatureParameters;
import eu.europa.esig.dss.asic.xades.signature.ASiCWithXAdESService;
import eu.europa.esig.dss.enumerations.ASiCContainerType;
import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.enumerations.SignatureAlgorithm;
import eu.europa.esig.dss.enumerations.SignatureLevel;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.spi.DSSUtils;
import eu.europa.esig.dss.spi.validation.CommonCertificateVerifier;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import settings.ServiceSettingsStore;
import standin.revocation.RevocationStandIn;
import standin.tsl.TslStandIn;

/**
 * Verification with trust: the core started as the program starts it, its trusted-list settings
 * (euTslUrl, officialJournalURL, euTrustedCertificateOjeu) pointing at the TSL stand-in, whose SK list
 * names the test CA of the revocation stand-in; a document signed with a certificate from that CA is
 * verified with OCSP/CRL from the stand-in.
 */
class TrustedVerificationTest {

  /**
   * Issues and revokes certificates and answers OCSP and CRL requests. Its certificate is the one
   * the TSL's list names.
   */
  private static RevocationStandIn ca;
  private static TslStandIn tsl;

  @BeforeAll
  static void startStandInsAndCore() throws Exception {
    // Set first, before anything below reads it.
    System.setProperty("user.home", Files.createTempDirectory("trusted-home").toString());
    // Enables trusted-list handling, which these tests depend on.
    ThreadFlags.trustListDisabled = false;
    GlobalSettings.codeVersion = GlobalSettings.CodeVersionEnum.CLIENT;
    ApplicationDirectory.init(SignatureService.class);
    app.signer.SignatureService.installProviders();
    ca = new RevocationStandIn(0);
    // Given the CA certificate, so the list it serves names this CA.
    tsl = new TslStandIn(0, ca.caCertificate());
    TrustedListRunEntitySettings settings = ServiceSettingsStore.getInstance().getSettings().getTrustedListRunEntitySettings();
    settings.setEuTslUrl(tsl.lotlUrl());
    settings.setOfficialJournalURL(tsl.officialJournalUrl());
    // Adds the certificate of the LOTL signer to euTrustedCertificateOjeu so the served LOTL can
    // be accepted. The two nulls are passed as they stand.
    settings.getEuTrustedCertificateOjeu().add(new CertificateAndDigest(null, null, tsl.lotlSigner().getEncoded()));
  }

  @AfterAll
  static void stop() {
    // The signature service shuts down before the servers it may still call are closed.
    app.signer.SignatureService.shutdown();
    tsl.close();
    ca.close();
  }

  /** The start-up gate (Startup.ensureTslReady) downloads the lists into the cache folder and trusts the CA. */
  @Test
  void trustedListRefreshFillsTheCache() {
    Startup.ensureTslReady();
    assertTrue(Startup.isTslReady());
    // served counts fetches since the server started. Because the count is cumulative, ">= 2" also
    // holds when another test refreshed the lists first.
    assertTrue(tsl.served() >= 2, "LOTL and SK list fetched");
    File[] cached = new File(AppPaths.getTslFolder()).listFiles();
    assertTrue(cached != null && cached.length >= 2, "LOTL and SK list in the cache");
    // The CA's own certificate counts as trusted only through the downloaded lists.
    assertTrue(TrustedListManager.getInstance().getCertificateSource().isTrusted(new CertificateToken(ca.caCertificate())));
  }

  /** A signature under the trusted CA is valid, with revocation data from the stand-in; a damaged copy is invalid. */
  @Test
  void signatureUnderTrustedCaIsValidAndDamagedCopyInvalid() throws Exception {
    Startup.ensureTslReady();
    byte[] signed = signAsice("Zmluva 1/2026", false);

    VerifyServiceResultV5 result = verify(signed);
    assertEquals(VerifyResult.OK, result.getResult(), result.getDescription());
    assertEquals(SignatureValidationStatus.VALID, result.getSignatures().get(0).getSignatureStatus());
    // Either OCSP or CRL may supply the revocation data, so the sum of both counters is checked.
    assertTrue(ca.ocspAnswers() + ca.crlsServed() > 0, "revocation data fetched from the stand-in");

    // Only the text in zmluva.txt changes, while the signature and manifest are copied unchanged,
    // so the signed digest no longer matches.
    VerifyServiceResultV5 damaged = verify(replaceInZip(signed, "Zmluva 1/2026", "Zmluva 7/2026"));
    assertEquals(SignatureValidationStatus.INVALID, damaged.getSignatures().get(0).getSignatureStatus());
  }

  /** With the OCSP responder down, the revocation data come from the CA's CRL (CDP). */
  @Test
  void withoutOcspTheCrlDecides() throws Exception {
    Startup.ensureTslReady();
    ca.setOcspDown(true);
    try {
      // The count before this verification, so the assertion below proves a new CRL fetch.
      int crls = ca.crlsServed();
      assertEquals(SignatureValidationStatus.VALID, verify(signAsice("Zmluva 3/2026", false)).getSignatures().get(0).getSignatureStatus());
      assertTrue(ca.crlsServed() > crls, "CRL fetched from the stand-in");
      // With OCSP down, only the CRL can report the revocation. The status is checked only as not
      // VALID.
      assertNotEquals(SignatureValidationStatus.VALID, verify(signAsice("Zmluva 4/2026", true)).getSignatures().get(0).getSignatureStatus());
    } finally {
      ca.setOcspDown(false);
    }
  }

  /** The CA revoked the signer's certificate before the signature was verified: not valid. */
  @Test
  void signatureOfRevokedSignerIsNotValid() throws Exception {
    Startup.ensureTslReady();
    // VerifyResult.OK means the verification finished; the signature status itself must still not
    // be VALID.
    VerifyServiceResultV5 result = verify(signAsice("Zmluva 2/2026", true));
    assertEquals(VerifyResult.OK, result.getResult(), result.getDescription());
    assertNotEquals(SignatureValidationStatus.VALID, result.getSignatures().get(0).getSignatureStatus());
  }

  private static VerifyServiceResultV5 verify(byte[] data) {
    // null and "SK_GOV" are passed as they stand. The list holds every VerifyDetailEnumV5 value,
    // copied into a new LinkedList.
    return SignatureService.getInstance().verify(new Attachment("doc.asice", data), null, "SK_GOV",
        new LinkedList<>(VerifyDetailEnumV5.ALL()));
  }

  private static byte[] signAsice(String text, boolean revoked) throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    KeyPair keys = generator.generateKeyPair();
    // Each call makes a new key pair and certificate, so revoking one signer leaves the others
    // valid.
    CertificateToken signer = new CertificateToken(ca.issue("CN=Trusted Signer, O=DortaRa test, C=SK", keys.getPublic()));
    if (revoked) {
      // The revocation is recorded before signing, so it is already in place when the signature is
      // verified.
      ca.revoke(signer.getSerialNumber());
    }
    ASiCWithXAdESSignatureParameters parameters = new ASiCWithXAdESSignatureParameters();
    parameters.setSignatureLevel(SignatureLevel.XAdES_BASELINE_B);
    parameters.aSiC().setContainerType(ASiCContainerType.ASiC_E);
    parameters.setDigestAlgorithm(DigestAlgorithm.SHA256);
    parameters.setSigningCertificate(signer);
    // The chain ends with the CA certificate, which links the signer to the CA the lists trust.
    parameters.setCertificateChain(signer, new CertificateToken(ca.caCertificate()));
    ASiCWithXAdESService service = new ASiCWithXAdESService(new CommonCertificateVerifier());
    DSSDocument document = new InMemoryDocument(text.getBytes(StandardCharsets.UTF_8), "zmluva.txt");
    // Signing takes two steps: DSS returns the bytes to sign, and JCA SHA256withRSA signs them
    // here. That matches the SHA256 digest set above and the RSA_SHA256 value passed to
    // signDocument.
    ToBeSigned toBeSigned = service.getDataToSign(document, parameters);
    Signature signature = Signature.getInstance("SHA256withRSA");
    signature.initSign(keys.getPrivate());
    signature.update(toBeSigned.getBytes());
    return DSSUtils.toByteArray(service.signDocument(document, parameters, new SignatureValue(SignatureAlgorithm.RSA_SHA256, signature.sign())));
  }

  /** The container with its data entry changed (entries copied deflated, the mimetype entry first). */
  private static byte[] replaceInZip(byte[] zip, String from, String to) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)); ZipOutputStream copy = new ZipOutputStream(out)) {
      // Entries are read and written in the order they come, so the first entry stays first.
      for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
        byte[] data = in.readAllBytes();
        if (entry.getName().equals("zmluva.txt")) {
          // Only the data entry is rewritten, by replacing the text as UTF-8.
          data = new String(data, StandardCharsets.UTF_8).replace(from, to).getBytes(StandardCharsets.UTF_8);
        }
        // A new ZipEntry with only a name carries no method, size or CRC, so ZipOutputStream uses
        // its default deflate method and computes these values itself.
        copy.putNextEntry(new ZipEntry(entry.getName()));
        copy.write(data);
        copy.closeEntry();
      }
    }
    return out.toByteArray();
  }
}
