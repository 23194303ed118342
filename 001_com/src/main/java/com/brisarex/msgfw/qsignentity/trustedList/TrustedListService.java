/*
 * Loads the EU trusted lists through the TrustedListManager singleton and keeps them refreshed on
 * a timer. init only configures which lists to load and which job handlers to use, chosen by the
 * global code version: SK and CZ lists for a client, and all lists or a configured subset for a
 * server. ensureReady runs the first refresh lazily. One caller runs refreshOnce while the others
 * block in waitForReady on a shared lock, until ready is set or the failure is stored in
 * initError, which later callers rethrow. After that, each timeout message calls refreshIfNeeded,
 * which does an online refresh and requests the next timer.
 */
package com.brisarex.msgfw.qsignentity.trustedList;

import app.message.Message;
import app.message.MessageEntity;
import messaging.MessageSender;
import settings.ServiceSettingsHelper;
import timer.TimeoutExpiredRequest;
import timer.TimerMessage;
import app.verify.TrustedListWarmup;

import com.brisarex.common.AppPaths;
import com.brisarex.common.PerfMetrics;
import com.brisarex.crypto.dss.LotlPivotChangeHandler;
import com.brisarex.crypto.dss.OfficialJournalChangeHandler;
import com.brisarex.crypto.dss.TrustedListAlertHandler;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.CertificateAndDigest;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.TrustedListRunEntitySettings;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.msgfw.exceptions.SendMesssageException;
import com.brisarex.dortara.dss.validation.requirements.TrustedListManager;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.google.common.base.Stopwatch;

import eu.europa.esig.dss.spi.DSSUtils;
import eu.europa.esig.dss.spi.x509.CommonCertificateSource;
import eu.europa.esig.dss.tsl.alerts.handlers.log.LogTLExpirationAlertHandler;
import eu.europa.esig.dss.tsl.alerts.handlers.log.LogTLParsingErrorAlertHandler;
import eu.europa.esig.dss.tsl.alerts.handlers.log.LogTLSignatureErrorAlertHandler;
import eu.europa.esig.dss.tsl.function.TLPredicateFactory;
import eu.europa.esig.trustedlist.jaxb.tsl.OtherTSLPointerType;

import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

public class TrustedListService extends MessageEntity {

    private static final Logger logger8 = LogManager.getLogger(TrustedListService.class);

    private final TrustedListManager validationRequirements = TrustedListManager.getInstance();
    /**
     * Built once in the constructor from the certificates in the settings, and passed to every
     * initialize call.
     */
    final CommonCertificateSource trustedListSource;

    private final TrustedListAlertHandler dssListener = new TrustedListAlertHandler();
    private final Map<MessageType, Consumer<Message>> messageHandlers;
    private final TrustedListRunEntitySettings settings;
    /**
     * Guards refreshing, ready and initError together and is the monitor that waiting threads
     * block on. The flags are also volatile so that isReady can read ready without taking the
     * lock.
     */
    private final Object lock = new Object();
    /**
     * Set by the first ensureReady caller and never cleared, so ensureReady starts refreshOnce at
     * most once.
     */
    private volatile boolean refreshing = false;
    private volatile boolean ready = false;
    /**
     * Once this is set, every later ensureReady call rethrows it instead of trying another
     * refresh.
     */
    private volatile Throwable initError = null;

    public TrustedListService(MessageSender messageSender, TrustedListRunEntitySettings settings) throws JAXBException, ClassNotFoundException, SAXException, IOException {

        super(messageSender, TrustedListService.class);

        this.settings = settings;
        this.trustedListSource = createCertificateSource(settings);

        this.messageHandlers = new HashMap<>();
        messageHandlers.put(MessageType.timeoutExpired_request, (Consumer<Message>) message -> onTimeoutExpired((TimeoutExpiredRequest) message));
    }

