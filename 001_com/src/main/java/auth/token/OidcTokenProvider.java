/*
 * Caches one access token and obtains a new one through the interactive OIDC login whenever none
 * is cached or the cached one has reached its computed expiry. getToken and invalidate share the
 * object's lock, so a refresh finishes before another caller reads or clears the token.
 */
package auth.token;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.openid.connect.sdk.token.OIDCTokens;

import auth.oidc.OidcLoginFlow;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OidcTokenProvider implements TokenProvider {

    private static final Logger log = LogManager.getLogger(OidcTokenProvider.class);

    private final OidcLoginFlow loginFlow;
    private String cachedToken;
    /**
     * Epoch seconds from which the cached token counts as expired; zero forces a refresh.
     */
    private long expiresAt;

    public OidcTokenProvider(String clientId, URI issuerUri) {
        this.loginFlow = new OidcLoginFlow(clientId, issuerUri);
    }

    @Override
    public synchronized String getToken() {
        if (cachedToken == null || Instant.now().getEpochSecond() >= expiresAt) {
            refreshToken();
        }
        return cachedToken;
    }

    @Override
    public synchronized void invalidate() {
        cachedToken = null;
        expiresAt = 0;
    }

    private void refreshToken() {
        try {
            OIDCTokens tokens = loginFlow.authenticate();
            cachedToken = tokens.getAccessToken().getValue();

            // Decode payload without signature verification
            String[] parts = cachedToken.split("\\.");
            if (parts.length != 3) {
                log.error("Invalid JWT format: expected 3 parts, but got: {}", parts.length);
                throw new RuntimeException("Invalid JWT format: expected 3 parts, but got: " + parts.length + ".");
            }
            // Java's URL decoder accepts the unpadded base64url segments that JWTs use.
            byte[] payloadBytes = Base64.getUrlDecoder().decode(parts[1]);
            String payloadJson = new String(payloadBytes, StandardCharsets.UTF_8);
            JsonNode payload = new ObjectMapper().readTree(payloadJson);

            // Treat the token as expired one minute before its "exp" claim
            expiresAt = payload.get("exp").asLong() - 60;
        } catch (Exception e) {
            log.error("Token refresh failed", e);
            throw new RuntimeException("Failed to obtain access token", e);
        }
    }
}
