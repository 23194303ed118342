/*
 * Signs a text document into an ASiC-E container with a XAdES-B signature using DSS, passes the
 * container to SignService.signWithLevel for the chosen level, and validates the result with DSS
 * trusting the test CA and the TSA certificate. Static setup runs once for all three parameterized
 * cases: it builds a two-level RSA chain, starts an HTTP server on loopback that serves an empty
 * CRL at the signer's distribution point, and installs a verifier trusting the CA into the shared
 * SignatureValidator. keyStore packs the signer entry into PKCS#12 bytes for the token connection,
 * and the CRL server is stopped only after every case has run.
 */
package com.brisarex.dortara.dss.signing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.forms.SignService;
import app.validation.SignatureValidator;
import com.brisarex.dortara.app.settings.models.TimeStampAuthMethod;
import com.brisarex.dortara.app.settings.models.TimeStampModel;
import com.brisarex.dortara.app.utils.TimeStampServerInfoFactory;
import com.brisarex.dortara.web.SignatureLevelRequestBuilder;
import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.sign.SignResponse;
import com.brisarex.dortara.web.sign.SignResult;
import com.sun.net.httpserver.HttpServer;
import dortara.dss.support.CertificateVerifierFactory;
import eu.europa.esig.dss.asic.xades.ASiCWithXAdESSignatureParameters;
import eu.europa.esig.dss.asic.xades.signature.ASiCWithXAdESService;
import eu.europa.esig.dss.diagnostic.SignatureWrapper;
import eu.europa.esig.dss.enumerations.ASiCContainerType;
import eu.europa.esig.dss.enumerations.MimeTypeEnum;
import eu.europa.esig.dss.enumerations.SignatureLevel;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.spi.DSSUtils;
import eu.europa.esig.dss.spi.validation.CommonCertificateVerifier;
import eu.europa.esig.dss.spi.x509.CommonTrustedCertificateSource;
import eu.europa.esig.dss.token.DSSPrivateKeyEntry;
import eu.europa.esig.dss.token.KeyStoreSignatureTokenConnection;
import eu.europa.esig.dss.token.SignatureTokenConnection;
import eu.europa.esig.dss.validation.SignedDocumentValidator;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import standin.tsa.TsaStandIn;

/**
 * The Adding menu (MainWindowActions.augmentSignatureT/LT/LTA) extends an existing
 * signature through SignService.signWithLevel with a request from SignatureLevelRequestBuilder and
 * the timestamp server of the settings (TimeStampServerInfoFactory); here the TSA stand-in. DSS
 * validation must then report the new level.
 */
public class AugmentSignatureTest {

  /**
   * Protects both the PKCS#12 file and its single entry; keyStore and the token connection must
   * use the same value.
   */
  private static final char[] PASSWORD = "secret".toCharArray();

  /**
   * Set once in makeCaSignerAndCrl and read by every case: the CA for trust at validation, the
   * signer entry for keyStore.
   */
  static X509Certificate ca;
  static KeyStore.PrivateKeyEntry signer;
  /**
   * Kept so stopCrlServer can shut it down after all cases.
   */
  static HttpServer crlServer;

