/*
 * Lists the possible outcomes of adding a time stamp to a signature.
 */
package com.brisarex.dortara.web;

public class TsServiceResult {
    public enum AddTsResult {
        OK,
        ALREADY_IN_LT,
        ALREADY_IN_LTA,
        SERVICE_IS_NOT_INIT,
        ERROR,
        ERROR_UNABLE_DOWNLOAD_TS,
        ERROR_SIGNATURE_TYPE_NOT_SUPPORTED
    }
}
