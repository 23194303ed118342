/*
 * Startup checks: whether all three per-user settings files exist, and a lock on a temp file that
 * serializes application starts. LockFile opens its channel when the nested class first loads.
 * acquire then blocks on an exclusive lock, and release closes the channel, which also drops the
 * lock. Lock errors are logged rather than thrown.
 */
package com.brisarex.common;

import com.brisarex.dortara.qsigncommons.file.QTempFiles;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StartupLock {
    private static final Logger logger = LogManager.getLogger(StartupLock.class);

    public static boolean settingsFilesExist() {
        File userPrefs = new File(AppPaths.userPreferencesPath);
        File serviceSettings = new File(AppPaths.serviceSettingsPath);
        File trustedRecords = new File(AppPaths.trustedRecordsPath);
        // All three files must exist; one missing file gives false.
        return userPrefs.exists() && serviceSettings.exists() && trustedRecords.exists();
    }

    /**
     * Statická indikácia spustenia qapp. Uzamknutím súboru v prípade viac spustených qapp sa tieto spočiatku nespustia
     */
    public static class LockFile {
        private static final File lockFile = QTempFiles.createTempFile("qsignlock", "");
        private static FileChannel lockChannel;

        static {
            try {
                // If opening fails, lockChannel stays null, and the exception this causes in
                // acquire is caught and logged, so startup continues without the lock.
                lockChannel = new RandomAccessFile(lockFile, "rw").getChannel();
            } catch (Throwable e) {
                logger.error("chyba pri vytvoreni suboru na uzamknutie startu aplikacie", e);
            }
        }

        public static void acquire() {
            try {
                // Blocks until no other process holds a lock on the whole file.
                lockChannel.lock();
            } catch (Throwable e) {
                logger.error("chyba pri ziskani zamku startu aplikacie", e);
            }
        }

        public static void release() {
            try {
                // A closed channel cannot lock again, so release is final for this process.
                lockChannel.close();
            } catch (IOException e) {
                logger.warn("chyba pri uvolnovani zamku startu aplikacie", e);
            } catch (Throwable e) {
                logger.error("chyba pri uvolnovani zamku startu aplikacie", e);
            }
        }
    }
}