    /**
     * Builds the certificate source from the EU trusted certificates in the settings; entries are
     * added in the order the helper returns them.
     */
    private CommonCertificateSource createCertificateSource(TrustedListRunEntitySettings settings) {
        CommonCertificateSource trustedListSource = new CommonCertificateSource();
        // Configured entries with no certificate (none or empty) are skipped rather than passed to
        // loadCertificate.
        ServiceSettingsHelper.getEuTrustedCertificates(settings).stream()
                .map(CertificateAndDigest::getCertificate)
                .filter(certificate -> certificate != null && certificate.length > 0)
                .forEach(certificate -> trustedListSource.addCertificate(DSSUtils.loadCertificate(certificate)));
        return trustedListSource;
    }

    /**
     * Configures the manager and its job but leaves ready false; ensureReady must still run
     * refreshOnce before the lists count as ready. An unknown code version throws before the
     * duration is logged.
     */
    public void init() {
        logger8.info("----- Initial TL setup started -----");
        Stopwatch sw = Stopwatch.createStarted();
        PerfMetrics.logMetric(logger8, "tsl.init_thread.begin", 0, buildLogContext("entry_point", "DSSTrustThread.initThread"));
        switch (com.brisarex.common.GlobalSettings.codeVersion) {
            case CLIENT: {
                initClient();
                break;
            }
            case SERVER: {
                initServer();
                break;
            }
            default: {
                throw new UnsupportedOperationException("Not supported CodeVersion: " + com.brisarex.common.GlobalSettings.codeVersion);
            }
        }
        logger8.info("{} initialization took: {} ms", getClass().getSimpleName(), sw.elapsed(TimeUnit.MILLISECONDS));
        logger8.info("----- Initial TL setup end -----");
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Under the lock, chooses one of four paths and records it as mode: return if ready, rethrow a
     * stored failure, run the refresh if none has started, or wait for the running one. The
     * refresh and the wait run outside the lock, so other callers can reach the wait. Example:
     * threads A and B call together; A sees refreshing false, sets it and refreshes, while B sees
     * it true and waits until A calls notifyAll.
     */
    public void ensureReady() {
        long startNs = System.nanoTime();
        final String mode;
        String outcome = "ready";
        final boolean shouldRefresh;
        synchronized (lock) {
            // These two exits happen before the try block, so no tsl.ensure_ready metric is logged
            // for already_ready or failed_cached.
            if (ready) {
                mode = "already_ready";
                return;
            }
            if (initError != null) {
                mode = "failed_cached";
                throw new DortaRaRuntimeException("TSL initialization failed", initError);
            }
            shouldRefresh = !refreshing;
            if (shouldRefresh) {
                refreshing = true;
                mode = "refresh_now";
            } else {
                mode = "wait";
            }
        }
        try {
            if (shouldRefresh) {
                refreshOnce();
            } else {
                waitForReady();
            }
        } catch (Throwable t) {
            outcome = "failed";
            throw t;
        } finally {
            long durationMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
            PerfMetrics.logMetric(logger8, "tsl.ensure_ready", durationMs, buildLogContext("mode", mode, "outcome", outcome));
        }
    }

    /**
     * Waits in a loop, so a wakeup that sees neither ready nor initError waits again. An interrupt
     * restores the thread's interrupt flag and ends the wait with an exception, and a stored
     * failure is rethrown wrapped.
     */
    private void waitForReady() {
        long startNs = System.nanoTime();
        String outcome = "ready";
        try {
            synchronized (lock) {
                while (!ready && initError == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        outcome = "interrupted";
                        throw new DortaRaRuntimeException("Interrupted while waiting for TSL initialization", e);
                    }
                }
                if (initError != null) {
                    outcome = "failed";
                    throw new DortaRaRuntimeException("TSL initialization failed", initError);
                }
            }
        } finally {
            long durationMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
            PerfMetrics.logMetric(logger8, "tsl.wait_for_ready", durationMs, buildLogContext("outcome", outcome));
        }
    }

