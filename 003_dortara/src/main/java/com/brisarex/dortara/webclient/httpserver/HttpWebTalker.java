/*
 * Runs one embedded JDK HTTP server bound to the loopback address on a fixed port, routing
 * /dortara to the sign-request handler and /logo to the logo handler. Callers get the shared
 * instance through getInstance, call start once with both handlers, and later call close to stop
 * it. server stays null until start has run, so close before start does nothing.
 */
package com.brisarex.dortara.webclient.httpserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class HttpWebTalker implements WebTalker, AutoCloseable {

    /**
     * Application HTTP Endpoint port.
     */
    private static final int PORT = 19111;

    private final static XLogger log = XLoggerFactory.getXLogger(HttpWebTalker.class.getName());
    private HttpServer server;
    private static HttpWebTalker instance = null;

    private HttpWebTalker() {
    }

    public static HttpWebTalker getInstance() {
        // The instance is created on first call and the same object is returned afterwards.
        if (instance == null) {
            instance = new HttpWebTalker();
        }
        return instance;
    }

    /**
     * Starts the embedded http server.
     */
    @Override
    public void start(SignRequestHttpHandler signRequestHttpHandler, LogoRequestHttpHandler logoRequestHttpHandler) throws IOException {
        log.info("DortaRa WebClient embedded http server is starting on port: " + PORT);
        // Binding to loopback means only processes on the same machine can connect; a backlog of 0
        // lets the system choose its default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/dortara", signRequestHttpHandler);
        server.createContext("/logo", logoRequestHttpHandler);
        // A null executor makes the server run every exchange on its own dispatcher thread, so a
        // slow handler delays the next request.
        server.setExecutor(null);
        server.start();
        log.info("DortaRa WebClient embedded http server is running on port: " + PORT);
    }

    /**
     * Closes the embedded http server.
     */
    @Override
    public void close() throws Exception {
        try {
            if (server != null) {
                log.info("Stopping embedded HttpServer");
                // Waits up to 2 seconds for open exchanges to finish; any failure is logged and
                // not rethrown.
                server.stop(2);
                log.info("Embedded HttpServer stopped");
            }
        } catch (Exception ex) {
            log.error("Coult not stop embedded HttpServer", ex);
        }
    }

}
