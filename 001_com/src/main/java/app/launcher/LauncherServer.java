package app.launcher;

import com.brisarex.dortara.launcher.sockets.ApiServlet;
import com.brisarex.dortara.launcher.sockets.GetUrlServlet;
import com.brisarex.dortara.launcher.sockets.MasterServlet;

import java.net.BindException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.ssl.SslContextFactory;

public class LauncherServer {

    private static final Logger LOGGER = LogManager.getLogger(LauncherServer.class);

    public static final String MASTER_TOKEN = UUID.randomUUID().toString();
    public static final String API_TOKEN = UUID.randomUUID().toString();

    /**
     * Both port fields are set to the port being tried just before Jetty starts, so after a bind
     * failure they hold that port until the next attempt overwrites them.
     */
    public static int activePort;

    public static int configuredPort;

    private static String keyStorePath = null;

    private Server server;

    private final String getUrlToken;
    private final List<Integer> ports;

    public static void setKeyStorePath(String keyStorePath) {
        LauncherServer.keyStorePath = keyStorePath;
    }

    public LauncherServer(String getUrlToken, List<Integer> ports) {
        this.ports = ports;
        this.getUrlToken = getUrlToken;
    }

    private Connector createConnector(Integer port, SslConnectionFactory secureConn, HttpConnectionFactory httpConn) {
        ServerConnector connector = new ServerConnector(server, secureConn, httpConn);
        // Binding to the loopback address means only processes on the same machine can connect.
        // The idle timeout is 5 * 60 * 1000 = 300000 ms, which is five minutes.
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        connector.setIdleTimeout(5 * 60 * 1000L);
        return connector;
    }

    /**
     * Session-enabled context rooted at "/". Each servlet answers only at its exact token path,
     * e.g. "/master/" followed by MASTER_TOKEN, so a client must already know the token to reach
     * it.
     */
    private ServletContextHandler buildContextHandler() {
        ServletContextHandler contextHandler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        contextHandler.setContextPath("/");
        contextHandler.addServlet(GetUrlServlet.class, "/getUrl/" + getUrlToken);
        contextHandler.addServlet(MasterServlet.class, "/master/" + MASTER_TOKEN);
        contextHandler.addServlet(ApiServlet.class, "/" + API_TOKEN);
        return contextHandler;
    }

    public void start() throws Exception {
        LOGGER.info("Inicializujem embedded server");
        // A BindException moves on to the next port, while any other exception escapes start. The
        // break ends the loop after the first success. With an empty port list nothing starts and
        // server stays null.
        for (int port : ports) {
            try {
                startOnPort(port);
            } catch (BindException e) {
                LOGGER.warn(e.getMessage(), e);
                LOGGER.warn("Port {} je obsadený.", port);
                continue;
            }
            break;
        }
    }

    private void startOnPort(Integer port) throws Exception {
        server = new Server();
        // A new Server is built for each attempt. The SSL factory comes first, so each connection
        // is TLS that then carries HTTP/1.1, the protocol named in createSslConnectionFactory.
        Connector sslConnector = createConnector(port, createSslConnectionFactory(), createHttpConnectionFactory());
        
        Connector[] connectors = new Connector[] { sslConnector };
        server.setConnectors(connectors);
        activePort = port;
        configuredPort = port;
        server.setHandler(buildContextHandler());
        server.start();
    }

    public void join() throws InterruptedException {
        server.join();
    }

    public void stop() throws Exception {
        // Connectors are stopped one by one, and each failure is only logged, so one failing
        // connector does not keep server.stop from running.
        Arrays.asList(server.getConnectors()).forEach(c -> {
            try {
                c.stop();
            } catch (Exception e) {
                LOGGER.warn("Chyba pri uzatvarani websocketu.", e);
            }
        });
        server.stop();
    }

    private static HttpConnectionFactory createHttpConnectionFactory() {
        HttpConfiguration httpConfig = new HttpConfiguration();
        httpConfig.addCustomizer(new SecureRequestCustomizer());
        HttpConnectionFactory httpConnect = new HttpConnectionFactory(httpConfig);
        return httpConnect;
    }

    private static SslConnectionFactory createSslConnectionFactory() {
        if (keyStorePath == null) {
            throw new IllegalStateException("Je potrebné zavolať najprv LauncherServer.configure(jks_path).");
        }

        SslContextFactory.Server sslContextFactory = new SslContextFactory.Server();
        sslContextFactory.setKeyStorePath(keyStorePath);
        sslContextFactory.setKeyStorePassword("123456");
        sslContextFactory.setKeyManagerPassword("123456");
        SslConnectionFactory secureConnect = new SslConnectionFactory(sslContextFactory, "http/1.1");
        return secureConnect;
    }

}
