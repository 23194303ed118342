// Stand-in for the maker's update server that the desktop signer's update check reads
// (UserPreferences updateUrl, read by UpdateManager and the install4j UpdateChecker): one update
// descriptor on loopback, served with the JDK's HTTP server.
package standin.updates;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves {@code http://127.0.0.1:<port>/updates.xml}: an install4j-style
 * {@code <updateDescriptor>} with one {@code <entry newVersion="..."/>} that names the version
 * given at start (newer than, or the same as, the running one). Counts the requests it got.
 * Usage: {@code java standin.updates.UpdateDescriptorStandIn <port> <newVersion>}.
 */
public class UpdateDescriptorStandIn implements AutoCloseable {

  private final HttpServer server;
  private final AtomicInteger requests = new AtomicInteger();
  private volatile String newVersion;

  public UpdateDescriptorStandIn(int port, String newVersion) throws IOException {
    this.newVersion = newVersion;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/updates.xml", exchange -> {
      requests.incrementAndGet();
      String base = "http://127.0.0.1:" + port() + "/";
      String version = this.newVersion;
      byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
          + "<updateDescriptor baseUrl=\"" + base + "\">\n"
          + "  <entry targetMediaFileId=\"9068\" newVersion=\"" + version + "\" fileName=\"dortara_macos_" + version.replace('.', '_')
          + ".dmg\"/>\n"
          + "</updateDescriptor>\n").getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
  }

  /** Version offered from now on. */
  public void setNewVersion(String newVersion) {
    this.newVersion = newVersion;
  }

  public int port() {
    return server.getAddress().getPort();
  }

  /** The URL to put into the updateUrl setting. */
  public String url() {
    return "http://127.0.0.1:" + port() + "/updates.xml";
  }

  public int requests() {
    return requests.get();
  }

  @Override
  public void close() {
    server.stop(0);
  }

  public static void main(String[] args) throws Exception {
    UpdateDescriptorStandIn standIn = new UpdateDescriptorStandIn(Integer.parseInt(args[0]), args[1]);
    System.out.println("Update descriptor at " + standIn.url() + " offers " + args[1]);
  }
}
