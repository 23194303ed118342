/*
 * Boots the desktop signing application and decides whether this process becomes the main instance
 * or only hands its arguments to one that is already running. main shows a splash, registers a
 * macOS URI handler, loads the PDF library license, parses flags, sets the look-and-feel and asks
 * for license acceptance, then runApplication2 configures the instance manager and routes to
 * startOrForward or bootInstance. bootInstance runs initCore and, through runMainInstance, runs
 * initApplication once in the first registered process, which picks eager or background
 * initialization for core, QMobile and commercial libraries from system properties or an install4j
 * launch. Static flags, guarded by synchronized methods or stateLock, start each warmup thread at
 * most once and let early macOS URIs replay as startup arguments while later ones wait on
 * mainInstanceReady. A resident-client path sends a JSON envelope to the running instance and
 * polls a response file until a deadline.
 */
package com.brisarex.dortara.app;

import com.brisarex.common.ApplicationDirectory;
import com.brisarex.common.AppPaths;
import com.brisarex.common.GlobalSettings;
import com.brisarex.common.LoggingConfig;
import com.brisarex.common.PerfMetrics;
import com.brisarex.common.QConstants;
import com.brisarex.common.StartupLock;
import com.brisarex.networking.BaseHttpTransport;
import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.brisarex.dortara.app.resident.ResidentSignRequestEnvelope;
import com.brisarex.dortara.app.resident.ResidentSignResponse;
import com.brisarex.dortara.app.settings.generated.UserPreferences;
import com.brisarex.dortara.app.settings.models.GeneralSettingsModel;
import com.brisarex.dortara.app.utils.AppContext;
import com.brisarex.dortara.app.utils.AppLifecycle;
import com.brisarex.dortara.app.utils.AppSetup;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.app.utils.BackgroundTaskRunner;
import com.brisarex.dortara.app.utils.CertUtils;
import com.brisarex.dortara.app.utils.DbWarmupScheduler;
import com.brisarex.dortara.app.utils.ErrorReporter;
import com.brisarex.dortara.app.utils.FileChooserWarmup;
import com.brisarex.dortara.app.utils.LicenseAgreement;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.brisarex.dortara.app.utils.PerfUtils;
import com.brisarex.dortara.app.utils.DortaRaArgs;
import com.brisarex.dortara.app.utils.DortaRaArgs.PARAMS;
import com.brisarex.dortara.app.utils.SettingsLogger;
import com.brisarex.dortara.app.utils.SignUtils;
import com.brisarex.dortara.app.utils.StartupFlags;
import com.brisarex.dortara.app.utils.StartupReadinessTracker;
import com.brisarex.dortara.app.utils.StartupReadinessTracker.WarmupTask;
import com.brisarex.dortara.app.utils.StartupTimer;
import com.brisarex.dortara.app.utils.StartupUtils;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.app.utils.UiWarmup;
import com.brisarex.dortara.app.utils.UpdateManager;
import com.brisarex.dortara.app.utils.httpserver.AppShellServer;
import com.brisarex.dortara.app.utils.httpserver.HttpWebTalker;
import com.brisarex.dortara.dss.signing.PadesSigningService;
import com.brisarex.dortara.instancemanager.AppInstancesManager;
import com.brisarex.dortara.instancemanager.SubProcessInstance;
import com.brisarex.dortara.launcher.sockets.ApiSocket;
import com.brisarex.dortara.projectversions.updates.UpdateFailedException;
import com.brisarex.dortara.projectversions.updates.UpdatesUtils;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.file.QFiles;
import com.brisarex.dortara.qsigncommons.osutils.OsUtil;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.install4j.api.Util;
import com.spire.pdf.license.LicenseProvider;

import app.signer.SignatureService;
import app.dortara.proxy.QMobileProxyImpl;
import dortara.dss.support.CertificateVerifierFactory;
import app.launcher.LauncherServer;
import app.launcher.control.LauncherControl;
import app.bundles.StringBundles;
import app.launcher2.LauncherSigningService;
import app.startup.AppStartupInstance;
import app.version.ProjectVersionStrategy;
import ixnelor.CertificateDatabase;
import dispatcher.DortaRaDispatcher;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.awt.SystemTray;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All members are static, so every flag and latch below is process-wide and shared between the
 * startup thread, the macOS URI handler, the Swing event thread and the daemon warmup threads.
 */
public class Startup {
    private static final Logger logger = LogManager.getLogger(Startup.class);

    /**
     * Stays null until installSystemTray finds a supported tray; the tray helper methods do
     * nothing while it is null.
     */
    private static DortaRaTrayIcon trayIcon = null;

    /**
     * Becomes true only at the end of the task handed to BackgroundTaskRunner.runWithWaitCursor in
     * initApplication; initApplication refuses to run again once it is set.
     */
    private static boolean appInitialized = false;

    // Guards pendingUri and uriReceiverReady.
    private static final Object stateLock = new Object();

    // URI received via macOS OpenURIEvent before the instance manager was configured.
    private static String pendingUri = null;
    // Set once the pending URI has been taken; later URIs are forwarded to the main instance.
    private static boolean uriReceiverReady = false;
    // Released once the main instance is registered; URI forwarding waits for it.
    private static final CountDownLatch mainInstanceReady = new CountDownLatch(1);

    // Started through ditec-dlauncher.
    private static volatile boolean launcherMode = false;

    // Lazy initialization state flags
    private static volatile boolean qMobileInitialized = false;
    /**
     * Set by initCommercialLibraries only after verifyLibraries returns, so a verification failure
     * leaves it false and a later call tries again.
     */
    private static volatile boolean commercialInitialized = false;
    /**
     * Set at the start of startDortaRaWarmup and never reset, so a failed background core init is
     * not retried through that method; ensureTslReady can still call SignUtils.initDortaRa
     * directly.
     */
    private static volatile boolean coreWarmupScheduled = false;
    /**
     * Same once-only guard for the QMobile warmup thread; it does not record whether the proxy is
     * configured, which is what qMobileInitialized tracks.
     */
    private static volatile boolean qMobileWarmupScheduled = false;
    /**
     * Once-only guard for the commercial warmup thread, independent of commercialInitialized.
     */
    private static volatile boolean commercialWarmupScheduled = false;
    /**
     * Once-only guard for the TSL warmup thread; whichever of scheduleTslWarmupAfterCore or
     * scheduleTslWarmupAfterUi gets there first supplies the source label, and later calls do
     * nothing.
     */
    private static volatile boolean tslWarmupScheduled = false;
    /**
     * compareAndSet on this flag keeps the restart dialog to one showing, even though
     * showCertificateWarning is reached both from initApplication and, through invokeLater, from
     * the core warmup thread.
     */
    private static final AtomicBoolean certWarningShown = new AtomicBoolean(false);

    /**
     * Receives the database warmup task in scheduleDeferredWarmups once the main instance has its
     * arguments.
     */
    private static final DbWarmupScheduler deferredTaskRunner = new DbWarmupScheduler();
    /**
     * Receives the file chooser warmup task at the same point as the database warmup.
     */
    private static final FileChooserWarmup deferredSecondaryRunner = new FileChooserWarmup();

    /**
     * Returns true if the DortaRa core services (DSS, DB, thread groups) are initialized.
     */
    public static boolean isCoreReady() {
        // Has no flag of its own and asks the signing service directly, so eager init, the
        // background warmup and ensureTslReady all make this true once any of them finishes.
        return SignatureService.isRunning();
    }

    /**
     * Returns true if QMobile proxy is initialized.
     */
    public static boolean isQMobileReady() {
        // Reads the volatile flag that initQMobileProxy sets only after configuration returns, so
        // other threads see true only for a fully configured proxy.
        return qMobileInitialized;
    }

    /**
     * Returns true when dortara-dispatcher offline trust lists are resolved and ready.
     */
    public static boolean isTslReady() {
        // peekInstance may give null before core init has created the dispatcher; that case counts
        // as not ready rather than an error.
        final DortaRaDispatcher dispatcher = DortaRaDispatcher.peekInstance();
        return dispatcher != null && dispatcher.isTrustListReady();
    }

    /**
     * Triggers background DortaRa core initialization immediately (lazy init manual path).
     */
    public static void requestCoreWarmup() {
        // Uses no delay; if the core warmup thread was already started, for example by
        // scheduleDeferredWarmups, the coreWarmupScheduled guard turns this into a no-op.
        startDortaRaWarmup(0L, "manual request");
    }

    /**
     * Triggers background QMobile initialization immediately (lazy init manual path).
     */
    public static void requestQMobileWarmup() {
        // Starts the QMobile thread with no delay; if the proxy was already configured eagerly,
        // the thread still runs but initQMobileProxy returns at once and the task is simply marked
        // ready.
        startQMobileWarmup(0L, "manual request");
    }

