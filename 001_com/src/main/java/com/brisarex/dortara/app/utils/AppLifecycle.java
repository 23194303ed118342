/*
 * Ends, restarts and re-provisions the running application. Every exit path ends in
 * exitWithCallback, which first arms two delayed forced exits and then shuts down in order, so the
 * process ends even if cleanup, lock release or the callback hangs. restartApplication rebuilds
 * the current java command line and registers a shutdown hook that launches it once the JVM exits.
 * The nested CommercialLibraries class uses the license state to decide whether the library jars
 * must be fetched. It downloads them as one zip, unpacks only the jar entries into the library
 * folder, and then exits so the next start can use them.
 */
package com.brisarex.dortara.app.utils;

import com.brisarex.common.AppPaths;
import com.brisarex.common.QConstants;
import com.brisarex.common.StartupLock;
import com.brisarex.dortara.app.Startup;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.ui.untrusted.activation.AppActivator;
import com.brisarex.dortara.ui.untrusted.activation.licensechecker.FileLicenseChecker;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.install4j.api.Util;
import com.jcabi.manifests.Manifests;


import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AppLifecycle {
    private static final Logger logger = LogManager.getLogger(AppLifecycle.class);

    /**
     * Reads the build attribute from a jar manifest on the classpath through jcabi Manifests, so
     * the value depends on the packaged manifest, not on code.
     */
    public static String getBuildNumber() {
        return Manifests.read("Implementation-Build");
    }

    public static void exitApp(final int exitCode, final boolean fromUserAction) {
        exitWithCallback(exitCode, fromUserAction, Optional.absent());
    }

    /**
     * When the callback is absent, identity is applied to null and nothing extra runs. If the main
     * path stalls past 7 seconds, the first fallback releases the lock and invokes the callback
     * itself before exiting.
     */
    public static void exitWithCallback(final int exitCode, boolean fromUserAction, final Optional<Function> callback) {
        logger.entry();
        try {
            // The delays are staggered. The background task at 7000 ms repeats the lock release
            // and callback before exiting. The plain Timer at 8000 ms only exits, which covers the
            // case where the background runner or the callback is itself stuck.
            final long DELAY_TIME = 7000;
            final long TIMER_DELAY_TIME = 8000;

            BackgroundTaskRunner.schedule(((int) DELAY_TIME), () -> {
                logger.warn("vynútené ukončenie číslo 1");

                StartupLock.LockFile.release();

                callback.or(Functions.identity()).apply(null);

                System.exit(exitCode);
            });

            new Timer().schedule(new TimerTask() {
                public void run() {
                    logger.warn("vynútené ukončenie číslo 2");

                    System.exit(exitCode);
                }
            }, TIMER_DELAY_TIME);

            // Only user-initiated exits mark the UI busy, run the shutdown cleanup and remove the
            // tray icon. Other callers go straight to lock release.
            if (fromUserAction) {
                UiUtils.BusyTracker.beginBusy(null);
                Startup.shutdownCleanup();
                Startup.removeTrayIcon();
            }

            logger.exit();

            // The startup lock is released before the callback runs and before System.exit, in the
            // same order the forced path uses.
            StartupLock.LockFile.release();

            callback.or(Functions.identity()).apply(null);

            System.exit(exitCode);
        } catch (Throwable e) {
            // A failure anywhere during shutdown still ends the process, but with the error exit
            // code instead of the requested one.
            logger.error(e.getMessage(), e);

            System.exit(QConstants.ExitCode.ERROR.value);
        }
    }

    /**
     * Schedules the relaunch rather than starting it directly. The new command runs from a
     * shutdown hook, so it starts only once System.exit(0) begins JVM shutdown. A non-null
     * runBeforeRestart runs after the hook is registered and before the exit. Failures while
     * building the command become DortaRaRuntimeException, while an IOException from exec inside
     * the hook is only printed.
     */
    public static void restartApplication(Runnable runBeforeRestart) {
        try {
            String javaBin = System.getProperty("java.home") + "/bin/java";
            // On Windows, double quotes wrap the java path and the classpath so spaces survive;
            // elsewhere the empty quote leaves them bare.
            String quote = System.getProperty("os.name", "").startsWith("Windows") ? "\"" : "";

            List<String> vmArguments = ManagementFactory.getRuntimeMXBean().getInputArguments();

            StringBuilder vmArgsOneLine = new StringBuilder();
            for (String arg : vmArguments) {
                // JVM arguments containing -agentlib are dropped, so native agent options are not
                // passed to the relaunched process.
                if (!arg.contains("-agentlib")) {
                    vmArgsOneLine.append(arg).append(" ");
                }
            }


            StringBuffer cmd = new StringBuffer(quote + javaBin + quote + " " + vmArgsOneLine);

            // sun.java.command holds the jar path or main class followed by the program arguments,
            // separated by spaces. For example, "app.jar debug" becomes "-jar app.jar debug",
            // while "com.x.Main debug" becomes "-cp <classpath> com.x.Main debug". An argument
            // containing spaces is split into several.
            String mainClass = System.getProperty("sun.java.command");

            String[] mainCommand = mainClass.split(" ");

            if (mainCommand[0].endsWith(".jar")) {
                cmd.append("-jar " + new File(mainCommand[0]).getPath());
            } else {
                cmd.append("-cp " + quote + System.getProperty("java.class.path") + quote + " " + mainCommand[0]);
            }

            for (int i = 1; i < mainCommand.length; i++) {
                cmd.append(" ");
                cmd.append(mainCommand[i]);
            }

            // This hook fires during the JVM shutdown that System.exit(0) below starts, so the new
            // process begins while the old one is ending.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    try {
                        Runtime.getRuntime().exec(cmd.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

            if (runBeforeRestart != null) {
                runBeforeRestart.run();
            }

            System.exit(0);

        } catch (Exception e) {
            throw new DortaRaRuntimeException("Error while trying to restart the application", e);
        }
    }

    public static void exit(int exitCode) {
        exitApp(exitCode, true);
    }

    public static void exitNormally() {
        exit(QConstants.ExitCode.EXIT_OK.value);
    }

    public static class CommercialLibraries {
        private static final String libraryDirectory = AppPaths.libFolder;
        /**
         * These are the jar paths that must all exist for the libraries to count as present.
         */
        private static final List<String> commercialLibraryFiles = ImmutableList.of(
                AppPaths.icePdfJarPath,
                AppPaths.icePdfIntlJarPath,
                AppPaths.pkcs11ProviderJarPath,
                AppPaths.pkcs11WrapperJarPath,
                AppPaths.jceJarPath);

        /**
         * Returns false at the first missing file and true only when all five paths exist.
         */
        public static boolean commercialLibrariesPresent() {
            for (String library : commercialLibraryFiles) {
                if (!new File(library).exists()) {
                    return false;
                }
            }

            return true;
        }

        public static void verifyLibraries() {
            verifyLibraries(false);
        }

        /**
         * Without a paid license and without force, the license file is deleted and nothing is
         * downloaded. Otherwise the jars are downloaded when any is missing or force is set, the
         * user is informed, and the app exits normally so the jars load on the next start.
         * Example: paid license, all jars present, force false: nothing happens.
         */
        public static void verifyLibraries(boolean force) {
            if (!LicenseStatus.hasPaidLicense() && !force) {
                LicenseStatus.deleteLicenseFile();
            } else {
                if (!commercialLibrariesPresent() || force) {
                    downloadCommercialLibraries();

                    MessageDialogs.showInformationDetail(Util.getParentWindow(),
                            app.bundles.StringBundles.activationStrings.librariesInstalledMessage(),
                            Optional.of(app.bundles.StringBundles.activationStrings.librariesInstalledDetail()));

                    exitNormally();
                }
            }
        }

        /**
         * Takes the activation URL from user preferences and the license XML from the license key
         * file, sends both to AppActivator, and unpacks the returned zip. An IOException and any
         * other failure are both logged and rethrown as DortaRaRuntimeException, each with its own
         * message.
         */
        public static void downloadCommercialLibraries() {
            try {
                String url = AppSettingsAccessor.getUserPreferences().getActivationUrl();

                byte[] zip = new AppActivator(AppPaths.licenseKeyPath, "")
                        .getCommercialLibrariesByLicenseKey(url, null, new FileLicenseChecker(AppPaths.licenseKeyPath).getXmlLicence());

                extractJarsFromZip(zip, libraryDirectory);
            } catch (IOException ioException) {
                logger.error(ioException.getMessage(), ioException);

                throw new DortaRaRuntimeException("Error while trying to extract jar files from zip", ioException);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);

                throw new DortaRaRuntimeException("Error while downloading commercial IcePDF libraries", e);
            }
        }

        /**
         * Only entries whose names end in ".jar" are written, overwriting existing files. Other
         * entries are skipped but still closed.
         */
        public static void extractJarsFromZip(byte[] zipFile, String destinationFolder) throws IOException {
            try (ZipInputStream zipStream = new ZipInputStream(new ByteArrayInputStream(zipFile))) {
                // The base is made canonical once, so it is compared like for like with each
                // entry's canonical path.
                File baseDirectory = new File(destinationFolder, "").getCanonicalFile();
                ZipEntry zipEntry;

                while ((zipEntry = zipStream.getNextEntry()) != null) {
                    String entryName = zipEntry.getName();

                    if (entryName.endsWith(".jar")) {
                        File newFile = new File(destinationFolder, zipEntry.getName());

                        // An entry such as "../x.jar" resolves outside the base, so an IOException
                        // aborts the extraction. Jars already written before it stay on disk.
                        if (!isInsideDirectory(baseDirectory, newFile)) {
                            throw new IOException("Zip entry is outside of the target folder: " + entryName);
                        }

                        // Creates the parent folders for entries in subfolders, such as
                        // "sub/a.jar".
                        new File(newFile.getParent()).mkdirs();

                        try (FileOutputStream fileOutputStream = new FileOutputStream(newFile)) {
                            byte[] buffer = new byte[1024];
                            int i;

                            // read returns only the bytes of the current entry and returns -1 at
                            // its end, which stops this loop.
                            while ((i = zipStream.read(buffer)) > 0) {
                                fileOutputStream.write(buffer, 0, i);
                            }
                        }
                    }

                    zipStream.closeEntry();
                }
            }
        }

        /**
         * Appending a separator stops a sibling folder from matching by prefix. Without it, the
         * base "/opt/lib" would accept "/opt/lib2/a.jar".
         */
        private static boolean isInsideDirectory(File baseDirectory, File file) throws IOException {
            String basePath = baseDirectory.getPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        }
    }
}
