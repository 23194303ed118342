package com.brisarex.dortara.app.utils;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Non-blocking, non-fatal warm-up of {@link StyledFileChooser}.
 *
 * The FileSystemView entries (default directory, home directory, roots) are resolved on a
 * background daemon thread, then a throwaway chooser is built on the EDT.
 *
 * - The warm-up is scheduled at most once and can be disabled by a system property.
 * - Fully non-fatal: any failure is logged and never surfaces to the caller.
 */
public class FileChooserWarmup {

	private static final Logger log = LogManager.getLogger(FileChooserWarmup.class);

	private final ExecutorService executor;
	private final AtomicBoolean scheduled = new AtomicBoolean(false);

	public FileChooserWarmup() {
		// Daemon thread, so a pending warm-up never keeps the JVM alive at exit.
		this(Executors.newSingleThreadExecutor(runnable -> {
			Thread thread = new Thread(runnable, "FileChooserWarmup");
			thread.setDaemon(true);
			return thread;
		}));
	}

	/** Uses the given executor to run the warm-up task. */
	FileChooserWarmup(ExecutorService executor) {
		this.executor = executor;
	}

	/**
	 * Schedules the warm-up task on the background executor.
	 *
	 * @param warmupTask the task to run off the EDT (failures are only logged)
	 * @param trigger lifecycle marker logged with the scheduling event
	 */
	public void scheduleWarmup(Runnable warmupTask, String trigger) {
		if (!isWarmupEnabled()) {
			log.info("[FILECHOOSER_WARMUP] skipped (disabled by {}=false)", "dortara.startup.backgroundFileChooserWarmup");
			return;
		}
		// The flag is set even if execute later throws, so a failed scheduling is never retried.
		if (!scheduled.compareAndSet(false, true)) {
			log.info("[FILECHOOSER_WARMUP] skipped (already scheduled)");
			return;
		}
		log.info("[FILECHOOSER_WARMUP] scheduled ({})", trigger);
		try {
			// The executor is never shut down; its daemon thread stays idle after the task.
			executor.execute(() -> {
				long startNanos = System.nanoTime();
				log.info("[FILECHOOSER_WARMUP] started (thread {})", Thread.currentThread().getName());
				try {
					warmupTask.run();
					log.info("[FILECHOOSER_WARMUP] completed in {} ms", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos));
				} catch (Throwable t) {
					// non-fatal: log and leave the chooser cold
					log.warn("[FILECHOOSER_WARMUP] failed (non-fatal; chooser stays cold)", t);
				}
			});
		} catch (RuntimeException e) {
			// non-fatal: a scheduling failure is only logged
			log.warn("[FILECHOOSER_WARMUP] failed to schedule (non-fatal)", e);
		}
	}

	/**
	 * The warm-up task: resolves FileSystemView entries off the EDT, then builds a
	 * throwaway chooser on the EDT. The instance is discarded immediately (no dialog is
	 * built and no UI is shown).
	 */
	public static Runnable createWarmupTask() {
		return () -> {
			FileSystemView fsv = FileSystemView.getFileSystemView();

			// Resolve the default, home and root entries here, off the EDT.
			fsv.getDefaultDirectory();
			fsv.getHomeDirectory();
			fsv.getRoots();

			// The chooser itself is created on the EDT.
			try {
				// invokeAndWait blocks the worker until construction ends; calling this task on
				// the EDT itself would throw.
				SwingUtilities.invokeAndWait(StyledFileChooser::new);
			} catch (InterruptedException e) {
				// Restores the interrupt flag before rethrowing so the executor thread sees it.
				Thread.currentThread().interrupt();
				throw new IllegalStateException("Interrupted during EDT chooser warm-up", e);
			} catch (InvocationTargetException e) {
				// Unwraps the real construction failure for the log when there is one.
				throw new IllegalStateException("EDT chooser warm-up failed", e.getCause() != null ? e.getCause() : e);
			}
		};
	}

	/** Background warm-up toggle; enabled unless the system property is set to a value other than true. */
	static boolean isWarmupEnabled() {
		// Any value other than "true" (case-insensitive), including a typo, disables the warm-up.
		return Boolean.parseBoolean(System.getProperty("dortara.startup.backgroundFileChooserWarmup", "true"));
	}
}
