/*
 * Drives version upgrades through one statically held strategy that must be set with
 * setProjectVersion before any other call, or throwIfNotInit throws. runUpdatesIfExists compares
 * the stored version with the running one, runs each script whose key lies above the stored
 * version and at or below the running one, then saves the running version. All state lives in the
 * strategy, so stored and running versions are read afresh on each call.
 */
package com.brisarex.dortara.projectversions.updates;

import com.brisarex.dortara.projectversions.ProjectVersionStrategyInterface;
import com.brisarex.dortara.projectversions.Version;
import com.brisarex.dortara.qsigncommons.resource.QResources;
import com.google.common.base.Predicate;
import com.google.common.base.Throwables;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.Properties;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class UpdatesUtils {
    private static final XLogger log = XLoggerFactory.getXLogger(UpdatesUtils.class);

    private static ProjectVersionStrategyInterface projectVersion = null;

    public static void setProjectVersion(ProjectVersionStrategyInterface value) {
        projectVersion = value;
    }

    private static void throwIfNotInit() {
        if (projectVersion == null) {
            throw new RuntimeException("Nie je inicializovana strategia na pracu s verzionovanim projektu!");
        }
    }

    public static void runUpdatesIfExists() {
        log.entry();
        throwIfNotInit();

        if (updatesMaybeExists()) {
            log.info("Found new updates");
            // Scripts run in the key set's iteration order, so an ordered map is needed for
            // ascending upgrades.
            for (Version v : findRelevantVersions()) {
                log.info("Updating to version {}", v.toString());
                // If a script throws, the loop stops before the save below, so the stored version
                // stays unchanged and the next run starts over from it.
                projectVersion.updateScripts().get(v).runUpdate();
                log.info("Successfully updated to version {}", v.toString());
            }
            // Saved even when no script key fell in the range.
            setActualConfigVersion(projectVersion.actualVersion());
        } else {
            log.info("No update exists");
        }
        log.exit();
    }

    public static boolean updatesMaybeExists() {
        throwIfNotInit();
        // Stored 1.0.0 and running 1.2.0 give true; equal versions give false.
        return getActualConfigVersion().compareTo(projectVersion.actualVersion()) < 0;
    }

    public static Version getLastVersion() {
        throwIfNotInit();
        // Depends on key set ordering; an empty map throws NoSuchElementException.
        return Iterables.getLast(projectVersion.updateScripts().keySet());
    }

    private static List<Version> findRelevantVersions() {
        // Read once and captured, so the filter does not reload storage for each key.
        Version actualConfigVersion = getActualConfigVersion();
        return FluentIterable.from(projectVersion.updateScripts().keySet()).filter(new Predicate<Version>() {
            @Override
            public boolean apply(Version input) {
                // With stored 1.0.0, running 1.2.0 and keys 1.0.0, 1.1.0, 1.2.0, 1.3.0, only 1.1.0
                // and 1.2.0 pass.
                return input.compareTo(actualConfigVersion) > 0 && input.compareTo(projectVersion.actualVersion()) <= 0;
            }
        }).toList();
    }

    public static boolean updatesWillRun() {
        // Unlike updatesMaybeExists, this is false when a newer running version has no matching
        // scripts.
        return updatesMaybeExists() && findRelevantVersions().size() > 0;
    }

    public static Version getActualConfigVersion() {
        throwIfNotInit();
        // Version.FIRST is the fallback offered when nothing is stored.
        return projectVersion.loadFromStorage(Version.FIRST);
    }

    public static Version getActualVersion() {
        throwIfNotInit();
        return projectVersion.actualVersion();
    }

    public static void setActualConfigVersion(Version value) {
        throwIfNotInit();
        projectVersion.saveToStorage(value);
    }

    @Deprecated
    public static String getBuildNumber() {
        try {
            Properties prop = new Properties();
            prop.load(QResources.resourceAsInputStream("version.properties"));
            return prop.getProperty("buildNumber");
        } catch (Throwable e) {
            // propagate always throws, wrapping checked exceptions, so the return only satisfies
            // the compiler.
            Throwables.propagate(e);
            return null;
        }
    }
}
