/*
 * Puts certificates into the Windows current-user Root store and reads them back. Imports first
 * run the Windows certutil program. If that fails or times out, the import goes through Java's
 * Windows-ROOT KeyStore. Lookups, deletions and replacements go only through that KeyStore, which
 * each public method loads lazily before use. Entries count as DortaRa root certificates when the
 * subject contains a fixed CN, and several methods treat those as matching whatever their alias.
 * Failures are wrapped in RuntimeException, except for unreadable entries in containsCertificate.
 */
package eldaren;

import com.brisarex.dortara.x509.CertificateHolder;

import truststore.TrustStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WindowsRootCertificateImporter implements TrustStore {

    private static final Logger LOGGER = LogManager.getLogger(WindowsRootCertificateImporter.class);

    /**
     * Created on first use by loadRootStore and then kept for the life of this instance.
     */
    private KeyStore rootStore = null;

    /**
     * Inicializuj store (ak je null)
     */
    private void loadRootStore() {
        try {
            if (rootStore == null) {
                // A Windows-ROOT KeyStore reads from the operating system store, so load needs no
                // stream and no password.
                rootStore = KeyStore.getInstance("Windows-ROOT");
                rootStore.load(null, null);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Import certifikátu do CurrentUser Root store cez certutil, pri zlyhaní cez Java Windows-ROOT store.
     */
    @Override
    public void storeCertificate(String alias, byte[] certBytes) {
        try {
            loadRootStore();

            // certutil takes a file path, so the bytes are written to a temporary file, which the
            // finally block deletes whatever the outcome.
            Path tempCert = Files.createTempFile("dortara-root-", ".cer");
            try {
                Files.write(tempCert, certBytes);
                WindowsCommandResult result = runCertutil(
                    new ProcessBuilder("certutil", "-user", "-addstore", "-f", "Root", tempCert.toString())
                        .redirectErrorStream(true)
                );

                if (result.timedOut) {
                    // The 60 logged here repeats the waitFor limit in runCertutil, so the two
                    // values must change together.
                    LOGGER.warn("certutil import to CurrentUser Root timed out after {} seconds. Falling back to Java Windows-ROOT import. Output: {}",
                        60L,
                        result.output);
                    importIntoKeyStore(alias, certBytes);
                } else if (result.exitCode != 0) {
                    LOGGER.warn("certutil import to CurrentUser Root failed with exit code {}. Falling back to Java Windows-ROOT import. Output: {}",
                        result.exitCode,
                        result.output);
                    // A nonzero exit also falls back. Exit code 0 leaves the KeyStore untouched.
                    importIntoKeyStore(alias, certBytes);
                }
            } finally {
                try {
                    Files.deleteIfExists(tempCert);
                } catch (Exception e) {
                    LOGGER.warn("Could not delete temporary DortaRa root certificate file: {}", tempCert, e);
                }
            }
        } catch (Exception e) {
            // This also wraps a failed fallback import. The temporary file has already been
            // removed by the inner finally block by this point.
            throw new RuntimeException(e);
        }
    }

    private static class WindowsCommandResult {
        private final int exitCode;
        private final boolean timedOut;
        private final String output;

        private WindowsCommandResult(int exitCode, boolean timedOut, String output) {
            this.exitCode = exitCode;
            this.timedOut = timedOut;
            this.output = output;
        }

        private static WindowsCommandResult timedOut(String output) {
            return new WindowsCommandResult(-1, true, output);
        }
    }

    private WindowsCommandResult runCertutil(ProcessBuilder processBuilder) throws Exception {
        Process process = processBuilder.start();

        WindowsOutputCollector outputCollector = new WindowsOutputCollector(process.getInputStream());
        outputCollector.start();

        // On timeout the process is killed, and the collector gets up to 5 seconds to finish. The
        // result then carries exit code -1 and whatever output was captured.
        boolean finished = process.waitFor(60, TimeUnit.SECONDS);
        if (!finished) {
            process.destroyForcibly();
            outputCollector.join(5000);
            return WindowsCommandResult.timedOut(outputCollector.getOutput());
        }

        outputCollector.join(5000);
        return new WindowsCommandResult(process.exitValue(), false, outputCollector.getOutput());
    }

    private void importIntoKeyStore(String alias, byte[] certBytes) throws Exception {
        // The entry is stored under the caller's alias as a trusted certificate entry, which takes
        // no protection parameter, hence the null.
        KeyStore.TrustedCertificateEntry entry = new KeyStore.TrustedCertificateEntry(CertificateHolder.parse(certBytes).toX509Certificate());
        rootStore.setEntry(alias, entry, null);
    }

    private static class WindowsOutputCollector extends Thread {
        private final InputStream stream;
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        private WindowsOutputCollector(InputStream stream) {
            super("WindowsCertutilOutputCollector");
            this.stream = stream;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                byte[] data = new byte[4096];
                int read;
                while ((read = stream.read(data)) != -1) {
                    buffer.write(data, 0, read);
                }
            } catch (Exception e) {
                LOGGER.warn("Could not read certutil output.", e);
            }
        }

        private String getOutput() {
            // The collected bytes are decoded as UTF-8 and trimmed before they are logged.
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim();
        }
    }

    /**
     * Skontroluj, či root store obsahuje certifikát s daným aliasom alebo DortaRa root certifikát
     */
    @Override
    public boolean hasCertificate(String alias) {
        try {
            loadRootStore();
            // Any error while listing or reading entries is wrapped and thrown, not reported as
            // false.
            Enumeration<String> aliases = rootStore.aliases();
            while (aliases.hasMoreElements()) {
                String currentAlias = aliases.nextElement();
                // Any certificate whose subject contains the DortaRa root CN counts as a match, even
                // under another alias.
                if (alias.equals(currentAlias) || isDortaRaRootCert(rootStore.getCertificate(currentAlias))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Skontroluj, či Windows Root store obsahuje konkrétny X509 certifikát.
     */
    public boolean containsCertificate(X509Certificate certificate) {
        // A null certificate is never found, and the store is not loaded.
        if (certificate == null) {
            return false;
        }

        try {
            loadRootStore();
            // The match compares encoded bytes, so the alias and the DortaRa subject check play no
            // part here.
            byte[] expectedCertBytes = certificate.getEncoded();

            Enumeration<String> aliases = rootStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                try {
                    Certificate currentCert = rootStore.getCertificate(alias);
                    if (currentCert instanceof X509Certificate && Arrays.equals(currentCert.getEncoded(), expectedCertBytes)) {
                        return true;
                    }
                } catch (Exception e) {
                    // An entry that cannot be read is logged and skipped, so it does not fail the
                    // whole search.
                    LOGGER.warn("Skipping unreadable certificate entry '{}' in Windows Root store.", alias, e);
                }
            }
            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Vymaž certifikát s daným aliasom a všetky DortaRa root certifikáty z Windows-ROOT
     */
    @Override
    public void deleteCertificate(String alias) {
        try {
            loadRootStore();
            // Matching aliases are collected first and deleted afterwards, so the store is not
            // changed while its aliases are being enumerated.
            List<String> aliasesToDelete = new ArrayList<>();
            Enumeration<String> aliases = rootStore.aliases();
            while (aliases.hasMoreElements()) {
                String currentAlias = aliases.nextElement();
                if (alias.equals(currentAlias) || isDortaRaRootCert(rootStore.getCertificate(currentAlias))) {
                    aliasesToDelete.add(currentAlias);
                }
            }
            for (String currentAlias : aliasesToDelete) {
                rootStore.deleteEntry(currentAlias);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Odstráň všetky DortaRa root certifikáty s daným aliasom alebo DN okrem zadaného certifikátu.
     */
    public void replaceCertificate(String alias, X509Certificate certificate) {
        // Keeps only the entries whose encoding equals the given certificate. It deletes every
        // other entry that matches the alias or the DortaRa subject, and never adds anything. For
        // example, if alias "a" holds an old DortaRa root and alias "b" holds the given
        // certificate, "a" is deleted and "b" stays. A null alias causes an exception that is
        // wrapped and thrown.
        try {
            loadRootStore();
            byte[] expectedCertBytes = certificate == null ? null : certificate.getEncoded();
            List<String> aliasesToDelete = new ArrayList<>();
            Enumeration<String> aliases = rootStore.aliases();
            while (aliases.hasMoreElements()) {
                String currentAlias = aliases.nextElement();
                Certificate currentCertificate = rootStore.getCertificate(currentAlias);
                boolean sameAlias = alias.equals(currentAlias);
                boolean sameDn = isDortaRaRootCert(currentCertificate);
                if (!sameAlias && !sameDn) {
                    continue;
                }
                // A null certificate deletes every entry that matches by alias or DortaRa DN.
                // Entries that are not X.509 are always deleted.
                if (expectedCertBytes == null || !(currentCertificate instanceof X509Certificate)) {
                    aliasesToDelete.add(currentAlias);
                    continue;
                }

                // The comparison uses the encoded bytes, so an entry holding the same certificate
                // under a different alias is kept.
                boolean sameCertificate = Arrays.equals(currentCertificate.getEncoded(), expectedCertBytes);
                if (!sameCertificate) {
                    aliasesToDelete.add(currentAlias);
                }
            }
            for (String currentAlias : aliasesToDelete) {
                rootStore.deleteEntry(currentAlias);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private boolean isDortaRaRootCert(Certificate certificate) {
        // This also returns false for null, because instanceof is false for null.
        if (!(certificate instanceof X509Certificate)) {
            return false;
        }

        // A substring test, so a subject like "CN=DortaRa Root Certificate 2" also matches.
        String subjectDn = ((X509Certificate) certificate).getSubjectX500Principal().getName();
        // getName() returns the subject in RFC 2253 form without spaces after commas. For example,
        // "CN=DortaRa Root Certificate,O=X" matches here.
        return subjectDn.contains("CN=DortaRa Root Certificate");
    }

}
