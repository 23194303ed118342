package com.brisarex.dortara.dss.validation.requirements;

import eu.europa.esig.dss.alert.detector.AlertDetector;
import eu.europa.esig.dss.model.tsl.TLInfo;

/**
 * Detects the Slovak trusted list (territory SK).
 */
public class SlovakiaTlDetector implements AlertDetector<TLInfo> {

    @Override
    public boolean detect(TLInfo tlInfo) {
        // Parsing info with no territory, i.e. getTerritory returns null, does not match.
        if ("SK".equals(tlInfo.getParsingCacheInfo().getTerritory())) {
            return true;
        }
        return false;
    }
}
