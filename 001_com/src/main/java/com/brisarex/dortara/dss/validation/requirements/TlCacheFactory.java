package com.brisarex.dortara.dss.validation.requirements;

import dortara.dss.support.DataLoaders;

import eu.europa.esig.dss.service.http.commons.FileCacheDataLoader;
import eu.europa.esig.dss.spi.client.http.IgnoreDataLoader;
import eu.europa.esig.dss.spi.x509.CertificateSource;
import eu.europa.esig.dss.tsl.cache.CacheCleaner;
import eu.europa.esig.dss.tsl.function.OfficialJournalSchemeInformationURI;
import eu.europa.esig.dss.tsl.function.TLPredicateFactory;
import eu.europa.esig.dss.tsl.source.LOTLSource;
import eu.europa.esig.trustedlist.jaxb.tsl.OtherTSLPointerType;

import java.io.File;
import java.nio.file.Paths;
import java.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Factory for creating LOTL sources, offline caches, validating caches and cache cleaners.
 */
public class TlCacheFactory {

    private static final Logger log = LogManager.getLogger(TlCacheFactory.class);

    /**
     * Creates a LOTL source with the given URL and certificate source. The additional TL predicate,
     * if given, is used instead of the EU TL predicate.
     *
     * @param officialJournalUrl Official Journal URL announcing the LOTL signing certificates
     */
    public static LOTLSource createLotlSource(String url, String officialJournalUrl,
                                              CertificateSource certificateSource,
                                              Predicate<OtherTSLPointerType> additionalTlFilter) {
        LOTLSource lotlSource = new LOTLSource();
        lotlSource.setUrl(url);
        lotlSource.setCertificateSource(certificateSource);
        // Pivot support lets the LOTL be followed through its pivot lists.
        lotlSource.setPivotSupport(true);

        Predicate<OtherTSLPointerType> tlPredicate =
            TLPredicateFactory.createXMLOtherTSLPointerPredicate();

        // A supplied filter replaces the EU TL restriction; it does not add to it. The XML-pointer
        // predicate applies in both cases.
        if (additionalTlFilter != null) {
            tlPredicate = tlPredicate.and(additionalTlFilter);
        } else {
            tlPredicate = tlPredicate.and(TLPredicateFactory.createEUTLPredicate());
        }

        lotlSource.setTlPredicate(tlPredicate);
        // LOTL signing certificates are accepted as announced by the given Official Journal URL.
        lotlSource.setSigningCertificatesAnnouncementPredicate(
            new OfficialJournalSchemeInformationURI(officialJournalUrl));

        return lotlSource;
    }

    /**
     * Creates an offline cache loader (never downloads, cached entries never expire).
     * Used by the cache cleaner.
     */
    public static FileCacheDataLoader createDownloadCache(String cacheDir) {
        FileCacheDataLoader cacheDataLoader = new FileCacheDataLoader();
        // Long.MAX_VALUE expiry together with IgnoreDataLoader means only existing files are
        // served and nothing is fetched.
        cacheDataLoader.setCacheExpirationTime(Long.MAX_VALUE);
        cacheDataLoader.setDataLoader(new IgnoreDataLoader());
        cacheDataLoader.setFileCacheDirectory(getCacheDirectory(cacheDir));
        return cacheDataLoader;
    }

    /**
     * Creates a cache loader that always downloads again and validates the content,
     * falling back to the last good cached copy.
     */
    public static FileCacheDataLoader createValidatingCache(String cacheDir) {
        FileCacheDataLoader cacheDataLoader = new FileCacheDataLoader();
        File cacheDirectory = getCacheDirectory(cacheDir);

        // Zero expiry makes every access download again. The validating loader falls back to the
        // same directory, which holds the last stored copy.
        cacheDataLoader.setCacheExpirationTime(0);
        cacheDataLoader.setDataLoader(new ValidatingTslDataLoader(DataLoaders.createDataLoader(), cacheDirectory));
        cacheDataLoader.setFileCacheDirectory(cacheDirectory);
        return cacheDataLoader;
    }

    public static File getCacheDirectory(String cacheDir) {
        File cacheDirectory = Paths.get(cacheDir).toFile();
        log.info("TL Cache folder : {}", cacheDirectory.getAbsolutePath());
        return cacheDirectory;
    }

    /**
     * Creates a cache cleaner that clears both the in-memory cache
     * and the on-disk file system cache.
     */
    public static CacheCleaner createCacheCleaner(String cacheDir) {
        CacheCleaner cacheCleaner = new CacheCleaner();
        cacheCleaner.setCleanMemory(true);
        cacheCleaner.setCleanFileSystem(true);
        // The cleaner works on the same directory through an offline loader, so cleaning never
        // triggers downloads.
        cacheCleaner.setDSSFileLoader(createDownloadCache(cacheDir));
        return cacheCleaner;
    }
}
