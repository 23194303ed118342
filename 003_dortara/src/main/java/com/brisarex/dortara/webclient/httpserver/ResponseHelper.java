/*
 * Sends one UTF-8 plain-text reply with a chosen status, as the logo handler does for its 500.
 */
package com.brisarex.dortara.webclient.httpserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a plain text (UTF-8) response with the given status and closes the exchange.
 */
public class ResponseHelper {

    public static void write(HttpExchange httpExchange, int status, String message) throws IOException {
        byte[] body = (message == null ? "" : message).getBytes(StandardCharsets.UTF_8);
        httpExchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
        // A length of -1 tells HttpExchange there is no body, so a null or empty message (0 bytes)
        // sends headers only; "Not found" would send 9.
        httpExchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = httpExchange.getResponseBody()) {
            os.write(body);
        }
    }
}
