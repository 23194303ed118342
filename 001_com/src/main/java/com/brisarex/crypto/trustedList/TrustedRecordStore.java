/*
 * Keeps a persistent list of trusted item hashes in the shared settings store and reports whether
 * a hash is already on it. recordHash digests the input, appends a new entry and saves the
 * settings unless an entry with the same algorithm and hash already exists. Schemas and
 * transformations are canonicalized before they are digested. isRecorded then looks entries up by
 * item type and hash. One instance is shared through getInstance, and every public method is
 * synchronized on it, so lookups never interleave with the append-then-save sequence.
 */
package com.brisarex.crypto.trustedList;

import com.brisarex.dortara.crypto.Canonicalizer;
import com.brisarex.dortara.crypto.DigestUtil;
import app.ui.Services;
import com.brisarex.common.settings.TrustedRecordsSettingsStore;
import generated.TrustedItemType;
import generated.TrustedRecordSettings;

import java.util.List;
import java.util.stream.Collectors;

import org.bouncycastle.util.Arrays;

public class TrustedRecordStore {
    TrustedRecordsSettingsStore settings;
    private static TrustedRecordStore instance;

    /**
     * Lazily creates the single instance; synchronized so two first callers cannot each build one.
     */
    public static synchronized TrustedRecordStore getInstance() {
        if (instance == null) {
            instance = new TrustedRecordStore();
        }
        return instance;
    }

    private TrustedRecordStore() {
        try {
            // The shared store, so a later save of it (an update at first run) keeps the recorded hashes.
            settings = TrustedRecordsSettingsStore.getInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the digest even when nothing is added. The duplicate test compares only algorithm
     * and hash value, so an existing entry with another key or item type also counts as present.
     * Any failure, including one from save, is rethrown with the key and the cause's message in
     * the text.
     */
    public synchronized byte[] recordHash(String key, String canonicalization,
                                          String hashAlgorithm, byte[] method,
                                          TrustedItemType trustedItemType) {
        try {
            byte[] hash = null;
            hash = computeHash(trustedItemType, canonicalization, method, hashAlgorithm);

            for (int i = 0; i < this.settings.getSettings().getTrustedItem().size(); i++) {
                TrustedRecordSettings.TrustedItem item = this.settings.getSettings().getTrustedItem().get(i);
                boolean matchesAlgorithm = item.getHashAlgorithm().equals(hashAlgorithm);
                boolean matchesHash = Arrays.areEqual(item.getHashValue(), hash);

                if (matchesAlgorithm && matchesHash) {
                    return hash;
                }
            }

            TrustedRecordSettings.TrustedItem trustedItem = new TrustedRecordSettings.TrustedItem();
            trustedItem.setKey(key);
            trustedItem.setCanonicalizationMethod(canonicalization);
            trustedItem.setHashAlgorithm(hashAlgorithm);
            trustedItem.setItemType(trustedItemType);
            trustedItem.setHashValue(hash);

            this.settings.getSettings().getTrustedItem().add(trustedItem);
            this.settings.save();

            return hash;
        } catch (Exception e) {
            throw new RuntimeException(String.format(app.security.strings.SecurityStringBundles.errors.errorCouldNotSaveTrustedItem(), key, e.getMessage()), e);
        }
    }

    private byte[] computeHash(TrustedItemType trustedItemType, String canonicalization, byte[] method, String hashAlgorithm) throws Exception {
        // Only schemas and transformations are canonicalized before digesting; every other type is
        // hashed as its raw bytes.
        if (trustedItemType == TrustedItemType.TRUSTED_SCHEMA || trustedItemType == TrustedItemType.TRUSTED_TRANSFORMATION) {
            method = Canonicalizer.canonicalize(method, canonicalization);
        }

        return DigestUtil.digest(hashAlgorithm, method);
    }

    public synchronized boolean isRecorded(byte[] hash, TrustedItemType itemType) {
        List<TrustedRecordSettings.TrustedItem> collect = this.settings.getSettings().getTrustedItem()
                .stream()
                .filter(i -> i.getItemType() == itemType).collect(Collectors.toList());

        for (TrustedRecordSettings.TrustedItem i : collect) {
            if (i.getItemType().equals(itemType) && java.util.Arrays.equals(hash, i.getHashValue())) {
                // For schemas and transformations a match counts only when the entry's recorded
                // canonicalization method equals this one fixed URI; other types need just the
                // item type and a matching hash.
                if ("http://www.w3.org/TR/2001/REC-xml-c14n-20010315".equals(i.getCanonicalizationMethod())
                        || (itemType != TrustedItemType.TRUSTED_SCHEMA && itemType != TrustedItemType.TRUSTED_TRANSFORMATION)) {
                    return true;
                }
            }
        }

        return false;
    }

    public synchronized boolean isEmpty() {
        return this.settings.getSettings().getTrustedItem() == null;
    }
}
