/*
 * Builds RESTEasy client proxies for one base URI that send a bearer token from the given provider
 * on every request. The SSL context is built once, from the system defaults, in the constructor
 * and is shared by all proxies, while each createProxy call builds a new client.
 */
package app.client;

import auth.token.TokenProvider;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.apache.hc.core5.ssl.SSLContexts;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.jboss.resteasy.client.jaxrs.internal.ResteasyClientBuilderImpl;

public class ClientFactory {
    private static final Logger logger = LogManager.getLogger(ClientFactory.class);
    private final URI uri;
    private final String token;
    private final TokenProvider tokenSupplier;
    private final SSLContext sslContext;

    public ClientFactory(URI uri, TokenProvider tokenSupplier, String token) {
        this.uri = uri;
        this.tokenSupplier = tokenSupplier;
        this.token = token;
        this.sslContext = createSslContext();
    }

    /**
     * A failure here surfaces as an unchecked exception from the constructor, so no factory exists
     * without an SSL context.
     */
    private SSLContext createSslContext() {
        try {
            return SSLContexts.createSystemDefault();
        } catch (Exception e) {
            logger.error("Failed to create SSL context", e);
            throw new RuntimeException("Failed to create SSL context", e);
        }
    }

    /**
     * Each proxy gets its own client, with a 5 second connect timeout, a 30 second read timeout,
     * wildcard hostname verification and the bearer filter registered.
     */
    public <T> T createProxy(Class<T> proxyInterface) {
        BearerAuthFilter bearerAuthFilter = new BearerAuthFilter(tokenSupplier);

        ResteasyClientBuilderImpl clientBuilder = new ResteasyClientBuilderImpl();

        return clientBuilder
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .sslContext(sslContext)
                .hostnameVerification(ResteasyClientBuilder.HostnameVerificationPolicy.WILDCARD)
                .register(bearerAuthFilter)
                .build()
                .target(uri)
                .proxy(proxyInterface);
    }
}
