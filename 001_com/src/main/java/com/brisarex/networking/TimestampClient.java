package com.brisarex.networking;

import model.PanelModel;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.NetworkRunEntitySettings;
import com.brisarex.dortara.pkcs11.Pkcs11TokenLoginManager;
import com.brisarex.dortara.web.common.TimeStampServerInfo;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Klient na ziskavanie casovych peciatok zo vzdialeneho TSA servera.
 * Odosiela TSQ (Timestamp Query) poziadavky cez HTTP POST
 * a prijima odpovede s MIME typmi
 * "application/timestamp-query" (poziadavka) a "application/timestamp-reply" (odpoved).
 * Podporuje autentifikaciu menom a heslom a certifikatom (PEM, PKCS11 token, JKS).
 */
public class TimestampClient extends BaseHttpTransport {
    private static final Logger log = LogManager.getLogger(TimestampClient.class);

    private static final String TIMESTAMP_REQUEST_CONTENT_TYPE = "application/timestamp-query";
    private static final String TIMESTAMP_RESPONSE_CONTENT_TYPE = "application/timestamp-reply";

    private final TokenTimeStampServerInfo tsInfoV2;

    /**
     * Vytvori klienta pre komunikaciu s TSA serverom.
     *
     * @param networkRunEntitySettings nastavenia siete
     * @param tsInfoV2                 informacie o TSA serveri (URL a autentifikacia)
     */
    public TimestampClient(NetworkRunEntitySettings networkRunEntitySettings, TokenTimeStampServerInfo tsInfoV2) {
        super(networkRunEntitySettings, TIMESTAMP_REQUEST_CONTENT_TYPE);
        this.tsInfoV2 = tsInfoV2;
    }

    /**
     * Ziska casovu peciatku zo vzdialeneho TSA servera.
     * Odosiela TSQ (Timestamp Query) poziadavku cez HTTP POST a prijima odpoved.
     *
     * @param requestData data poziadavky, nemoze byt null
     * @return byte[] data prijatej casovej peciatky
     * @throws Exception ak poziadavka zlyha alebo su data null
     */
    public byte[] obtainTimestampToken(byte[] requestData) throws Exception {
        // A null body is rejected here, before any connection is opened.
        if (requestData == null) {
            throw new UnsupportedOperationException("requestData = null, but cannot be null");
        }
        // The target is always the URL from tsInfoV2. The request body goes out unchanged.
        return super.post(this.tsInfoV2.getUrl(), requestData);
    }


