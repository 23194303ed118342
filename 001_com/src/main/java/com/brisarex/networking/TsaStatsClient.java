/*
 * Fetches TSA credit statistics with an HTTPS GET to a fixed stats URL and maps the JSON body to
 * CreditInfo with Jackson. fetchStats builds a new StatsRequestClient on each call; that client
 * inherits its transport from BaseHttpTransport and overrides only how the TLS socket factory is
 * set up. For certificate authentication, the client key comes from a PEM chain, a PKCS11 token or
 * a JKS keystore, checked in that order. The server is checked with TimestampClient's merged trust
 * manager. Key managers built from a keystore are pinned to its first alias, and isTsaUrl tells
 * callers whether a URL names the same TSA base.
 */
package com.brisarex.networking;

import com.brisarex.KeyStoreUtils;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.NetworkRunEntitySettings;
import com.brisarex.dortara.pkcs11.Pkcs11TokenLoginManager;
import com.brisarex.dortara.web.common.CreditInfo;
import com.brisarex.dortara.web.common.TimeStampServerInfo;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.net.Socket;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedKeyManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Klient pre ziadosti o statistiku TSA kreditov (/stats).
 * Pri autentifikacii certifikatom pouziva PEM certifikat, PKCS11 token alebo JKS keystore.
 */
public class TsaStatsClient {
    private static final Logger log = LogManager.getLogger(TsaStatsClient.class);
    private final ObjectMapper objectMapper = new ObjectMapper();

    private static final String TSA_STATS_URL = "https://tsp.vendor.example/stats";
    private static final String TSA_BASE_URL = "https://tsp.vendor.example/tsa";

    public static boolean isTsaUrl(String url) {
        if (url == null) return false;
        return normalizeUrl(url).equals(normalizeUrl(TSA_BASE_URL));
    }

    /**
     * Trims whitespace, lowercases with Locale.ROOT so the default locale's case rules cannot
     * change the result, and strips every trailing slash, so ".../tsa//" becomes ".../tsa". Query
     * strings and explicit ports are left as they are, so they still make URLs differ.
     */
    private static String normalizeUrl(String url) {
        String out = url.trim().toLowerCase(Locale.ROOT);
        while (out.endsWith("/")) {
            out = out.substring(0, out.length() - 1);
        }
        return out;
    }

    /**
     * A new client per call means tsInfo and settings are read again each time. Network, TLS and
     * JSON mapping failures all propagate to the caller.
     */
    public CreditInfo fetchStats(TokenTimeStampServerInfo tsInfo, NetworkRunEntitySettings settings) throws Exception {
        StatsRequestClient client = new StatsRequestClient(settings, tsInfo);
        byte[] body = client.download(TSA_STATS_URL);
        return objectMapper.readValue(body, CreditInfo.class);
    }

    private static final class StatsRequestClient extends BaseHttpTransport {
        private final TokenTimeStampServerInfo tsInfo;

        StatsRequestClient(NetworkRunEntitySettings settings, TokenTimeStampServerInfo tsInfo) {
            // No request content type is given; download calls get, which takes only a URL.
            super(settings, null);
            this.tsInfo = tsInfo;
        }

        byte[] download(String url) throws Exception {
            return super.get(url);
        }

        @Override
        protected void initializeSSLSocketFactory(URLConnection urlConnection) throws Exception {
            // Only an HTTPS connection with CERTIFICATE_TOKEN authentication gets a custom socket
            // factory. Every other connection keeps whatever factory it already has.
            if (urlConnection instanceof HttpsURLConnection && tsInfo.getAuthentificationType() == TimeStampServerInfo.AuthentificationType.CERTIFICATE_TOKEN) {
                final SSLContext sslContext;
                // A signer certificate takes precedence over a token, and the JKS keystore is used
                // only when neither a signer certificate nor an enabled token is present.
                if (tsInfo.getSignerCertificate() != null) {
                    sslContext = createCertificateContext();
                } else if (tsInfo.getEnabled()) {
                    sslContext = createTokenContext();
                } else {
                    sslContext = createJksContext();
                }
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
            }
        }

        private SSLContext createCertificateContext() throws Exception {
            // The same char array protects the keystore and is passed to createKeyManagers. The
            // two must match, or the key manager factory cannot unlock the key entry.
            final char[] keyStorePassword = new char[]{'a'};
            byte[] certificateChain = tsInfo.getCertificateChain();
            byte[] signerCertificate = tsInfo.getSignerCertificate();
            KeyStore keyStore = KeyStoreUtils.createKeyStore(certificateChain, signerCertificate, "certificate", keyStorePassword);

            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            TrustManager[] trustManagers = {TimestampClient.buildMergedServerTrustManager()};
            KeyManager[] keyManagers = createKeyManagers(keyStore, keyStorePassword);

            sslContext.init(keyManagers, trustManagers, null);
            return sslContext;
        }

