/*
 * Turns a request to the local server into a signature session. The query parameters and an
 * optional X-Server-Version header become an AppArguments, which is validated and handed to
 * MainController. An IllegalArgumentException, such as one for a missing mandatory argument, also
 * notifies the controller through wrongArgumentsReceived. Every failure answers 500 with the
 * exception message, while success answers 200 OK.
 */
package com.brisarex.dortara.webclient.httpserver;

import com.brisarex.dortara.webclient.models.AppArguments;
import com.brisarex.dortara.webclient.ui.main.MainController;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SignRequestHttpHandler implements HttpHandler {

    private final static XLogger log = XLoggerFactory.getXLogger(SignRequestHttpHandler.class);

    private final MainController mainController;

    /**
     * A null controller is rejected here, so handle never has to check it.
     */
    public SignRequestHttpHandler(MainController mainController) {
        if (mainController == null) {
            throw new IllegalArgumentException("MainController could not be null");
        }
        this.mainController = mainController;
    }

    @Override
    public void handle(HttpExchange httpExchange) throws IOException {
        try {
            Map<String, String> parms = queryToMap(httpExchange.getRequestURI().getRawQuery());

            String xServerVersionHeader = "X-Server-Version";
            List<String> serverVersionHeaders = httpExchange.getRequestHeaders().get(xServerVersionHeader);
            // Only the first header value is used, and it replaces a query parameter spelled
            // exactly ServerVersion.
            if (serverVersionHeaders != null && !serverVersionHeaders.isEmpty()) {
                parms.put(AppArguments.Argument.ServerVersion.getName(), serverVersionHeaders.get(0));
            }

            AppArguments args = interpretArguments(parms);
            mainController.beginSignatureSession(args);

            // CORS headers are added only on success, after the session has begun; error responses
            // carry none.
            Headers headers = httpExchange.getResponseHeaders();
            headers.add("Access-Control-Allow-Origin", "*");
            headers.add("Access-Control-Allow-Methods", "GET");
            ResponseHelper.write(httpExchange, 200, "OK");
        } catch (IllegalArgumentException ex) {
            log.error("Could not handle message", ex);
            mainController.wrongArgumentsReceived();
            ResponseHelper.write(httpExchange, 500, ex.getMessage());
        } catch (Exception ex) {
            log.error("Could not handle message", ex);
            ResponseHelper.write(httpExchange, 500, ex.getMessage());
        }
    }

    /**
     * Logs the raw map before validation so that rejected requests are still recorded, then throws
     * IllegalArgumentException if a mandatory argument is missing.
     */
    AppArguments interpretArguments(Map<String, String> arguments) {
        log.info("Arguments received: {}", AppArguments.toString(arguments));
        AppArguments appArguments = new AppArguments(arguments);

        appArguments.validate();

        return appArguments;
    }


    /**
     * Decodes each &-separated pair as UTF-8. A name without = maps to an empty string, and a
     * repeated name keeps its last value. Example: a=b%20c&flag gives {a=b c, flag=}.
     */
    private Map<String, String> queryToMap(String query) {
        Map<String, String> result = new HashMap<>();
        for (String param : query.split("&")) {
            // split only on the first '=' so values containing '=' stay intact
            String[] pair = param.split("=", 2);
            if (pair.length > 1) {
                result.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
            } else {
                result.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), "");
            }
        }
        return result;
    }
}