    /**
     * Nastavi SSL Socket Factory pre komunikaciu s TSA serverom.
     * Pri autentifikacii CERTIFICATE_TOKEN sa klientsky kluc berie z podpisoveho certifikatu,
     * z PKCS11 tokenu alebo z JKS keystore; inak sa server overuje zlozenym trust managerom.
     *
     * @param urlConnection HTTP connection pre konfiguraciu SSL
     * @throws Exception      ak nastane chyba pri konfiguracii SSL
     * @throws IllegalArgumentException ak chyba TokenLoginManager pre tokenovu autentifikaciu
     */
    @Override
    protected void initializeSSLSocketFactory(URLConnection urlConnection) throws Exception {
        // Client-key setup happens only for HTTPS with CERTIFICATE_TOKEN. The signer certificate
        // takes precedence over an enabled token, and the JKS branch is used only when neither
        // applies. Plain HTTP gets no socket factory at all.
        if (urlConnection instanceof HttpsURLConnection && tsInfoV2.getAuthentificationType() == TimeStampServerInfo.AuthentificationType.CERTIFICATE_TOKEN) {
            final SSLContext sslContext;
            if (tsInfoV2.getSignerCertificate() != null) {
                sslContext = SSLContext.getInstance("TLS");
                // The same array must be passed to both getJks and keyManagerFactory.init, or the
                // key cannot be recovered.
                final char[] keyStorePassword = new char[]{'a'};
                byte[] signerCertificate = tsInfoV2.getSignerCertificate();
                byte[] certificateChain = tsInfoV2.getCertificateChain();
                KeyStore keyStore = super.getJks(certificateChain, signerCertificate, keyStorePassword);
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
                keyManagerFactory.init(keyStore, keyStorePassword);

                X509Certificate loadCert = PanelModel.toX509Certificate(super.decodeFromPem(certificateChain));


                // The server is checked against the merged trust roots, not against the chain
                // placed in keyStore.
                TrustManager trustManagers[] = {buildMergedServerTrustManager()};
                sslContext.init(keyManagerFactory.getKeyManagers(), trustManagers, null);
            } else if (tsInfoV2.getEnabled()) {
                // A missing token login fails with IllegalArgumentException. A login of the wrong
                // type fails with UnsupportedOperationException.
                if (tsInfoV2.getTokenLogin() == null) {
                    throw new IllegalArgumentException("TokenLoginManager could not be null");
                }

                if (!(tsInfoV2.getTokenLogin() instanceof Pkcs11TokenLoginManager)) {
                    throw new UnsupportedOperationException("TokenLoginManager must be instance of Pkcs11TokenLoginManager");
                }
                Pkcs11TokenLoginManager helper = (Pkcs11TokenLoginManager) this.tsInfoV2.getTokenLogin();

                KeyStore.PasswordProtection userProtection = helper.getCkuUserPin(false);

                sslContext = TokenSslContextFactory.createSslContext(tsInfoV2.getPin(), userProtection, helper);
            } else {
                // The policy OID string is the JKS password, both for load and for the key manager
                // factory.
                final char[] keyStorePassword = tsInfoV2.getPolicyOid().toCharArray();
                sslContext = SSLContext.getInstance("TLS");
                final KeyStore keyStore = KeyStore.getInstance("JKS");
                keyStore.load(new ByteArrayInputStream(tsInfoV2.getCertificate()), keyStorePassword);
                final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
                keyManagerFactory.init(keyStore, keyStorePassword);
                final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Unlike the other branches, the server must chain to an entry in this same JKS.
                // The merged trust roots are not consulted here.
                trustManagerFactory.init(keyStore);
                sslContext.init(
                        keyManagerFactory.getKeyManagers(),
                        trustManagerFactory.getTrustManagers(),
                        null);
            }
            ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
        } else if (urlConnection instanceof HttpsURLConnection) {
            // No key managers are passed, so this class supplies no client key. Only the server is
            // verified.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Server sa overuje zlozenym trust managerom (JVM default, Windows-ROOT, pribalene TSA roots).
            TrustManager[] trustManagers = {buildMergedServerTrustManager()};
            sslContext.init(null, trustManagers, null);
            ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
        }
    }

    /**
     * Skladaj trust manager - validate TLS server certificate (TSA endpoint) against:
     * system default truststore + Windows-ROOT + bundled TSA roots.
     */
    static TrustManager buildMergedServerTrustManager() throws Exception {
        // The order is fixed: JVM default, then Windows-ROOT, then the bundled roots.
        // MergedTrustManager tries them in this order.
        java.util.List<X509TrustManager> managers = new java.util.ArrayList<>();

        // 1) Default JVM trust store.
        X509TrustManager defaultTm = extractX509TrustManager(null);
        if (defaultTm != null) managers.add(defaultTm);

        // 2) Windows-ROOT explicitne, ak je dostupny.
        try {
            // The Windows-ROOT store type exists only on Windows. Elsewhere getInstance throws,
            // and this source is skipped after a debug log.
            KeyStore winRoot = KeyStore.getInstance("Windows-ROOT");
            winRoot.load(null, null);
            X509TrustManager winTm = extractX509TrustManager(winRoot);
            if (winTm != null) managers.add(winTm);
        } catch (Exception ex) {
            log.debug("Windows-ROOT truststore nie je dostupny: {}", ex.getMessage());
        }

        // 3) Pribalene TSA roots z resource suboru.
        try {
            X509TrustManager bundled = bundledRootsTrustManager();
            if (bundled != null) managers.add(bundled);
        } catch (Exception ex) {
            log.debug("Bundlovane TSA roots sa nepodarilo nacitat: {}", ex.getMessage());
        }

        return new MergedTrustManager(managers);
    }

