package com.brisarex.crypto.signcontainers.xades;

/**
 * Placement of the signature relative to the signed data.
 */
public enum XadesFormEnum {
    /**
     * Enveloping: the signed data is carried inside the signature element.
     */
    Enveloping
}
