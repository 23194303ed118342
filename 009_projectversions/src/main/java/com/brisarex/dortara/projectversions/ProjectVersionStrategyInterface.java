/*
 * Pluggable strategy that UpdatesUtils uses to load and save the stored version, report the
 * running version and supply update scripts keyed by version.
 */
package com.brisarex.dortara.projectversions;

import com.brisarex.dortara.projectversions.updates.UpdateScript;

import java.util.Map;

public interface ProjectVersionStrategyInterface {
    public Version loadFromStorage(Version defaultVersion);

    public void saveToStorage(Version version);

    public Version actualVersion();

    public Map<Version, UpdateScript> updateScripts();
}