    /**
     * Returns null when the resource is absent or contains no certificates. In that case the
     * caller adds nothing.
     */
    private static X509TrustManager bundledRootsTrustManager() throws Exception {
        try (InputStream pemStream = TimestampClient.class.getResourceAsStream("/tsa-trust/ica-tsa-roots.pem")) {
            if (pemStream == null) return null;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Reads every certificate concatenated in the PEM file, not just the first.
            java.util.Collection<? extends Certificate> certs = cf.generateCertificates(pemStream);
            if (certs.isEmpty()) return null;
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            // A keystore must be loaded, here empty, before entries can be set.
            ks.load(null, null);
            int i = 0;
            for (Certificate c : certs) {
                // Aliases are tsa-root-0, tsa-root-1, and so on. Each certificate gets its own
                // entry, even a repeated one.
                ks.setCertificateEntry("tsa-root-" + (i++), c);
            }
            return extractX509TrustManager(ks);
        }
    }

    /**
     * Returns the first X509TrustManager the factory produces, or null if there is none.
     */
    private static X509TrustManager extractX509TrustManager(KeyStore ks) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }

    /**
     * X509TrustManager ktory akceptuje cert-chain ak ho validuje aspon jeden z vlozenych trust managerov (skusa v poradi).
     */
    private static class MergedTrustManager implements X509TrustManager {
        private final java.util.List<X509TrustManager> managers;

        MergedTrustManager(java.util.List<X509TrustManager> managers) {
            this.managers = managers;
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            CertificateException last = null;
            for (X509TrustManager tm : managers) {
                try {
                    tm.checkServerTrusted(chain, authType);
                    return;
                } catch (CertificateException ex) {
                    last = ex;
                }
            }
            // The last manager's failure is rethrown. An empty list produces a generic
            // CertificateException instead.
            throw last != null ? last : new CertificateException("Ziaden trust manager nie je k dispozicii");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            CertificateException last = null;
            for (X509TrustManager tm : managers) {
                try {
                    tm.checkClientTrusted(chain, authType);
                    return;
                } catch (CertificateException ex) {
                    last = ex;
                }
            }
            if (last != null) throw last;
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // This is a plain union of all managers' issuers. A root present in several stores
            // appears once per store.
            java.util.List<X509Certificate> all = new java.util.ArrayList<>();
            for (X509TrustManager tm : managers) {
                all.addAll(java.util.Arrays.asList(tm.getAcceptedIssuers()));
            }
            return all.toArray(new X509Certificate[0]);
        }
    }

    /**
     * Pridava Basic Authentication header pre USERNAME_PASSWORD autentifikaciu.
     *
     * @param connection HTTP connection pre pridanie headerov
     */
    @Override
    protected void addAuthHeaders(HttpURLConnection connection) {
        // The header is added only for USERNAME_PASSWORD with a non-empty password. A null or
        // empty password sends no Authorization header.
        if (this.tsInfoV2.getAuthentificationType() == TimeStampServerInfo.AuthentificationType.USERNAME_PASSWORD &&
                this.tsInfoV2.getPassword() != null &&
                !this.tsInfoV2.getPassword().isEmpty()) {
            // A null username becomes empty, giving ":password". For example, user "u" and
            // password "p" encode "u:p" to "Basic dTpw".
            final String password = (this.tsInfoV2.getUsername() == null ? "" : this.tsInfoV2.getUsername()) + ":" + this.tsInfoV2.getPassword();
            connection.setRequestProperty(
                    "Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)));
        }
    }

    /**
     * Vracia zoznam povolenych content typov pre odpoved TSA servera.
     *
     * @return List povolenych MIME typov (application/timestamp-reply), nie je null
     */
    @Override
    protected List<String> getAllowedResponseContentType() {
        // Only the timestamp-reply type is listed.
        return Arrays.asList(TIMESTAMP_RESPONSE_CONTENT_TYPE);
    }


}
