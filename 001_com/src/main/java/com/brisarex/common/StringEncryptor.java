package com.brisarex.common;

import java.nio.charset.StandardCharsets;

/**
 * Trieda, ktora dokaze sifrovat a desifrovat text kvoli ukladaniu do konfiguracneho suboru.
 */
public class StringEncryptor {

    /**
     * Identifikator, ze obsah je zasifrovany. Text bez neho sa pri desifrovani vrati nezmeneny.
     */
    private static final String firstBytes = "enc:";

    private static final byte[] key = new byte[]{
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0};

    /**
     * null and "" are returned as they are, so decrypt hands them back unchanged.
     */
    public static String encrypt(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        byte[] encrypted = AesUtils.encryptAes(str.getBytes(StandardCharsets.UTF_8), key);
        // false keeps the result on one line so it fits a single config value.
        String encryptedAsBase64 = AesUtils.encodeBase64Chunked(encrypted, false);
        return firstBytes + encryptedAsBase64;
    }

    public static String decrypt(String base64) {
        // Values without the prefix are read as plain text and returned unchanged.
        if (base64 == null || base64.isEmpty() || !base64.startsWith(firstBytes)) {
            return base64;
        }

        String base64Clean = base64.substring(firstBytes.length());
        byte[] encrypted = AesUtils.decodeBase64(base64Clean);
        byte[] decrypted = AesUtils.decryptAes(encrypted, key);
        // The bytes are decoded as UTF-8 to match encrypt.
        return new String(decrypted, StandardCharsets.UTF_8);
    }
}
