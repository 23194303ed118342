/*
 * Result of processing one trusted list: a status, a free-text description and the list's URL,
 * read line by line by CheckEidasTrustedListResult.toString.
 */
package com.brisarex.msgfw.qsignentity.trustedList;

public class CheckOneTrustedListResult {

    private CheckOneTrustedListStatus status;
    private String description;
    private String url;

    public enum CheckOneTrustedListStatus {
        OK,
        CANNOT_DOWNLOAD,
        CANNOT_PARSE,
        DOES_NOT_HAVE_SIGNATURE,
        OUTDATED,
        COULD_NOT_VERIFY,
        IS_NOT_VALID,
        COULD_NOT_SAVE,
        ERROR
    }

    public CheckOneTrustedListStatus getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
