/*
 * Keeps one shared trusted-list certificate source filled by a DSS TLValidationJob, and reports
 * how fresh and how complete it is. initialize must run first. It builds the two file loaders over
 * the store location, wires the job with the LOTL source, sync strategy, cache cleaner and logging
 * alert handlers, and creates the persisted state. offlineRefresh first tries to restore the
 * certificate source from the persisted state and falls back to running the job offline, while
 * onlineRefresh always runs the job online. Both record the job summary that needsRefresh,
 * getSummaryInfo and the certificate-count check read, and the lookup methods query the same
 * certificate source.
 */
package com.brisarex.dortara.dss.validation.requirements;

import com.google.common.base.Stopwatch;

import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.tsl.TLValidationJobSummary;
import eu.europa.esig.dss.model.tsl.TrustProperties;
import eu.europa.esig.dss.model.tsl.TrustServiceStatusAndInformationExtensions;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.spi.client.http.DSSFileLoader;
import eu.europa.esig.dss.spi.tsl.TrustedListsCertificateSource;
import eu.europa.esig.dss.spi.x509.CertificateSource;
import eu.europa.esig.dss.tsl.alerts.handlers.log.LogLOTLLocationChangeAlertHandler;
import eu.europa.esig.dss.tsl.alerts.handlers.log.LogOJUrlChangeAlertHandler;
import eu.europa.esig.dss.tsl.alerts.handlers.log.LogTLExpirationAlertHandler;
import eu.europa.esig.dss.tsl.alerts.handlers.log.LogTLParsingErrorAlertHandler;
import eu.europa.esig.dss.tsl.alerts.handlers.log.LogTLSignatureErrorAlertHandler;
import eu.europa.esig.dss.tsl.job.TLValidationJob;
import eu.europa.esig.dss.tsl.source.LOTLSource;
import eu.europa.esig.dss.tsl.sync.ExpirationAndSignatureCheckStrategy;
import eu.europa.esig.dss.validation.process.qualification.trust.ServiceTypeIdentifier;
import eu.europa.esig.dss.validation.process.qualification.trust.TrustServiceStatus;
import eu.europa.esig.trustedlist.jaxb.tsl.OtherTSLPointerType;