        private SSLContext createTokenContext() throws Exception {
            // instanceof is also false for null, so a missing token login manager ends here with
            // UnsupportedOperationException, not the IllegalArgumentException that TimestampClient
            // throws for null.
            if (!(tsInfo.getTokenLogin() instanceof Pkcs11TokenLoginManager)) {
                throw new UnsupportedOperationException("TokenLoginManager must be instance of Pkcs11TokenLoginManager");
            }
            Pkcs11TokenLoginManager helper = (Pkcs11TokenLoginManager) tsInfo.getTokenLogin();
            KeyStore.PasswordProtection userProtection = helper.getCkuUserPin(false);

            return TokenSslContextFactory.createSslContext(tsInfo.getPin(), userProtection, helper);
        }

        private SSLContext createJksContext() throws Exception {
            // The keystore password is the policy OID string, so a null OID fails with
            // NullPointerException. Here the JKS entries provide only the client key; server trust
            // comes from the merged trust manager, not from this keystore.
            final char[] keyStorePassword = tsInfo.getPolicyOid().toCharArray();
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            final KeyStore keyStore = KeyStore.getInstance("JKS");
            try (ByteArrayInputStream ks = new ByteArrayInputStream(tsInfo.getCertificate())) {
                keyStore.load(ks, keyStorePassword);
            }

            TrustManager[] trustManagers = {TimestampClient.buildMergedServerTrustManager()};
            KeyManager[] keyManagers = createKeyManagers(keyStore, keyStorePassword);

            sslContext.init(keyManagers, trustManagers, null);
            return sslContext;
        }

        @Override
        protected List<String> getAllowedResponseContentType() {
            return null;
        }
    }

    // Key managery vzdy ponuknu prvy alias z keystore ako klientsky certifikat.
    private static KeyManager[] createKeyManagers(KeyStore keyStore, char[] password) throws Exception {
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
        keyManagerFactory.init(keyStore, password);
        // Only the first alias from the enumeration is used, and its order depends on the keystore
        // implementation. If the keystore has no aliases, alias stays null and the factory's
        // managers are returned unwrapped.
        String alias = null;
        Enumeration<String> aliases = keyStore.aliases();
        if (aliases.hasMoreElements()) {
            alias = aliases.nextElement();
        }
        KeyManager[] managers = keyManagerFactory.getKeyManagers();
        if (alias != null) {
            for (int i = 0; i < managers.length; i++) {
                // Wrapping replaces elements of the returned array in place. Managers that are not
                // X509ExtendedKeyManager are passed through unchanged.
                if (managers[i] instanceof X509ExtendedKeyManager) {
                    managers[i] = new AliasPinnedKeyManager((X509ExtendedKeyManager) managers[i], alias);
                }
            }
        }
        return managers;
    }

    /**
     * Both client alias choosers return the fixed alias and ignore the requested key types,
     * issuers, socket and engine. So the pinned certificate is offered even when the server lists
     * other issuers. Every other call goes to the delegate, including the chain and key lookups
     * the TLS stack makes for that alias.
     */
    private static final class AliasPinnedKeyManager extends X509ExtendedKeyManager {
        private final X509ExtendedKeyManager delegate;
        private final String alias;

        AliasPinnedKeyManager(X509ExtendedKeyManager delegate, String alias) {
            this.delegate = delegate;
            this.alias = alias;
        }

        @Override
        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
            return alias;
        }

        @Override
        public String chooseEngineClientAlias(String[] keyType, Principal[] issuers, javax.net.ssl.SSLEngine engine) {
            return alias;
        }

        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return delegate.chooseServerAlias(keyType, issuers, socket);
        }

        @Override
        public String chooseEngineServerAlias(String keyType, Principal[] issuers, javax.net.ssl.SSLEngine engine) {
            return delegate.chooseEngineServerAlias(keyType, issuers, engine);
        }

        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            return delegate.getCertificateChain(alias);
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return delegate.getClientAliases(keyType, issuers);
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return delegate.getServerAliases(keyType, issuers);
        }

        @Override
        public java.security.PrivateKey getPrivateKey(String alias) {
            return delegate.getPrivateKey(alias);
        }
    }
}
