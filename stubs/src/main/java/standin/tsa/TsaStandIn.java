// Stand-in for a timestamp authority (the timestamp-server settings, TimeStampXsdModel url): a small
// RFC 3161 TSA on loopback, served with the JDK's HTTP server. BouncyCastle builds the tokens, signed
// with a key and self-signed certificate (extended key usage timeStamping) made at start. Optionally
// it asks for HTTP Basic credentials (the settings' USERNAME_PASSWORD authentication), or serves HTTPS and
// asks for a TLS client certificate (the settings' CERTIFICATE authentication with certificate and key files).
package standin.tsa;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/**
 * Serves {@code http://127.0.0.1:<port>/tsa}: a POSTed {@code application/timestamp-query} gets an
 * {@code application/timestamp-reply} with a token over the request's imprint (SHA-1/224/256/384/512),
 * under policy {@link #POLICY} unless the request names another. Counts the tokens it issued.
 * Usage: {@code java standin.tsa.TsaStandIn <port> [user password | tls]} (0 picks a free port; with user
 * and password, requests need HTTP Basic authentication). With tls it serves
 * {@code https://127.0.0.1:<port>/tsa} and a connection needs a valid client certificate.
 */
public class TsaStandIn implements AutoCloseable {

  public static final String POLICY = "1.2.3.4.1";

  private final HttpServer server;
  private final TimeStampResponseGenerator generator;
  private final X509Certificate certificate;
  private final AtomicInteger issued = new AtomicInteger();
  private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());
  private volatile String basicCredentials;
  private volatile String clientSubject;
  private X509Certificate tlsCertificate;

  public TsaStandIn(int port) throws Exception {
    this(port, false);
  }

  public TsaStandIn(int port, boolean tls) throws Exception {
    KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
    kpg.initialize(2048);
    KeyPair keys = kpg.generateKeyPair();
    X500Name name = new X500Name("CN=TSA stand-in, O=DortaRa test");
    Date from = new Date(System.currentTimeMillis() - 3_600_000L);
    Date to = new Date(System.currentTimeMillis() + 3_650L * 24 * 3_600_000L);
    JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(System.nanoTime()), from, to, name, keys.getPublic());
    builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
    builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
    builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
    certificate = new JcaX509CertificateConverter().getCertificate(
        builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));

    TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
        new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keys.getPrivate(), certificate),
        new JcaDigestCalculatorProviderBuilder().build().get(
            new org.bouncycastle.asn1.x509.AlgorithmIdentifier(org.bouncycastle.asn1.nist.NISTObjectIdentifiers.id_sha256)),
        new ASN1ObjectIdentifier(POLICY));
    tokens.addCertificates(new JcaCertStore(java.util.List.of(certificate)));
    generator = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);

    InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
    server = tls ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
    if (tls) {
      ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(tlsContext(keys)) {
        @Override
        public void configure(HttpsParameters params) {
          SSLParameters parameters = getSSLContext().getDefaultSSLParameters();
          parameters.setNeedClientAuth(true);
          params.setSSLParameters(parameters);
        }
      });
    }
    server.createContext("/tsa", this::handle);
    server.start();
  }

  /** A server certificate for 127.0.0.1; a client certificate is accepted if valid and signed by the next one of its chain (or itself). */
  private SSLContext tlsContext(KeyPair keys) throws Exception {
    X500Name name = new X500Name("CN=127.0.0.1, O=DortaRa test");
    JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(System.nanoTime()),
        new Date(System.currentTimeMillis() - 3_600_000L), new Date(System.currentTimeMillis() + 86_400_000L), name, keys.getPublic());
    builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
    tlsCertificate = new JcaX509CertificateConverter().getCertificate(
        builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    keyStore.load(null, null);
    keyStore.setKeyEntry("tls", keys.getPrivate(), new char[0], new X509Certificate[] {tlsCertificate});
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keyStore, new char[0]);
    X509TrustManager clients = new X509TrustManager() {
      @Override
      public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        chain[0].checkValidity();
        try {
          chain[0].verify(chain[Math.min(1, chain.length - 1)].getPublicKey());
        } catch (Exception e) {
          throw new CertificateException("client certificate not signed by its issuer", e);
        }
      }

      @Override
      public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        throw new CertificateException("server side only");
      }

      @Override
      public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
      }
    };
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(keyManagers.getKeyManagers(), new TrustManager[] {clients}, null);
    return context;
  }

  /** From now on a request must carry {@code Authorization: Basic} with these credentials, else 401. */
  public void requireBasic(String user, String password) {
    basicCredentials = "Basic " + java.util.Base64.getEncoder().encodeToString((user + ":" + password).getBytes(java.nio.charset.StandardCharsets.UTF_8));
  }

  private void handle(HttpExchange exchange) throws IOException {
    byte[] reply;
    int status = 200;
    // The whole header is compared as one exact string, so a scheme written as basic or any extra
    // space gets 401, while HTTP treats the scheme name as case-insensitive.
    if (basicCredentials != null && !basicCredentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
      exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"tsa\"");
      exchange.sendResponseHeaders(401, -1);
      exchange.close();
      return;
    }
    if (exchange instanceof HttpsExchange) {
      clientSubject = ((X509Certificate) ((HttpsExchange) exchange).getSSLSession().getPeerCertificates()[0]).getSubjectX500Principal().getName();
    }
    try (InputStream in = exchange.getRequestBody()) {
      TimeStampRequest request = new TimeStampRequest(in.readAllBytes());
      TimeStampResponse response;
      synchronized (generator) {
        response = generator.generate(request, BigInteger.valueOf(serial.incrementAndGet()), new Date());
      }
      if (response.getTimeStampToken() != null) {
        issued.incrementAndGet();
      }
      reply = response.getEncoded();
    } catch (Exception e) {
      // A body that is not a timestamp request gets HTTP 400 with the exception text, where RFC
      // 3161 has a TSA answer with a response of status rejection and failure badDataFormat. A
      // parsed request with a digest outside the allowed set still gets 200, carrying the
      // generator's rejection.
      status = 400;
      reply = String.valueOf(e.getMessage()).getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
    exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/timestamp-reply" : "text/plain");
    exchange.sendResponseHeaders(status, reply.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(reply);
    }
  }

  public String url() {
    return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + "/tsa";
  }

  /** The subject of the client certificate of the last HTTPS request, or null. */
  public String clientSubject() {
    return clientSubject;
  }

  /** The server certificate of the HTTPS endpoint, or null. */
  public X509Certificate tlsCertificate() {
    return tlsCertificate;
  }

  public X509Certificate certificate() {
    return certificate;
  }

  public int issued() {
    return issued.get();
  }

  @Override
  public void close() {
    server.stop(0);
  }

  public static void main(String[] args) throws Exception {
    TsaStandIn tsa = new TsaStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length == 2 && "tls".equals(args[1]));
    if (args.length > 2) {
      tsa.requireBasic(args[1], args[2]);
    }
    System.out.println("TSA stand-in at " + tsa.url() + " (policy " + POLICY + ", certificate " + tsa.certificate().getSubjectX500Principal() + ")");
  }
}