    /**
     * Runs the refresh for the current mode, then publishes the result under the lock and wakes
     * all waiters. On success ready becomes true; on failure the throwable is stored in initError
     * and then rethrown.
     */
    private void refreshOnce() {
        long startNs = System.nanoTime();
        String outcome = "ready";
        PerfMetrics.logMetric(logger8, "tsl.refresh_once.begin", 0, buildLogContext("code_version", String.valueOf(com.brisarex.common.GlobalSettings.codeVersion)));
        try {
            switch (com.brisarex.common.GlobalSettings.codeVersion) {
                case CLIENT: {
                    refreshClient();
                    break;
                }
                case SERVER: {
                    refreshServer();
                    break;
                }
                default: {
                    throw new UnsupportedOperationException("Not supported CodeVersion: " + com.brisarex.common.GlobalSettings.codeVersion);
                }
            }
            // ready is published before the warm-up is scheduled, so waiters can go ahead while
            // the warm-up starts.
            synchronized (lock) {
                ready = true;
                lock.notifyAll();
            }
            TrustedListWarmup.scheduleWarmup("tsl ready");
        } catch (Throwable t) {
            outcome = "failed";
            synchronized (lock) {
                initError = t;
                lock.notifyAll();
            }
            throw t;
        } finally {
            long durationMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
            PerfMetrics.logMetric(logger8, "tsl.refresh_once", durationMs,
                    buildLogContext("code_version", String.valueOf(com.brisarex.common.GlobalSettings.codeVersion), "outcome", outcome));
        }
    }

    private void initClient() {
        initSkCzTrustedLists();
    }

    /**
     * Loads from the local copy first and goes online only if the manager still reports that a
     * refresh is needed. It then reconfigures for all lists, or the allowed subset, on a
     * single-thread executor, and requests a timer in 1 * 1000 = 1000 ms, in addition to any timer
     * refreshIfNeeded has already requested.
     */
    private void refreshClient() {
        this.validationRequirements.offlineRefresh();
        boolean needsOnlineRefresh = validationRequirements.needsRefresh();
        PerfMetrics.logMetric(logger8, "tsl.needs_online_refresh.decision", 0, "mode", "client", "decision", String.valueOf(needsOnlineRefresh));
        if (needsOnlineRefresh) {
            refreshIfNeeded();
        }
        initAllTrustedLists(Executors.newSingleThreadExecutor());
        scheduleTimer(1);
    }

    private void initServer() {
        initAllTrustedLists(null);
    }

    /**
     * Uses the same offline-then-online sequence as the client but keeps the lists configured by
     * init. It requests a timer at the configured interval; when an online refresh ran,
     * refreshIfNeeded has already requested one as well.
     */
    private void refreshServer() {
        this.validationRequirements.offlineRefresh();
        boolean needsOnlineRefresh = validationRequirements.needsRefresh();
        PerfMetrics.logMetric(logger8, "tsl.needs_online_refresh.decision", 0, "mode", "server", "decision", String.valueOf(needsOnlineRefresh));
        if (needsOnlineRefresh) {
            refreshIfNeeded();
        }
        scheduleTimer(settings.getVerifyIntervalSec());
    }

    /**
     * Loads validation requirements and adapt them to SK + CZ trusted lists.
     */
    private void initSkCzTrustedLists() {
        loadTrustedLists(TLPredicateFactory.createEUTLCountryCodePredicate("SK", "CZ"), null, "EUTL:SK,CZ");
    }

    /**
     * Loads validation requirements and adapt them to all EU trusted lists.
     */
    private void initAllTrustedLists(ExecutorService executor) {
        // Stays null when no allowed list is configured.
        Predicate<OtherTSLPointerType> allowedTrustedLists = null;
        if (settings.getAllowedTrustedLists() != null && !settings.getAllowedTrustedLists().isEmpty()) {
            // Any non-empty allowed list builds this predicate; a TSL location is kept only if it
            // matches one of the configured values.
            allowedTrustedLists = tslType -> settings.getAllowedTrustedLists().stream()
                    .anyMatch(allowed -> Pattern.compile(String.valueOf(allowed)).matcher(tslType.getTSLLocation()).matches());
        }
        loadTrustedLists(allowedTrustedLists, executor, "ALL");
    }

