/*
 * Table model listing certificates from the Windows personal certificate store through the JDK's
 * Windows-MY keystore type. The static listing loads the store without a stream or password and
 * logs every alias. It then maps the entries to certificate models and keeps only valid signing
 * certificates that are auto-signable and not expiring soon. The results go into a sorted set
 * keyed by common name, issuer and serial number, which also removes duplicates, and are returned
 * as a list.
 */
package app.provider;

import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.dortara.crypto.CertificateTypeChecker;
import com.brisarex.components.table.models.LoadingTableModel;
import com.brisarex.dortara.app.implementations.models.CertificateModel;
import com.google.common.base.Throwables;
import com.google.common.collect.FluentIterable;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WindowsStoreLoader extends LoadingTableModel<CertificateModel> {

    private static final Logger logger = LogManager.getLogger(WindowsStoreLoader.class);

    public WindowsStoreLoader() {
    }

    private static void logAliases(final Enumeration<String> aliases) {
        for (String alias : Collections.list(aliases)) {
            logger.info("Alias: {}", alias);
        }
    }

    @Override
    protected List<CertificateModel> loadItems() {
        // The table always asks for key entries only.
        return listWindowsCertificates(true);
    }

    public static List<CertificateModel> listWindowsCertificates(boolean includePrivateKeys) {
        final KeyStore localMSCAPIKeystore;
        try {
            localMSCAPIKeystore = KeyStore.getInstance("Windows-MY");
            // This keystore type takes no input stream or password, and passing null for both
            // loads it from the system store.
            localMSCAPIKeystore.load(null, null);
            // A fresh enumeration is fetched below, since logging drains this one.
            logAliases(localMSCAPIKeystore.aliases());

            return FluentIterable.from(Collections.list(localMSCAPIKeystore.aliases()))
                    .filter(alias -> {
                        try {
                            // With includePrivateKeys true only entries that hold a private key
                            // pass, and with false every alias passes.
                            return !includePrivateKeys || localMSCAPIKeystore.isKeyEntry(alias);
                        }
                        catch (KeyStoreException e) {
                            throw Throwables.propagate(e);
                        }
                    })
                    .transform(entry -> {
                        try {
                            // The entry's certificate is cast to X509Certificate and re-parsed
                            // from its encoded bytes.
                            X509Certificate cert = (X509Certificate)localMSCAPIKeystore.getCertificate(entry);
                            return CertificateModel.fromParsedCertificate(new CertificateHolder(cert.getEncoded()));
                        }
                        catch (CertificateEncodingException | KeyStoreException e) {
                            throw Throwables.propagate(e);
                        }
                    })
                    .filter(cert -> {
                        boolean isSignerCert = CertificateTypeChecker.check(cert.getParsedCertificate()).isSigningCertificate();
                        boolean isValid = cert.getParsedCertificate().getValidity().isValid();
                        // Being auto-signable is not enough on its own, because a certificate that
                        // expires soon is filtered out even though it is still valid.
                        boolean canAutoSign = CertificateTypeChecker.check(cert.getParsedCertificate()).isAutoSignable()
                                && !cert.getParsedCertificate().getValidity().isExpiringSoon();
                        return  isSignerCert && isValid && canAutoSign;
                    })
                    // entries with the same key are treated as duplicates
                    .toSortedSet(new Comparator() {

                        private String sortKey(final CertificateModel entry) {
                            // Because common name comes first in the concatenation, the set sorts
                            // mainly by common name, and certificates with equal concatenated keys
                            // count as a single entry.
                            return entry.getCommonName() + entry.getIssuer() + entry.getSerialNumber();
                        }

                        public int compareKeys(final CertificateModel e1, final CertificateModel e2) {
                            return sortKey(e1).compareTo(sortKey(e2));
                        }

                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareKeys((CertificateModel)o1, (CertificateModel)o2);
                        }
                    })
                    .asList()
            ;
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            // Keystore loading failures are rethrown unchecked, so callers see a RuntimeException
            // that wraps the cause.
            throw Throwables.propagate(e);
        }
    }
}