    /**
     * Ensures DortaRa core initialization and offline TSL/trust-list refresh are complete.
     */
    public static void ensureTslReady() {
        // Runs synchronously on the caller's thread, from the startup gate or from the TSL warmup
        // thread, and measures its own duration for the metric logged at the end.
        final long startedAtNanos = System.nanoTime();
        String outcome = "unknown";

        PerfUtils.logTask(logger, "tsl.ensure_ready.begin",
                "entry_point", "Startup.ensureTslReady");
        // Registers the TSL task here too, so a direct call still shows up in the readiness
        // tracker when nothing scheduled it before.
        StartupReadinessTracker.getInstance().registerIfAbsent(WarmupTask.TSL);

        // Fast path: if trust lists are already ready it only marks the task ready and skips core
        // init and refresh.
        if (isTslReady()) {
            StartupReadinessTracker.getInstance().markReady(WarmupTask.TSL);
            outcome = "already_ready";
        } else {
            try {
                // The task is marked running before initDortaRa because core init can be the slow
                // part of this call when the core was deferred.
                StartupReadinessTracker.getInstance().markRunning(WarmupTask.TSL);
                // The dispatcher exists only after core init, which is why initDortaRa runs before
                // peekInstance.
                SignUtils.initDortaRa();

                final DortaRaDispatcher dispatcher = DortaRaDispatcher.peekInstance();
                if (dispatcher == null) {
                    throw new DortaRaRuntimeException("DortaRa service dispatcher is not initialized.");
                }

                // Only after the dispatcher exists can the trust-list refresh be asked for; a
                // missing dispatcher was turned into an exception just above.
                dispatcher.refreshTrustList();
                StartupReadinessTracker.getInstance().markReady(WarmupTask.TSL);
                outcome = "ready";
            } catch (final Throwable throwable) {
                StartupReadinessTracker.getInstance().markFailed(WarmupTask.TSL, throwable.getMessage());
                outcome = "failed";
                throw Throwables.propagate(throwable);
            }
        }
        PerfMetrics.logMetric(logger, "startup.tsl.ensure_ready",
                TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startedAtNanos),
                "outcome", outcome);
    }

    /**
     * Blokuje štart UI kým offline TSL/trust-list refresh nie je hotový (splash ešte visí).
     * In launcher mode this gate is skipped.
     */
    private static void ensureTslReadyForStartup() {
        // Boolean.parseBoolean treats anything other than a case-insensitive "true" as false, so a
        // value such as "yes" also turns the gate off; with the property absent the default "true"
        // keeps the gate on.
        if (!Boolean.parseBoolean(System.getProperty("dortara.startup.blockUntilTslReady", "true"))) {
            return;
        }

        // launcherMode may have been set earlier by handleMacUri or runApplication2; in that mode
        // startup is not held up and the TSL refresh is left to the background warmup.
        if (launcherMode) {
            logger.info("Launcher mode (" + "ditec-dlauncher" + "): skipping offline TSL startup gate, TSL refresh continues in background.");
            return;
        }

        // Nothing to wait for when the dispatcher already reports its trust lists ready, so the
        // splash text is left unchanged.
        if (isTslReady()) {
            return;
        }

        final long startedAtNanos = System.nanoTime();
        String outcome = "ready";

        // The splash switches to a message before blocking so the user sees why startup is paused.
        SplashScreen.getInstance().swithToAction("<html>Pripravujem dôveryhodné zoznamy...</html>");
        logger.info("Blocking startup until offline TSL refresh completes (dortara.startup.blockUntilTslReady=true).");

        // A failure is logged and swallowed, so startup goes on to open the window; the finally
        // block logs the metric with outcome ready or failed either way.
        try {
            ensureTslReady();
        } catch (final Throwable throwable) {
            outcome = "failed";
            logger.warn("Offline TSL readiness during startup failed; proceeding to open the window.", throwable);
        } finally {
            PerfMetrics.logMetric(logger, "startup.block_until_tsl_ready",
                    TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startedAtNanos),
                    "outcome", outcome);
        }
    }

    /**
     * Boot order matters: the boot timer starts first so every checkpoint is measured from process
     * start, and the URI handler is registered before anything slow so URIs arriving during launch
     * are parked in pendingUri.
     */
    public static void main(String[] argv) throws IOException {
        StartupTimer.startBoot();
        try {
            SplashScreen.getInstance().showSplash();
            StartupTimer.markBootCheckpoint("SplashScreen shown");

            // Registered before license checks and argument parsing, because runApplication2 later
            // takes whatever URI arrived in the meantime and uses it in place of argv.
            registerMacUriHandler();
            loadPdfLicense();
            StartupTimer.markBootCheckpoint("Spire PDF license loaded");

            logStartupArguments(argv);

            UiUtils.setupLookAndFeel();
            StartupTimer.markBootCheckpoint("Look-and-feel initialized");

            // If the user declines the license agreement the process exits with EXIT_OK;
            // System.exit does not return, so the finally block below is not reached on that path.
            if (shouldContinueLaunch()) {
                runApplication2(argv);
                StartupTimer.markBootCheckpoint("runApplication() returned");
            } else {
                System.exit(QConstants.ExitCode.EXIT_OK.value);
            }
        } finally {
            // On a normal return or an exception from runApplication2 this closes any splash still
            // shown and ends the startup timing.
            SplashScreen.getInstance().closeSplash();
            StartupTimer.finishStartup();
        }
    }

    /**
     * A null agreement text means no agreement needs confirming and launch continues; otherwise
     * the splash is closed so the dialog is not hidden behind it, and is shown again only when the
     * user accepts.
     */
    private static boolean shouldContinueLaunch() {
        final String agreementText = LicenseAgreement.loadAgreementText();
        if (agreementText == null) {
            return true;
        }
        SplashScreen.getInstance().closeSplash();
        final boolean accepted = LicenseAgreement.confirmAgreement(agreementText);
        if (accepted) {
            SplashScreen.getInstance().showSplash();
        }
        return accepted;
    }

    // On macOS, URIs opened with the application arrive as OpenURIEvent, not as arguments.
    private static void registerMacUriHandler() {
        // Only installed on macOS when the Desktop API is available; elsewhere URIs are expected
        // as ordinary command-line arguments.
        if (OsUtil.isMac() && Desktop.isDesktopSupported()) {
            Desktop.getDesktop().setOpenURIHandler(event -> handleMacUri(event.getURI().toString()));
        }
    }

    /**
     * Works in two phases decided under stateLock: before takePendingUri runs, the URI is only
     * stored and a later URI overwrites an earlier one, so only the most recent survives;
     * afterwards each URI is forwarded to the main instance on its own thread.
     */
    private static void handleMacUri(String uri) {
        synchronized (stateLock) {
            if (!uriReceiverReady) {
                pendingUri = uri;
                // Marking launcher mode here means the TSL startup gate is skipped even though
                // argv never showed the launcher input.
                if (LauncherControl.isDitecLauncher(uri)) {
                    launcherMode = true;
                }
                return;
            }
        }
        logger.info("macOS URI prijate pocas behu aplikacie, posielam ho hlavnej instancii: {}", uri);
        // Launcher mode is also switched on for URIs that arrive after startup, so the flag
        // follows the latest launcher request.
        if (LauncherControl.isDitecLauncher(uri)) {
            launcherMode = true;
        }
        // Forwarded from a daemon thread once the main instance is registered.
        final Thread forwarder = new Thread(() -> {
            try {
                mainInstanceReady.await();
                // Uses the same "-sign -in <uri>" form that runApplication2 builds from a pending
                // URI, so both paths hand the main instance identical arguments.
                final String[] args = {"-sign", "-in", uri};
                AppContext.instancesManager.getMainAppInstance().sendArguments(DortaRaArgs.create(args).toString());
            } catch (final InterruptedException interruptedEx) {
                // Restores the interrupt flag before logging, since the interruption ends
                // forwarding for this URI.
                Thread.currentThread().interrupt();
                logger.warn("Preposlanie macOS URI bolo prerusene: {}", uri);
            } catch (final Exception ex) {
                logger.error("Nepodarilo sa preposlat macOS URI hlavnej instancii: {}", uri, ex);
            }
        }, "MacUriForwarder");
        forwarder.setDaemon(true);
        forwarder.start();
    }

    /**
     * Marks the URI receiver as ready and returns the URI received before that, if any.
     */
    private static String takePendingUri() {
        // Flipping the flag and reading pendingUri under the same lock means a URI either lands in
        // pendingUri before this call or is forwarded after it; none falls between the two.
        synchronized (stateLock) {
            uriReceiverReady = true;
            return pendingUri;
        }
    }

    private static void loadPdfLicense() {
        // The key comes from the activation string bundle and must be set before loadLicense is
        // called.
        LicenseProvider.setLicenseKey(app.bundles.StringBundles.activationStrings.spirepdfLicenseKey());
        LicenseProvider.loadLicense();
    }

    private static void logStartupArguments(String[] argv) {
        // In debug mode the raw arguments are shown joined by two spaces, so ["-sign", "-in",
        // "a.pdf"] appears as "-sign  -in  a.pdf".
        StartupFlags.parseArguments(argv);
        StartupFlags.showMessageIfEnabled(StartupFlags.debugMode, Joiner.on("  ").join(argv));
    }

    private static void runApplication2(String[] argv) {
        // The instance manager is configured with a fixed id before the pending URI is taken, so
        // the URI receiver is marked ready only after the manager exists.
        AppInstancesManager.configure("com.brisarex.DortaRa6", new AppStartupInstance("com.brisarex.DortaRa6"));
        final String pendingUriValue = takePendingUri();
        // A pending macOS URI replaces argv entirely; for URI u the effective arguments are "-sign
        // -in u" and the original command line is ignored.
        final String[] effectiveArgv = pendingUriValue != null
                ? new String[] {"-sign", "-in", pendingUriValue}
                : argv;
        final DortaRaArgs args = DortaRaArgs.create(effectiveArgv);

        final DortaRaOptions presentation = DortaRaOptions.fromArgs(args);
        // Launcher mode is detected when the -in value contains "ditec-dlauncher"; an absent input
        // Optional means an ordinary launch.
        final boolean isDitecLauncher = presentation.getInput().isPresent() && presentation.getInput().get()
                .contains("ditec-dlauncher");
        if (isDitecLauncher) {
            launcherMode = true;
            startOrForward(args);
        } else {
            // A normal launch passes true so runMainInstance adds -open when no action was given;
            // the launcher path passes false and never gets that default.
            bootInstance(args, true);
        }
        // The font check is skipped in launcher mode and runs only after bootInstance has
        // returned.
        if (!isDitecLauncher) installMacFontIfNeeded();
    }

    // On macOS the Times font family is required; offers to install it when missing.
    private static void installMacFontIfNeeded() {
        // Asks only on macOS when no "Times" family is found; after a successful install the
        // application exits via AppLifecycle.exitNormally, while a refusal or a failed install
        // lets it keep running.
        if (OsUtil.isMac()) {
            boolean isFontInstalled = Startup.isFontFamilyAvailable("Times");
            if (!isFontInstalled) {
                boolean accept = MessageDialogs.confirmAction(Util.getParentWindow(),
                        app.bundles.StringBundles.activationStrings.installTimesFont());
                if (accept) {
                    boolean fontsInstalled = Startup.installMacFont("install_font.sh", new String[] {"Times.ttf"});
                    if (fontsInstalled) {
                        MessageDialogs.showInformation(Util.getParentWindow(),
                                app.bundles.StringBundles.activationStrings.installTimesFontSuccess());
                        AppLifecycle.exitNormally();
                    } else {
                        MessageDialogs.showError(Util.getParentWindow(),
                                app.bundles.StringBundles.activationStrings.installTimesFontFailed());
                    }
                }
            }
        }
    }

    /**
     * Copies the script and each listed font from the classpath folder "fonts/" into a fresh temp
     * directory, runs the script with bash in that directory and reports success only for exit
     * code 0. Calling it off macOS throws DortaRaRuntimeException; a missing resource, I/O failure
     * or interruption prints the stack trace and returns false.
     */
    public static boolean installMacFont(String installScript, String[] fonts) {
        if (!OsUtil.isMac()) {
            throw new DortaRaRuntimeException("This method is only for Mac OS");
        }
        try {
            File dir = Files.createTempDirectory("font_install").toFile();
            // createDirectories does not fail when the user fonts folder already exists, so
            // repeated installs are fine.
            File userFonts = new File(System.getProperty("user.home"), "Library/Fonts");
            Files.createDirectories(userFonts.toPath());

            InputStream scriptStream = ClassLoader.getSystemResourceAsStream("fonts/" + installScript);
            if (scriptStream == null) {
                throw new FileNotFoundException("Script file not found in resources: " + installScript);
            }
            File scriptFile = new File(dir, installScript);
            Files.copy(scriptStream, scriptFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The copied script must be executable before bash runs it; otherwise the IOException
            // lands in the catch below and the method returns false.
            if (!scriptFile.setExecutable(true)) {
                throw new IOException("Failed to set script as executable");
            }

            // Every font must exist as a resource; the first missing one aborts the whole install
            // before the script is run.
            for (String font : fonts) {
                InputStream fontStream = ClassLoader.getSystemResourceAsStream("fonts/" + font);
                if (fontStream == null) {
                    throw new FileNotFoundException("Font file not found in resources: " + font);
                }
                File destinationFile = new File(dir, font);
                Files.copy(fontStream, destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }

            // The script runs through /bin/bash with the temp directory as working directory, so
            // it finds the fonts copied next to it by bare name.
            ProcessBuilder processBuilder = new ProcessBuilder("/bin/bash", scriptFile.getAbsolutePath());
            processBuilder.directory(dir);

            Process process = processBuilder.start();

            // waitFor blocks the calling thread until the script ends.
            int exitCode = process.waitFor();
            if (exitCode == 0) {
                return true;
            } else {
                MessageDialogs.showError(Util.getParentWindow(), "Failed to install font");
                return false;
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Compares family names ignoring case, so "times" matches an installed "Times";
     * preferLocaleFonts is applied to the graphics environment before the names are read.
     */
    public static boolean isFontFamilyAvailable(String fontFamily) {
        GraphicsEnvironment.getLocalGraphicsEnvironment().preferLocaleFonts();
        String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

        for (String font : fonts) {
            if (font.equalsIgnoreCase(fontFamily)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Launcher mode: forwards the arguments to a running main instance and exits,
     * otherwise boots this instance normally.
     */
    private static void startOrForward(DortaRaArgs args) {
        try {
            if (AppInstancesManager.getManagerInstance().getMainAppInstance().isRegistered()) {
                try {
                    StartupFlags.showMessageIfEnabled(StartupFlags.debugMode, "sending arguments to main dortara: " + args.toString());
                    AppContext.instancesManager.getMainAppInstance().sendArguments(args.toString());
                } finally {
                    SplashScreen.getInstance().closeSplash();
                    StartupLock.LockFile.release();
                    System.exit(QConstants.ExitCode.EXIT_OK.value);
                }
            } else {
                StartupFlags.showMessageIfEnabled(StartupFlags.debugMode, "booting normal in launcher mode");
                bootInstance(args, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(QConstants.ExitCode.ERROR.value);
        } finally {
            SplashScreen.getInstance().closeSplash();
        }
    }

    /**
     * Runs inside the startup lock: reports the boot phase, handles resident sign requests before
     * any core init, otherwise runs initCore, logs versions and passes the arguments on to
     * runMainInstance.
     */
    private static void bootInstance(DortaRaArgs args, boolean isBootstrappedInstance) {

        try {
            SplashScreen.reportPhase(SplashScreen.StartupPhase.BOOT_START);

            // The lock is released in the finally block on normal return, and by runMainInstance
            // or runResidentClient on their own exit paths.
            StartupLock.LockFile.acquire();

            // A resident request only talks to a running instance, so it skips initCore; it is
            // refused when no main instance is registered.
            if (isResidentSignRequest(args)) {
                runResidentClient(args, !AppContext.instancesManager.getMainAppInstance().isRegistered());
                return;
            }

            initCore();

            // Existing settings mean this is not a first run; TSL warmup is scheduled only when
            // this process is about to become the main instance.
            if (StartupLock.settingsFilesExist() && !AppContext.instancesManager.getMainAppInstance().isRegistered()) {
                scheduleTslWarmupAfterCore();
            }

            logger.info("DortaRa version = " + UpdatesUtils.getActualVersion());
            // Version lookups are each wrapped so a failure logs "[NA]" and does not stop the
            // boot.
            try {
                logger.info("DortaRa version (from config file) = " + UpdatesUtils.getActualConfigVersion().toString());
            } catch (Exception e) {
                logger.info("DortaRa version (from config file) = [NA]");
            }
            try {
                logger.info("DortaRa version build number = " + AppLifecycle.getBuildNumber());
            } catch (Exception e) {
                logger.info("DortaRa version build number = [NA]");
            }

            SplashScreen.reportPhase(SplashScreen.StartupPhase.CORE_READY);

            logger.info("\n**************************\nApplication arguments: {}\n**************************",
                    args.getArgs().length > 0 ? Joiner.on(" ").join(args.getArgs()) : "NONE ARGUMENTS");

            // A single bare argument is treated as a document to open: argv ["doc.pdf"] becomes
            // "-open -in doc.pdf -unlocked".
            if (args.getArgs().length == 1) {
                runMainInstance(DortaRaArgs.create(new String[]{
                        "-open",
                        "-in",
                        args.getArgs()[0],
                        "-unlocked"}), isBootstrappedInstance);
            } else {
                runMainInstance(args, isBootstrappedInstance);
            }

        } catch (Throwable e) {
            logger.error(e.getMessage(), e);
            ErrorReporter.showError(e);
            System.exit(QConstants.ExitCode.ERROR.value);
        } finally {
            StartupLock.LockFile.release();
            SplashScreen.getInstance().closeSplash();
        }
    }

    /**
     * Registers and initializes the main instance if none is running, then passes the arguments to it.
     */
    private static void runMainInstance(DortaRaArgs args, boolean isBootstrappedInstance) {

        // Read once before registering, so it stays true for the registering process for the rest
        // of this method.
        final boolean notEnteredAppInstance = !AppContext.instancesManager.getMainAppInstance().isRegistered();

        try {
            // Same resident routing as in bootInstance, with the flag computed here deciding
            // whether a main instance is available.
            if (isResidentSignRequest(args)) {
                runResidentClient(args, notEnteredAppInstance);
                return;
            }
            // A second -wait process is refused while a waiting subprocess is already registered.
            if (args.hasParam(PARAMS.wait) && SubProcessInstance.getInstance().isRegistered()) {
                MessageDialogs.showError(Util.getParentWindow(), app.bundles.StringBundles.errorStrings.waitingProcessAlreadyRunning());
                AppLifecycle.exitApp(QConstants.ExitCode.ERROR.value, false);
            }

            // Registration comes first, then the working directory from the arguments is applied,
            // then initApplication, whose double-call check makes this the only place it runs.
            if (notEnteredAppInstance) {
                AppContext.instancesManager.getMainAppInstance().register();
                StartupUtils.applyWorkingDirectory(args);
                initApplication();
            }

            // A normal launch with no action from StartupUtils.hasAction gets -open added;
            // launcher boots pass false and keep their arguments as given.
            if (isBootstrappedInstance && !StartupUtils.hasAction(args)) {
                args.addFlag(PARAMS.open);
            }

            SplashScreen.reportPhase(SplashScreen.StartupPhase.FINALIZING);
            // Measures only the time taken to hand the arguments to the main instance, logged as
            // the UI gap metric.
            final long ideStartNanos = System.nanoTime();
            AppContext.instancesManager.getMainAppInstance().sendArguments(args.toString());
            PerfMetrics.logMetric(logger, "startup.ui_gap.send_args",
                    TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - ideStartNanos));

            // Only the registering process releases queued macOS URI forwarders and starts
            // deferred warmups, and it does so after sending its own arguments so those are
            // handled first.
            if (notEnteredAppInstance) {
                // The main instance is registered now; queued macOS URIs may be forwarded.
                mainInstanceReady.countDown();
                scheduleDeferredWarmups();
            }

            // In -wait mode the lock is released before blocking so it is not held while the
            // process waits on the subprocess instance.
            if (args.hasParam(PARAMS.wait)) {

                try {
                    StartupLock.LockFile.release();
                    SubProcessInstance.getInstance().register();

                    // With -sign, quitting from the tray ends the application while this waiting
                    // process is registered; the finally block turns that off again.
                    if (args.hasParam(PARAMS.sign)) {
                        DortaRaTrayIcon.setExitOnQuit(true);
                    }

                    SubProcessInstance.getInstance().waitFinish();
                } finally {
                    SplashScreen.getInstance().closeSplash();
                    SubProcessInstance.getInstance().unregister();
                    if (args.hasParam(PARAMS.sign)) {
                        DortaRaTrayIcon.setExitOnQuit(false);
                    }
                }

                // The process exits with the code recorded by the subprocess instance.
                AppLifecycle.exitApp(SubProcessInstance.getInstance().exitCode(), notEnteredAppInstance);

            } else if (!notEnteredAppInstance) {
                StartupLock.LockFile.release();
                System.exit(QConstants.ExitCode.EXIT_OK.value);
            }

            logger.exit();

        } catch (Throwable e) {
            logger.error(e.getMessage(), e);
            ErrorReporter.showError(e);
            System.exit(QConstants.ExitCode.ERROR.value);
        } finally {
            SplashScreen.getInstance().closeSplash();
            StartupLock.LockFile.release();
        }
    }

    /**
     * All three flags are required; -sign -wait alone takes the normal subprocess path.
     */
    private static boolean isResidentSignRequest(DortaRaArgs args) {
        return args.hasParam(PARAMS.residentClient)
                && args.hasParam(PARAMS.sign)
                && args.hasParam(PARAMS.wait);
    }

    /**
     * Needs a registered main instance and otherwise exits with ERROR. It fills in defaults, sends
     * a JSON envelope through the same channel as ordinary arguments, then polls for the response
     * file and exits with the exit code it holds.
     */
    private static void runResidentClient(DortaRaArgs args, boolean mainInstanceNotAvailable) throws IOException {
        if (mainInstanceNotAvailable) {
            final String message = "resident-client requires running DortaRa instance";
            logger.error(message);
            System.err.println(message);
            System.exit(QConstants.ExitCode.ERROR.value);
        }

        // Without explicit values the request id is a random UUID and the timeout is 15 * 60 *
        // 1000 = 900000 ms, fifteen minutes.
        final String requestId = getStringParam(args, PARAMS.residentRequestId, UUID.randomUUID().toString());
        final long timeoutMs = getLongParam(args, PARAMS.residentTimeoutMs, 15 * 60 * 1000L);
        // The default response file follows from the request id, so id abc gives
        // "dortara-resident-response-abc.json" in java.io.tmpdir.
        final String responseFile = getStringParam(args, PARAMS.residentResponseFile, defaultResponseFile(requestId));
        // The resolved values are appended to the forwarded arguments so the main instance sees
        // the same id, file and timeout that this client waits on.
        final DortaRaArgs residentArgs = withResidentParams(args, requestId, responseFile, timeoutMs);

        final ResidentSignRequestEnvelope envelope = new ResidentSignRequestEnvelope();
        envelope.requestId = requestId;
        envelope.createdAtEpochMs = System.currentTimeMillis();
        envelope.timeoutMs = timeoutMs;
        envelope.responseFile = responseFile;
        // Records this process's working directory in the envelope and, through
        // withResidentParams, in the arguments too.
        envelope.workingDir = System.getProperty("user.dir");
        envelope.args = residentArgs.toString();

        // Stale response and temporary files are removed before sending, so the poll below cannot
        // pick up a file from an earlier request.
        Files.deleteIfExists(Paths.get(responseFile));
        Files.deleteIfExists(Paths.get(responseFile + ".tmp"));

        SplashScreen.reportPhase(SplashScreen.StartupPhase.FINALIZING);
        // The envelope JSON goes through sendArguments in place of a plain argument string.
        AppContext.instancesManager.getMainAppInstance().sendArguments(envelope.toJson());

        SplashScreen.getInstance().closeSplash();
        // Splash and lock are released before the blocking wait so other launches are not held up
        // for the whole timeout.
        StartupLock.LockFile.release();
        AppLifecycle.exitApp(awaitResidentResponse(requestId, responseFile, timeoutMs).exitCode, false);
    }

    /**
     * Adds request id, response file, timeout and working directory only where the original
     * arguments lack them; values given explicitly are kept unchanged.
     */
    private static DortaRaArgs withResidentParams(DortaRaArgs args, String requestId, String responseFile, long timeoutMs) {
        String[] updated = args.getArgs();
        updated = appendParam(updated, args, PARAMS.residentRequestId, requestId);
        updated = appendParam(updated, args, PARAMS.residentResponseFile, responseFile);
        updated = appendParam(updated, args, PARAMS.residentTimeoutMs, String.valueOf(timeoutMs));
        updated = appendParam(updated, args, PARAMS.workingdir,  System.getProperty("user.dir"));
        return DortaRaArgs.create(updated);
    }

    /**
     * Returns the same array when the parameter is already present; otherwise it grows the array
     * by two, so ["-sign"] with value v becomes ["-sign", "-" + paramName, v].
     */
    private static String[] appendParam(String[] args, DortaRaArgs parsed, PARAMS param, String value) {
        if (parsed.hasParam(param)) {
            return args;
        }
        final String[] updated = Arrays.copyOf(args, args.length + 2);
        updated[args.length] = "-" + param.paramName;
        updated[args.length + 1] = value;
        return updated;
    }

    /**
     * String.valueOf turns a present parameter with a null value into the text "null" rather than
     * falling back to the default.
     */
    private static String getStringParam(DortaRaArgs args, PARAMS param, String defaultValue) {
        return args.hasParam(param) ? String.valueOf(args.getParamValue(param)) : defaultValue;
    }

    /**
     * A non-numeric value makes Long.parseLong throw NumberFormatException, which reaches the
     * catch in bootInstance and ends the process with ERROR.
     */
    private static long getLongParam(DortaRaArgs args, PARAMS param, long defaultValue) {
        return args.hasParam(param) ? Long.parseLong(String.valueOf(args.getParamValue(param))) : defaultValue;
    }

    private static String defaultResponseFile(String requestId) {
        return Paths.get(System.getProperty("java.io.tmpdir"),
                "dortara-resident-response-" + requestId + ".json").toAbsolutePath().toString();
    }

    /**
     * Polls every 250 ms until the deadline, so the default 900000 ms allows about 3600 checks. A
     * found file is parsed, checked against the request id and deleted before returning; a parse
     * or id failure is rethrown unchecked. On timeout it writes and returns a TIMEOUT response
     * with the ERROR exit code.
     */
    private static ResidentSignResponse awaitResidentResponse(String requestId, String responseFile, long timeoutMs) {
        final long deadline = System.currentTimeMillis() + timeoutMs;
        final Path response = Paths.get(responseFile);
        // Uses <= so one last check happens exactly at the deadline.
        while (System.currentTimeMillis() <= deadline) {
            if (Files.exists(response)) {
                try {
                    final ResidentSignResponse result = ResidentSignResponse.fromJsonFile(responseFile);
                    result.verifyRequestId(requestId);
                    Files.deleteIfExists(response);
                    return result;
                } catch (Throwable e) {
                    throw Throwables.propagate(e);
                }
            }
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before rethrowing, since an interruption ends the
                // wait with an exception rather than a timeout response.
                Thread.currentThread().interrupt();
                throw Throwables.propagate(e);
            }
        }

        final String message = "Timed out waiting for resident signing response.";
        logger.error(message);
        System.err.println(message);
        try {
            // A leftover temporary file is removed; failing to delete it is only logged so the
            // timeout response is still produced.
            Files.deleteIfExists(Paths.get(responseFile + ".tmp"));
        } catch (IOException e) {
            logger.warn("Failed to delete resident response tmp file {}.", responseFile + ".tmp", e);
        }
        final ResidentSignResponse timeout = ResidentSignResponse.create(requestId, "TIMEOUT",
                QConstants.ExitCode.ERROR.value, message, System.currentTimeMillis() - timeoutMs);
        try {
            // The timeout response is written to the response file so it holds the outcome; a
            // write failure is only logged and the response is still returned.
            timeout.writeTo(responseFile);
        } catch (IOException e) {
            logger.warn("Failed to write resident timeout response {}.", responseFile, e);
        }
        return timeout;
    }

    /**
     * Does nothing where the system tray is unsupported; any failure is rethrown by
     * Throwables.propagate, which always throws, so initApplication's catch ends startup with
     * ERROR.
     */
    private static void installSystemTray() {

        try {
            if (SystemTray.isSupported()) {
                trayIcon = DortaRaTrayIcon.getInstance();
                SystemTray.getSystemTray().add(trayIcon);
            }
        } catch (Throwable e) {
            Throwables.propagate(e);
        }
    }

    /**
     * A port of zero or below means the shell server is off.
     */
    private static void startShellServer() {
        int port = AppSettingsAccessor.getUserPreferences().getShellServerPort();
        if (port > 0) {
            AppShellServer.runServer(port);
        }
    }

    /**
     * Same rule as the shell server: only a positive port starts the HTTP talker.
     */
    private static void startHttpServer() {
        int port = AppSettingsAccessor.getUserPreferences().getHttpServerPort();
        if (port > 0) {
            HttpWebTalker.getInstance(port).start();
        }
    }

    /**
     * Stores the JVM architecture as ordinal + 1, so stored 0 means never recorded. On first
     * record, or when the stored value differs, it saves the new value; on a change it also drops
     * every default certificate, including the last selected one, whose source is not an external
     * token.
     */
    private static void checkJavaArchitecture() {
        UserPreferences preferences = AppSettingsAccessor.getUserPreferences();
        int arch = OsUtil.getJvmArchitecture().ordinal() + 1;

        // First record: the value is saved and then matches in the next check, so nothing is
        // cleared on a first run.
        if (preferences.getLastJavaArch() == 0) {
            preferences.setLastJavaArch(arch);
            AppSettingsAccessor.saveUserPreferences();
        }

        if (preferences.getLastJavaArch() != arch) {
            logger.warn("Bola preinstalovana java na inu architekturu - predvolene certifikaty sa premazu a treba si ich zvolit znovu zo zariadeni.");

            if (preferences.getLastSelectedDefaultCertificate() != null &&
                    !CertUtils.isExternalTokenSource(preferences
                            .getLastSelectedDefaultCertificate())) {
                preferences.setLastSelectedDefaultCertificate(null);
            }

            if (preferences.getDefaultCertificates() != null) {
                // The kept entries are copied out before clear and addAll, so the list is not
                // changed while its stream is still running.
                LinkedList<com.brisarex.dortara.app.settings.generated.DefaultCertificateXsdModel> certificates = new LinkedList<>();
                preferences.getDefaultCertificates().stream().filter(CertUtils::isExternalTokenSource).forEach(
                        certificates::add);
                preferences.getDefaultCertificates().clear();
                preferences.getDefaultCertificates().addAll(certificates);
            }

            preferences.setLastJavaArch(arch);
            AppSettingsAccessor.saveUserPreferences();
        }
    }

    private static void applyProxySettings() {
        // Applies the proxy from the service network settings to the shared HTTP transport before
        // any network use later in initApplication.
        BaseHttpTransport.makeProxyObject(AppSettingsAccessor.getServiceSettings().getNetworkRunEntitySettings().getProxy());
    }

    /**
     * When the root certificate is missing, the splash is hidden so the info dialog and
     * installation are visible, then shown again; a failure is only logged. When the certificate
     * is present, macOS additionally imports a certificate from the JKS store.
     */
    private static void ensureTrustCertificates(final Component invokerComponent) {
        if (!AppSetup.isRootCertificateInstalled()) {
            try {
                boolean isVisible = SplashScreen.getInstance().isVisible();
                if (isVisible) {
                    SplashScreen.getInstance().hide();
                }
                MessageDialogs.showMessageDetail(invokerComponent, "",
                        Optional.of(app.bundles.StringBundles.infoStrings.qsignrootCertInstallationInfo()));

                AppSetup.installRootCertificate(invokerComponent);

                if (isVisible) {
                    SplashScreen.getInstance().unhide();
                }
            } catch (Exception e) {
                logger.warn("Chyba počas generovania dôveryhodný certifikátov pre komunikáciu s upvs.", e);
            }
        } else if (OsUtil.isMac()) {
            AppSetup.importFirefoxCertificateFromJks();
        }
    }

    /**
     * No-op until a tray icon was installed.
     */
    public static void clearTrayAlert() {
        if (trayIcon != null) {
            trayIcon.updateIcon(false);
        }
    }

    public static void setTrayAlert() {
        if (trayIcon != null) {
            trayIcon.updateIcon(true);
        }
    }

    /**
     * Removes the icon from the system tray but keeps the reference, so later alert calls still
     * update it.
     */
    public static void removeTrayIcon() {
        if (trayIcon != null) {
            SystemTray.getSystemTray().remove(trayIcon);
        }
    }

    /**
     * Runs before any instance decision and sets up shared process state: code version,
     * application directory, logging, version strategy, security providers, API socket backend,
     * keystore path and visual signature text; each step is timed by a checkpoint. It does not
     * start the signing service, which is left to SignUtils.initDortaRa.
     */
    public static void initCore() {

        PerfUtils.logTask(logger, "startup.core_init.begin",
                "entry_point", "Startup.applicationCoreInitialize");
        StartupTimer timer = new StartupTimer("APPLICATION_CORE_INITIALIZATION");
        GlobalSettings.codeVersion = GlobalSettings.CodeVersionEnum.CLIENT;

        ApplicationDirectory.init(Startup.class);
        timer.checkpoint("AppEnvironment.initializeApplicationFolder");

        LoggingConfig.configureLogging();
        timer.checkpoint("LoggingUtils.configureFileLogger");

        LoggingConfig.logSystemInformation();
        LoggingConfig.logClientInformation();
        timer.checkpoint("LoggingUtils.logSystemInformation + logDortaRaClientInformation");

        UpdatesUtils.setProjectVersion(new ProjectVersionStrategy());
        timer.checkpoint("UpdatesUtils.setProjectVersion");

        SignatureService.installProviders();
        timer.checkpoint("InitCore.installProviders (BouncyCastle + Brisarex)");

        ApiSocket.setBackend(new LauncherSigningService());
        timer.checkpoint("ApiSocket.configure");

        LauncherServer.setKeyStorePath(AppPaths.keystorePath);
        timer.checkpoint("LauncherServer.configure (JKS path set)");

        PadesSigningService.VisualSignatureHelper.setSharedText(AppPaths.resolveConfigFile("visualSignature.properties"));
        timer.checkpoint("DssSignerProxy_PAdES.VisualSignatureUtils.configure");

        timer.finish();
        StartupTimer.markBootCheckpoint("applicationCoreInitialize() done");
    }

    /**
     * Must be called once; a second call throws IllegalStateException before the try block, so it
     * reaches the caller. Failures inside the try are logged, shown and end the process with
     * ERROR.
     */
    public static void initApplication() {
        logger.entry();

        if (appInitialized) {
            throw new IllegalStateException("Dvojite volanie applicationInitialize(). Aplikacia uz bola " +
                    "inicializovana.");
        }

        StartupTimer timer = new StartupTimer("APPLICATION_INITIALIZATION");

        try {
            GlobalSettings.codeVersion = GlobalSettings.CodeVersionEnum.CLIENT;

            installSystemTray();
            timer.checkpoint("installSystemTray");

            boolean isFirstRun;
            // Missing settings files mark a first run, which runs first-run setup under the splash
            // and then applies any pending update; an update failure is only logged.
            if (!StartupLock.settingsFilesExist()) {
                isFirstRun = true;
                SplashScreen.getInstance().startFirstRunLongOperation();

                BackgroundTaskRunner.runWithWaitCursor(SplashScreen.getInstance(), () ->
                        SplashScreen.actionWithSplashInfo(AppSetup::applicationFirstRun, "Inicializujem aplikáciu..."));
                timer.checkpoint("applicationFirstRun_core (first-run wizard)");

                try {
                    UpdatesUtils.runUpdatesIfExists();
                } catch (UpdateFailedException e) {
                    logger.error("Update failed", e);
                }
                timer.checkpoint("UpdatesUtils.runUpdatesIfExists (first-run post-config update)");
            } else {
                isFirstRun = false;
                // On later runs only the update check runs, with no parent component for the wait
                // cursor.
                BackgroundTaskRunner.runWithWaitCursor(null, () -> {
                    try {
                        SplashScreen.actionWithSplashInfo(UpdatesUtils::runUpdatesIfExists, "<html>Otváram aplikáciu, prosím čakajte...</html>");
                    } catch (UpdateFailedException ex) {
                        logger.error("Update failed", ex);
                    }
                });
                timer.checkpoint("UpdatesUtils.runUpdatesIfExists (update check)");
            }

            startShellServer();
            timer.checkpoint("installShellServerIfRequired");

            startHttpServer();
            timer.checkpoint("installHttpServer");

            checkJavaArchitecture();
            timer.checkpoint("checkJavaArchAndSolve");

            applyProxySettings();
            timer.checkpoint("applyProxySettings");

            // Settings are logged on a daemon thread so startup does not wait for them and the
            // thread cannot keep the JVM alive.
            Thread settingsLoggerThread = new Thread(() -> {
                SettingsLogger.logAllSettings("startup");
            }, "SettingsLogger");
            settingsLoggerThread.setDaemon(true);
            settingsLoggerThread.start();
            timer.checkpoint("SettingsLogger.logSettings started in background");

            timer.checkpoint("dortaraRootCertificatesInstallation DEFERRED until startup progress completes");

            // QMobile configures eagerly when the property says so or, without the property, on an
            // install4j launch; otherwise the task is registered and the background thread starts
            // after the default 2000 ms delay.
            if (isQMobileInitEnabled()) {
                initQMobileProxy();
                timer.checkpoint("QMobileProxyImpl.configure");
            } else {
                timer.checkpoint("QMobileProxyImpl.configure SKIPPED (lazy init)");
                StartupReadinessTracker.getInstance().registerIfAbsent(WarmupTask.QMOBILE);
                scheduleQMobileWarmup();
            }

            SplashScreen.reportPhase(SplashScreen.StartupPhase.INIT_READY);

            // Startup wizards run only on a first run and only after the INIT_READY phase.
            if (isFirstRun) {
                BackgroundTaskRunner.runWithWaitCursor(SplashScreen.getInstance(), () ->
                        SplashScreen.actionWithSplashInfo(AppSetup::showStartupWizards,
                                "<html>Otváram aplikáciu, prosím čakajte...</html>"));

                timer.checkpoint("applicationFirstRun_user");
            }

            // The auto-update timer, commercial library setup, the OCSP revocation flag and core
            // init or its deferral all run in this one task, and appInitialized is set at its end.
            BackgroundTaskRunner.runWithWaitCursor(SplashScreen.getInstance(), () -> {
                if (GeneralSettingsModel.getInstance().getAutoUpdate()) {
                    UpdateManager.startUpdateTimer();
                }
                timer.checkpoint("AppUpdateUtils.install (auto-update check)");
                if (isCommercialInitEnabled()) {
                    initCommercialLibraries();
                } else {
                    timer.checkpoint("CommercialLibrariesUtils.initializeCommercialLibraries SKIPPED (lazy init)");
                    StartupReadinessTracker.getInstance().registerIfAbsent(WarmupTask.COMMERCIAL);
                    scheduleCommercialWarmup();
                }
                CertificateVerifierFactory.setRevocationEnabled(AppSettingsAccessor.getUserPreferences().getCommonSettings().isUseOcsp());
                timer.checkpoint("DssInitUtils.setUseOcsp");

                SplashScreen.reportPhase(SplashScreen.StartupPhase.SERVICES_READY);

                // Eager core init also schedules the TSL warmup; in lazy mode DORTARA_CORE is only
                // registered, and scheduleDeferredWarmups starts its thread after the main
                // instance has its arguments.
                if (isCoreInitEnabled()) {
                    SignUtils.initDortaRa();
                    timer.checkpoint("SignUtils.initDortaRa (DSS + thread groups + DB)");
                    scheduleTslWarmupAfterCore();
                    timer.checkpoint("TSL warmup scheduled after core ready");
                } else {
                    timer.checkpoint("SignUtils.initDortaRa SKIPPED (lazy core init)");
                    StartupReadinessTracker.getInstance().registerIfAbsent(WarmupTask.DORTARA_CORE);
                    timer.checkpoint("DortaRa core background warmup DEFERRED until main window opens");
                }

                appInitialized = true;
            });

            // May close the splash, show an info dialog and restart the application when the
            // certificate database asks for a restart.
            showCertificateWarning();

            UiWarmup.schedule();

            // With the gate on, ensureTslReady calls SignUtils.initDortaRa itself, so lazy core
            // mode still completes core init here unless the gate property is false or launcher
            // mode is set.
            ensureTslReadyForStartup();
            timer.checkpoint("ensureTslReadyForStartupIfEnabled (offline TSL gate, splash visible)");

            SplashScreen.reportPhase(SplashScreen.StartupPhase.FINALIZING);
            // On a first run the splash progress is finished and the splash is closed, waiting
            // until it is gone, before the certificate steps.
            if (isFirstRun) {
                SplashScreen.getInstance().finishProgressImmediately();
                SplashScreen.getInstance().closeSplashAndWait();
            }

            // Runs with a null parent component just before the DONE phase.
            ensureTrustCertificates((Component) null);
            timer.checkpoint("dortaraRootCertificatesInstallation (Windows cert store, before main window opens)");

            SplashScreen.reportPhase(SplashScreen.StartupPhase.DONE);

            timer.finish();
            StartupTimer.markBootCheckpoint("applicationInitialize() done");

        } catch (Throwable e) {
            logger.error("Pri inicializácii aplikácie nastala chyba.", e);
            ErrorReporter.showError(e);
            System.exit(QConstants.ExitCode.ERROR.value);
        }

        logger.exit();
    }

    /**
     * Acts only when the certificate database reports it needs a restart, and at most once per
     * process via certWarningShown; it closes the splash, informs the user and restarts the
     * application.
     */
    private static void showCertificateWarning() {
        if (!CertificateDatabase.requiresRestart()) {
            return;
        }

        if (!certWarningShown.compareAndSet(false, true)) {
            return;
        }

        SplashScreen.getInstance().closeSplash();
        MessageDialogs.showInformation(Util.getParentWindow(),
                app.bundles.StringBundles.infoStrings.confirmAppRestartAfterProxySettings());
        AppLifecycle.restartApplication(null);
    }

    /**
     * An explicit property wins, so -Ddortara.startup.initDortaRaCore=false keeps the core lazy
     * even under install4j; without it, only an install4j launch initializes eagerly.
     */
    private static boolean isCoreInitEnabled() {
        String coreInitProp = System.getProperty("dortara.startup.initDortaRaCore");
        if (coreInitProp != null) {
            return Boolean.parseBoolean(coreInitProp);
        }
        return isInstallerLaunch();
    }

    /**
     * Same rule as core init: the property decides when set, otherwise an install4j launch means
     * eager QMobile setup.
     */
    private static boolean isQMobileInitEnabled() {
        String prop = System.getProperty("dortara.startup.initQMobile");
        if (prop != null) {
            return Boolean.parseBoolean(prop);
        }
        return isInstallerLaunch();
    }

    /**
     * Same rule again for the commercial libraries.
     */
    private static boolean isCommercialInitEnabled() {
        String prop = System.getProperty("dortara.startup.initCommercialLibraries");
        if (prop != null) {
            return Boolean.parseBoolean(prop);
        }
        return isInstallerLaunch();
    }

    /**
     * A blank install4j.appDir counts as not launched by the installer.
     */
    private static boolean isInstallerLaunch() {
        // install4j.appDir is present when started through an install4j launcher
        String installDir = System.getProperty("install4j.appDir");
        return installDir != null && !installDir.trim().isEmpty();
    }

    /**
     * A failure stopping the launcher control is logged so the temp folder removal, session close
     * and signing service shutdown still run.
     */
    public static void shutdownCleanup() {
        try {
            LauncherControl.getInstance().stop();
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
        QFiles.deleteRecursive(AppPaths.temporaryFolder);
        AppContext.sessionHolder.closeSession();
        SignatureService.shutdown();
    }

    /**
     * Honors the enable property, default true, and a delay that defaults to 0 ms.
     */
    private static void scheduleDortaRaWarmup() {
        if (!isDortaRaWarmupEnabled()) {
            logger.info("Background DortaRa warmup disabled.");
            return;
        }

        final long delay = getDortaRaWarmupDelay();
        startDortaRaWarmup(delay, "startup schedule");
    }

    /**
     * If the signing service already runs, for example after eager init, DORTARA_CORE is marked
     * ready only if tracked and no thread is started; otherwise the core warmup is scheduled. The
     * database and file chooser warmups are queued either way.
     */
    private static void scheduleDeferredWarmups() {

        StartupTimer.markBootCheckpoint("Deferred warmups scheduling started");

        if (SignatureService.isRunning()) {
            StartupReadinessTracker.getInstance().markReadyIfTracked(WarmupTask.DORTARA_CORE);
            PerfMetrics.logMetric(logger, "startup.warmup.dortara", 0L,
                    "source", "main_window_opened", "outcome", "already_ready");
        } else {
            scheduleDortaRaWarmup();
        }

        // The task only fetches the database from the session holder, which runs it outside the
        // startup path.
        deferredTaskRunner.scheduleWarmup(
                () -> AppContext.sessionHolder.getDatabase(),
                "after main window visible");

        deferredSecondaryRunner.scheduleWarmup(
                FileChooserWarmup.createWarmupTask(),
                "after main window visible");

        PerfMetrics.logMetric(logger, "startup.warmups.deferred_schedule", 0L,
                "phase", "after_main_window_visible");
    }

    /**
     * Enabled by default and started after 2000 ms unless the delay property says otherwise.
     */
    private static void scheduleQMobileWarmup() {
        if (!Boolean.parseBoolean(System.getProperty("dortara.startup.backgroundQMobileWarmup", "true"))) {
            logger.info("Background QMobile warmup disabled.");
            return;
        }
        long delay = getLongProperty("dortara.startup.backgroundQMobileWarmupDelayMs", 2000);
        startQMobileWarmup(delay, "startup schedule");
    }

    /**
     * Enabled by default with a default delay of 3000 ms.
     */
    private static void scheduleCommercialWarmup() {
        if (!Boolean.parseBoolean(System.getProperty("dortara.startup.backgroundCommercialWarmup", "true"))) {
            logger.info("Background Commercial warmup disabled.");
            return;
        }
        long delay = getLongProperty("dortara.startup.backgroundCommercialWarmupDelayMs", 3000);
        startCommercialWarmup(delay, "startup schedule");
    }

    /**
     * Enabled by default with no delay unless the property sets one.
     */
    private static void scheduleTslWarmup(String source) {
        if (!Boolean.parseBoolean(System.getProperty("dortara.startup.backgroundTslWarmup", "true"))) {
            logger.info("Background TSL warmup disabled.");
            return;
        }

        final long delay = getLongProperty("dortara.startup.backgroundTslWarmupDelayMs", 0);
        startTslWarmup(delay, source);
    }

    /**
     * Plánuje TSL warmup po dokončení DortaRa core init.
     */
    public static void scheduleTslWarmupAfterCore() {
        // The task is registered even when the background TSL property later disables the thread,
        // so the tracker still lists it.
        StartupReadinessTracker.getInstance().registerIfAbsent(WarmupTask.TSL);
        scheduleTslWarmup("core ready");
    }

    /**
     * Plánuje TSL warmup po zobrazení UI.
     */
    public static void scheduleTslWarmupAfterUi() {
        // Same as scheduleTslWarmupAfterCore except for the source label; the tslWarmupScheduled
        // guard makes only the first of the two start a thread.
        StartupReadinessTracker.getInstance().registerIfAbsent(WarmupTask.TSL);
        scheduleTslWarmup("UI shown");
    }

    /**
     * Logs the new thread's name and daemon flag with the creating thread's name and daemon flag,
     * so metrics show which thread scheduled each warmup.
     */
    private static void logWarmupThreadCreated(String threadName, Thread thread, String source, long delayMs,
                                               String creatorName, boolean creatorDaemon) {
        PerfMetrics.logMetric(logger, "startup.thread.created", 0L,
                PerfUtils.buildContext(
                        "component", threadName,
                        "source", source,
                        "delay_ms", String.valueOf(delayMs),
                        "thread_name", thread.getName(),
                        "thread_daemon_target", String.valueOf(thread.isDaemon()),
                        "creator_thread", creatorName,
                        "creator_daemon", String.valueOf(creatorDaemon)));
    }

    /**
     * Logged from inside the new thread; it still reports the creator's details captured before
     * the thread was built.
     */
    private static void logWarmupThreadStarted(String component, String source, String creatorName, boolean creatorDaemon) {
        PerfMetrics.logMetric(logger, "startup.thread.started", 0L,
                PerfUtils.buildContext(
                        "component", component,
                        "source", source,
                        "creator_thread", creatorName,
                        "creator_daemon", String.valueOf(creatorDaemon)));
    }

    /**
     * Static synchronized plus coreWarmupScheduled make the thread start once. The elapsed time
     * includes the delay, because timing starts before the sleep: a 2000 ms delay gives at least
     * 2000 ms.
     */
    private static synchronized void startDortaRaWarmup(long delayMs, String source) {
        if (coreWarmupScheduled) {
            return;
        }
        coreWarmupScheduled = true;

        Thread creator = Thread.currentThread();
        final String creatorName = creator.getName();
        final boolean creatorDaemon = creator.isDaemon();

        Thread t = new Thread(() -> {
            logWarmupThreadStarted("warmup.dortara", source, creatorName, creatorDaemon);
            final long startNanos = System.nanoTime();
            String outcome = "success";
            try {
                if (delayMs > 0) {
                    Thread.sleep(delayMs);
                }
                // The service may already have been started by eager init or ensureTslReady during
                // the delay, in which case the task is only marked ready.
                if (SignatureService.isRunning()) {
                    logger.info("Background DortaRa warmup skipped: service already initialized.");
                    StartupReadinessTracker.getInstance().markReady(WarmupTask.DORTARA_CORE);
                    outcome = "already_ready";
                    return;
                }
                logger.info("Background DortaRa warmup started ({}).", source);
                StartupReadinessTracker.getInstance().markRunning(WarmupTask.DORTARA_CORE);
                SignUtils.initDortaRa();
                StartupReadinessTracker.getInstance().markReady(WarmupTask.DORTARA_CORE);
                // After background core init the restart check is repeated on the Swing event
                // thread, because it may close the splash and show a dialog.
                SwingUtilities.invokeLater(Startup::showCertificateWarning);
                logger.info("Background DortaRa warmup finished.");
            } catch (InterruptedException interruptedEx) {
                Thread.currentThread().interrupt();
                StartupReadinessTracker.getInstance().markFailed(WarmupTask.DORTARA_CORE, interruptedEx.getMessage());
                outcome = "interrupted";
                logger.warn("Background DortaRa warmup interrupted.", interruptedEx);
            } catch (Throwable ex) {
                StartupReadinessTracker.getInstance().markFailed(WarmupTask.DORTARA_CORE, ex.getMessage());
                outcome = "failed";
                logger.warn("Background DortaRa warmup failed.", ex);
            } finally {
                final long elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
                PerfMetrics.logMetric(logger, "startup.warmup.dortara", elapsedMs,
                        "source", source, "delay_ms", String.valueOf(delayMs), "outcome", outcome);
            }
        }, "DortaRaLazyWarmup");
        t.setDaemon(true);
        logWarmupThreadCreated("warmup.dortara", t, source, delayMs, creatorName, creatorDaemon);
        t.start();
    }

    /**
     * Unlike the core warmup there is no already-ready check; initQMobileProxy's own flag makes a
     * second configuration a no-op.
     */
    private static synchronized void startQMobileWarmup(long delayMs, String source) {

        if (qMobileWarmupScheduled) {
            return;
        }
        qMobileWarmupScheduled = true;

        final Thread creator = Thread.currentThread();
        final String creatorName = creator.getName();
        final boolean creatorDaemon = creator.isDaemon();

        Thread t = new Thread(() -> {
            logWarmupThreadStarted("warmup.qmobile", source, creatorName, creatorDaemon);
            final long startNanos = System.nanoTime();
            String outcome = "success";
            try {
                if (delayMs > 0) {
                    Thread.sleep(delayMs);
                }
                logger.info("Background QMobile warmup started ({}).", source);
                StartupReadinessTracker.getInstance().markRunning(WarmupTask.QMOBILE);
                initQMobileProxy();
                StartupReadinessTracker.getInstance().markReady(WarmupTask.QMOBILE);
                logger.info("Background QMobile warmup finished.");
            } catch (InterruptedException interruptedEx) {
                Thread.currentThread().interrupt();
                StartupReadinessTracker.getInstance().markFailed(WarmupTask.QMOBILE, interruptedEx.getMessage());
                outcome = "interrupted";
                logger.warn("Background QMobile warmup interrupted.", interruptedEx);
            } catch (Throwable ex) {
                StartupReadinessTracker.getInstance().markFailed(WarmupTask.QMOBILE, ex.getMessage());
                outcome = "failed";
                logger.warn("Background QMobile warmup failed.", ex);
            } finally {
                final long elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
                PerfMetrics.logMetric(logger, "startup.warmup.qmobile", elapsedMs,
                        "source", source, "delay_ms", String.valueOf(delayMs), "outcome", outcome);
            }
        }, "QMobileLazyWarmup");
        t.setDaemon(true);
        logWarmupThreadCreated("warmup.qmobile", t, source, delayMs, creatorName, creatorDaemon);
        t.start();
    }

    /**
     * The readiness check is repeated after the delay; ensureTslReady marks the task ready or
     * failed itself, and its rethrown failure is only logged here.
     */
    private static synchronized void startTslWarmup(long delayMs, String source) {
        if (tslWarmupScheduled) {
            return;
        }
        tslWarmupScheduled = true;

        final Thread creator = Thread.currentThread();
        final String creatorName = creator.getName();
        final boolean creatorDaemon = creator.isDaemon();

        Thread t = new Thread(() -> {
            logWarmupThreadStarted("warmup.tsl", source, creatorName, creatorDaemon);
            final long startNanos = System.nanoTime();
            String outcome = "success";
            try {
                if (delayMs > 0) {
                    Thread.sleep(delayMs);
                }

                if (isTslReady()) {
                    logger.info("Background TSL warmup skipped: trust lists already ready.");
                    StartupReadinessTracker.getInstance().markReady(WarmupTask.TSL);
                    outcome = "already_ready";
                    return;
                }

                logger.info("Background TSL warmup started ({}).", source);
                ensureTslReady();
                logger.info("Background TSL warmup finished.");
            } catch (InterruptedException interruptedEx) {
                Thread.currentThread().interrupt();
                StartupReadinessTracker.getInstance().markFailed(WarmupTask.TSL, interruptedEx.getMessage());
                outcome = "interrupted";
                logger.warn("Background TSL warmup interrupted.", interruptedEx);
            } catch (Throwable ex) {
                StartupReadinessTracker.getInstance().markFailed(WarmupTask.TSL, ex.getMessage());
                outcome = "failed";
                logger.warn("Background TSL warmup failed.", ex);
            } finally {
                final long elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
                PerfMetrics.logMetric(logger, "startup.warmup.tsl", elapsedMs,
                        "source", source, "delay_ms", String.valueOf(delayMs), "outcome", outcome);
            }
        }, "TslLazyWarmup");
        t.setDaemon(true);
        logWarmupThreadCreated("warmup.tsl", t, source, delayMs, creatorName, creatorDaemon);
        t.start();
    }

    /**
     * Like the QMobile thread, this relies on initCommercialLibraries returning early when the
     * libraries were already verified.
     */
    private static synchronized void startCommercialWarmup(long delayMs, String source) {
        if (commercialWarmupScheduled) {
            return;
        }
        commercialWarmupScheduled = true;

        final Thread creator = Thread.currentThread();
        final String creatorName = creator.getName();
        final boolean creatorDaemon = creator.isDaemon();

        Thread t = new Thread(() -> {
            logWarmupThreadStarted("warmup.commercial", source, creatorName, creatorDaemon);
            final long startNanos = System.nanoTime();
            String outcome = "success";
            try {
                if (delayMs > 0) {
                    Thread.sleep(delayMs);
                }
                logger.info("Background Commercial warmup started ({}).", source);
                StartupReadinessTracker.getInstance().markRunning(WarmupTask.COMMERCIAL);
                initCommercialLibraries();
                StartupReadinessTracker.getInstance().markReady(WarmupTask.COMMERCIAL);
                logger.info("Background Commercial warmup finished.");
            } catch (InterruptedException interruptedEx) {
                Thread.currentThread().interrupt();
                StartupReadinessTracker.getInstance().markFailed(WarmupTask.COMMERCIAL, interruptedEx.getMessage());
                outcome = "interrupted";
                logger.warn("Background Commercial warmup interrupted.", interruptedEx);
            } catch (Throwable ex) {
                StartupReadinessTracker.getInstance().markFailed(WarmupTask.COMMERCIAL, ex.getMessage());
                outcome = "failed";
                logger.warn("Background Commercial warmup failed.", ex);
            } finally {
                final long elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
                PerfMetrics.logMetric(logger, "startup.warmup.commercial", elapsedMs,
                        "source", source, "delay_ms", String.valueOf(delayMs), "outcome", outcome);
            }
        }, "CommercialLazyWarmup");
        t.setDaemon(true);
        logWarmupThreadCreated("warmup.commercial", t, source, delayMs, creatorName, creatorDaemon);
        t.start();
    }

    /**
     * Falls back to the default both when the property is absent and when it is not a number, so
     * "abc" logs a warning and yields the default; negative values pass through and the warmup
     * threads treat any value up to 0 as no sleep.
     */
    private static long getLongProperty(String key, long defaultValue) {
        try {
            return Long.parseLong(System.getProperty(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            logger.warn("Invalid value for {}. Using default {} ms.", key, defaultValue);
            return defaultValue;
        }
    }

    /**
     * Enabled unless the property is set to something other than a case-insensitive "true".
     */
    private static boolean isDortaRaWarmupEnabled() {
        return Boolean.parseBoolean(System.getProperty("dortara.startup.backgroundDortaRaWarmup", "true"));
    }

    /**
     * Defaults to 0 ms, so the deferred core warmup starts at once.
     */
    private static long getDortaRaWarmupDelay() {
        return getLongProperty("dortara.startup.backgroundDortaRaWarmupDelayMs", 0);
    }

    /**
     * Static synchronized shares the Startup class monitor with the warmup starters, so they wait
     * while the proxy is being configured; the flag is set only after configure returns, so an
     * exception leaves it false for a retry.
     */
    private static synchronized void initQMobileProxy() {
        if (qMobileInitialized) {
            return;
        }

        QMobileProxyImpl.configure(AppSettingsAccessor.getUserPreferences().getQmobileTlsVersion(),
                AppSettingsAccessor.getUserPreferences().getQmobileRestUrl(),
                AppSettingsAccessor.getUserPreferences().getQmobileIamUrl(),
                AppSettingsAccessor.getUserPreferences().getQmobileClientId(),
                AppSettingsAccessor.getUserPreferences().getQmobileRealm());

        qMobileInitialized = true;
    }

    /**
     * Same class monitor and flag pattern as initQMobileProxy; a failed verification is retried on
     * the next call.
     */
    private static synchronized void initCommercialLibraries() {
        if (commercialInitialized) {
            return;
        }

        AppLifecycle.CommercialLibraries.verifyLibraries();
        commercialInitialized = true;
    }
}
