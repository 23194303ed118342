/*
 * Installs, detects and removes a root certificate in the user's macOS login keychain by running
 * the `security` command-line tool. storeCertificate writes the DER bytes to a fixed file and then
 * asks security to trust that file as a root, while hasCertificate and deleteCertificate look
 * certificates up by a fixed common name. Every external call goes through runProcess, which
 * captures combined output in a temp file under a timeout; runSecurityCommand also turns a
 * non-zero exit code into an IOException.
 */
package truststore.macos;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import truststore.TrustStore;

public class MacOsTrustStore implements TrustStore {

    private static final Logger log = LogManager.getLogger(MacOsTrustStore.class);

    /**
     * Fixed location that security add-trusted-cert reads from; each store overwrites the previous
     * content.
     */
    private static final Path caFile = Paths.get(
            System.getProperty("user.home"),
            "Library",
            "Application Support",
            "DortaRa",
            "dortara-ca.cer"
    );
    private static final String keychainPath = Paths.get(
            System.getProperty("user.home"),
            "Library",
            "Keychains",
            "login.keychain-db"
    ).toString();

    private void ensureCertDirectory() {
        try {
            // Creates the Application Support subdirectory on first use; createDirectories also
            // builds any missing parents.
            if (!Files.exists(caFile.getParent())) {
                Files.createDirectories(caFile.getParent());
            }
        } catch (IOException e) {
            log.error("Chyba pri vytváraní adresára pre certifikát: {}", e.getMessage(), e);
            throw new RuntimeException("Nepodarilo sa vytvoriť adresár pre certifikát.", e);
        }
    }

    @Override
    public void storeCertificate(String tag, byte[] certificate) {
        ensureCertDirectory();

        try {
            Files.write(caFile, certificate);

            // -r trustRoot marks the certificate as a trusted root, and the two -p options limit
            // that trust to the SSL and basic policies; a non-zero exit surfaces here as an
            // IOException wrapped in a RuntimeException.
            runSecurityCommand(
                    "security",
                    "add-trusted-cert",
                    "-r", "trustRoot",
                    "-p", "ssl",
                    "-p", "basic",
                    "-k", keychainPath,
                    caFile.toAbsolutePath().toString()
            );

        } catch (Exception e) {
            log.error("Chyba pri importe certifikátu na macOS: {}", e.getMessage(), e);
            throw new RuntimeException("Nepodarilo sa naimportovať certifikát na macOS.", e);
        }
    }

    @Override
    public boolean hasCertificate(String tag) {
        try {
            // find-certificate exits with 0 when a certificate with that common name is in the
            // keychain, so any other exit code reads as absent; only a failed start or a timeout
            // throws.
            return runProcess(30, "security", "find-certificate", "-c", "DortaRa Root Certificate", keychainPath).exitCode == 0;
        } catch (Exception e) {
            log.error("Chyba pri kontrole existencie certifikátu na macOS: {}", e.getMessage(), e);
            throw new RuntimeException("Chyba pri kontrole existencie certifikátu na macOS.", e);
        }
    }

    @Override
    public void deleteCertificate(String tag) {
        try {
            // Each matching copy is deleted by its SHA-1 hash, and -t also removes its trust
            // settings; with no matches the loop does nothing.
            for (final String hash : findCertificateHashes()) {
                runSecurityCommand("security", "delete-certificate", "-t", "-Z", hash, keychainPath);
            }
        } catch (Exception e) {
            log.error("Chyba pri odstraňovaní certifikátu z macOS store: {}", e.getMessage(), e);
            throw new RuntimeException("Nepodarilo sa odstrániť certifikát z macOS store.", e);
        }
    }

