package com.brisarex.dortara.app.utils;

import com.brisarex.dortara.projectversions.Version;
import com.brisarex.dortara.projectversions.updates.UpdatesUtils;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.osutils.OsUtil;
import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.install4j.api.Util;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;

import app.ui.Services;

import java.awt.Component;
import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ProgressMonitorInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateManager {

    /**
     * 1000 * 60 * 60 * 4 = 14,400,000 ms.
     */
    public static final Integer UPDATE_INTERVAL = 1000 * 60 * 60 * 4; //4 hours
    private static final Logger logger = LogManager.getLogger(UpdateManager.class);
    private static Timer updateTimer;
    private static boolean timerStarted = false;
    private static boolean updateInProgress = false;

    /**
     * Returns true when the app runs through the install4j launcher, detected by a
     * non-blank "install4j.appDir" system property.
     */
    private static boolean isInstall4jManaged() {
        String appDir = System.getProperty("install4j.appDir");
        return appDir != null && !appDir.trim().isEmpty();
    }

    private static synchronized void runAutoUpdate() throws UserCanceledException {
        logger.entry();
        // Without the AutoUpdate license feature, the check is only logged and skipped.
        if (!LicenseStatus.isLicenseValid("AutoUpdate")) {
            logger.warn("Checking for updates not available for current license...");
        } else {
            logger.info("Checking for updates...");
            try {
                if (isUpdateAvailable()) {
                    // While this is set, a timer tick skips the check, so the notification is not
                    // stacked.
                    updateInProgress = true;
                    MessageDialogs.showMessageDetail(Util.getParentWindow(), app.bundles.StringBundles.infoStrings.updateIsAvailableNotification(), Optional.of(app.bundles.StringBundles.infoStrings.updateIsAvailableDetail()));
                    updateInProgress = false;
                }
            } catch (UnsatisfiedLinkError | NoClassDefFoundError e) {
                // install4j native integration unavailable in this runtime - skip.
                logger.warn("Auto-update check skipped due to missing native install4j integration.", e);
            }
        }
        logger.exit();
    }

    public static boolean isUpdateAvailable() throws UserCanceledException {
        // Debug mode never reports an update.
        if (StartupFlags.debugMode)
            return false;
        if (!isInstall4jManaged()) {
            // Not run through install4j: read the update descriptor directly.
            return checkStandaloneUpdate();
        }
        try {
            // Managed path: an update exists only when the install4j descriptor offers a possible
            // entry.
            if (UpdateChecker.getUpdateDescriptor(AppSettingsAccessor.getUserPreferences().getUpdateUrl(), ApplicationDisplayMode.GUI).getPossibleUpdateEntry() == null)
                return false;
        } catch (IOException e) {
            // A connection failure gets a user-readable message; other I/O errors are wrapped as
            // they are.
            if (e instanceof ConnectException) {
                throw new DortaRaRuntimeException("Nepodarilo sa pripojiť k aktualizačnému serveru.");
            }
            throw new DortaRaRuntimeException(e);
        } catch (UnsatisfiedLinkError | NoClassDefFoundError e) {
            logger.warn("Auto-update native integration is not available in current runtime.", e);
            return false;
        }
        return true;
    }

    /**
     * The first run is immediate (delay 0), then one runs every UPDATE_INTERVAL. Calls after the
     * first do nothing until stopUpdateTimer().
     */
    public static void startUpdateTimer() {
        logger.entry();
        if (!timerStarted) {
            updateTimer = new Timer();
            updateTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!updateInProgress)
                        try {
                            runAutoUpdate();
                        } catch (UserCanceledException e) {
                            //ignore
                        } catch (RuntimeException e) {
                            logger.warn("Automatic update check failed.", e);
                        }
                }
            }, 0, UPDATE_INTERVAL);
        }
        timerStarted = true;
        logger.exit();
    }

    //------------------------------------------------------------------
    // Standalone (non-managed) update check
    //------------------------------------------------------------------
    // Used when DortaRa is not run through install4j: the update descriptor is read
    // and its newest entry compared against the running version. The matching
    // package is downloaded by downloadUpdateThen() and opened by launchUpdater().

    private static final Pattern ENTRY_PATTERN = Pattern.compile("<entry\\s[^>]*>");
    private static final Pattern BASE_URL_PATTERN = Pattern.compile("<updateDescriptor\\s[^>]*baseUrl=\"([^\"]*)\"");

    /**
     * Newest available offering and where to get it (null if unknown) - recorded
     * by the last {@link #checkStandaloneUpdate()}.
     */
    static class UpdateInfo {
        final Version version;
        final URL url;
        final String sha256; // sha256Sum of the entry, or null

        UpdateInfo(Version version, URL url, String sha256) {
            this.version = version;
            this.url = url;
            this.sha256 = sha256;
        }
    }

    private static UpdateInfo pendingUpdate;

    private static boolean checkStandaloneUpdate() {
        try {
            String url = AppSettingsAccessor.getUserPreferences().getUpdateUrl();
            String xml = fetchText(url);
            // On arm64 macOS the entry matching this machine's package is pinned
            // (see getTargetMediaFileId()); everywhere else no package URL is taken.
            pendingUpdate = parseUpdateDescriptor(xml, new URL(url), getTargetMediaFileId(), UpdatesUtils.getActualVersion());
            if (pendingUpdate != null) {
                logger.info("Standalone update check: newer version {} ({})", pendingUpdate.version, pendingUpdate.url);
            }
            return pendingUpdate != null;
        } catch (IOException e) {
            if (e instanceof ConnectException) {
                throw new DortaRaRuntimeException("Nepodarilo sa pripojiť k aktualizačnému serveru.");
            }
            throw new DortaRaRuntimeException(e);
        }
    }

    /**
     * targetMediaFileId of the package matching this machine, or {@code null}.
     * Only {@code 9068} is returned, and only on arm64 macOS.
     */
    private static String getTargetMediaFileId() {
        String arch = System.getProperty("os.arch");
        // Both common os.arch spellings for Apple silicon are accepted.
        if (OsUtil.isMac() && ("aarch64".equals(arch) || "arm64".equals(arch))) {
            return "9068";
        }
        return null;
    }

    private static String fetchText(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Each timeout is 10 s; readLine drops line ends, so '\n' is added back.
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = br.readLine()) != null; ) {
                sb.append(line).append('\n');
            }
        } finally {
            con.disconnect();
        }
        return sb.toString();
    }

    /**
     * Parses the update descriptor with simple regexes and returns the newest
     * version if it is higher than {@code current}, or {@code null} otherwise.
     * For the entry whose targetMediaFileId equals {@code targetMediaFileId}
     * (may be {@code null}), the download URL is built from the updateDescriptor's
     * {@code baseUrl} (or {@code base}) and the entry's {@code fileName}, and its
     * {@code sha256Sum} is recorded.
     */
    static UpdateInfo parseUpdateDescriptor(String xml, URL base, String targetMediaFileId, Version current) throws IOException {
        Version best = null;
        URL bestUrl = null;
        String bestSha = null;
        Matcher entries = ENTRY_PATTERN.matcher(xml);
        while (entries.find()) {
            String entry = entries.group();
            String newVersion = extractAttribute(entry, "newVersion");
            if (newVersion == null || !Version.isValid(newVersion))
                continue;
            Version v = Version.valueOf(newVersion);
            // The highest valid newVersion wins, whatever its targetMediaFileId.
            if (best == null || v.compareTo(best) > 0) {
                best = v;
            }
            // The URL and checksum come from the last entry whose targetMediaFileId matches, not
            // necessarily the entry that set best. With a null id, bestUrl stays null.
            if (targetMediaFileId != null && targetMediaFileId.equals(extractAttribute(entry, "targetMediaFileId"))) {
                // Build the target directly: <updateDescriptor baseUrl> + <entry fileName>.
                Matcher baseMatcher = BASE_URL_PATTERN.matcher(xml);
                URL pinnedBase = base;
                if (baseMatcher.find() && !baseMatcher.group(1).isEmpty()) {
                    String baseValue = baseMatcher.group(1);
                    // A trailing slash is required: resolving a file name against ".../updates"
                    // without the slash would replace "updates" instead of appending to it.
                    pinnedBase = new URL(baseValue.endsWith("/") ? baseValue : baseValue + "/");
                }
                bestUrl = new URL(pinnedBase, extractAttribute(entry, "fileName"));
                bestSha = extractAttribute(entry, "sha256Sum");
            }
        }
        // Null when nothing is newer, when no entry parsed, or when current is null.
        return (best != null && current != null && isNewerVersion(best, current)) ? new UpdateInfo(best, bestUrl, bestSha) : null;
    }

    private static String extractAttribute(String entry, String name) {
        // The leading \s keeps, for example, "newVersion" from also matching inside a longer
        // attribute name ending in it.
        Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(entry);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Compares major, minor and patch only.
     */
    private static boolean isNewerVersion(Version available, Version current) {
        // Pre-release or build parts are ignored, so 6.2.1 vs 6.2.1 with any suffix is not newer.
        if (available.major != current.major)
            return available.major > current.major;
        if (available.minor != current.minor)
            return available.minor > current.minor;
        if (available.patch != current.patch)
            return available.patch > current.patch;
        return false;
    }

    /**
     * When not run through install4j and {@link #checkStandaloneUpdate()} found a
     * package URL, downloads it in the background and runs {@code then} once the
     * file is ready; otherwise runs {@code then} right away.
     */
    public static void downloadUpdateThen(Component parent, Runnable then) {
        UpdateInfo update = pendingUpdate;
        // Nothing to download: run the continuation at once, so callers always go on.
        if (isInstall4jManaged() || update == null || update.url == null) {
            then.run();
            return;
        }
        // Reset any stale file from a previous attempt; it's only set on success.
        downloadedFile = null;
        BackgroundTaskRunner.runInBackground(parent, () -> {
            try {
                downloadedFile = downloadUpdate(parent, update);
            } catch (SocketTimeoutException e) {
                throw new DortaRaRuntimeException("Sťahovanie aktualizácie zlyhalo: server prestal odpovedať.", e);
            } catch (InterruptedIOException e) {
                // Cancelling leaves downloadedFile null, so then is not run.
                logger.info("Update download canceled by user.");
            } catch (IOException e) {
                throw new DortaRaRuntimeException(e);
            }
        }, ignored -> {
            // Continue only if the file was downloaded.
            if (downloadedFile != null) {
                then.run();
            }
            return null;
        });
    }

    /**
     * Downloads the update package into a new temp directory, showing progress in
     * a dialog owned by {@code parent}, and returns its path. Fails if the download
     * is incomplete or does not match the descriptor's {@code sha256Sum} (when
     * present); the file and directory are then deleted.
     */
    static Path downloadUpdate(Component parent, UpdateInfo update) throws IOException {
        URL url = update.url;
        String path = url.getPath();
        Path directory = Files.createTempDirectory("dortara-update");
        // The file name is the last path segment; the query part is not in getPath().
        Path target = directory.resolve(path.substring(path.lastIndexOf('/') + 1));
        logger.info("Downloading update {} -> {}", url, target);
        final MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setConnectTimeout(10000);
        // Reads may pause up to 60 s, against 10 s for connecting.
        con.setReadTimeout(60000);
        boolean finished = false;
        try {
            // ProgressMonitorInputStream shows a progress dialog owned by parent with a
            // Cancel button; cancelling aborts the read.
            ProgressMonitorInputStream in = new ProgressMonitorInputStream(
                    parent, "Sťahuje sa aktualizácia DortaRa " + update.version, con.getInputStream());
            long contentLength = con.getContentLengthLong();
            // Unknown length is -1. Lengths over 2 GiB are capped to the int maximum of the
            // monitor.
            if (contentLength > 0) {
                in.getProgressMonitor().setMaximum((int) Math.min(contentLength, Integer.MAX_VALUE));
            }
            try (InputStream dis = new DigestInputStream(in, digest)) {
                // The fresh temp directory is empty, so Files.copy does not fail on an existing
                // target.
                Files.copy(dis, target);
            }
            // The size check is skipped when the server sent no length.
            if (contentLength > 0 && Files.size(target) != contentLength) {
                throw new DortaRaRuntimeException("Sťahovanie aktualizácie sa nedokončilo (" + Files.size(target) + " z " + contentLength + " B).");
            }
            // %064x keeps leading zeros, so a digest starting with byte 0x00 still gives 64 hex
            // digits, not 62. Signum 1 keeps the value positive.
            String computed = String.format("%064x", new BigInteger(1, digest.digest()));
            // The checksum is compared case-insensitively and skipped when the descriptor had
            // none.
            if (update.sha256 != null && !update.sha256.equalsIgnoreCase(computed)) {
                throw new DortaRaRuntimeException("Stiahnutá aktualizácia je poškodená (sha256 " + computed + ").");
            }
            finished = true;
            return target;
        } finally {
            con.disconnect();
            if (!finished) {
                // The file is deleted before the directory, because deleteIfExists only removes an
                // empty directory. Any failure, including a cancel, leaves no temp files.
                Files.deleteIfExists(target);
                Files.deleteIfExists(directory);
            }
        }
    }

    // Set by downloadUpdateThen() once an update file is downloaded; consumed
    // (and cleared) by openUpdate().
    private static volatile Path downloadedFile;

    /**
     * Opens a downloaded update (see {@link #downloadUpdateThen}), if any, and
     * clears it; otherwise opens the download page.
     */
    private static void openUpdate() throws IOException {
        Path file = downloadedFile;
        // Cleared before opening, so a file is opened at most once.
        downloadedFile = null;
        if (file != null) {
            // The file is opened with the "open" command.
            new ProcessBuilder("open", file.toString()).start();
        } else {
            // No downloaded update: send the user to the download page.
            Desktop.getDesktop().browse(URI.create("https://downloads.example/download/"));
        }
    }

    /**
     * Opens a downloaded update or the download page when not run through
     * install4j; otherwise launches the install4j updater.
     */
    public static void launchUpdater() {
        try {
            if (!isInstall4jManaged()) {
                openUpdate();
                return;
            }

            // The updater is started asynchronously (the false argument), with the configured
            // update URL passed as an installer variable.
            ApplicationLauncher.launchApplication("updater", new String[]{"-VmyUpdatesUrl=" + AppSettingsAccessor.getUserPreferences().getUpdateUrl()}, false, null);
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

    public static void stopUpdateTimer() {
        logger.entry();
        if (timerStarted) {
            // purge() drops the cancelled tasks; clearing the flag lets startUpdateTimer() create
            // a new timer.
            updateTimer.cancel();
            updateTimer.purge();
            updateTimer = null;
            timerStarted = false;
        }
        logger.exit();
    }

}
