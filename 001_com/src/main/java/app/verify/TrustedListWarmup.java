package app.verify;

import com.brisarex.dortara.dss.validation.requirements.TrustedListManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Once the trusted lists are loaded, prepares what the first verification would otherwise build:
 * the trusted-list certificate source and the list summary. Runs at most once per process, on a
 * daemon thread.
 */
public final class TrustedListWarmup {
  private static final Logger logger = LogManager.getLogger(TrustedListWarmup.class);
  /**
   * Process-wide flag. It is set before the thread starts, so later calls return even when the
   * first warmup fails.
   */
  private static final AtomicBoolean scheduled = new AtomicBoolean(false);

  private TrustedListWarmup() {
  }

  public static void scheduleWarmup(String source) {
    if (!scheduled.compareAndSet(false, true)) {
      return;
    }
    Thread thread = new Thread(() -> {
      long start = System.currentTimeMillis();
      try {
        TrustedListManager manager = TrustedListManager.getInstance();
        // Both calls are made for the state they build. Only the certificate count is kept, for
        // the log.
        int certificates = manager.getCertificateSource() == null ? 0 : manager.getCertificateSource().getNumberOfCertificates();
        manager.getSummaryInfo();
        logger.info("Trusted list warmup ({}) done: {} certificates, {} ms", source, certificates, System.currentTimeMillis() - start);
      } catch (Exception e) {
        logger.warn("Trusted list warmup ({}) failed", source, e);
      }
    }, "tl-warmup");
    // Daemon, so the warmup never holds up JVM shutdown.
    thread.setDaemon(true);
    thread.start();
  }
}
