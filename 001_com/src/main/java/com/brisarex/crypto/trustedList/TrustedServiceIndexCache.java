/*
 * Holds one list of TrustedServiceIndex objects per trusted-list URL, so each TSPType is wrapped
 * once and its per-certificate lookups are reused. getOrCreate loads the list for the URL, which
 * is empty on first use. It then returns the index that equals the given TSPType or adds a new
 * one.
 */
package com.brisarex.crypto.trustedList;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.etsi.uri._02231.v2_.TSPType;

public class TrustedServiceIndexCache {
    /**
     * Entries expire 240 minutes after being written; the next call then starts from an empty list
     * and builds fresh indexes.
     */
    public static LoadingCache<String, List<TrustedServiceIndex>> servicesCache = CacheBuilder.newBuilder().
            expireAfterWrite(240, TimeUnit.MINUTES).
            build(new CacheLoader<String, List<TrustedServiceIndex>>() {
                @Override
                public List<TrustedServiceIndex> load(String key) throws Exception {
                    return createEmptyList(key);
                }

                private List<TrustedServiceIndex> createEmptyList(String key) throws Exception {
                    return new LinkedList<>();
                }
            });

    public static TrustedServiceIndex getOrCreate(String tlUrl, TSPType service) {
        try {
            List<TrustedServiceIndex> services = servicesCache.get(tlUrl);

            // Lookup and add are locked on the shared list so two callers cannot both add the same
            // TSPType. TrustedServiceIndex.equals matches a TSPType by identity.
            synchronized (services) {
                java.util.Optional<TrustedServiceIndex> optional = services.stream().filter(service1 -> service1.equals(service)).findFirst();
                if (optional.isPresent()) {
                    return optional.get();
                } else {
                    TrustedServiceIndex newService = TrustedServiceIndex.of(service);
                    services.add(newService);
                    return newService;
                }
            }
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }
}
