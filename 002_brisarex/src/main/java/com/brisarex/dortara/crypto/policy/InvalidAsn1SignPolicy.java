/*
 * Checked exception signalling that an encoded signature policy could not be parsed.
 */
package com.brisarex.dortara.crypto.policy;

public class InvalidAsn1SignPolicy extends Exception {

    public InvalidAsn1SignPolicy() {
        super();
    }

    public InvalidAsn1SignPolicy(String msg) {
        super(msg);
    }

}
