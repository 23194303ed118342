/*
 * Renders a trusted-list validation summary as semicolon-separated text with a header row. Rows
 * follow the summary's structure: each LOTL, then its TLs, then its pivots, and finally the other
 * TLs outside any LOTL. Each row has the same thirteen columns as the header, built by appending
 * each value followed by a semicolon. Empty lists simply produce no rows, so an empty summary
 * yields the header line alone.
 */
package com.brisarex.dortara.dss.validation.requirements;

import eu.europa.esig.dss.model.tsl.LOTLInfo;
import eu.europa.esig.dss.model.tsl.PivotInfo;
import eu.europa.esig.dss.model.tsl.TLInfo;
import eu.europa.esig.dss.model.tsl.TLValidationJobSummary;

/**
 * Renders a semicolon-separated summary report for trusted list validation results.
 */
public class TlSummaryReport {

    private final TLValidationJobSummary summary;

    public TlSummaryReport(TLValidationJobSummary summary) {
        this.summary = summary;
    }

    /**
     * Every line ends with CRLF, the last one included. Example: one LOTL with two TLs and one
     * pivot, and no other TLs, gives five lines: the header, the LOTL row, two TL rows and the
     * pivot row.
     */
    public String render() {
        StringBuilder sb = new StringBuilder();
        sb.append(header()).append("\r\n");
        for (LOTLInfo lotlInfo : summary.getLOTLInfos()) {
            sb.append(appendTlInfo(lotlInfo)).append("\r\n");
            for (TLInfo tlInfo : lotlInfo.getTLInfos()) {
                sb.append(appendTlInfo(tlInfo)).append("\r\n");
            }
            for (PivotInfo pivotInfo : lotlInfo.getPivotInfos()) {
                sb.append(appendTlInfo(pivotInfo)).append("\r\n");
            }
        }
        for (TLInfo otherTlInfo : summary.getOtherTLInfos()) {
            sb.append(appendTlInfo(otherTlInfo)).append("\r\n");
        }
        return sb.toString();
    }

    /**
     * Every column, the last one included, is followed by a semicolon, so each line ends with ';'
     * before the CRLF. The data rows do the same, which keeps the column counts equal.
     */
    private StringBuilder header() {
        StringBuilder sb = new StringBuilder();
        sb.append("type").append(";");
        sb.append("url").append(";");
        sb.append("territory").append(";");
        sb.append("ts_number").append(";");
        sb.append("issue_date").append(";");
        sb.append("next_update_date").append(";");
        sb.append("download_is_error").append(";");
        sb.append("download_is_synchronized").append(";");
        sb.append("parsing_is_error").append(";");
        sb.append("parsing_is_synchronized").append(";");
        sb.append("validation_is_error").append(";");
        sb.append("validation_is_synchronized").append(";");
        sb.append("indication").append(";");
        return sb;
    }

    /**
     * The type column holds the runtime class name, which tells LOTL, TL and pivot rows apart.
     * Values go through StringBuilder.append, so nulls print as "null", booleans as true or false,
     * and dates in their toString form.
     */
    private StringBuilder appendTlInfo(TLInfo tlInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append(tlInfo.getClass().getTypeName()).append(";");
        sb.append(tlInfo.getUrl()).append(";");
        sb.append(tlInfo.getParsingCacheInfo().getTerritory()).append(";");
        sb.append(tlInfo.getParsingCacheInfo().getTSNumber()).append(";");
        sb.append(tlInfo.getParsingCacheInfo().getIssueDate()).append(";");
        sb.append(tlInfo.getParsingCacheInfo().getNextUpdateDate()).append(";");
        sb.append(tlInfo.getDownloadCacheInfo().isError()).append(";");
        sb.append(tlInfo.getDownloadCacheInfo().isSynchronized()).append(";");
        sb.append(tlInfo.getParsingCacheInfo().isError()).append(";");
        sb.append(tlInfo.getParsingCacheInfo().isSynchronized()).append(";");
        sb.append(tlInfo.getValidationCacheInfo().isError()).append(";");
        sb.append(tlInfo.getValidationCacheInfo().isSynchronized()).append(";");
        sb.append(tlInfo.getValidationCacheInfo().getIndication()).append(";");
        return sb;
    }
}
