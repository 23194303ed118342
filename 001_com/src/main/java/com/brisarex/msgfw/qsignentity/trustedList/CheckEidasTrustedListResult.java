/*
 * Holds the outcome of processing the EU trusted lists, an overall status plus one result per
 * list, and renders it as a multi-line block for logging.
 */
package com.brisarex.msgfw.qsignentity.trustedList;

import java.util.List;

public class CheckEidasTrustedListResult {

    private CheckEidasTrustedListStatus status;

    private List<CheckOneTrustedListResult> results;

    public List<CheckOneTrustedListResult> getResults() {
        return results;
    }

    public enum CheckEidasTrustedListStatus {
        OK,
        PROCESSED_WITH_ERRORS;
    }

    /**
     * Prints a header, the overall status, one line per list with its status, URL and description,
     * and a closing rule, each followed by the platform line separator.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(System.lineSeparator());
        sb.append("---------- Trusted list processing overall result ----------");
        sb.append(System.lineSeparator());
        sb.append(status);
        sb.append(System.lineSeparator());
        // results must not be null here; with an empty list only the header, the status and the
        // closing rule are printed.
        for (CheckOneTrustedListResult r : getResults()) {
            sb.append("Trusted list processed with Status: ").append(r.getStatus()).append(" from URL: ")
                    .append(r.getUrl()).append(" Description: ").append(r.getDescription());
            sb.append(System.lineSeparator());
        }
        sb.append("------------------------------------------------------------");
        return sb.toString();
    }
}
