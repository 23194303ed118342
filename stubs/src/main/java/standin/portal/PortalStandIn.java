// Stand-in for a signing portal: the SOAP and REST operations the web signer (003_dortara) calls,
// served on loopback with the JDK's HTTP server.
package standin.portal;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds transactions (sign id, documents). On sendCertificate it keeps the certificate and hands
 * out the SHA-256 hash of each document; on sendHash / sendSignedHash it verifies each signature
 * value against that certificate and the document, and marks the transaction signed only if all
 * verify. SOAP 1.2 is served at {@code /portal} (ServerSettings), REST under
 * {@code /rest/esigner_client/} (BaseUri + ServerVersion).
 * Usage: {@code java standin.portal.PortalStandIn <port> <signId> <file>...}.
 */
public class PortalStandIn implements AutoCloseable {

  public static final String SHA256_OID = "2.16.840.1.101.3.4.2.1";

  public enum State { OPEN, CERTIFICATE_RECEIVED, SIGNED, CANCELLED }

  public static class Transaction {
    public final String signId;
    public final List<byte[]> documents;
    public volatile State state = State.OPEN;
    public volatile X509Certificate certificate;
    public volatile List<byte[]> signatureValues;
    public volatile String cancelReason;

    Transaction(String signId, List<byte[]> documents) {
      this.signId = signId;
      this.documents = documents;
    }
  }

  private final HttpServer server;
  private final Map<String, Transaction> transactions = new ConcurrentHashMap<>();
  private final ObjectMapper json = new ObjectMapper();

