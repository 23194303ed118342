/*
 * Answers questions about a trusted-list validation summary: which LOTL entry comes first, which
 * TL belongs to a territory, and whether every list finished without error. A null summary, or one
 * with no LOTL entries, gives an empty result or false rather than an exception. The two private
 * checks take TLInfo and are reused for LOTL and pivot entries, which the library defines as
 * TLInfo subtypes.
 */
package com.brisarex.dortara.dss.validation.requirements;

import eu.europa.esig.dss.model.tsl.LOTLInfo;
import eu.europa.esig.dss.model.tsl.PivotInfo;
import eu.europa.esig.dss.model.tsl.TLInfo;
import eu.europa.esig.dss.model.tsl.TLValidationJobSummary;

import java.util.Optional;

/**
 * Provides convenience methods for inspecting trusted list validation summaries.
 */
public class TlSummaryAccessor {

    private final TLValidationJobSummary summary;

    public TlSummaryAccessor(TLValidationJobSummary summary) {
        this.summary = summary;
    }

    public TLValidationJobSummary getSummary() {
        return summary;
    }

    /**
     * Returns empty both when there is no LOTL entry and when the first list element is null.
     */
    public Optional<LOTLInfo> getFirstLotlInfo() {
        if (summary == null || summary.getLOTLInfos().isEmpty()) {
            return Optional.empty();
        } else {
            return Optional.ofNullable(summary.getLOTLInfos().get(0));
        }
    }

    /**
     * Searches the TL entries of every LOTL in summary order and returns the first whose parsed
     * territory equals the argument; entries from summary.getOtherTLInfos are not searched.
     */
    public Optional<TLInfo> findTlByTerritory(String territory) {
        if (summary == null || summary.getLOTLInfos().isEmpty()) {
            return Optional.empty();
        } else {
            return summary.getLOTLInfos().stream()
                .flatMap(lotlInfo -> lotlInfo.getTLInfos().stream())
                .filter(tlInfo -> territory.equals(tlInfo.getParsingCacheInfo().getTerritory()))
                .findFirst();
        }
    }

    /**
     * Fails fast: returns false at the first LOTL with no TL entries, or at any LOTL, TL or pivot
     * entry that has an error or an unsynchronized stage. Returns true only after every entry has
     * passed.
     */
    public boolean isAllSynchronized() {
        if (summary == null || summary.getLOTLInfos().isEmpty()) {
            return false;
        }
        for (LOTLInfo lotlInfo : summary.getLOTLInfos()) {
            if (lotlInfo.getTLInfos().isEmpty()) {
                return false;
            }
            if (hasError(lotlInfo)) {
                return false;
            }
            if (!isFullySynchronized(lotlInfo)) {
                return false;
            }
            for (TLInfo tlInfo : lotlInfo.getTLInfos()) {
                if (hasError(tlInfo)) return false;
                if (!isFullySynchronized(tlInfo)) return false;
            }
            for (PivotInfo pivotInfo : lotlInfo.getPivotInfos()) {
                if (hasError(pivotInfo)) return false;
                if (!isFullySynchronized(pivotInfo)) return false;
            }
        }
        return true;
    }

    /**
     * An error in any one of the three stages (download, parsing, validation) counts.
     */
    private boolean hasError(TLInfo tlInfo) {
        return tlInfo.getDownloadCacheInfo().isError()
            || tlInfo.getParsingCacheInfo().isError()
            || tlInfo.getValidationCacheInfo().isError();
    }

    /**
     * All three stages must be synchronized; one unsynchronized stage is enough to fail.
     */
    private boolean isFullySynchronized(TLInfo tlInfo) {
        return tlInfo.getDownloadCacheInfo().isSynchronized()
            && tlInfo.getParsingCacheInfo().isSynchronized()
            && tlInfo.getValidationCacheInfo().isSynchronized();
    }
}
