/*
 * Hashes data with SHA-256 and formats digests as space-separated lowercase hex pairs.
 */
package com.brisarex.common;

import org.apache.commons.codec.binary.Hex;

import com.brisarex.dortara.crypto.DigestUtil;

public class Sha256Utils {
    public static byte[] sha256(byte[] data) {
        try {
            // Any exception is rethrown unchecked, so callers need no try block.
            return DigestUtil.digest("SHA-256", data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Vlozi medzery medzi jednotlive oktety hex zapisu.
     */
    public static String toSpacedHex(byte[] hashBytes) {
        String retval = "";
        String hexHash = Hex.encodeHexString(hashBytes);
        // Each byte yields two hex characters: a 32-byte digest gives 64 characters and, with 31
        // separators, a 95-character string.
        for (int i = 0; i < hexHash.length() / 2; i++) {
            String octet = hexHash.substring(i * 2, (i * 2) + 2);
            retval += octet + " ";
        }
        return retval.trim();
    }
}