  public PortalStandIn(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/portal", this::soap);
    server.createContext("/rest/esigner_client/", this::rest);
    server.start();
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 3) {
      System.err.println("Usage: PortalStandIn <port> <signId> <file>...");
      System.exit(2);
    }
    PortalStandIn portal = new PortalStandIn(Integer.parseInt(args[0]));
    List<byte[]> documents = new ArrayList<>();
    for (int i = 2; i < args.length; i++) {
      documents.add(Files.readAllBytes(Paths.get(args[i])));
    }
    portal.open(args[1], documents);
    System.out.println("Portal stand-in: SOAP " + portal.soapUrl() + ", REST BaseUri " + portal.baseUri() + ", SignId " + args[1]);
  }

  public Transaction open(String signId, List<byte[]> documents) {
    Transaction transaction = new Transaction(signId, documents);
    transactions.put(signId, transaction);
    return transaction;
  }

  public Transaction transaction(String signId) {
    return transactions.get(signId);
  }

  public String soapUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/portal";
  }

  public String baseUri() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  @Override
  public void close() {
    server.stop(0);
  }

  private List<byte[]> receiveCertificate(Transaction transaction, byte[] certificate) throws Exception {
    transaction.certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(certificate));
    transaction.state = State.CERTIFICATE_RECEIVED;
    List<byte[]> hashes = new ArrayList<>();
    for (byte[] document : transaction.documents) {
      hashes.add(MessageDigest.getInstance("SHA-256").digest(document));
    }
    return hashes;
  }

  private void receiveSignatures(Transaction transaction, List<byte[]> signatureValues) throws Exception {
    if (transaction.state != State.CERTIFICATE_RECEIVED) {
      throw new IllegalStateException("transaction " + transaction.signId + " is " + transaction.state);
    }
    if (signatureValues.size() != transaction.documents.size()) {
      throw new IllegalArgumentException(signatureValues.size() + " signature values for " + transaction.documents.size() + " documents");
    }
    String keyAlgorithm = transaction.certificate.getPublicKey().getAlgorithm();
    for (int i = 0; i < signatureValues.size(); i++) {
      Signature verifier = Signature.getInstance("SHA256with" + ("EC".equals(keyAlgorithm) ? "ECDSA" : keyAlgorithm));
      verifier.initVerify(transaction.certificate);
      verifier.update(transaction.documents.get(i));
      if (!verifier.verify(signatureValues.get(i))) {
        throw new SecurityException("signature value " + i + " does not verify with the certificate");
      }
    }
    transaction.signatureValues = signatureValues;
    transaction.state = State.SIGNED;
  }

  private Transaction find(String signId) {
    Transaction transaction = signId == null ? null : transactions.get(signId);
    if (transaction == null) {
      throw new IllegalArgumentException("unknown transaction " + signId);
    }
    return transaction;
  }

  // SOAP: sendCertificate (with certificate: hand out the hash; without: cancel with the reason in
  // signatureInfo) and sendHash.
  private void soap(HttpExchange exchange) throws IOException {
    String operation = "unknown";
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
      NodeList body = request.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Body");
      Node child = body.item(0).getFirstChild();
      while (child.getNodeType() != Node.ELEMENT_NODE) {
        child = child.getNextSibling();
      }
      operation = child.getLocalName();
      Transaction transaction = find(text(request, "signId"));
      String result;
      if ("sendCertificate".equals(operation) && text(request, "certificate") != null) {
        List<byte[]> hashes = receiveCertificate(transaction, Base64.getMimeDecoder().decode(text(request, "certificate")));
        if (hashes.size() != 1) {
          throw new IllegalStateException("SOAP hands out one hash, the transaction has " + hashes.size() + " documents");
        }
        result = Base64.getEncoder().encodeToString(hashes.get(0));
      } else if ("sendCertificate".equals(operation)) {
        transaction.cancelReason = text(request, "signatureInfo");
        transaction.state = State.CANCELLED;
        result = "";
      } else if ("sendHash".equals(operation)) {
        receiveSignatures(transaction, List.of(Base64.getMimeDecoder().decode(text(request, "signedDocumentHash"))));
        result = "OK";
      } else {
        throw new UnsupportedOperationException(operation);
      }
      send(exchange, 200, "application/soap+xml;charset=utf-8", envelope("<ns2:" + operation + "Response xmlns:ns2=\"http://webservice.dortara.brisarex.com/\"><return>"
          + result + "</return></ns2:" + operation + "Response>"));
    } catch (Exception ex) {
      // Every failure is answered as a Sender fault with status 500. SOAP 1.2's HTTP binding pairs
      // a Sender fault with 400 and uses 500 for the other fault codes.
      send(exchange, 500, "application/soap+xml;charset=utf-8", envelope("<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">"
          + operation + ": " + escape(String.valueOf(ex.getMessage())) + "</soap:Text></soap:Reason></soap:Fault>"));
    }
  }

  // REST: transaction/{signId}/info, sendCertificate, sendSignedHash, cancelTransaction.
  private void rest(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath().substring("/rest/esigner_client/".length());
    ObjectNode response = json.createObjectNode();
    try {
      if ("GET".equals(exchange.getRequestMethod()) && path.matches("transaction/[^/]+/info")) {
        Transaction transaction = find(path.substring("transaction/".length(), path.length() - "/info".length()));
        response.put("batch_sign", transaction.documents.size() > 1);
        response.putObject("signing_certificate_filter").put("flag_qc", false).put("flag_qscd", false);
        send(exchange, 200, "application/json", json.writeValueAsString(response));
        return;
      }
      JsonNode request = json.readTree(exchange.getRequestBody());
      Transaction transaction = find(request.path("sign_id").asText(null));
      if ("sendCertificate".equals(path)) {
        ObjectNode dtbsr = response.putObject("dtbsr").put("hash_algorithm_oid", SHA256_OID);
        for (byte[] hash : receiveCertificate(transaction, Base64.getDecoder().decode(request.path("certificate").asText()))) {
          dtbsr.withArray("values").add(Base64.getEncoder().encodeToString(hash));
        }
      } else if ("sendSignedHash".equals(path)) {
        List<byte[]> values = new ArrayList<>();
        request.path("signature_values").forEach(v -> values.add(Base64.getDecoder().decode(v.asText())));
        receiveSignatures(transaction, values);
      } else if ("cancelTransaction".equals(path)) {
        transaction.cancelReason = request.path("cancel_reason").asText(null);
        transaction.state = State.CANCELLED;
      } else {
        send(exchange, 404, "text/plain", "unknown operation " + path);
        return;
      }
      response.put("operation_result", "OK");
    } catch (Exception ex) {
      response.removeAll();
      response.put("operation_result", "ERROR").put("error", ex.getClass().getSimpleName()).put("error_description", ex.getMessage());
    }
    send(exchange, 200, "application/json", json.writeValueAsString(response));
  }

  private static String text(Document document, String localName) {
    NodeList nodes = document.getElementsByTagNameNS("*", localName);
    return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
  }

  private static String envelope(String body) {
    return "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", contentType);
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream os = exchange.getResponseBody()) {
      os.write(bytes);
    }
  }
}
