/*
 * Runs an interactive OpenID Connect authorization-code login with PKCE and returns the resulting
 * tokens. Provider metadata is resolved once in the constructor, online first and from a bundled
 * JSON resource otherwise. authenticate starts a loopback HTTP listener, builds the redirect URI
 * from its port and stores it in a field read by the request builders, the callback handler and
 * the token request. It then opens the browser, awaits the callback, checks state, exchanges the
 * code and checks the ID token's nonce.
 */
package auth.oidc;

import com.nimbusds.jwt.JWT;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.oauth2.sdk.AuthorizationCode;
import com.nimbusds.oauth2.sdk.AuthorizationCodeGrant;
import com.nimbusds.oauth2.sdk.AuthorizationErrorResponse;
import com.nimbusds.oauth2.sdk.AuthorizationResponse;
import com.nimbusds.oauth2.sdk.AuthorizationSuccessResponse;
import com.nimbusds.oauth2.sdk.ErrorObject;
import com.nimbusds.oauth2.sdk.GeneralException;
import com.nimbusds.oauth2.sdk.ResponseType;
import com.nimbusds.oauth2.sdk.Scope;
import com.nimbusds.oauth2.sdk.TokenRequest;
import com.nimbusds.oauth2.sdk.TokenResponse;
import com.nimbusds.oauth2.sdk.http.HTTPResponse;
import com.nimbusds.oauth2.sdk.id.ClientID;
import com.nimbusds.oauth2.sdk.id.Issuer;
import com.nimbusds.oauth2.sdk.id.State;
import com.nimbusds.oauth2.sdk.pkce.CodeChallengeMethod;
import com.nimbusds.oauth2.sdk.pkce.CodeVerifier;
import com.nimbusds.openid.connect.sdk.AuthenticationRequest;
import com.nimbusds.openid.connect.sdk.Nonce;
import com.nimbusds.openid.connect.sdk.OIDCTokenResponse;
import com.nimbusds.openid.connect.sdk.OIDCTokenResponseParser;
import com.nimbusds.openid.connect.sdk.Prompt;
import com.nimbusds.openid.connect.sdk.op.OIDCProviderMetadata;
import com.nimbusds.openid.connect.sdk.token.OIDCTokens;
import com.sun.net.httpserver.HttpServer;

