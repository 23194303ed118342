/*
 * Runs an embedded JDK HTTP server on the loopback address for browser pages. /version answers
 * with the client version and build number, and /logo answers with an image. For GET requests to
 * /dortara, the query is decoded into a map, WebTalker.interpretArguments turns it into startup
 * arguments, and then 'OK' is sent. One instance exists per process, created with the port of the
 * first getInstance call.
 */
package com.brisarex.dortara.app.utils.httpserver;

import com.brisarex.dortara.app.utils.ErrorReporter;
import com.brisarex.dortara.projectversions.VersionPropertiesFileParser;
import com.brisarex.dortara.projectversions.updates.UpdatesUtils;
import com.brisarex.dortara.qsigncommons.resource.QResources;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpWebTalker extends WebTalker {

  public static final int DEFAULT_PORT = 19019;
  private final int uriPort;
  private static final Logger log = LogManager.getLogger(HttpWebTalker.class);
  private static HttpWebTalker instance = null;

  private HttpWebTalker(int uriPort) {
    this.uriPort = uriPort;
  }

  /**
   * Later calls return the first instance and ignore their port.
   */
  public static HttpWebTalker getInstance(int port) {
    if (instance == null) {
      instance = new HttpWebTalker(port);
    }
    return instance;
  }

  @Override
   public void start() {
    try {
      HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uriPort), 0);

      // With the default executor, handlers run on the server's own thread, so a slow /dortara
      // request delays the other paths until it returns.
      server.createContext("/version", new VersionHandler());
      server.createContext("/dortara", new DortaRaHandler());
      server.createContext("/logo", new LogoHandler());
      server.setExecutor(null); // creates a default executor
      server.start();
      log.info("DortaRa Client embedded http server is running.");
    } catch (Exception e) {
      log.error("chyba pri starte embedded http servera", e.getMessage());
    }

  }

  private class VersionHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange he) throws IOException {
      // Combines the running version with the build number, which is read from the bundled version
      // properties file on each request.
      writeResponse(he, "DortaRa Client " + UpdatesUtils.getActualVersion() + "-" +
          VersionPropertiesFileParser.load(HttpWebTalker.class.getResourceAsStream("/" + VersionPropertiesFileParser.VERSION_PROPERTIES_FILE_NAME)).getBuildNumber());
    }
  }

  private class LogoHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
      byte[] bytes = QResources.resourceAsBytes("qsinglogo.png");
      Headers headers = exchange.getResponseHeaders();
      // These CORS headers let scripts from any origin fetch the logo.
      headers.add("Access-Control-Allow-Origin", "*");
      headers.add("Access-Control-Allow-Methods", "GET");
      writeResponse(exchange, bytes);
    }
  }

  private class DortaRaHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange he) throws IOException {
      // Only GET requests are processed. The arguments are handled before the reply, so 'OK' is
      // sent only after handleArguments returns.
      if ("GET".equals(he.getRequestMethod())) {
        try {
          Map<String, String> map = queryToMap(he.getRequestURI().getRawQuery());
          interpretArguments(map);
          Headers headers = he.getResponseHeaders();
          headers.add("Access-Control-Allow-Origin", "*");
          headers.add("Access-Control-Allow-Methods", "GET");
          writeResponse(he, "OK");
        } catch (IOException e) {
          // A connection aborted by the client, recognised by its message text, only gets a
          // warning; other failures are logged and shown to the user.
          if (e.getMessage().contains("An established connection was aborted by the software in your host machine")) {
            log.warn(e.getMessage(), e);
          } else {
            log.error(e.getMessage(), e);
            ErrorReporter.showError(e);
          }
        } catch (Exception e) {
          log.error(e.getMessage(), e);
          ErrorReporter.showError(e);
        }
      }

    }

  }

  /**
   * Sends status 200 with a length taken from the string's char count, then writes the string's
   * bytes; closing the body completes the exchange.
   */
  private static void writeResponse(HttpExchange he, String response) throws IOException {
    he.sendResponseHeaders(200, response.length());
    try (OutputStream os = he.getResponseBody()) {
      os.write(response.getBytes());
    }
  }

  /**
   * Sends a fixed-length body of exactly the given bytes.
   */
  private static void writeResponse(HttpExchange he, byte[] response) throws IOException {
    he.sendResponseHeaders(200, response.length);
    try (OutputStream os = he.getResponseBody()) {
      os.write(response);
    }
  }

  /**
   * Parses a raw query into decoded name/value pairs. A missing or empty query gives an empty map,
   * a name without '=' maps to an empty value, only the first '=' splits, and a repeated name
   * keeps its last value. Example: 'in=a%20b.pdf&sign' gives in='a b.pdf' and sign=''.
   */
  private static Map<String, String> queryToMap(String query) {
    if (Strings.nullToEmpty(query).isEmpty()) {
      return ImmutableMap.of();
    }
    Map<String, String> result = new HashMap<>();
    for (String param : query.split("&")) {
      String[] entry = param.split("=", 2);
      if (entry.length > 1) {
        result.put(decodeComponent(entry[0]), decodeComponent(entry[1]));
      } else {
        result.put(decodeComponent(entry[0]), "");
      }
    }
    return result;
  }

  /**
   * Encoding '+' as %2B before decoding keeps a plus literal instead of turning it into a space;
   * for example, 'a+b' stays 'a+b' while 'a%20b' becomes 'a b'.
   */
  private static String decodeComponent(String s) {
    return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
  }

  /**
   * Starts a server on port 9000 for manual runs.
   */
  public static void main(String[] args) {
    HttpWebTalker.getInstance(9000).start();
  }

}
