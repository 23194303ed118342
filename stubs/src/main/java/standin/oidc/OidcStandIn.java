// Stand-in for the OIDC identity provider (IAM) that the desktop signer's mobile signing logs in to
// (auth.oidc.OidcLoginFlow): discovery, authorization and token endpoints on loopback, served with
// the JDK's HTTP server. Not a real identity provider: every sign-in is granted to one test user.
package standin.oidc;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Realm issuer {@code http://127.0.0.1:<port><realm>} with Keycloak-like paths:
 * {@code /.well-known/openid-configuration}, {@code /protocol/openid-connect/auth} (redirects at
 * once to the redirect_uri with a code; {@code deny=<text>} in the query, or
 * {@link #setDenyLogin}, redirects with error access_denied instead),
 * {@code /protocol/openid-connect/token} (authorization_code grant with PKCE S256; access and ID
 * token are JWTs signed RS256 with a key made at start) and {@code /protocol/openid-connect/certs}.
 * Usage: {@code java standin.oidc.OidcStandIn <port> [realm]} (realm default /realms/dortara_realm).
 */
public class OidcStandIn implements AutoCloseable {

  public static final String DEFAULT_REALM = "/realms/dortara_realm";
  public static final String USER = "tester";

  private static class Grant {
    final String clientId;
    final String redirectUri;
    final String challenge;
    final String nonce;
    final String scope;

    Grant(String clientId, String redirectUri, String challenge, String nonce, String scope) {
      this.clientId = clientId;
      this.redirectUri = redirectUri;
      this.challenge = challenge;
      this.nonce = nonce;
      this.scope = scope;
    }
  }

  private final ObjectMapper mapper = new ObjectMapper();
  private final HttpServer server;
  private final String realm;
  private final RSAKey key;
  private final Map<String, Grant> codes = new ConcurrentHashMap<>();
  private volatile String denyLogin;
  private volatile long tokenLifetimeSeconds = 3600;

  public OidcStandIn(int port, String realm) throws IOException {
    this.realm = realm;
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      KeyPair pair = generator.generateKeyPair();
      key = new RSAKey.Builder((RSAPublicKey) pair.getPublic()).privateKey((RSAPrivateKey) pair.getPrivate())
          .keyID(UUID.randomUUID().toString()).algorithm(JWSAlgorithm.RS256).build();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext(realm + "/.well-known/openid-configuration", this::discovery);
    server.createContext(realm + "/protocol/openid-connect/auth", this::authorize);
    server.createContext(realm + "/protocol/openid-connect/token", this::token);
    server.createContext(realm + "/protocol/openid-connect/certs", this::certs);
  }

  public OidcStandIn start() {
    server.start();
    return this;
  }

  @Override
  public void close() {
    server.stop(0);
  }

  /** Base URL for the setting qmobileIamUrl (the realm goes into qmobileRealm). */
  public String getIamUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public String getIssuer() {
    return getIamUrl() + realm;
  }

  /** Non-null: every sign-in is refused with this description until set back to null. */
  public void setDenyLogin(String description) {
    this.denyLogin = description;
  }

  public void setTokenLifetimeSeconds(long seconds) {
    this.tokenLifetimeSeconds = seconds;
  }

  /** Checks signature, issuer and expiry of an access token issued here; returns its subject or null. */
  public String verifyAccessToken(String token) {
    try {
      SignedJWT jwt = SignedJWT.parse(token);
      JWTClaimsSet claims = jwt.getJWTClaimsSet();
      if (!jwt.verify(new RSASSAVerifier(key.toRSAPublicKey())) || !getIssuer().equals(claims.getIssuer())
          || claims.getExpirationTime() == null || claims.getExpirationTime().before(new Date())) {
        return null;
      }
      return claims.getSubject();
    } catch (Exception e) {
      return null;
    }
  }

  private void discovery(HttpExchange ex) throws IOException {
    String base = getIssuer() + "/protocol/openid-connect";
    Map<String, Object> doc = new LinkedHashMap<>();
    doc.put("issuer", getIssuer());
    doc.put("authorization_endpoint", base + "/auth");
    doc.put("token_endpoint", base + "/token");
    doc.put("jwks_uri", base + "/certs");
    doc.put("response_types_supported", List.of("code"));
    doc.put("subject_types_supported", List.of("public"));
    doc.put("id_token_signing_alg_values_supported", List.of("RS256"));
    doc.put("code_challenge_methods_supported", List.of("S256"));
    doc.put("grant_types_supported", List.of("authorization_code"));
    doc.put("token_endpoint_auth_methods_supported", List.of("none"));
    doc.put("scopes_supported", List.of("openid", "service"));
    send(ex, 200, mapper.writeValueAsBytes(doc));
  }

  /**
   * Any redirect_uri the request names is redirected to. OAuth 2.0 has a provider match it against
   * the client's registered redirect URIs, but this stub keeps no client registration.
   */
  private void authorize(HttpExchange ex) throws IOException {
    Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
    String redirectUri = q.get("redirect_uri");
    if (redirectUri == null || q.get("client_id") == null || !"code".equals(q.get("response_type"))) {
      send(ex, 400, "text/plain", "missing client_id, redirect_uri or response_type=code".getBytes(StandardCharsets.UTF_8));
      return;
    }
    StringBuilder target = new StringBuilder(redirectUri).append(redirectUri.contains("?") ? '&' : '?');
    String deny = q.get("deny") != null ? q.get("deny") : denyLogin;
    if (deny != null) {
      target.append("error=access_denied&error_description=").append(enc(deny));
    } else if (!"S256".equals(q.get("code_challenge_method")) || q.get("code_challenge") == null) {
      target.append("error=invalid_request&error_description=").append(enc("PKCE S256 code challenge required"));
    } else {
      // Codes stay in the map until they are redeemed and never expire. OAuth 2.0 requires an
      // authorization code to expire shortly after it is issued.
      String code = UUID.randomUUID().toString();
      codes.put(code, new Grant(q.get("client_id"), redirectUri, q.get("code_challenge"), q.get("nonce"), q.get("scope")));
      target.append("code=").append(code);
    }
    if (q.get("state") != null) {
      target.append("&state=").append(enc(q.get("state")));
    }
    ex.getResponseHeaders().set("Location", target.toString());
    ex.sendResponseHeaders(302, -1);
    ex.close();
  }

  private void token(HttpExchange ex) throws IOException {
    if (!"POST".equals(ex.getRequestMethod())) {
      send(ex, 405, "text/plain", new byte[0]);
      return;
    }
    Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    Grant grant = form.get("code") == null ? null : codes.remove(form.get("code"));
    if (!"authorization_code".equals(form.get("grant_type")) || grant == null) {
      tokenError(ex, "invalid_grant", "Unknown or used authorization code");
      return;
    }
    if (!grant.redirectUri.equals(form.get("redirect_uri")) || !grant.clientId.equals(form.get("client_id"))) {
      tokenError(ex, "invalid_grant", "redirect_uri or client_id differs from the authorization request");
      return;
    }
    try {
      String verifier = form.get("code_verifier");
      // RFC 7636 limits code_verifier to 43 to 128 characters. This stub does not check the
      // length; it only checks that the verifier's S256 hash equals the stored challenge.
      byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier == null ? new byte[0] : verifier.getBytes(StandardCharsets.US_ASCII));
      if (!Base64.getUrlEncoder().withoutPadding().encodeToString(hash).equals(grant.challenge)) {
        tokenError(ex, "invalid_grant", "PKCE verification failed");
        return;
      }
      Date now = new Date();
      Date exp = new Date(now.getTime() + tokenLifetimeSeconds * 1000);
      JWTClaimsSet access = new JWTClaimsSet.Builder().issuer(getIssuer()).subject(USER).audience(grant.clientId)
          .issueTime(now).expirationTime(exp).jwtID(UUID.randomUUID().toString())
          .claim("azp", grant.clientId).claim("scope", grant.scope).claim("preferred_username", USER).build();
      JWTClaimsSet.Builder id = new JWTClaimsSet.Builder().issuer(getIssuer()).subject(USER).audience(grant.clientId)
          .issueTime(now).expirationTime(exp).claim("preferred_username", USER);
      if (grant.nonce != null) {
        id.claim("nonce", grant.nonce);
      }
      Map<String, Object> body = new LinkedHashMap<>();
      body.put("access_token", sign(access));
      body.put("token_type", "Bearer");
      body.put("expires_in", tokenLifetimeSeconds);
      body.put("id_token", sign(id.build()));
      body.put("scope", grant.scope);
      send(ex, 200, mapper.writeValueAsBytes(body));
    } catch (Exception e) {
      tokenError(ex, "server_error", e.toString());
    }
  }

  private void certs(HttpExchange ex) throws IOException {
    send(ex, 200, new JWKSet(key.toPublicJWK()).toString().getBytes(StandardCharsets.UTF_8));
  }

  private String sign(JWTClaimsSet claims) throws JOSEException {
    SignedJWT jwt = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(key.getKeyID()).build(), claims);
    jwt.sign(new RSASSASigner(key));
    return jwt.serialize();
  }

  private void tokenError(HttpExchange ex, String error, String description) throws IOException {
    send(ex, 400, mapper.writeValueAsBytes(Map.of("error", error, "error_description", description)));
  }

  private static String enc(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8);
  }

  static Map<String, String> parseForm(String raw) {
    Map<String, String> out = new LinkedHashMap<>();
    if (raw == null || raw.isEmpty()) {
      return out;
    }
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
      out.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return out;
  }

  private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
    send(ex, status, "application/json", body);
  }

  private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", contentType);
    ex.getResponseHeaders().set("Cache-Control", "no-store");
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    if (body.length > 0) {
      try (OutputStream out = ex.getResponseBody()) {
        out.write(body);
      }
    }
    ex.close();
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8180;
    OidcStandIn idp = new OidcStandIn(port, args.length > 1 ? args[1] : DEFAULT_REALM).start();
    System.out.println("OIDC stand-in: qmobileIamUrl=" + idp.getIamUrl() + " qmobileRealm=" + idp.realm + " (issuer " + idp.getIssuer() + ")");
  }
}
