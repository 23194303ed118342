package com.brisarex.dortara.dss.validation.requirements.tslstate;

import com.brisarex.dortara.dss.validation.requirements.tslstate.PersistedStateModel.DocumentDigest;
import com.brisarex.dortara.dss.validation.requirements.tslstate.PersistedStateModel.StateSnapshot;
import com.brisarex.dortara.dss.validation.requirements.tslstate.PersistedStateModel.TrustedList;

import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.spi.client.http.DSSFileLoader;
import eu.europa.esig.dss.spi.tsl.TrustedListsCertificateSource;
import eu.europa.esig.dss.spi.x509.CertificateSource;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Restores the Trusted List (TL) state from an authenticated local snapshot and
 * persists a new snapshot of a given TL state. Restore requires all of:
 * <ul>
 * <li>an HMAC integrity check with a per-installation key held in a DPAPI-protected key
 * file (Windows only);</li>
 * <li>a matching configuration fingerprint;</li>
 * <li>a capture time not in the future and an age cap
 * ({@code dortara.tsl.persistedState.maxAgeDays}, default 7 days);</li>
 * <li>no TL past its {@code NextUpdate} as recorded at capture time;</li>
 * <li>every TL document still matching its recorded digest.</li>
 * </ul>
 *
 * <p>The feature is opt-in and disabled by default. Any failure degrades to a miss and
 * never throws.</p>
 */
public final class PersistedTslState {

    private static final Logger LOG = LogManager.getLogger(PersistedTslState.class);

    private final StateStore store;
    private final DSSFileLoader fileLoader;
    private final String fingerprint;

    /**
     * @return the store, or {@code null} when the snapshot feature is disabled via
     *     {@code -Dqsign.tsl.persistedState} (default) or setting it up failed.
     */
    public static PersistedTslState create(String trustedListPath, String signatureAlgorithms, String signingKey,
            String trustedListMode, CertificateSource trustAnchorSource, DSSFileLoader fileLoader) {
        // Opt-in: anything but "true" (ignoring case) leaves the feature off and returns null.
        if (!Boolean.parseBoolean(System.getProperty("dortara.tsl.persistedState", "false"))) {
            return null;
        }
        try {
            return new PersistedTslState(trustedListPath, signatureAlgorithms, signingKey, trustedListMode,
                    trustAnchorSource, fileLoader);
        } catch (RuntimeException e) {
            LOG.warn("Persisted TSL state disabled ({})", e.getMessage());
            return null;
        }
    }

    private PersistedTslState(String trustedListPath, String signatureAlgorithms, String signingKey, String trustedListMode,
            CertificateSource trustAnchorSource, DSSFileLoader fileLoader) {
        Path anchor = Paths.get(trustedListPath);
        // The state directory sits next to the TL path, e.g. "/data/tl" becomes "/data/tl-state".
        this.store = new StateStore(anchor.resolveSibling(anchor.getFileName() + "-state"));
        this.fileLoader = fileLoader;
        this.fingerprint = configFingerprint(signatureAlgorithms, signingKey, trustedListMode, trustAnchorSource);
    }

    /**
     * Attempts to populate {@code target} from a valid persisted snapshot.
     *
     * @return {@code true} when the TL state was restored into {@code target};
     *     {@code false} on any miss.
     */
    public boolean restore(TrustedListsCertificateSource target) {
        long start = System.nanoTime();
        try {
            byte[] data = store.load();
            if (data == null) {
                // Covers a missing payload or MAC file, no key, or a MAC mismatch; the store
                // cannot tell them apart.
                return logMiss("absent_or_unauthenticated", start);
            }
            StateSnapshot snapshot = StateJson.deserialize(data);
            // Any change in algorithms, signing key, TL mode, anchor set or versions invalidates
            // the snapshot.
            if (!fingerprint.equals(snapshot.configFingerprint)) {
                return logMiss("config_fingerprint", start);
            }
            long now = System.currentTimeMillis();
            // A capture time later than now suggests the clock moved back, so age cannot be
            // trusted.
            if (snapshot.capturedAtMillis > now) {
                return logMiss("clock_rollback", start);
            }
            // With the default of 7 days, a snapshot aged 7 days plus 1 ms is rejected.
            if (now - snapshot.capturedAtMillis > maxAgeMillis()) {
                return logMiss("age_cap", start);
            }
            for (TrustedList tl : snapshot.trustedLists) {
                // A TL whose NextUpdate is at or before now must be fetched fresh; TLs with no
                // recorded NextUpdate do not block restore.
                if (tl.info != null && tl.info.nextUpdateMillis != null && tl.info.nextUpdateMillis <= now) {
                    return logMiss("next_update_expired", start);
                }
            }
            // Checked last because it reads every TL document through the loader, the most
            // expensive step.
            if (!documentsUnchanged(snapshot.documentDigests)) {
                return logMiss("digest_mismatch", start);
            }
            TslCacheConverter.fromCacheModel(snapshot).applyTo(target);
            long took = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            LOG.info("tsl.persisted_state outcome=hit duration_ms={} certs={} tls={}", took,
                    snapshot.certificates.size(), snapshot.trustedLists.size());
            return true;
        } catch (Throwable t) {
            LOG.info("tsl.persisted_state outcome=miss reason=load_error detail=\"{}\"", t.toString());
            // A snapshot that fails to apply is deleted so the next run starts clean.
            store.clear();
            return false;
        }
    }

