// Stand-in for the maker's licence activation web service (UserPreferences activationUrl, given to
// AppActivator.activateThroughWebService by ActivationUtils.activate): a loopback endpoint, served
// with the JDK's HTTP server, that refuses every activation. It issues no licence and no key.
package standin.activation;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves {@code http://127.0.0.1:<port>/activation}: whatever is posted (product key, registration
 * data), the answer is a SOAP 1.1 response whose return value is {@code INVALID_PRODUCT_KEY}
 * (EActivateRetVal). Counts the requests it got.
 * Usage: {@code java standin.activation.ActivationStandIn <port>}.
 */
public class ActivationStandIn implements AutoCloseable {

  public static final String REFUSAL = "INVALID_PRODUCT_KEY";

  private final HttpServer server;
  private final AtomicInteger requests = new AtomicInteger();

  public ActivationStandIn(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/activation", exchange -> {
      requests.incrementAndGet();
      try (InputStream in = exchange.getRequestBody()) {
        in.readAllBytes();
      }
      byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
          + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
          + "<activateResponse><return>" + REFUSAL + "</return></activateResponse>"
          + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
  }

  public int port() {
    return server.getAddress().getPort();
  }

  /** The URL to put into the activationUrl setting. */
  public String url() {
    return "http://127.0.0.1:" + port() + "/activation";
  }

  public int requests() {
    return requests.get();
  }

  @Override
  public void close() {
    server.stop(0);
  }

  public static void main(String[] args) throws Exception {
    ActivationStandIn standIn = new ActivationStandIn(Integer.parseInt(args[0]));
    System.out.println("Activation service at " + standIn.url() + " refuses every activation");
  }
}
