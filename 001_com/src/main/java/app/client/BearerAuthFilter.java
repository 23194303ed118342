/*
 * Adds a bearer Authorization header to every outgoing JAX-RS client request, asking the token
 * provider for a fresh token each time and replacing any Authorization header already set.
 */
package app.client;

import auth.token.TokenProvider;

import jakarta.ws.rs.client.ClientRequestContext;
import jakarta.ws.rs.client.ClientRequestFilter;

import java.io.IOException;

public class BearerAuthFilter implements ClientRequestFilter {

    private final TokenProvider tokenSupplier;

    public BearerAuthFilter(TokenProvider tokenSupplier) {
        this.tokenSupplier = tokenSupplier;
    }

    @Override
    public void filter(ClientRequestContext context) throws IOException {
        String token = this.tokenSupplier.getToken();
        context.getHeaders().putSingle("Authorization", "Bearer " + token);
    }
}
