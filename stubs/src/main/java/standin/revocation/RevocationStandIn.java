// Stand-in for a certification authority's revocation services (the OCSP responder and CRL
// distribution point a certificate's AIA and CDP extensions name): a test CA made at start issues
// certificates whose AIA/CDP point at this server on loopback; it answers OCSP requests and serves a
// fresh CRL for them, signed with the CA key (BouncyCastle), over the JDK's HTTP server.
package standin.revocation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Serves {@code http://127.0.0.1:<port>/ocsp} (POSTed {@code application/ocsp-request}; good for a
 * certificate it issued, revoked after {@link #revoke}, unknown otherwise), {@code /crl} (the CA's
 * CRL, built at each request) and {@code /ca.cer} (the CA certificate, the AIA caIssuers address).
 * Counts the OCSP responses and CRLs it served.
 * Usage: {@code java standin.revocation.RevocationStandIn <port> [folder]}: with a folder, writes there
 * ca.cer and signer.p12 (password "secret", a signing certificate issued by the CA).
 */
public class RevocationStandIn implements AutoCloseable {

  private final HttpServer server;
  private final KeyPair caKeys;
  private final X509Certificate caCertificate;
  private final Set<BigInteger> issued = ConcurrentHashMap.newKeySet();
  private final Map<BigInteger, Date> revoked = new ConcurrentHashMap<>();
  private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());
  private final AtomicInteger ocspAnswers = new AtomicInteger();
  private final AtomicInteger crlsServed = new AtomicInteger();
  private volatile boolean ocspDown;

  public RevocationStandIn(int port) throws Exception {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    caKeys = newKeys();
    X500Name name = new X500Name("CN=Test CA stand-in, O=DortaRa test, C=SK");
    JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(serial.incrementAndGet()),
        new Date(System.currentTimeMillis() - 86_400_000L), new Date(System.currentTimeMillis() + 3_650L * 86_400_000L), name, caKeys.getPublic());
    builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
    builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign | KeyUsage.digitalSignature));
    builder.addExtension(Extension.subjectKeyIdentifier, false, new JcaX509ExtensionUtils().createSubjectKeyIdentifier(caKeys.getPublic()));
    caCertificate = new JcaX509CertificateConverter().getCertificate(builder.build(signer()));
    server.createContext("/ocsp", this::ocsp);
    server.createContext("/crl", this::crl);
    server.createContext("/ca.cer", exchange -> send(exchange, 200, "application/pkix-cert", encoded(caCertificate)));
    server.start();
  }

  private static KeyPair newKeys() throws Exception {
    KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
    kpg.initialize(2048);
    return kpg.generateKeyPair();
  }

  private ContentSigner signer() throws Exception {
    return new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate());
  }

  private static byte[] encoded(X509Certificate certificate) {
    try {
      return certificate.getEncoded();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** A signing certificate for the key, issued by the CA, whose AIA and CDP name this server. */
  public X509Certificate issue(String subject, PublicKey key) throws Exception {
    BigInteger number = BigInteger.valueOf(serial.incrementAndGet());
    JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(caCertificate, number,
        new Date(System.currentTimeMillis() - 3_600_000L), new Date(System.currentTimeMillis() + 365L * 86_400_000L), new X500Name(subject), key);
    JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
    builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
    builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
    builder.addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(caCertificate));
    builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(key));
    builder.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(new AccessDescription[] {
        new AccessDescription(AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, url("/ocsp"))),
        new AccessDescription(AccessDescription.id_ad_caIssuers, new GeneralName(GeneralName.uniformResourceIdentifier, url("/ca.cer")))}));
    builder.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {new DistributionPoint(
        new DistributionPointName(new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, url("/crl")))), null, null)}));
    X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(builder.build(signer()));
    issued.add(number);
    return certificate;
  }

  public void revoke(BigInteger serialNumber) {
    // Each revocation is dated one second before the call, and both the OCSP answer and the CRL
    // entry then give reason keyCompromise for it, whereas a real CA reports the reason it
    // recorded for that revocation.
    revoked.put(serialNumber, new Date(System.currentTimeMillis() - 1000L));
  }

  /** With the responder down, /ocsp answers 503 and clients fall back to the CRL. */
  public void setOcspDown(boolean down) {
    ocspDown = down;
  }

  /**
   * Only a request sent in the POST body is read: a GET with the base64 request in the path, which
   * RFC 6960 also lets clients send, finds an empty body, fails to parse and gets 400.
   */
  private void ocsp(HttpExchange exchange) throws IOException {
    if (ocspDown) {
      send(exchange, 503, "text/plain", "OCSP responder down".getBytes(StandardCharsets.UTF_8));
      return;
    }
    try (InputStream in = exchange.getRequestBody()) {
      OCSPReq request = new OCSPReq(in.readAllBytes());
      DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
      X509CertificateHolder ca = new JcaX509CertificateHolder(caCertificate);
      BasicOCSPRespBuilder response = new BasicOCSPRespBuilder(new RespID(ca.getSubject()));
      Date now = new Date();
      for (Req one : request.getRequestList()) {
        CertificateID id = one.getCertID();
        CertificateStatus status;
        if (!id.matchesIssuer(ca, digests) || !issued.contains(id.getSerialNumber())) {
          status = new UnknownStatus();
        } else if (revoked.containsKey(id.getSerialNumber())) {
          status = new RevokedStatus(revoked.get(id.getSerialNumber()), CRLReason.keyCompromise);
        } else {
          status = CertificateStatus.GOOD;
        }
        // The status times are fixed for every certificate: thisUpdate is the moment of the
        // request and nextUpdate one hour after it.
        response.addResponse(id, status, now, new Date(now.getTime() + 3_600_000L));
      }
      Extension nonce = request.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
      if (nonce != null) {
        response.setResponseExtensions(new org.bouncycastle.asn1.x509.Extensions(nonce));
      }
      OCSPResp reply = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
          response.build(signer(), new X509CertificateHolder[] {ca}, now));
      ocspAnswers.incrementAndGet();
      send(exchange, 200, "application/ocsp-response", reply.getEncoded());
    } catch (Exception e) {
      // A body that does not parse gets HTTP 400 with the exception text, where RFC 6960 has a
      // responder answer with an OCSP response of status malformedRequest.
      send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
    }
  }

  private void crl(HttpExchange exchange) throws IOException {
    try {
      Date now = new Date();
      X509v2CRLBuilder builder = new X509v2CRLBuilder(new JcaX509CertificateHolder(caCertificate).getSubject(), now);
      // nextUpdate is always one day ahead, but each fetch builds and signs a new CRL from the
      // current revocations, so a revoke shows on the very next fetch.
      builder.setNextUpdate(new Date(now.getTime() + 86_400_000L));
      revoked.forEach((number, date) -> builder.addCRLEntry(number, date, CRLReason.keyCompromise));
      builder.addExtension(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(caCertificate));
      builder.addExtension(Extension.cRLNumber, false, new org.bouncycastle.asn1.x509.CRLNumber(BigInteger.valueOf(serial.incrementAndGet())));
      byte[] crl = builder.build(signer()).getEncoded();
      crlsServed.incrementAndGet();
      send(exchange, 200, "application/pkix-crl", crl);
    } catch (Exception e) {
      send(exchange, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
    }
  }

  private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  public String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  public X509Certificate caCertificate() {
    return caCertificate;
  }

  public int ocspAnswers() {
    return ocspAnswers.get();
  }

  public int crlsServed() {
    return crlsServed.get();
  }

  @Override
  public void close() {
    server.stop(0);
  }

  public static void main(String[] args) throws Exception {
    RevocationStandIn ca = new RevocationStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    System.out.println("Revocation stand-in: OCSP " + ca.url("/ocsp") + ", CRL " + ca.url("/crl") + ", CA " + ca.caCertificate().getSubjectX500Principal());
    if (args.length > 1) {
      Path folder = Files.createDirectories(Paths.get(args[1]));
      Files.write(folder.resolve("ca.cer"), ca.caCertificate().getEncoded());
      KeyPair keys = newKeys();
      X509Certificate signer = ca.issue("CN=Test Signer, O=DortaRa test, C=SK", keys.getPublic());
      KeyStore store = KeyStore.getInstance("PKCS12");
      store.load(null, null);
      store.setKeyEntry("signer", keys.getPrivate(), "secret".toCharArray(), new Certificate[] {signer, ca.caCertificate()});
      try (OutputStream out = Files.newOutputStream(folder.resolve("signer.p12"))) {
        store.store(out, "secret".toCharArray());
      }
      Files.write(folder.resolve("signer.cer"), signer.getEncoded());
      System.out.println("Wrote ca.cer, signer.cer and signer.p12 (password secret) to " + folder.toAbsolutePath());
    }
  }
}
