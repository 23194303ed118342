/*
 * Lists the possible outcomes of adding complete verification information to a signature.
 */
package com.brisarex.dortara.web;

public class AddCompleteVerifyInformationResult {
    public enum EAdCompleteInformationResult {
        OK,
        SERVICE_IS_NOT_INIT,
        ERROR,
        ERROR_SIGNATURE_TYPE_NOT_SUPPORTED,
        CANNOT_INSERT_YET,
        CANNOT_INSERT,
        ALREADY_IN_LTA
    }
}