import com.brisarex.dortara.dss.validation.requirements.tslstate.PersistedTslState;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TrustedListManager {

    private static final Logger logger = LogManager.getLogger(TrustedListManager.class);

    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    private static TrustedListManager instance;

    /**
     * Created once in the constructor and only ever refilled, so a reference taken from
     * getCertificateSource stays current across refreshes and restores.
     */
    private final TrustedListsCertificateSource certificateSource;
    /**
     * Set by initialize; loadDocument tries this loader first, and the persisted state is also
     * given it.
     */
    private DSSFileLoader offlineLoader;
    private DSSFileLoader onlineLoader;

    private String storeLocation;
    private TLValidationJob job;
    /**
     * Set only at the end of initialize; offlineRefresh, onlineRefresh and loadDocument throw
     * IllegalStateException while it is false.
     */
    private boolean initialized = false;
    private LOTLSource lotlSource;
    /**
     * Age in milliseconds past which needsRefresh treats a LOTL's last download attempt as stale.
     */
    private int staleThresholdMillis;
    /**
     * Stays null until a refresh completes or a persisted state is restored; after that it holds
     * the latest summary.
     */
    private TLValidationJobSummary summary = null;
    /**
     * A value of -1 means no count has been recorded yet, so the first check in
     * logCertificateCount always logs at info level.
     */
    private int certificateCount = -1;
    private PersistedTslState persistedState;
    /**
     * Volatile so isRefreshing and isRefreshed can be read without the lock that onlineRefresh
     * holds for the whole run.
     */
    private volatile boolean refreshing = false;
    private volatile boolean refreshed = false;

    private TrustedListManager() {
        this.certificateSource = new TrustedListsCertificateSource();
    }

    public static TrustedListManager getInstance() {
        if (instance == null) {
            instance = new TrustedListManager();
        }
        return instance;
    }

    /**
     * Call this before any refresh or load. The loaders are created before configureJob because
     * the job is handed those exact instances.
     */
    public void initialize(String storeLocation, String lotlUrl, String lotlCode, int staleThresholdMillis, Predicate<OtherTSLPointerType> filter, CertificateSource trustAnchors, ExecutorService executorService, String dortaraVersion) {
        this.staleThresholdMillis = staleThresholdMillis;
        this.storeLocation = storeLocation;

        this.offlineLoader = TlCacheFactory.createDownloadCache(this.storeLocation);
        this.onlineLoader = TlCacheFactory.createValidatingCache(this.storeLocation);

        configureJob(lotlUrl, lotlCode, trustAnchors, filter, executorService);
        // Created after the job is configured and given the offline loader and trust anchors, so a
        // restore works from the same download store the job uses.
        this.persistedState = PersistedTslState.create(storeLocation, lotlUrl, lotlCode, dortaraVersion,
                        trustAnchors, offlineLoader);
        this.initialized = true;
    }

    /**
     * Replaces any earlier job. It reads offlineLoader, onlineLoader and storeLocation, so
     * initialize must set those first.
     */
    private void configureJob(String lotlUrl, String lotlCode, CertificateSource trustAnchors, Predicate<OtherTSLPointerType> filter, ExecutorService executorService) {
        job = new TLValidationJob();
        job.setDebug(false);
        job.setOfflineDataLoader(offlineLoader);
        job.setOnlineDataLoader(onlineLoader);

        job.setTrustedListCertificateSource(certificateSource);
        job.setSynchronizationStrategy(new ExpirationAndSignatureCheckStrategy());
        job.setCacheCleaner(TlCacheFactory.createCacheCleaner(this.storeLocation));

        lotlSource = TlCacheFactory.createLotlSource(lotlUrl, lotlCode, trustAnchors, filter);

        // A caller-supplied executor always wins. The timing wrapper is used only when none is
        // given and perf logging is on; otherwise no executor is set on the job.
        if (executorService != null) {
            job.setExecutorService(executorService);
        } else if (isPerfLoggingEnabled()) {
            // Wrap the cached thread pool with a timing decorator so the duration
            // of each analysis task is logged.
            job.setExecutorService(new TimingExecutorService(Executors.newCachedThreadPool()));
        }

        job.setListOfTrustedListSources(lotlSource);

        // Runs last because the builder is built from the lotlSource and job fields assigned just
        // above.
        createJobBuilder().apply();
    }

    /**
     * Returns a new builder over the current lotlSource and job, preset with logging handlers for
     * LOTL location change, OJ URL change, expiry, parse errors and signature errors.
     */
    public DocumentHandler createJobBuilder() {
        return new DocumentHandler(lotlSource, job)
                .onLotlLocationChange(new LogLOTLLocationChangeAlertHandler())
                .onOjUrlChange(new LogOJUrlChangeAlertHandler())
                .onExpiration(new LogTLExpirationAlertHandler())
                .onParsingError(new LogTLParsingErrorAlertHandler())
                .onSignatureError(new LogTLSignatureErrorAlertHandler());
    }

    public TrustedListsCertificateSource getCertificateSource() {
        return certificateSource;
    }

    /** Returns true when per-phase TSL timing diagnostics are enabled by system property. */
    static boolean isPerfLoggingEnabled() {
        // The property is re-read on every call. Only "true", in any letter case, enables logging;
        // a missing property or any other value gives false.
        return Boolean.parseBoolean(System.getProperty("dortara.perf.tsl.phases", "false"));
    }

    /**
     * Decorating {@link ExecutorService} that logs per-task duration.
     */
    private static final class TimingExecutorService implements ExecutorService {
        private final ExecutorService delegate;
        /**
         * Shared by every wrapped task. Ids are taken when a task is wrapped, at submission, not
         * when it runs, so they follow submission order.
         */
        private final java.util.concurrent.atomic.AtomicInteger taskCounter =
                new java.util.concurrent.atomic.AtomicInteger();

        private TimingExecutorService(ExecutorService delegate) {
            this.delegate = delegate;
        }

        /**
         * The elapsed time is logged in finally, so a task that throws is still timed and its
         * exception still reaches the caller.
         */
        private <T> Callable<T> wrapCallable(Callable<T> task) {
            int id = taskCounter.incrementAndGet();
            return () -> {
                long t0 = System.nanoTime();
                // Read inside the lambda, so it names the pool thread that runs the task, not the
                // submitting thread.
                String thread = Thread.currentThread().getName();
                try {
                    return task.call();
                } finally {
                    // The conversion truncates, so 2,900,000 ns is logged as 2 ms.
                    long elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - t0);
                    logger.info("[TSLPHASE] analysis task #{} took {} ms (thread {})",
                            id, elapsedMs, thread);
                }
            };
        }

        private Runnable wrapRunnable(Runnable task) {
            int id = taskCounter.incrementAndGet();
            return () -> {
                long t0 = System.nanoTime();
                String thread = Thread.currentThread().getName();
                try {
                    task.run();
                } finally {
                    long elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - t0);
                    logger.info("[TSLPHASE] analysis task #{} took {} ms (thread {})",
                            id, elapsedMs, thread);
                }
            };
        }

        /**
         * Each task gets its own id, and the input order is kept so invokeAll's futures line up
         * with the caller's tasks.
         */
        private <T> Collection<? extends Callable<T>> wrapCallables(Collection<? extends Callable<T>> tasks) {
            java.util.List<Callable<T>> wrapped = new java.util.ArrayList<>(tasks.size());
            for (Callable<T> t : tasks) wrapped.add(wrapCallable(t));
            return wrapped;
        }

        @Override public <T> java.util.concurrent.Future<T> submit(Callable<T> task) { return delegate.submit(wrapCallable(task)); }
        @Override public <T> java.util.concurrent.Future<T> submit(Runnable task, T result) { return delegate.submit(wrapRunnable(task), result); }
        @Override public java.util.concurrent.Future<?> submit(Runnable task) { return delegate.submit(wrapRunnable(task)); }
        @Override public void execute(Runnable command) { delegate.execute(wrapRunnable(command)); }
        @Override public <T> java.util.List<java.util.concurrent.Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException { return delegate.invokeAll(wrapCallables(tasks)); }
        @Override public <T> java.util.List<java.util.concurrent.Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException { return delegate.invokeAll(wrapCallables(tasks), timeout, unit); }
        @Override public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, java.util.concurrent.ExecutionException { return delegate.invokeAny(wrapCallables(tasks)); }
        @Override public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException, java.util.concurrent.ExecutionException, java.util.concurrent.TimeoutException { return delegate.invokeAny(wrapCallables(tasks), timeout, unit); }
        /**
         * The lifecycle and state methods delegate unchanged; only task submission is wrapped.
         */
        @Override public void shutdown() { delegate.shutdown(); }
        @Override public java.util.List<Runnable> shutdownNow() { return delegate.shutdownNow(); }
        @Override public boolean isShutdown() { return delegate.isShutdown(); }
        @Override public boolean isTerminated() { return delegate.isTerminated(); }
        @Override public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException { return delegate.awaitTermination(timeout, unit); }
    }

    /**
     * Synchronized together with onlineRefresh, so an offline run and an online run never overlap
     * on the job or the certificate source.
     */
    public synchronized void offlineRefresh() {
        if (!initialized)
            throw new IllegalStateException("TrustedListManagerDSS is not init");

        Stopwatch start = Stopwatch.createStarted();

        // Fast path: restore the certificateSource from the persisted state.
        if (persistedState != null && persistedState.restore(certificateSource)) {
            summary = certificateSource.getSummary();
            certificateCount = certificateSource.getNumberOfCertificates();
            logSummary(summary);
            long elapsed = start.elapsed(TimeUnit.MILLISECONDS);
            if (isPerfLoggingEnabled()) {
                logger.info("[TSLPHASE] offline: persisted_state HIT | total={} ms", elapsed);
            }
            logger.info("TL Offline refresh took: {} ms (persisted state)",
                    elapsed);
            return;
        }

        // Reached when there is no persisted state or the restore returns false.
        job.offlineRefresh();
        long afterJob = start.elapsed(TimeUnit.MILLISECONDS);
        updateSummary();
        long afterSummary = start.elapsed(TimeUnit.MILLISECONDS);

        if (isPerfLoggingEnabled()) {
            logger.info("[TSLPHASE] offline: job.offlineRefresh(analysis)={} ms | refreshDone(summary)={} ms | total={} ms",
                    afterJob, (afterSummary - afterJob), afterSummary);
        }
        logger.info("TL Offline refresh took: {} ms", afterSummary);

        // Persist the freshly built state so a later start can restore it.
        if (persistedState != null) {
            // Captured only after a job run, so a restored state is never written back.
            persistedState.capture(certificateSource);
        }
    }

    /**
     * Never reads or writes the persisted state, so an online result is not captured for the next
     * start.
     */
    public synchronized void onlineRefresh() {
        if (!initialized)
            throw new IllegalStateException("TrustedListManagerDSS is not init");

        Stopwatch start = Stopwatch.createStarted();
        refreshing = true;
        try {
            job.onlineRefresh();
            long afterJob = start.elapsed(TimeUnit.MILLISECONDS);
            updateSummary();
            long afterSummary = start.elapsed(TimeUnit.MILLISECONDS);

            if (isPerfLoggingEnabled()) {
                logger.info("[TSLPHASE] online: job.onlineRefresh(analysis)={} ms | refreshDone(summary)={} ms | total={} ms",
                        afterJob, (afterSummary - afterJob), afterSummary);
            }
            logger.info("TL Online refresh took: {} ms", afterSummary);
        } finally {
            // Runs in finally, so isRefreshed becomes true even when job.onlineRefresh or
            // updateSummary throws.
            refreshing = false;
            refreshed = true;
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isRefreshed() {
        return refreshed;
    }

    /**
     * Any exception from the offline loader, a cache miss included, leads to an online attempt.
     * The method returns null when both loaders throw, so callers must handle null.
     */
    public DSSDocument loadDocument(String url) {
        if (!initialized)
            throw new IllegalStateException("TrustedListManagerDSS is not init");

        try {
            return offlineLoader.getDocument(url);
        } catch (Exception e) {
            logger.warn("Could not find trusted list in offline store. Url {}", url);
            try {
                return onlineLoader.getDocument(url);
            } catch (Exception ex) {
                logger.warn("Could not find trusted list in online store. Url {}", url);
                return null;
            }
        }
    }

    public void setLotlUrl(String lotlUrl) {
        // lotlSource is null until initialize runs, so calling this earlier throws
        // NullPointerException.
        this.lotlSource.setUrl(lotlUrl);
    }

    public TlSummaryAccessor getSummaryInfo() {
        // The wrapped summary is null if no refresh or restore has happened yet.
        return new TlSummaryAccessor(summary);
    }

    private void updateSummary() {
        // Reads the summary of the job run that just finished, then logs it and checks the trusted
        // certificate count.
        this.summary = job.getSummary();
        logSummary(this.summary);
        logCertificateCount();
    }

    private void logCertificateCount() {
        final int newCertificateCount = certificateSource.getNumberOfCertificates();
        // A drop of up to 5% is accepted. With a previous count of 1000, a new count of 950 passes
        // since 950 >= 950.0, while 949 logs an error. A previous count of -1 or 0 always passes.
        if (certificateCount <= 0 || (newCertificateCount >= certificateCount * 0.95)) {
            logger.info("TSL: pocet doveryhodnych certifikatov: {}", newCertificateCount);
        } else {
            logger.error("TSL: pocet doveryhodnych certifikatov klesol z {} na {}", certificateCount, newCertificateCount);
        }
        // Updated in both branches, so each check compares against the count from the previous
        // refresh.
        certificateCount = newCertificateCount;
    }

    private void logSummary(TLValidationJobSummary summary) {
        TlSummaryReport tsp = new TlSummaryReport(summary);
        logger.info("----- Printing TLValidationJob summary -----");
        // The leading CRLF puts the rendered report on its own lines, below the log prefix.
        logger.info("\r\n" + tsp.render());
    }

    /**
     * Returns true when there is no summary or no LOTL or TL has been processed. Otherwise it
     * returns true only if some LOTL's last download attempt is older than the threshold.
     */
    public boolean needsRefresh() {
        TLValidationJobSummary localSummary = currentSummary();
        if (localSummary == null || localSummary.getNumberOfProcessedLOTLs() < 1 || localSummary.getNumberOfProcessedTLs() < 1) {
            return true;
        }

        // For example, with a threshold of 86,400,000 ms, a last attempt made 25 hours ago falls
        // before the limit and counts as stale.
        final long limit = System.currentTimeMillis() - staleThresholdMillis;
        return localSummary.getLOTLInfos().stream()
                .anyMatch(lotlInfo -> {
                    // A LOTL with no download cache info or no attempt time never counts as stale.
                    Date lastDownload = lotlInfo.getDownloadCacheInfo() == null ? null : lotlInfo.getDownloadCacheInfo().getLastDownloadAttemptTime();
                    return (lastDownload != null) && lastDownload.getTime() < limit;
                });
    }

    private TLValidationJobSummary currentSummary() {
        // Falls back to the job's own summary before any refresh has stored one.
        return summary != null ? summary : job.getSummary();
    }

    public String getTerritory2(CertificateToken certificateToken) {
        // Only the first trust service found is used, and an empty string is returned when the
        // certificate has none.
        Optional<TrustProperties> property = certificateSource.getTrustServices(certificateToken).stream().findFirst();
        if (property.isPresent()) {
            return property.get().getTrustServiceProvider().getTerritory();
        } else {
            return "";
        }
    }


    public boolean isQtstGranted(CertificateToken certificateToken, Date validationTime) {
        // Returns false when the certificate has no trust services. Otherwise it looks at the
        // status and type each service has at validationTime.
        return certificateSource.getTrustServices(certificateToken).stream().anyMatch(p -> {
            TrustServiceStatusAndInformationExtensions trustServiceCurrent = (TrustServiceStatusAndInformationExtensions) p.getTrustService().getCurrent(validationTime);
            // The status matches by substring against the lower-cased string form of GRANTED, and
            // the service type must also be a QTST.
            return trustServiceCurrent.getStatus().contains(TrustServiceStatus.GRANTED.toString().toLowerCase()) && ServiceTypeIdentifier.isQTST(trustServiceCurrent.getType());
        });
    }

    public List<String> getAlternativeOcspUrls(CertificateToken certificateToken) {
        // Delegates to the shared certificate source, so the result reflects whatever the latest
        // refresh or restore loaded.
        return certificateSource.getAlternativeOCSPUrls(certificateToken);
    }
}
