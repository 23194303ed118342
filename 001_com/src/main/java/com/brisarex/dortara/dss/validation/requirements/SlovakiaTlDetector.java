package com.brisarex.dortara.dss.validation.requirements;

import eu.europa.esig.dss.alert.detector.AlertDetector;
import eu.europa.esig.dss.model.tsl.TLInfo;

/**
 * Detects the Slovak trusted list (territory SK).
 */
public class SlovakiaTlDetector implements AlertDetector<TLInfo> {

    @Override
    public boolean detect(TLInfo tlInfo) {
        // Throws if parsing info has no territory, i.e. getTerritory returns null.
        if (tlInfo.getParsingCacheInfo().getTerritory().equals("SK")) {
            return true;
        }
        return false;
    }
}