    /**
     * Writes a snapshot of the given TL state; on any failure the stored snapshot is
     * deleted instead.
     */
    public void capture(TrustedListsCertificateSource source) {
        long start = System.nanoTime();
        try {
            // Built before any metadata is set; a TslCacheException here means this state cannot
            // be represented.
            StateSnapshot snapshot = TslCacheConverter.toCacheModel(source);
            snapshot.configFingerprint = fingerprint;
            snapshot.capturedAtMillis = System.currentTimeMillis();
            snapshot.appVersion = versionOf(PersistedTslState.class);
            snapshot.libraryVersion = versionOf(TrustedListsCertificateSource.class);
            // Digests are taken at capture time, so a TL document that changes later fails the
            // restore check.
            snapshot.documentDigests = collectDocuments(snapshot);
            store.save(StateJson.serialize(snapshot));
            long took = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            LOG.info("tsl.persisted_state outcome=captured duration_ms={} files={} certs={}", took,
                    snapshot.documentDigests.size(), snapshot.certificates.size());
        } catch (TslCacheConverter.TslCacheException e) {
            // The snapshot could not be built: this capture is skipped.
            LOG.info("tsl.persisted_state outcome=capture_skipped reason=\"{}\"", e.getMessage());
            store.clear();
        } catch (Throwable t) {
            LOG.warn("tsl.persisted_state outcome=capture_failed reason=\"{}\"", t.toString());
            store.clear();
        }
    }

    private boolean logMiss(String reason, long startNanos) {
        LOG.info("tsl.persisted_state outcome=miss reason={} duration_ms={}", reason,
                TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos));
        return false;
    }

    /**
     * A non-numeric property falls back to 7 days. Zero or negative values are accepted, and then
     * only a snapshot captured in the current millisecond can pass.
     */
    private static long maxAgeMillis() {
        try {
            long days = Long.parseLong(System.getProperty("dortara.tsl.persistedState.maxAgeDays", "7"));
            return TimeUnit.DAYS.toMillis(days);
        } catch (NumberFormatException e) {
            return TimeUnit.DAYS.toMillis(7);
        }
    }

    /** Digests every distinct TL document referenced by the snapshot. */
    private List<DocumentDigest> collectDocuments(StateSnapshot snapshot) {
        // LinkedHashSet removes duplicate URLs while keeping first-seen order, so each document is
        // digested once.
        LinkedHashSet<String> urls = new LinkedHashSet<>();
        for (TrustedList tl : snapshot.trustedLists) {
            if (tl.url != null) {
                urls.add(tl.url);
            }
        }
        List<DocumentDigest> result = new ArrayList<>();
        for (String url : urls) {
            DocumentDigest entry = new DocumentDigest();
            entry.documentUrl = url;
            entry.digest = digestDocument(url);
            result.add(entry);
        }
        return result;
    }

    private boolean documentsUnchanged(List<DocumentDigest> recorded) {
        // An empty or missing digest list never counts as unchanged, so a snapshot without digests
        // cannot restore.
        if (recorded == null || recorded.isEmpty()) {
            return false;
        }
        for (DocumentDigest entry : recorded) {
            String current;
            try {
                current = digestDocument(entry.documentUrl);
            } catch (RuntimeException e) {
                return false;
            }
            if (!current.equals(entry.digest)) {
                return false;
            }
        }
        return true;
    }

    /** Reads a TL document through the file loader and returns the Base64 SHA-256 of its raw bytes. */
    private String digestDocument(String url) {
        try {
            DSSDocument document = fileLoader.getDocument(url);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream is = document.openStream()) {
                byte[] buffer = new byte[65536];
                int read;
                // Loops until read returns -1, so partial reads are hashed with exactly the bytes
                // read.
                while ((read = is.read(buffer)) >= 0) {
                    digest.update(buffer, 0, read);
                }
            }
            return Base64.getEncoder().encodeToString(digest.digest());
        } catch (Exception e) {
            throw new IllegalStateException("Unable to digest TL document " + url + ": " + e.getMessage());
        }
    }

    /**
     * Fingerprint over the format version, the configuration values, the sorted anchor
     * certificates, and the application and library versions.
     */
    private static String configFingerprint(String signatureAlgorithms, String signingKey,
            String trustedListMode, CertificateSource trustAnchorSource) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // Leading format marker "1"; changing it invalidates every stored snapshot.
            md.update(String.valueOf(1).getBytes(StandardCharsets.UTF_8));
            md.update((byte) 0);
            update(md, signatureAlgorithms);
            update(md, signingKey);
            update(md, trustedListMode);
            List<String> anchors = new ArrayList<>();
            for (CertificateToken token : trustAnchorSource.getCertificates()) {
                anchors.add(Base64.getEncoder().encodeToString(token.getEncoded()));
            }
            // Sorting makes the hash independent of the order the anchor source returns
            // certificates.
            anchors.sort(String::compareTo);
            for (String anchor : anchors) {
                update(md, anchor);
            }
            update(md, versionOf(PersistedTslState.class));
            update(md, versionOf(TrustedListsCertificateSource.class));
            return Base64.getEncoder().encodeToString(md.digest());
        } catch (Exception e) {
            throw new IllegalStateException("Unable to compute config fingerprint: " + e.getMessage());
        }
    }

    /**
     * String.valueOf turns null into "null", so a null value hashes the same as the literal text
     * "null". The zero byte separates fields, so "ab"+"c" and "a"+"bc" hash differently.
     */
    private static void update(MessageDigest md, String value) {
        md.update(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
        md.update((byte) 0);
    }

    private static String versionOf(Class<?> clazz) {
        // Falls back to "unknown" when there is no manifest version, e.g. when running from
        // unpacked classes.
        String v = clazz.getPackage() == null ? null : clazz.getPackage().getImplementationVersion();
        return v == null ? "unknown" : v;
    }
}
