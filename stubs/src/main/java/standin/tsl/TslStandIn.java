// Stand-in for the EU trusted-list file servers (the LOTL at trustedListRunEntitySettings.euTslUrl,
// the Official Journal page at officialJournalURL, and the national trusted list the LOTL points
// to): a loopback file server serving a list of trusted lists and one SK trusted list made at start,
// each an ETSI TS 119 612 (v5) XML signed with XAdES by DSS, with keys and certificates made here.
// The SK list names the given CA certificates as granted CA/QC services.
package standin.tsl;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.enumerations.SignatureAlgorithm;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.spi.DSSUtils;
import eu.europa.esig.dss.spi.validation.CommonCertificateVerifier;
import eu.europa.esig.dss.xades.XAdESSignatureParameters;
import eu.europa.esig.dss.xades.signature.XAdESService;
import eu.europa.esig.dss.xades.tsl.TrustedListV5SignatureParametersBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Serves {@code http://127.0.0.1:<port>/lotl.xml} (the LOTL, signed by {@link #lotlSigner()}, the
 * certificate to put in euTrustedCertificateOjeu), {@code /tl-sk.xml} (the SK list, signed by a key
 * the LOTL pointer names) and {@code /oj} (the Official Journal page the LOTL announces). Counts the
 * lists it served.
 * Usage: {@code java standin.tsl.TslStandIn <port> [ca.cer ...]}: prints the settings values and
 * writes lotl-signer.cer to the working folder.
 */
public class TslStandIn implements AutoCloseable {

  private static final String TSL_NS = "http://uri.etsi.org/02231/v2#";

  private final HttpServer server;
  private final X509Certificate lotlSigner;
  private final Map<String, byte[]> files = new ConcurrentHashMap<>();
  private final AtomicInteger served = new AtomicInteger();

  public TslStandIn(int port, X509Certificate... caCertificates) throws Exception {
    // The server binds to the loopback address only and speaks plain HTTP, unlike the published EU
    // lists, which are fetched over HTTPS from public hosts; port 0 lets the system pick a free
    // port, which url() then reads back from the server address.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    // Fresh RSA keys and self-signed certificates are made on each construction, so the
    // certificate to put in euTrustedCertificateOjeu changes on every run, whereas the real LOTL
    // signing certificates are the ones announced in the Official Journal.
    KeyPair lotlKeys = newKeys();
    lotlSigner = selfSigned("CN=LOTL signer stand-in, O=DortaRa test, C=EU", lotlKeys);
    KeyPair tlKeys = newKeys();
    X509Certificate tlSigner = selfSigned("CN=SK TL signer stand-in, O=DortaRa test, C=SK", tlKeys);

    StringBuilder services = new StringBuilder();
    for (X509Certificate ca : caCertificates) {
      services.append("<tsl:TSPService><tsl:ServiceInformation>")
          .append("<tsl:ServiceTypeIdentifier>http://uri.etsi.org/TrstSvc/Svctype/CA/QC</tsl:ServiceTypeIdentifier>")
          .append(names("ServiceName", ca.getSubjectX500Principal().getName()))
          .append("<tsl:ServiceDigitalIdentity>").append(digitalId(ca)).append("</tsl:ServiceDigitalIdentity>")
          .append("<tsl:ServiceStatus>http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted</tsl:ServiceStatus>")
          .append("<tsl:StatusStartingTime>2016-07-01T00:00:00Z</tsl:StatusStartingTime>")
          .append("</tsl:ServiceInformation></tsl:TSPService>");
    }
    String tl = list("http://uri.etsi.org/TrstSvc/TrustedList/TSLType/EUgeneric", "SK", url("/tl-sk.xml"), "", "",
        "<tsl:TrustServiceProviderList><tsl:TrustServiceProvider><tsl:TSPInformation>"
        + names("TSPName", "Test CA stand-in") + address() + "<tsl:TSPInformationURI><tsl:URI xml:lang=\"en\">" + url("/") + "</tsl:URI></tsl:TSPInformationURI>"
        + "</tsl:TSPInformation><tsl:TSPServices>" + services + "</tsl:TSPServices></tsl:TrustServiceProvider></tsl:TrustServiceProviderList>");
    String pointer = "<tsl:PointersToOtherTSL><tsl:OtherTSLPointer><tsl:ServiceDigitalIdentities><tsl:ServiceDigitalIdentity>"
        + digitalId(tlSigner) + "</tsl:ServiceDigitalIdentity></tsl:ServiceDigitalIdentities>"
        + "<tsl:TSLLocation>" + url("/tl-sk.xml") + "</tsl:TSLLocation><tsl:AdditionalInformation>"
        + "<tsl:OtherInformation><tsl:TSLType>http://uri.etsi.org/TrstSvc/TrustedList/TSLType/EUgeneric</tsl:TSLType></tsl:OtherInformation>"
        + "<tsl:OtherInformation>" + names("SchemeOperatorName", "SK trusted list stand-in") + "</tsl:OtherInformation>"
        + "<tsl:OtherInformation><tsl:SchemeTypeCommunityRules><tsl:URI xml:lang=\"en\">http://uri.etsi.org/TrstSvc/TrustedList/schemerules/SK</tsl:URI></tsl:SchemeTypeCommunityRules></tsl:OtherInformation>"
        + "<tsl:OtherInformation><tsl:SchemeTerritory>SK</tsl:SchemeTerritory></tsl:OtherInformation>"
        + "<tsl:OtherInformation><tslx:MimeType xmlns:tslx=\"http://uri.etsi.org/02231/v2/additionaltypes#\">application/vnd.etsi.tsl+xml</tslx:MimeType></tsl:OtherInformation>"
        + "</tsl:AdditionalInformation></tsl:OtherTSLPointer></tsl:PointersToOtherTSL>";
    // This LOTL carries one pointer, to the single SK list served here, whereas the real list of
    // trusted lists points to the trusted list of each member state.
    String lotl = list("http://uri.etsi.org/TrstSvc/TrustedList/TSLType/EUlistofthelists", "EU", url("/lotl.xml"), officialJournalUrl(), pointer, "");

    files.put("/tl-sk.xml", sign(tl, tlSigner, tlKeys));
    files.put("/lotl.xml", sign(lotl, lotlSigner, lotlKeys));
    files.put("/oj", ("<html><body>Official Journal stand-in: the LOTL at " + url("/lotl.xml")
        + " is signed by " + lotlSigner.getSubjectX500Principal() + "</body></html>").getBytes(StandardCharsets.UTF_8));
    server.createContext("/", this::handle);
    server.start();
  }