import java.awt.Desktop;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OidcLoginFlow {

    private static final Logger log = LogManager.getLogger(OidcLoginFlow.class);

    /**
     * openid is the scope that makes the provider issue an ID token, which verifyNonce later
     * reads; the same scope is sent again with the token request.
     */
    private static final Scope scope = new Scope("openid", "service");
    /**
     * S256 puts only the SHA-256 hash of the verifier in the browser request; the verifier itself
     * goes only in the token request.
     */
    private static final CodeChallengeMethod challengeMethod = CodeChallengeMethod.S256;

    private final String clientId;
    private final OIDCProviderMetadata metadata;
    /**
     * Not final: each authenticate call overwrites it with a URI built from that call's port.
     */
    private URI redirectUri;

    public OidcLoginFlow(String clientId, URI issuerUri) {
        this.clientId = clientId;
        this.metadata = resolveMetadata(issuerUri);
    }

    private OIDCProviderMetadata resolveMetadata(URI issuerUri) {
        try {
            return OIDCProviderMetadata.resolve(new Issuer(issuerUri));
        } catch (GeneralException | IOException e) {
            log.warn("Online OIDC metadata resolve failed for {}: {}", issuerUri, e.toString());
            // Offline fallback: try to load a JSON config by hostname from resources
            // e.g., /oidc/idp.example.com.json
            String resource = "/oidc/" + issuerUri.getHost() + ".json";
            // A missing resource yields a null stream, which skips the return and reaches the
            // throw below; a read or parse failure is logged and reaches it too, with the network
            // exception as cause.
            try (java.io.InputStream is = OidcLoginFlow.class.getResourceAsStream(resource)) {
                if (is != null) {
                    String json = new String(is.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                    return OIDCProviderMetadata.parse(json);
                }
            } catch (Exception ex) {
                log.warn("Fallback OIDC metadata not available at {}: {}", resource, ex.toString());
            }
            throw new RuntimeException("OIDC provider metadata resolution failed (network + no offline file at " + resource + ").", e);
        }
    }

    public OIDCTokens authenticate() throws URISyntaxException {
        // One verifier per login; its challenge and the verifier itself must come from this same
        // instance or the token exchange cannot match them.
        CodeVerifier codeVerifier = new CodeVerifier();
        HttpServer server = startLocalServer();
        // The URI can only be built once the OS has chosen the port, and must be stored before
        // buildAuthRequest and registerCallback read it.
        setRedirectUri(buildRedirectUri(server.getAddress().getPort()));

        try {
            AuthenticationRequest authRequest = buildAuthRequest(codeVerifier);
            CompletableFuture<String> future = registerCallback(server);
            // The callback context is registered before the browser opens, so a fast redirect back
            // cannot arrive before the handler exists.
            openBrowser(authRequest.toURI());
            AuthorizationResponse response = awaitResponse(future);

            verifyState(authRequest, response);
            AuthorizationCode authCode = extractAuthCode(response);

            OIDCTokenResponse tokenResponse = exchangeCode(authCode, codeVerifier);
            OIDCTokens tokens = tokenResponse.getOIDCTokens();
            verifyNonce(tokens, authRequest.getNonce());
            return tokens;

        } finally {
            server.stop(0);
        }
    }

    private HttpServer startLocalServer() {
        try {
            // Port 0 lets the OS pick a free port, so parallel logins on one machine do not
            // collide.
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.start();
            log.info("Local HTTP server started on port {}", server.getAddress().getPort());
            return server;
        } catch (IOException e) {
            log.error("Failed to start local HTTP server", e);
            throw new RuntimeException("Local HTTP server creation failed", e);
        }
    }

    private java.net.URI buildRedirectUri(int port) {
        try {
            // For port 51234 the result has host localhost, port 51234 and path /callback, which
            // is also the context path registered for the callback.
            return new java.net.URI("http", null, "localhost", port, "/callback", null, null);
        } catch(java.net.URISyntaxException ex) {
            log.error("Failed to create redirect URI", ex);
            throw new RuntimeException("Failed to create redirect URI", ex);
        }
    }

    private AuthenticationRequest buildAuthRequest(CodeVerifier verifier) {
        // Both are random per request; state comes back in the callback query for verifyState, and
        // the nonce inside the ID token for verifyNonce.
        State state = new State();
        Nonce nonce = new Nonce();
        // prompt=login asks the provider to make the user sign in again even if a session already
        // exists.
        return new AuthenticationRequest.Builder(
                new ResponseType(ResponseType.Value.CODE),
                scope,
                new ClientID(clientId),
                getRedirectUri())
                .endpointURI(metadata.getAuthorizationEndpointURI())
                .state(state)
                .nonce(nonce)
                .codeChallenge(verifier, challengeMethod)
                .prompt(new Prompt("login"))
                .build();
    }

    private CompletableFuture<String> registerCallback(HttpServer server) {
        CompletableFuture<String> future = new CompletableFuture<>();
        server.createContext(getRedirectUri().getPath(), ex -> {
            // The raw, still percent-encoded query is kept because AuthorizationResponse.parse
            // decodes it itself; only the first callback completes the future, later ones change
            // nothing.
            future.complete(ex.getRequestURI().getRawQuery());
            ex.getResponseHeaders().set("Location", "https://portal.example/mobile/login.html");
            // Length -1 sends no body; the 302 moves the browser off the loopback page to a fixed
            // portal page.
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        return future;
    }

    private void openBrowser(java.net.URI authUri) {
        try {
            Desktop.getDesktop().browse(authUri);
        } catch (IOException | UnsupportedOperationException e) {
            log.error("Failed to open browser for URI: {}", authUri, e);
            // No browser here (e.g. no desktop session): the listener keeps waiting, so the URL can be opened by hand.
            log.warn("Could not open browser. Please open this URL manually:\n{}", authUri);
        }
    }

    private AuthorizationResponse awaitResponse(CompletableFuture<String> future) {
        try {
            // Blocks up to 180 seconds; a timeout, an interrupt or a parse error all surface as
            // one RuntimeException.
            String query = future.get(180, TimeUnit.SECONDS);
            // The query is reattached to the redirect URI so the library can read code, state or
            // error from a full URI, e.g. the redirect URI plus ?code=abc&state=xyz.
            return AuthorizationResponse.parse(new java.net.URI(getRedirectUri() + "?" + query));
        } catch (Exception e) {
            throw new RuntimeException("Failed to capture authorization response", e);
        }
    }

    private void verifyState(AuthenticationRequest authRequest, AuthorizationResponse response) {
        // State is compared before success is checked, so even an error response must carry the
        // matching state to be reported as an authorization error.
        if (!authRequest.getState().equals(response.getState())) {
            log.error("State mismatch. Expected {}, got {}", authRequest.getState(), response.getState());
            throw new RuntimeException("Invalid state in OIDC response.");
        }
        if (!response.indicatesSuccess()) {
            // The cast holds because a response that does not indicate success is the error
            // subtype.
            AuthorizationErrorResponse error = (AuthorizationErrorResponse) response;
            log.error("Authorization failed: {}", error.getErrorObject());
            throw new RuntimeException("Authorization error: " + error.getErrorObject().getDescription());
        }
    }

    private AuthorizationCode extractAuthCode(AuthorizationResponse response) {
        // Only reached after verifyState has thrown for every non-success response, so this cast
        // holds.
        return ((AuthorizationSuccessResponse) response).getAuthorizationCode();
    }

    private OIDCTokenResponse exchangeCode(AuthorizationCode code, CodeVerifier verifier) {
        TokenRequest request = buildTokenRequest(code, verifier);
        HTTPResponse httpResponse = sendTokenRequest(request);
        return parseTokenResponse(httpResponse);
    }

    private TokenRequest buildTokenRequest(AuthorizationCode code, CodeVerifier verifier) {
        // Redirect URI and verifier must equal those of the authorization request, or the provider
        // refuses the code.
        return new TokenRequest(
                metadata.getTokenEndpointURI(),
                new ClientID(clientId),
                new AuthorizationCodeGrant(code, getRedirectUri(), verifier),
                scope);
    }

    private HTTPResponse sendTokenRequest(TokenRequest tokenRequest) {
        try {
            // Only I/O errors are caught here; the HTTP status is judged by parseTokenResponse.
            return tokenRequest.toHTTPRequest().send();
        } catch (IOException e) {
            log.error("I/O error while sending token request", e);
            throw new RuntimeException("Token request I/O error", e);
        }
    }

    private OIDCTokenResponse parseTokenResponse(HTTPResponse response) {
        try {
            // The OIDC parser yields an OIDCTokenResponse on success, which makes the cast below
            // valid, and an error response otherwise.
            TokenResponse parsed = OIDCTokenResponseParser.parse(response);
            if (!parsed.indicatesSuccess()) {
                ErrorObject error = parsed.toErrorResponse().getErrorObject();
                log.error("Token exchange failed: {}", error);
                throw new RuntimeException("Token exchange failed: " + error.getDescription());
            }
            return (OIDCTokenResponse) parsed;
        } catch (Exception e) {
            log.error("Failed to parse token response", e);
            throw new RuntimeException("Token response parsing failed", e);
        }
    }

	private void verifyNonce(OIDCTokens tokens, Nonce expectedNonce) {
	    try {
	        JWT idToken = tokens.getIDToken();
	        JWTClaimsSet claims = idToken.getJWTClaimsSet();
	        // A missing nonce claim gives null, which fails the equals below; a null ID token ends
	        // in the catch.
	        String actualNonce = claims.getStringClaim("nonce");

	        if (!expectedNonce.getValue().equals(actualNonce)) {
	            log.error("Nonce mismatch! Expected: {}, Found: {}", expectedNonce.getValue(), actualNonce);
	            throw new RuntimeException("Nonce mismatch in ID Token!");
	        }
	    } catch (Exception e) {
	        log.error("Failed to verify nonce from ID Token", e);
	        throw new RuntimeException("Failed to verify nonce from ID Token", e);
	    }
	}

    private java.net.URI getRedirectUri() {
        return redirectUri;
    }

    private void setRedirectUri(java.net.URI redirectUri) {
        this.redirectUri = redirectUri;
    }
}
