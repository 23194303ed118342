/*
 * Serves the bundled logo as a PNG over the JDK HTTP server. handle sets the headers, sends a
 * fixed-length 200 and writes the bytes; on any exception it logs it and hands the exchange to
 * ResponseHelper.write for a 500 carrying the exception's message.
 */
package com.brisarex.dortara.webclient.httpserver;

import com.brisarex.dortara.webclient.AppResources;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Answers GET /logo with the bundled logo PNG, so a portal can see that the client is running.
 */
public class LogoRequestHttpHandler implements HttpHandler {

    private final static XLogger log = XLoggerFactory.getXLogger(LogoRequestHttpHandler.class);

    @Override
    public void handle(HttpExchange httpExchange) throws IOException {
        try {
            byte[] logo = AppResources.getLogo();
            httpExchange.getResponseHeaders().add("Content-Type", "image/png");
            // The wildcard origin header lets a page from any origin read the image.
            httpExchange.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
            httpExchange.sendResponseHeaders(200, logo.length);
            try (OutputStream os = httpExchange.getResponseBody()) {
                os.write(logo);
            }
        } catch (Exception ex) {
            log.error("Could not send logo", ex);
            ResponseHelper.write(httpExchange, 500, ex.getMessage());
        }
    }
}