  private static KeyPair newKeys() throws Exception {
    KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
    kpg.initialize(2048);
    return kpg.generateKeyPair();
  }

  private static X509Certificate selfSigned(String subject, KeyPair keys) throws Exception {
    X500Name name = new X500Name(subject);
    JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(System.nanoTime()),
        new java.util.Date(System.currentTimeMillis() - 86_400_000L), new java.util.Date(System.currentTimeMillis() + 3_650L * 86_400_000L), name, keys.getPublic());
    builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
    builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
    return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
  }

  private static String names(String element, String name) {
    return "<tsl:" + element + "><tsl:Name xml:lang=\"en\">" + name.replace("&", "&amp;").replace("<", "&lt;") + "</tsl:Name></tsl:" + element + ">";
  }

  private static String digitalId(X509Certificate certificate) throws Exception {
    return "<tsl:DigitalId><tsl:X509Certificate>" + Base64.getEncoder().encodeToString(certificate.getEncoded()) + "</tsl:X509Certificate></tsl:DigitalId>";
  }

  private static String address() {
    return "<tsl:TSPAddress><tsl:PostalAddresses><tsl:PostalAddress xml:lang=\"en\"><tsl:StreetAddress>Loopback 1</tsl:StreetAddress>"
        + "<tsl:Locality>Bratislava</tsl:Locality><tsl:CountryName>SK</tsl:CountryName></tsl:PostalAddress></tsl:PostalAddresses>"
        + "<tsl:ElectronicAddress><tsl:URI xml:lang=\"en\">mailto:tsl@example.invalid</tsl:URI></tsl:ElectronicAddress></tsl:TSPAddress>";
  }

  /** A trusted list (v5): scheme information, then the given providers. */
  private static String list(String type, String territory, String location, String officialJournal, String pointers, String providers) {
    // Each list gets sequence number 1 and an issue time of the moment it is built, and neither
    // changes while the server runs, whereas a real trusted list raises its sequence number with
    // each new issue.
    Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<tsl:TrustServiceStatusList xmlns:tsl=\"" + TSL_NS + "\" Id=\"TSL\" TSLTag=\"http://uri.etsi.org/19612/TSLTag\">"
        + "<tsl:SchemeInformation><tsl:TSLVersionIdentifier>5</tsl:TSLVersionIdentifier><tsl:TSLSequenceNumber>1</tsl:TSLSequenceNumber>"
        + "<tsl:TSLType>" + type + "</tsl:TSLType>" + names("SchemeOperatorName", territory + " trusted list stand-in")
        + address().replace("TSPAddress", "SchemeOperatorAddress") + names("SchemeName", territory + ":Trusted list stand-in")
        // the LOTL's scheme information names the Official Journal only (DSS would take another .xml for a pivot LOTL)
        + "<tsl:SchemeInformationURI><tsl:URI xml:lang=\"en\">" + (officialJournal.isEmpty() ? location : officialJournal) + "</tsl:URI></tsl:SchemeInformationURI>"
        + "<tsl:StatusDeterminationApproach>http://uri.etsi.org/TrstSvc/TrustedList/StatusDetn/" + ("EU".equals(territory) ? "EUlistofthelists" : "EUappropriate") + "</tsl:StatusDeterminationApproach>"
        + "<tsl:SchemeTypeCommunityRules><tsl:URI xml:lang=\"en\">http://uri.etsi.org/TrstSvc/TrustedList/schemerules/EUcommon</tsl:URI></tsl:SchemeTypeCommunityRules>"
        + "<tsl:SchemeTerritory>" + territory + "</tsl:SchemeTerritory>"
        + "<tsl:PolicyOrLegalNotice><tsl:TSLLegalNotice xml:lang=\"en\">Made for tests.</tsl:TSLLegalNotice></tsl:PolicyOrLegalNotice>"
        + "<tsl:HistoricalInformationPeriod>65535</tsl:HistoricalInformationPeriod>" + pointers
        + "<tsl:ListIssueDateTime>" + now + "</tsl:ListIssueDateTime>"
        + "<tsl:NextUpdate><tsl:dateTime>" + now.plus(180, ChronoUnit.DAYS) + "</tsl:dateTime></tsl:NextUpdate>"
        + "<tsl:DistributionPoints><tsl:URI>" + location + "</tsl:URI></tsl:DistributionPoints>"
        + "</tsl:SchemeInformation>" + providers + "</tsl:TrustServiceStatusList>";
  }

  /** Signs the list with an enveloped XAdES, as trusted lists are signed (DSS's builder). */
  private static byte[] sign(String xml, X509Certificate certificate, KeyPair keys) throws Exception {
    DSSDocument document = new InMemoryDocument(xml.getBytes(StandardCharsets.UTF_8), "tl.xml");
    CertificateToken token = new CertificateToken(certificate);
    XAdESSignatureParameters parameters = new TrustedListV5SignatureParametersBuilder(token, document)
        .setDigestAlgorithm(DigestAlgorithm.SHA256).build();
    XAdESService service = new XAdESService(new CommonCertificateVerifier());
    ToBeSigned toBeSigned = service.getDataToSign(document, parameters);
    Signature signature = Signature.getInstance("SHA256withRSA");
    signature.initSign(keys.getPrivate());
    signature.update(toBeSigned.getBytes());
    return DSSUtils.toByteArray(service.signDocument(document, parameters,
        new SignatureValue(SignatureAlgorithm.RSA_SHA256, signature.sign())));
  }

  private void handle(HttpExchange exchange) throws IOException {
    byte[] body = files.get(exchange.getRequestURI().getPath());
    int status = body == null ? 404 : 200;
    if (body == null) {
      body = "not found".getBytes(StandardCharsets.UTF_8);
    } else {
      served.incrementAndGet();
    }
    exchange.getResponseHeaders().set("Content-Type", exchange.getRequestURI().getPath().endsWith(".xml") ? "application/vnd.etsi.tsl+xml" : "text/html");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  public String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  /** The value for trustedListRunEntitySettings.euTslUrl. */
  public String lotlUrl() {
    return url("/lotl.xml");
  }

  /** The value for trustedListRunEntitySettings.officialJournalURL. */
  public String officialJournalUrl() {
    return url("/oj");
  }

  /** The certificate for trustedListRunEntitySettings.euTrustedCertificateOjeu. */
  public X509Certificate lotlSigner() {
    return lotlSigner;
  }

  public int served() {
    return served.get();
  }

  @Override
  public void close() {
    server.stop(0);
  }

  public static void main(String[] args) throws Exception {
    List<X509Certificate> cas = new ArrayList<>();
    CertificateFactory factory = CertificateFactory.getInstance("X.509");
    for (int i = 1; i < args.length; i++) {
      try (var in = Files.newInputStream(Paths.get(args[i]))) {
        cas.add((X509Certificate) factory.generateCertificate(in));
      }
    }
    TslStandIn tsl = new TslStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0, cas.toArray(new X509Certificate[0]));
    Files.write(Paths.get("lotl-signer.cer"), tsl.lotlSigner().getEncoded());
    System.out.println("TSL stand-in: euTslUrl " + tsl.lotlUrl() + ", officialJournalURL " + tsl.officialJournalUrl() + ", " + cas.size() + " CA(s) listed");
    System.out.println("euTrustedCertificateOjeu <certificate>: " + Base64.getEncoder().encodeToString(tsl.lotlSigner().getEncoded()));
  }
}