    /**
     * Passes the manager the TSL folder, the list and journal URLs, the interval in milliseconds
     * (3600 s becomes 3,600,000 ms), the filter, the certificate source and the executor. It then
     * builds the job with handlers for alerts, pivot changes, journal changes, expiry, parsing
     * errors and signature errors. Intervals above 2,147,483 s overflow the int product.
     */
    private void loadTrustedLists(Predicate<OtherTSLPointerType> allowedTrustedLists, ExecutorService executor, String label) {
        validationRequirements.initialize(AppPaths.getTslFolder(), settings.getEuTslUrl(), settings.getOfficialJournalURL(),
                settings.getVerifyIntervalSec() * 1000, allowedTrustedLists, trustedListSource, executor, label);

        validationRequirements.createJobBuilder()
                .withTrustedListAlertHandler(dssListener)
                .withLotlPivotChangeHandler(new LotlPivotChangeHandler())
                .withOfficialJournalChangeHandler(new OfficialJournalChangeHandler())
                .withTLExpirationHandler(new LogTLExpirationAlertHandler())
                .withTLParsingErrorHandler(new LogTLParsingErrorAlertHandler())
                .withTLSignatureErrorHandler(new LogTLSignatureErrorAlertHandler())
                .build();
    }

    /**
     * Failures of the online refresh are logged and not rethrown. The finally block requests the
     * next timer whether or not the refresh succeeded, which keeps the timeout-driven cycle going.
     */
    private void refreshIfNeeded() {
        try {
            validationRequirements.onlineRefresh();
        } catch (Throwable e) {
            logger8.error(e.getMessage(), e);
        } finally {
            scheduleTimer(settings.getVerifyIntervalSec());
        }
    }

    private void onTimeoutExpired(TimeoutExpiredRequest request) {
        refreshIfNeeded();
    }

    /**
     * Returns alternating key and value strings: three pairs for the current thread's daemon flag,
     * group and parent group ("null" when absent), followed by the caller's pairs. For example,
     * ("outcome", "ready") gives an array of 8 elements.
     */
    private String[] buildLogContext(String... extra) {
        Thread current = Thread.currentThread();
        String threadGroupName = current.getThreadGroup() != null ? current.getThreadGroup().getName() : "null";
        String threadGroupParentName = current.getThreadGroup() != null && current.getThreadGroup().getParent() != null
                ? current.getThreadGroup().getParent().getName()
                : "null";

        String[] base = new String[]{
                "thread_daemon", String.valueOf(current.isDaemon()),
                "thread_group", threadGroupName,
                "thread_group_parent", threadGroupParentName
        };

        if (extra == null || extra.length == 0) {
            return base;
        }

        String[] merged = new String[base.length + extra.length];
        System.arraycopy(base, 0, merged, 0, base.length);
        System.arraycopy(extra, 0, merged, base.length, extra.length);
        return merged;
    }

    /**
     * Only timeout messages are registered; any other type throws UnsupportedOperationException.
     */
    @Override
    protected void routeMessage(Message message) {
        if (messageHandlers.containsKey(message.getMessageType())) {
            messageHandlers.get(message.getMessageType()).accept(message);
        } else {
            throw new UnsupportedOperationException(message.getMessageType().toString() + " is not supported value for " + getClass().getSimpleName());
        }
    }

    /**
     * Converts seconds to milliseconds and hands a TimerMessage to the timer loop. A failed
     * dispatch is only logged, and no timeout then follows from this call.
     */
    private void scheduleTimer(int verifyIntervalSec) throws SendMesssageException {
        try {
            TimerMessage timerMsg = new TimerMessage(this, verifyIntervalSec * 1000);
            dispatch(MessageLoopThreadType.TIMER, timerMsg);
        } catch (Throwable e) {
            logger8.error("Timer message cannot send \r\n" + e.getMessage(), e);
        }
    }
}
