/*
 * Table model listing the signing certificates held in a PKCS#12 file chosen by path. Setting the
 * path stores it and reloads, and loading asks the user for a password, opens the keystore and
 * turns the certificate of every key entry into a certificate model. Only currently valid
 * certificates that pass the signing-type check are kept. An empty path or a cancelled password
 * dialog yields an empty list, while a wrong password or any other load failure becomes a user
 * exception.
 */
package app.provider;

import app.ui.Services;
import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.dortara.crypto.CertificateTypeChecker;
import com.brisarex.components.CustomPinDialog;
import com.brisarex.components.table.models.LoadingTableModel;
import com.brisarex.dortara.app.implementations.models.CertificateModel;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class P12TokenLoader extends LoadingTableModel<CertificateModel> {

    private static final Logger logger = LogManager.getLogger(P12TokenLoader.class);

    /**
     * Null or empty means there is nothing to load; it is set through setKeystorePath.
     */
    private String keystorePath = null;

    public P12TokenLoader() {
    }

    public void setKeystorePath(String path) {
        keystorePath = path;
        // The path is assigned before the reload so the reload sees the new value.
        reload();
    }

    @Override
    protected List<CertificateModel> loadItems() {
        if (Strings.emptyToNull(keystorePath) == null) {
            return ImmutableList.of();
        }

        // An absent result is treated as a cancellation and leaves the table empty without
        // touching the file.
        Optional<KeyStore.PasswordProtection> pp = CustomPinDialog.showDialog(null);
        if (!pp.isPresent()) {
            return ImmutableList.of();
        }

        try {
            final KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // Try-with-resources closes the file stream whether loading succeeds or fails.
            try (final FileInputStream fis = new FileInputStream(keystorePath)) {
                try {
                    keyStore.load(fis, pp.get().getPassword());
                }
                catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    // A wrong password is recognised only by this text in the exception message
                    // and is then reported with the invalid-PIN message, while any other failure
                    // gets the generic P12 error.
                    if (e.getMessage() != null && e.getMessage().contains("keystore password was incorrect")) {
                        throw new DortaRaUserException(app.bundles.StringBundles.signServiceResultBundle.errorInvalidPin());
                    }
                    throw new DortaRaUserException("Pri načítavaní P12 tokenu nastala chyba.", e);
                }

                // Aliases without a private key are dropped first, so certificate-only entries
                // never appear, and entries whose certificate lookup returns null are dropped
                // afterwards.
                return Collections.list(keyStore.aliases()).stream()
                        .filter(alias -> {
                            try {
                                return keyStore.isKeyEntry(alias);
                            }
                            catch (KeyStoreException e) {
                                // Checked keystore exceptions inside the lambdas are rethrown
                                // unchecked so they can leave the stream.
                                throw Throwables.propagate(e);
                            }
                        })
                        .map(alias -> {
                            try {
                                return keyStore.getCertificate(alias);
                            }
                            catch (KeyStoreException e) {
                                throw Throwables.propagate(e);
                            }
                        })
                        .filter(Predicates.notNull())
                        .map(cert -> {
                            try {
                                return CertificateModel.fromParsedCertificate(CertificateHolder.parse(cert.getEncoded()));
                            }
                            catch (CertificateEncodingException e) {
                                throw Throwables.propagate(e);
                            }
                        })
                        .filter(cert -> cert.getParsedCertificate().getValidity().isValid())
                        .filter(cert -> CertificateTypeChecker.check(cert.getParsedCertificate()).isSigningCertificate())
                        .collect(Collectors.toList());
            }
        }
        catch (Exception e) {
            Throwables.propagate(e);
            return null;
        }
    }
}
