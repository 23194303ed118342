/*
 * Keeps certificates in a Firefox profile's NSS database by running the NSS certutil program as a
 * child process. Storing first checks that the binary works. It then compares SHA-256 fingerprints
 * with any certificate already held under the same alias, and replaces that certificate only if it
 * differs. Every operation logs failures instead of throwing them. The nested CertutilLocator
 * finds the binary and the profile directories. Its runCommand is the single path for starting
 * certutil: it uses a timeout, reads stdout and stderr on separate threads, and returns the result
 * in a FirefoxCommandResult.
 */
package eldaren;

import com.brisarex.common.ApplicationDirectory;
import com.brisarex.dortara.qsigncommons.file.QTempFiles;
import com.brisarex.dortara.qsigncommons.osutils.OsUtil;
import com.google.common.collect.ImmutableList;

import truststore.TrustStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FirefoxCertificateImporter implements TrustStore {

    private static final Logger LOGGER = LogManager.getLogger(FirefoxCertificateImporter.class);

    private final String certutilPath;
    private final String profileName;

    public FirefoxCertificateImporter(String certutilPath, String profileName) {
        // Construction fails on every other operating system, so an instance can exist only on
        // Windows or macOS.
        if (!OsUtil.isWindows() && !OsUtil.isMac()) {
            throw new UnsupportedOperationException("Tento importer certifikatov je urceny iba pre Windows a macOS.");
        }
        this.certutilPath = certutilPath;
        this.profileName = profileName;
    }

    @Override
    public void storeCertificate(String alias, byte[] certBytes) {
        try {
            // The binary is checked on every store call by actually running it. A missing or
            // broken certutil makes the call a logged no-op and leaves the profile untouched.
            if (!CertutilLocator.isValidCertutil(Paths.get(certutilPath))) {
                LOGGER.warn("Firefox certificate import skipped. NSS certutil is not available.");
                return;
            }

            // Only raw certBytes are hashed here, while findFingerprint hashes the DER encoding
            // that the certificate parser re-creates. The two fingerprints are therefore equal
            // only when certBytes is that DER encoding. Any other encoding of the same certificate
            // leads to a delete followed by a re-import.
            String certFingerprint = sha256Fingerprint(certBytes);
            Optional<String> existingFingerprint = findFingerprint(alias);
            if (existingFingerprint.isPresent()) {
                if (existingFingerprint.get().equals(certFingerprint)) {
                    return;
                }

                // The old entry under this alias is removed before the new certificate is added.
                // If the delete fails, the method returns and the old certificate stays in place.
                FirefoxCommandResult deleteResult = runCertutil("-D", "-d", getProfileDatabaseDir(), "-n", alias);
                if (!deleteResult.isSuccess()) {
                    LOGGER.warn("Firefox certificate delete failed: profile={}, exitCode={}", profileName, deleteResult.exitCode);
                    return;
                }
            }

            File certFile = QTempFiles.createTempFile(certBytes);
            FirefoxCommandResult importResult = runCertutil(
                "-A",
                "-n", alias,
                "-t", "C,,",
                "-i", certFile.getAbsolutePath(),
                "-d", getProfileDatabaseDir()
            );
            if (!importResult.isSuccess()) {
                LOGGER.warn("Firefox certificate import failed: profile={}, exitCode={}", profileName, importResult.exitCode);
            }
        } catch (Exception e) {
            // Every exception, including a failed fingerprint or temporary-file step, stops here
            // and is only logged, so the caller is never interrupted.
            LOGGER.warn("Firefox certificate import failed for profile={}. DortaRa startup will continue.", profileName, e);
        }
    }

    @Override
    public boolean hasCertificate(String alias) {
        try {
            // The answer rests only on the exit code of a list command for this alias. A nonzero
            // exit, a timeout or an exception all count as not present.
            return runCertutil("-L", "-d", getProfileDatabaseDir(), "-n", alias).isSuccess();
        } catch (Exception e) {
            LOGGER.warn("Could not check Firefox certificate alias={} in profile={}", alias, profileName, e);
            return false;
        }
    }

    @Override
    public void deleteCertificate(String alias) {
        try {
            FirefoxCommandResult deleteResult = runCertutil("-D", "-d", getProfileDatabaseDir(), "-n", alias);
            if (!deleteResult.isSuccess()) {
                LOGGER.warn("Firefox certificate delete failed: profile={}, exitCode={}", profileName, deleteResult.exitCode);
            }
        } catch (Exception e) {
            LOGGER.warn("Could not delete Firefox certificate alias={} in profile={}", alias, profileName, e);
        }
    }

    private Optional<String> findFingerprint(String alias) throws Exception {
        // The -a flag asks for ASCII (PEM) output. Java's X.509 certificate factory parses that
        // form directly from the captured stdout bytes. A failed listing means there is no
        // certificate under the alias, and the caller then imports without deleting.
        FirefoxCommandResult listResult = runCertutil("-L", "-d", getProfileDatabaseDir(), "-n", alias, "-a");
        if (!listResult.isSuccess()) {
            return Optional.empty();
        }

        byte[] certBytes = CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(listResult.output))
            .getEncoded();
        return Optional.of(sha256Fingerprint(certBytes));
    }

    private String getProfileDatabaseDir() {
        // The "sql:" prefix tells NSS to use the SQLite database format (cert9.db) in the profile
        // directory given by profileName.
        return "sql:" + profileName;
    }

    /**
     * The certutil path always comes first in the command. Its parent directory is passed on so
     * that runCommand can put that directory at the front of the search paths.
     */
    private FirefoxCommandResult runCertutil(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(certutilPath);
        command.addAll(Arrays.asList(args));
        return CertutilLocator.runCommand(command, Paths.get(certutilPath).getParent());
    }

    /**
     * The hash is turned into uppercase hex pairs joined by colons. For example, the bytes 0x0A
     * and 0xFF give "0A:FF". A SHA-256 hash of 32 bytes gives a string of 95 characters.
     */
    private static String sha256Fingerprint(byte[] certBytes) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(certBytes);
        StringBuilder builder = new StringBuilder();
        for (byte value : hash) {
            if (builder.length() > 0) {
                builder.append(':');
            }
            builder.append(String.format("%02X", value));
        }
        return builder.toString();
    }

    /**
     * Holds the raw stdout bytes for certificate parsing, plus trimmed UTF-8 text of stdout and
     * stderr for marker matching.
     */
    static class FirefoxCommandResult {
        final int exitCode;
        final boolean timedOut;
        final byte[] output;
        final String stdoutText;
        final String stderrText;

        FirefoxCommandResult(int exitCode, boolean timedOut, byte[] output, String stdoutText, String stderrText) {
            this.exitCode = exitCode;
            this.timedOut = timedOut;
            this.output = output;
            this.stdoutText = stdoutText;
            this.stderrText = stderrText;
        }

        boolean isSuccess() {
            // A command that timed out never counts as a success, even though its exit code is set
            // to -1 and not 0.
            return exitCode == 0 && !timedOut;
        }
    }

    public static class CertutilLocator {

        /**
         * These are substrings looked for in certutil's help text. A match on any one of them is
         * enough.
         */
        private static final List<String> KNOWN_OUTPUT_MARKERS = ImmutableList.of(
            "Add a certificate",
            "List all certs",
            "-A",
            "-L"
        );

        /**
         * Vráti cestu k certutil podľa OS.
         * macOS hľadá bundled NSS certutil v nss/macos-arm64 alebo nss/macos-x64 podľa architektúry, potom v známych cestách a PATH.
         * Windows používa bundled certutil v adresári aplikácie.
         */
        public static String findCertutil() {
            // On macOS the first candidate that passes isValidCertutil is used. If none passes,
            // the bare name "certutil" is returned, and the process start later resolves it
            // through PATH.
            if (OsUtil.isMac()) {
                return findExecutable(getInstallDir(), System.getenv("PATH"))
                    .map(Path::toString)
                    .orElse("certutil");
            }

            // On every platform other than macOS, a fixed path inside the application directory is
            // returned without checking it. storeCertificate checks it before use.
            return Paths.get(ApplicationDirectory.getApplicationDirectory(), "certutil", "certutil.exe").toString();
        }

        private static Path getInstallDir() {
            // The install4j.appDir system property wins when it is set and not blank. Otherwise
            // the application directory is used.
            String appDir = System.getProperty("install4j.appDir");
            if (appDir != null && !appDir.trim().isEmpty()) {
                return Paths.get(appDir);
            }

            return Paths.get(ApplicationDirectory.getApplicationDirectory());
        }

        static Optional<Path> findExecutable(Path installDir, String pathEnv) {
            // Candidates are tried in list order, so an earlier valid binary hides all later ones.
            for (Path candidate : listCandidates(installDir, pathEnv)) {
                if (isValidCertutil(candidate)) {
                    return Optional.of(candidate);
                }
            }

            return Optional.empty();
        }

        static List<Path> listCandidates(Path installDir, String pathEnv) {
            return buildCandidates(installDir, pathEnv, System.getProperty("os.arch"));
        }

        /**
         * The search order is: the bundled arm64 build (only when the arch is aarch64 or arm64),
         * then the bundled x64 build, then /usr/local/bin, then /opt/homebrew/bin, then the first
         * hit on PATH. For example, an arch of "x86_64" skips the arm64 entry and starts with
         * nss/macos-x64/certutil.
         */
        static List<Path> buildCandidates(Path installDir, String pathEnv, String arch) {
            List<Path> candidates = new ArrayList<>();
            Path nssRoot = installDir.resolve("nss");

            if ("aarch64".equals(arch) || "arm64".equals(arch)) {
                candidates.add(nssRoot.resolve("macos-arm64").resolve("certutil").normalize());
            }
            candidates.add(nssRoot.resolve("macos-x64").resolve("certutil").normalize());

            candidates.add(Paths.get("/usr/local/bin/certutil"));
            candidates.add(Paths.get("/opt/homebrew/bin/certutil"));
            findOnPath("certutil", pathEnv).ifPresent(candidates::add);

            return candidates;
        }

        static boolean isValidCertutil(Path certutilPath) {
            try {
                if (!Files.isRegularFile(certutilPath) || !Files.isExecutable(certutilPath)) {
                    return false;
                }

                Path certutilDir = certutilPath.getParent();
                // The first probe is --build-flags. If it does not succeed, the -H help text is
                // tried next.
                FirefoxCommandResult buildFlagsResult = runCommand(ImmutableList.of(certutilPath.toString(), "--build-flags"), certutilDir);
                if (buildFlagsResult.isSuccess()) {
                    return true;
                }

                FirefoxCommandResult helpResult = runCommand(ImmutableList.of(certutilPath.toString(), "-H"), certutilDir);
                // The help command may exit with 1, so both 0 and 1 are accepted. The output must
                // also contain a known marker, so that an unrelated program named certutil is
                // rejected.
                return (helpResult.exitCode == 0 || helpResult.exitCode == 1) && matchesOutputMarkers(helpResult);
            } catch (Exception e) {
                return false;
            }
        }

        private static boolean matchesOutputMarkers(FirefoxCommandResult result) {
            // Stdout and stderr are joined because the help text may be written to either stream.
            String output = result.stdoutText + "\n" + result.stderrText;
            return KNOWN_OUTPUT_MARKERS.stream().anyMatch(output::contains);
        }

        static FirefoxCommandResult runCommand(List<String> command, Path certutilDir) throws IOException, InterruptedException {
            // Every command run through this overload gets a 15-second limit.
            return runCommand(command, certutilDir, 15);
        }

        static FirefoxCommandResult runCommand(List<String> command, Path certutilDir, long timeoutSeconds) throws IOException, InterruptedException {
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            if (certutilDir != null) {
                String dirPath = certutilDir.toString();
                // The binary's directory is put in front of any existing value, or becomes the
                // whole value if the variable is missing. This lets libraries bundled next to the
                // binary be found. For example, PATH "/usr/bin" with directory
                // "/app/nss/macos-arm64" becomes "/app/nss/macos-arm64:/usr/bin" on macOS.
                processBuilder.environment().merge("PATH", dirPath, (existing, added) -> added + File.pathSeparator + existing);
                processBuilder.environment().merge("DYLD_LIBRARY_PATH", dirPath, (existing, added) -> added + File.pathSeparator + existing);
            }
            Process process = processBuilder.start();
            // Closing stdin gives EOF to any prompt, so the child does not wait for input.
            process.getOutputStream().close();

            // Both streams are drained at the same time, so the child cannot block on a full pipe
            // buffer while the parent is waiting for it.
            FirefoxOutputCollector stdoutCollector = new FirefoxOutputCollector(process.getInputStream(), "stdout");
            FirefoxOutputCollector stderrCollector = new FirefoxOutputCollector(process.getErrorStream(), "stderr");
            stdoutCollector.start();
            stderrCollector.start();

            boolean finished = process.waitFor(timeoutSeconds, TimeUnit.SECONDS);
            if (!finished) {
                process.destroyForcibly();
            }
            // Each reader is joined for at most 5 seconds, so the captured output can be
            // incomplete if a stream stays open.
            stdoutCollector.join(5000);
            stderrCollector.join(5000);
            byte[] output = stdoutCollector.getOutput();
            byte[] stderrOutput = stderrCollector.getOutput();
            if (!finished) {
                LOGGER.warn("Command did not finish within {} s and was destroyed: {}", timeoutSeconds, command);
                // A timed-out run is returned as exit code -1 with timedOut set, together with
                // whatever output was captured.
                return new FirefoxCommandResult(-1, true, output, new String(output, StandardCharsets.UTF_8).trim(), new String(stderrOutput, StandardCharsets.UTF_8).trim());
            }

            return new FirefoxCommandResult(
                process.exitValue(),
                false,
                output,
                new String(output, StandardCharsets.UTF_8).trim(),
                new String(stderrOutput, StandardCharsets.UTF_8).trim()
            );
        }

        private static class FirefoxOutputCollector extends Thread {
            private final InputStream stream;
            private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            private FirefoxOutputCollector(InputStream stream, String name) {
                super("FirefoxCertutilOutputCollector-" + name);
                this.stream = stream;
                // Daemon threads, so a reader stuck on an open stream cannot keep the JVM from
                // exiting.
                setDaemon(true);
            }

            @Override
            public void run() {
                try {
                    byte[] data = new byte[4096];
                    int read;
                    while ((read = stream.read(data)) != -1) {
                        // The buffer is locked because getOutput may read it from another thread
                        // while this reader is still writing, for example after a join has timed
                        // out.
                        synchronized (buffer) {
                            buffer.write(data, 0, read);
                        }
                    }
                } catch (Exception e) {
                    LOGGER.warn("Could not read certutil output stream.", e);
                }
            }

            private byte[] getOutput() {
                synchronized (buffer) {
                    return buffer.toByteArray();
                }
            }
        }

        private static Optional<Path> findOnPath(String binaryName, String pathEnv) {
            // A null or blank PATH gives no candidate. Otherwise the first directory, in PATH
            // order, that holds a regular executable file with this name wins.
            if (pathEnv == null || pathEnv.trim().isEmpty()) {
                return Optional.empty();
            }

            for (String part : pathEnv.split(Pattern.quote(File.pathSeparator))) {
                Path candidate = Paths.get(part, binaryName);
                if (Files.isRegularFile(candidate) && Files.isExecutable(candidate)) {
                    return Optional.of(candidate);
                }
            }

            return Optional.empty();
        }

        public static List<String> findFirefoxProfiles() {
            Path profileRoot;

            if (OsUtil.isMac()) {
                profileRoot = Paths.get(
                    System.getProperty("user.home"),
                    "Library",
                    "Application Support",
                    "Firefox",
                    "Profiles"
                );
            } else {
                String appData = System.getenv("APPDATA");
                if (appData == null || appData.trim().isEmpty()) {
                    // Without APPDATA, no profile root can be formed, so the result is an empty
                    // list.
                    return Collections.emptyList();
                }
                profileRoot = Paths.get(appData, "Mozilla", "Firefox", "Profiles");
            }

            try {
                // find() is applied to the whole path string, so any path ending in cert followed
                // by digits and ".db" matches, for example cert9.db or cert8.db.
                Pattern certPattern = Pattern.compile(".*cert\\d+\\.db$");

                // Each match is turned into its parent directory, and duplicates are removed, so a
                // profile holding both cert8.db and cert9.db is listed once. An IOException, for
                // example a missing profile root, gives an empty list.
                return Files.find(
                    profileRoot,
                    2, // max depth: Profiles -> profile -> cert9.db
                    (path, attrs) -> certPattern.matcher(path.toString()).find()
                ).map(p -> p.getParent().toString())
                    .distinct()
                    .collect(Collectors.toList());
            } catch (IOException e) {
                return Collections.emptyList();
            }
        }
    }

}
