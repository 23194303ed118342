/*
 * Turns a launch URL into a token and an ordered list of ports. parse reads the URL's
 * scheme-specific part into a key/value map, takes "token" as is and splits "ports" on commas into
 * integers. Any failure is logged and rethrown as a RuntimeException, so a caller gets either a
 * built config or an exception.
 */
package app.launcher;

import java.net.URI;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LaunchConfig {

    private static final Logger LOGGER = LogManager.getLogger(LaunchConfig.class);

    private final List<Integer> ports;
    private final String token;

    private LaunchConfig(String token, List<Integer> ports) {
        this.token = token;
        this.ports = ports;
    }

    public List<Integer> getPorts() {
        return ports;
    }

    public String getToken() {
        return token;
    }

    /**
     * Example: "app:token=ab&ports=8080,8081" gives token "ab" and ports [8080, 8081]. Without a
     * "token" key the token is null; without a "ports" key the split fails and the failure
     * surfaces here as a RuntimeException.
     */
    public static LaunchConfig parse(String url) {
        try {
            Map<String, String> map = parseParams(url);
            String token = map.get("token");
            List<Integer> ports = parsePorts(map);
            return new LaunchConfig(token, ports);
        } catch (Exception e) {
            LOGGER.catching(e);
            throw new RuntimeException(e);
        }
    }

    private static List<Integer> parsePorts(Map<String, String> map) throws NumberFormatException {
        // Every piece must be a bare integer: "8080, 8081" fails on the space, and an empty value
        // fails on its single empty piece.
        String[] portsStr = map.get("ports").split(",");
        List<Integer> ports = new LinkedList<>();
        for (String port : portsStr) {
            ports.add(Integer.parseInt(port));
        }
        return ports;
    }

    private static Map<String, String> parseParams(String str) {
        try {
            URI uri1 = new URI(str);
            uri1.getQuery();
            return parseQuery(uri1);
        } catch (Exception e) {
            LOGGER.catching(e);
            throw new RuntimeException(e);
        }
    }

    private static Map<String, String> parseQuery(URI uri) {
        try {
            Map<String, String> queryParams = new LinkedHashMap<>();
            // parameters are read from the scheme-specific part, not the query
            final String queryString = uri.getRawSchemeSpecificPart();
            for (String kv : queryString.split("&")) {
                // Only the first "=" splits, so a value may itself contain "=". A pair with no "="
                // gives -1 and substring throws, failing the whole parse. A repeated key keeps its
                // last value.
                final int idx = kv.indexOf("=");
                final String key = URLDecoder.decode(kv.substring(0, idx), "UTF-8");
                final String value = URLDecoder.decode(kv.substring(idx + 1), "UTF-8");
                queryParams.put(key, value);
            }
            return queryParams;
        } catch (Exception e) {
            LOGGER.catching(e);
            throw new RuntimeException(e);
        }
    }
}
