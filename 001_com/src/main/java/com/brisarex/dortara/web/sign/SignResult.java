package com.brisarex.dortara.web.sign;

/**
 * Result codes for a sign request. Clients match on the constant names, so renaming one changes
 * the API.
 */
public enum SignResult {

    OK,                                         // successful
    SERVICE_IS_NOT_INIT,                        // service is not initialized
    ERROR_INVALID_PARAMETERS,                   // parameters input are not correct
    ERROR_UNABLE_DOWNLOAD_TS,                   // unable to download timestamp
    ERROR_UNABLE_TO_FIND_XSLT_OR_XSD,           // xslt or xsd errors
    ERROR_DATABASE,                             // database error
    ERROR_SIGNATURE_TYPE_NOT_SUPPORTED,         // signature type not supported
    ERROR_INVALID_DOCUMENT_FORMAT,              // document format is not correct
    ERROR_INVALID_PIN,                          // invalid pin
    ERROR_PIN_LOCKED,                           // pin locked
    ERROR_INVALID_CERTIFICATE,                  // the input certificate is not correct
    ERROR_UNABLE_TO_FIND_SIGNING_CERTIFICATE,   // unable to find the certificate to sign
    ERROR_UNABLE_TO_FIND_PRIVATE_KEY,           // unable to find the private key
    ERROR_UNABLE_TO_FIND_SIGNATURE_POLICY,      // unable to find the signature policy
    ERROR_UNABLE_TO_FIND_SLOT,                  // unable to find the slot
    ERROR_DEVICE_DRIVER_ERROR,                  // Device driver error
    ERROR_PROCESS_CANCELED,                     // process canceled
    ERROR_QMOBILE,                              // invoke QMobile error
    /**
     * Catch-all for failures that have no more specific code.
     */
    ERROR                                       // generic error

}
