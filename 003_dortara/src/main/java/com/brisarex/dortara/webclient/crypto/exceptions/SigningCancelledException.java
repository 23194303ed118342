/*
 * A SignatureException subtype, so handlers for SignatureException from sign also catch it.
 */
package com.brisarex.dortara.webclient.crypto.exceptions;

import java.security.SignatureException;

public class SigningCancelledException extends SignatureException {

    public SigningCancelledException(final String msg) {
        super(msg);
    }

}
