/*
 * Exception reporting a digest mismatch; its message names the item and shows the expected and
 * computed hashes, and the two factories compute the hash themselves from the data, one of them
 * after canonicalizing it first.
 */
package com.brisarex.crypto.exceptions;

import com.brisarex.dortara.crypto.Canonicalizer;
import com.brisarex.dortara.crypto.DigestUtil;

import com.brisarex.common.CommonUtils;

public class InvalidHashException extends Exception {
    private final String message;

    public InvalidHashException(String name, byte[] expected, byte[] computed) {
        // Both arrays go through CommonUtils.toSpacedHexString, so the two hashes can be compared
        // side by side in the localized message.
        this.message = String.format("Odtlačky sa nezhodujú pre %s. Očakávaný odtlačok: %s Vypočítaný odtlačok: %s", name, CommonUtils.toSpacedHexString(expected), CommonUtils.toSpacedHexString(computed));
    }

    public InvalidHashException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "InvalidHashException" + '{' + message + '}';
    }

    public static InvalidHashException createXadesException(String name, byte[] expectedResult, String digestAlgorithm, byte[] data) throws Exception {
        // The only difference from createException is that the data is canonicalized before
        // hashing.
        byte[] computedHash = DigestUtil.digest(digestAlgorithm, Canonicalizer.canonicalize(data));
        return new InvalidHashException(name, expectedResult, computedHash);
    }

    public static InvalidHashException createException(String name, byte[] expectedResult, String digestAlgorithm, byte[] data) throws Exception {
        byte[] computedHash = DigestUtil.digest(digestAlgorithm, data);
        return new InvalidHashException(name, expectedResult, computedHash);
    }
}