    /**
     * Checks with {@code security verify-cert} whether {@code certificate}, together with
     * {@code caCertificate}, is trusted for SSL on {@code localhost}.
     * <p>
     * On any failure other than a {@code NOT_TRUSTED} report the certificate is assumed
     * to be trusted.
     *
     * @return {@code false} only when the verification reports the certificate as not trusted
     */
    public boolean verifyTrust(byte[] certificate, byte[] caCertificate) {
        Path certPath = null;
        Path caPath = null;
        try {
            certPath = writePemFile(certificate);
            caPath = writePemFile(caCertificate);

            // Passing both files with -c lets the leaf and its CA form the chain, and -p ssl with
            // -s localhost checks the SSL policy for that host name.
            final CommandResult result = runProcess(30,
                    "security", "verify-cert",
                    "-c", certPath.toString(),
                    "-c", caPath.toString(),
                    "-p", "ssl",
                    "-s", "localhost");
            if (result.exitCode == 0) {
                return true;
            }
            // A trust failure is told apart from other errors only by the word NOT_TRUSTED
            // appearing in the combined output.
            if (result.output.contains("NOT_TRUSTED")) {
                log.info("DortaRa root certificate is in login keychain but not trusted: {}",
                        result.output);
                return false;
            }
            log.warn("Unexpected result of security verify-cert ({}): {}", result.exitCode,
                    result.output);
            return true;
        } catch (Exception e) {
            log.warn("Could not verify trust of DortaRa certificate", e);
            return true;
        } finally {
            // Runs on every path; deleteTempFile accepts the null left when writePemFile failed
            // before assigning.
            deleteTempFile(certPath);
            deleteTempFile(caPath);
        }
    }

    private static Path writePemFile(byte[] certificate) throws IOException {
        final Path file = Files.createTempFile("dortara-cert", ".pem");
        // Wraps the DER bytes in PEM armour with 64-character Base64 lines, so a 900-byte
        // certificate gives 1200 characters: 18 full lines and one of 48.
        final String pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
                .encodeToString(certificate)
                + "\n-----END CERTIFICATE-----\n";
        Files.write(file, pem.getBytes(StandardCharsets.US_ASCII));
        return file;
    }

    private static void deleteTempFile(Path file) {
        // Delete failures are only logged at debug, so cleanup never replaces the caller's result
        // or exception.
        if (file == null) return;
        try {
            Files.deleteIfExists(file);
        } catch (IOException e) {
            log.debug("Could not delete {}", file, e);
        }
    }

    private List<String> findCertificateHashes() throws IOException, InterruptedException {
        // -a lists every match and -Z adds a 'SHA-1 hash: ' line per certificate; an empty list
        // results when none match.
        final String output = runProcess(30, "security", "find-certificate", "-a", "-Z", "-c", "DortaRa Root Certificate", keychainPath).output;
        final List<String> hashes = new ArrayList<>();
        for (String line : output.split("\\R")) {
            if (line.startsWith("SHA-1 hash: ")) {
                hashes.add(line.substring("SHA-1 hash: ".length()).trim());
            }
        }
        return hashes;
    }

    private void runSecurityCommand(String... command) throws IOException, InterruptedException {
        final CommandResult result = runProcess(300, command);
        if (result.exitCode != 0) {
            log.error("Príkaz zlyhal s kódom: {}, výstup: {}", result.exitCode, result.output);
            throw new IOException("Príkaz zlyhal s kódom: " + result.exitCode);
        }
    }

    private static final class CommandResult {
        final int exitCode;
        final String output;

        CommandResult(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }
    }

    private static CommandResult runProcess(long timeoutSeconds, String... command) throws IOException, InterruptedException {
        // Output goes to a temp file rather than a pipe, so a process writing a lot cannot block
        // on a full buffer while waitFor is pending; stderr is merged into it.
        final Path outputFile = Files.createTempFile("dortara-security", ".log");
        try {
            final Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectOutput(outputFile.toFile())
                    .start();

            // On timeout the process is killed and an IOException raised; the message reads
            // command[0] and command[1], so every command needs at least two elements.
            if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new IOException("Príkaz " + String.join(" ", command[0], command[1]) + " neskončil do " + timeoutSeconds + " s.");
            }

            // Read only after waitFor returned true, so exitValue cannot throw for a still-running
            // process.
            final String output = new String(Files.readAllBytes(outputFile), StandardCharsets.UTF_8).trim();
            return new CommandResult(process.exitValue(), output);
        } finally {
            deleteTempFile(outputFile);
        }
    }
}
