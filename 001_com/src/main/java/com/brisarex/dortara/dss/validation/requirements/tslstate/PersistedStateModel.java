/*
 * Plain public-field classes that make up the tree one TL state snapshot is written as and read
 * back from, plus two map-copy helpers. StateSnapshot is the root: it holds the trusted lists,
 * each with its validity, scheme info and signature; the service providers, whose groups hold
 * service details with nested extension trees; and per-certificate position ranges and status
 * periods. PersistedTslState's capture stamps the fingerprint, capture time, versions and document
 * digests onto a built snapshot, and restore checks those same fields before applying it. Because
 * of the NON_NULL inclusion, null fields are left out of the JSON, while primitive fields are
 * always written.
 */
package com.brisarex.dortara.dss.validation.requirements.tslstate;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializable mirror object graph of one TL state. It is stored as JSON whose HMAC
 * is verified before it is parsed; field names are the Java field names and unknown
 * properties are rejected.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
final class PersistedStateModel {

    static final class StateSnapshot {
        public int formatVersion;
        /** Application version that wrote the snapshot. */
        public String appVersion;
        /** DSS library version that wrote the snapshot. */
        public String libraryVersion;
        /**
         * Restore treats the snapshot as a miss unless this equals the fingerprint computed for
         * the current configuration; capture overwrites whatever value the snapshot already had.
         */
        public String configFingerprint;
        /** Wall-clock capture time; compared against the local clock on restore. */
        public long capturedAtMillis;

        /** Per-file raw-byte digests of the TL documents. */
        public List<DocumentDigest> documentDigests = new ArrayList<>();
        /**
         * Restore misses when any entry's info.nextUpdateMillis is at or before now; capture
         * derives documentDigests from the distinct non-null url values of these entries, in
         * first-seen order.
         */
        public List<TrustedList> trustedLists = new ArrayList<>();
        public List<Integer> sequenceNumbers = new ArrayList<>();
        public List<Integer> sequenceFlags = new ArrayList<>();

        public List<ServiceProvider> serviceProviders = new ArrayList<>();
        public List<List<ServiceDetails>> serviceDetailGroups = new ArrayList<>();

        public List<CertificateInfo> certificates = new ArrayList<>();
    }

    static final class DocumentDigest {
        public String documentUrl;
        /** Base64 SHA-256 over the raw file bytes. */
        public String digest;
    }

    static final class TrustedList {
        public String name;
        public String url;
        public String territory;
        public Map<String, String> attributes;

        public List<Integer> indexes;
        public List<Integer> flags;

        public ValidityPeriod validity;
        public TrustedListInfo info;
        public SignatureInfo signature;
    }

    static final class ValidityPeriod {
        /**
         * Boxed so that an unknown bound can be null and left out of the JSON rather than written
         * as 0.
         */
        public Long notBeforeMillis;
        public Long notAfterMillis;
    }

    static final class TrustedListInfo {
        public Long sequenceNumber;
        public Integer majorVersion;
        public Integer minorVersion;
        public String schemeType;
        public Long issueDateMillis;
        /**
         * A null value skips this list in restore's next-update check; a value equal to the
         * current time already counts as expired.
         */
        public Long nextUpdateMillis;
        public List<String> pointers;
        public List<String> countries;
        public String territory;
        public List<String> serviceTypes;
        public List<ServiceProvider> serviceProviders;
        public List<OtherPointer> services;
        public List<OtherPointer> archivedServices;
    }

    static final class OtherPointer {
        public String name;
        public String type;
        public String status;
        public String statusDate;
        public List<String> certificates;
        public Map<String, List<String>> additionalInfo;
        public Map<String, List<String>> history;
    }

    static final class SignatureInfo {
        public Long signedAtMillis;
        public String signatureAlgorithm;
        public String signerName;
        public Long validUntilMillis;
        public String issuer;
        public List<String> chain;
    }

    static final class ServiceProvider {
        public Map<String, List<String>> names;
        public Map<String, List<String>> tradeNames;
        public List<String> urls;
        public Map<String, String> addresses;
        public Map<String, List<String>> informationUris;
        public Map<String, String> attributes;
        public String countryCode;
        public List<ServiceGroup> groups;
    }

    static final class ServiceGroup {
        public List<String> serviceTypes;
        public List<ServiceDetails> details;
    }

    static final class ServiceDetails {
        public Map<String, List<String>> names;
        public String type;
        public String status;
        public Long statusStartMillis;
        public Long statusEndMillis;
        public Long expiryMillis;
        public List<String> certificateDigests;
        public List<String> history;
        public List<ExtensionEntry> extensions;
    }

    static final class ExtensionEntry {
        public List<String> values;
        public boolean critical;
        public ExtensionNode content;
    }

    static final class ExtensionNode {
        public String oid;
        public String name;
        /**
         * Child nodes of the same type, so an extension's content can nest to any depth.
         */
        public List<ExtensionNode> children;
        public String value;
        public Boolean qualified;
        public String qualifier;
        public String kind;
        public String uri;
        public String category;
        public String roles;
        public List<String> subjectAttributes;
        public List<String> purposes;
    }

    static final class CertificateInfo {
        public String digest;
        public List<PositionRange> positions;
        public List<CertificateStatus> statuses;
    }

    static final class PositionRange {
        public Integer index;
        /**
         * Unlike index, these are primitives: a property missing from the JSON leaves them at 0,
         * and they are always written.
         */
        public int start;
        public int end;
        public int length;
    }

    static final class CertificateStatus {
        public boolean active;
        public Long fromMillis;
        public Long toMillis;
    }

    /** Copies a map into an insertion-ordered map; {@code null} stays {@code null}. */
    static <K, V> Map<K, V> copyMap(Map<K, V> source) {
        // Shallow copy: keys and values are shared with the source, and the new map iterates in
        // the source's order.
        return source == null ? null : new LinkedHashMap<>(source);
    }

    /**
     * Copies a map of strings or of string lists; list values are copied too. {@code null} stays
     * {@code null}.
     */
    @SuppressWarnings("unchecked")
    static <V> Map<String, V> copyStrings(Map<String, V> source) {
        if (source == null) {
            return null;
        }
        Map<String, V> target = new LinkedHashMap<>();
        for (Map.Entry<String, V> entry : source.entrySet()) {
            V value = entry.getValue();
            // Only a top-level List value is replaced by a new ArrayList; its elements and any
            // non-list values stay shared. For example, a source {"en": [a, b]} yields a target
            // whose "en" list holds a and b but is a separate list, so adding to it leaves the
            // source unchanged.
            target.put(entry.getKey(), value instanceof List ? (V) new ArrayList<>((List<?>) value) : value);
        }
        return target;
    }
}