  /**
   * LT and LTA need a chain that is not only self-signed and revocation data for it: a test CA
   * issues the signer's certificate, its CRL is served on loopback at the certificate's
   * distribution point, and the program's verifier (CertificateVerifierFactory, CRLs online, no
   * OCSP, the CA trusted) fetches it.
   */
  @BeforeAll
  static void makeCaSignerAndCrl() throws Exception {
    // One 2048-bit RSA generator yields both the CA and the signer key pair; every signature here
    // uses SHA256withRSA.
    KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
    kpg.initialize(2048);
    KeyPair caKeys = kpg.generateKeyPair();
    KeyPair keys = kpg.generateKeyPair();
    X500Name caName = new X500Name("CN=Test CA, O=DortaRa test, C=SK");
    long now = System.currentTimeMillis();
    // The CRL revokes nothing, takes thisUpdate one minute back and nextUpdate 24 hours ahead, so
    // it stays current through the run; it is encoded once and served unchanged.
    X509v2CRLBuilder crl = new X509v2CRLBuilder(caName, new Date(now - 60_000L));
    crl.setNextUpdate(new Date(now + 24 * 3_600_000L));
    byte[] crlBytes = crl.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())).getEncoded();
    // Port 0 lets the system choose a free port; the real port is read back below to build the
    // URL.
    crlServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    crlServer.createContext("/ca.crl", exchange -> {
      // The exact length is announced before the body is written, and closing the exchange ends
      // the response.
      exchange.sendResponseHeaders(200, crlBytes.length);
      exchange.getResponseBody().write(crlBytes);
      exchange.close();
    });
    crlServer.start();
    String crlUrl = "http://127.0.0.1:" + crlServer.getAddress().getPort() + "/ca.crl";

    // Issuer and subject are both caName, the CA's own key signs, and a null crlUrl makes this the
    // CA certificate.
    ca = certificate(caName, caName, caKeys.getPublic(), caKeys, null);
    X509Certificate signerCertificate = certificate(caName, new X500Name("CN=Test Signer, O=DortaRa test, C=SK"), keys.getPublic(), caKeys, crlUrl);
    // The chain runs leaf first, then CA; DSS takes it from the token as the signature's
    // certificate chain.
    signer = new KeyStore.PrivateKeyEntry(keys.getPrivate(), new Certificate[] {signerCertificate, ca});

    CertificateVerifierFactory.setRevocationEnabled(false);
    // the CA trusted as the program trusts its bundled certificates
    CommonCertificateVerifier verifier = CertificateVerifierFactory.createVerifier(CertificateVerifierFactory.buildTrustedSource(List.of(ca.getEncoded())));
    // Clearing the AIA source keeps the verifier from fetching issuer certificates from the
    // network, so the chain must come from the signature and the trusted source.
    verifier.setAIASource(null);
    // The validator is a shared instance, so this verifier and its trust stay in place for every
    // later use in the test run.
    SignatureValidator.getInstance().setCertificateVerifier(verifier);
  }

  @AfterAll
  static void stopCrlServer() {
    // A delay of 0 stops the server without waiting for open exchanges.
    crlServer.stop(0);
  }

  /** A CA certificate when crlUrl is null, else a signer's certificate naming the CRL. */
  static X509Certificate certificate(X500Name issuer, X500Name subject, PublicKey key, KeyPair issuerKeys, String crlUrl) throws Exception {
    long now = System.currentTimeMillis();
    // The serial comes from System.nanoTime; validity runs from one hour back to one year ahead.
    JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(System.nanoTime()),
        new Date(now - 3_600_000L), new Date(now + 365L * 24 * 3_600_000L), subject, key);
    // crlUrl decides the certificate type: null gives a CA flag with keyCertSign and cRLSign, a
    // URL gives an end-entity certificate with digitalSignature and nonRepudiation.
    builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(crlUrl == null));
    builder.addExtension(Extension.keyUsage, true, new KeyUsage(crlUrl == null ? KeyUsage.keyCertSign | KeyUsage.cRLSign : KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
    if (crlUrl != null) {
      // One distribution point with the loopback URL as its full name; reasons and CRL issuer are
      // left out, hence the two nulls.
      GeneralNames names = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, crlUrl));
      builder.addExtension(Extension.cRLDistributionPoints, false,
          new CRLDistPoint(new DistributionPoint[] {new DistributionPoint(new DistributionPointName(names), null, null)}));
    }
    // Signed with the issuer's private key; the converter turns the Bouncy Castle holder into a
    // JDK X509Certificate.
    return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKeys.getPrivate())));
  }

  /** The document in an ASiC-E container with a XAdES baseline B signature by the token's first key, made with DSS. */
  public static DSSDocument signAsice(SignatureTokenConnection token, DSSDocument document) {
    // keyStore holds a single entry, so the first key is the signer's.
    DSSPrivateKeyEntry key = token.getKeys().get(0);
    ASiCWithXAdESSignatureParameters parameters = new ASiCWithXAdESSignatureParameters();
    parameters.aSiC().setContainerType(ASiCContainerType.ASiC_E);
    // Level B carries no timestamp, so any T, LT or LTA data in the result must come from the
    // extension step.
    parameters.setSignatureLevel(SignatureLevel.XAdES_BASELINE_B);
    parameters.setSigningCertificate(key.getCertificate());
    parameters.setCertificateChain(key.getCertificateChain());
    ASiCWithXAdESService service = new ASiCWithXAdESService(new CommonCertificateVerifier());
    // The service builds the data to sign, the token signs it with the parameters' digest
    // algorithm and that key, and the service puts the signature value into the container.
    return service.signDocument(document, parameters,
        token.sign(service.getDataToSign(document, parameters), parameters.getDigestAlgorithm(), key));
  }

  @ParameterizedTest
  @CsvSource({"T, XAdES_BASELINE_T", "LT, XAdES_BASELINE_LT", "LTA, XAdES_BASELINE_LTA"})
  void anExistingSignatureIsExtendedToTheChosenLevel(DssSignerProxy.SignatureLevelClass level, SignatureLevel expected) throws Exception {
    // Both the TSA and the token are closed at the end of each case; the TSA gets a free port from
    // 0.
    try (TsaStandIn tsa = new TsaStandIn(0);
        KeyStoreSignatureTokenConnection token = new KeyStoreSignatureTokenConnection(keyStore(), "PKCS12", new KeyStore.PasswordProtection(PASSWORD))) {
      // the opened document: an ASiC-E XAdES container signed with DSS
      DSSDocument signed = signAsice(token,
          new InMemoryDocument("Zmluva c. 1/2026".getBytes(StandardCharsets.UTF_8), "zmluva.txt", MimeTypeEnum.TEXT));
      // the timestamp-server preset as the settings hold it (name, address, policy OID)
      TimeStampModel server = new TimeStampModel();
      // The fields hold what the settings preset holds: the URL setter takes the display name, the
      // user-name setter the TSA address and the password setter the policy OID.
      server.setTimeStampServerUrl("TSA stand-in");
      server.setTimeStampUserName(tsa.url());
      server.setTimeStampPassword(TsaStandIn.POLICY);
      server.setTimeStampAuthMethod(TimeStampAuthMethod.NONE.name());

      // The signed container goes in as a data file named with the .asice extension, together with
      // the chosen level and the server info built from the preset, with null as the second
      // buildServerInfo argument.
      SignResponse response = SignService.getInstance().signWithLevel(SignatureLevelRequestBuilder.create()
          .setEnabled(true)
          .setDataFile(new Attachment("zmluva.asice", DSSUtils.toByteArray(signed)))
          .setSignatureLevel(level)
          .setOptions(TimeStampServerInfoFactory.buildServerInfo(server, null)).build());

      // The response message is shown as the failure text when the result is not OK.
      assertEquals(SignResult.OK, response.getResult(), response.getMessage());
      // At least one token, not exactly one, since the number differs by level.
      assertTrue(tsa.issued() >= 1, "the TSA issued a token");
      // A separate verifier trusting only the CA and the TSA certificate checks the returned
      // bytes, apart from the one installed in setup.
      SignedDocumentValidator validator = SignedDocumentValidator.fromDocument(new InMemoryDocument(response.getSignedDocument()));
      CommonTrustedCertificateSource trust = new CommonTrustedCertificateSource();
      trust.addCertificate(new CertificateToken(ca));
      trust.addCertificate(new CertificateToken(tsa.certificate()));
      CommonCertificateVerifier trusting = new CommonCertificateVerifier();
      trusting.setTrustedCertSources(trust);
      validator.setCertificateVerifier(trusting);
      List<SignatureWrapper> signatures = validator.validateDocument().getDiagnosticData().getSignatures();
      // Exactly one signature: the existing signature is extended, and no second one is added.
      assertEquals(1, signatures.size());
      assertTrue(signatures.get(0).isSignatureIntact(), "signature intact");
      // For example the "LTA" case must come back as XAdES_BASELINE_LTA.
      assertEquals(expected, signatures.get(0).getSignatureFormat());
    }
  }

  static byte[] keyStore() throws Exception {
    KeyStore store = KeyStore.getInstance("PKCS12");
    // Loading with nulls creates an empty store; the entry is saved under the alias "signer" and
    // the whole store is serialized to bytes for the token connection.
    store.load(null, null);
    store.setEntry("signer", signer, new KeyStore.PasswordProtection(PASSWORD));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    store.store(out, PASSWORD);
    return out.toByteArray();
  }
}
