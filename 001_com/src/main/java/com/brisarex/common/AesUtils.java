/*
 * Thin wrappers over the JCE AES cipher and a Base64 codec. Encryption and decryption use the same
 * transformation name, so bytes from encryptAes come back through decryptAes only with the same
 * key bytes. The Base64 methods turn those bytes into text and back.
 */
package com.brisarex.common;

import com.google.common.base.Throwables;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.sourceforge.migbase64.Base64;

public class AesUtils {

    /** Encrypt aes */
    public static byte[] encryptAes(byte[] contents, byte[] passwordBytes) {
        try {
            // The bare "AES" name lets the provider choose mode and padding; decryptAes requests
            // the same name, so both directions agree.
            Cipher cipher = Cipher.getInstance("AES");
            // SecretKeySpec takes the key bytes as given; a length other than 16, 24 or 32 bytes
            // fails in init with InvalidKeyException, which propagate rethrows as an unchecked
            // exception.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(passwordBytes, "AES"));
            return cipher.doFinal(contents);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                 IllegalBlockSizeException | BadPaddingException exc) {
            throw Throwables.propagate(exc);
        }
    }

    /** Decrypt aes */
    public static byte[] decryptAes(byte[] contents, byte[] passwordBytes) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(passwordBytes, "AES"));
            return cipher.doFinal(contents);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                 IllegalBlockSizeException | BadPaddingException exc) {
            throw Throwables.propagate(exc);
        }
    }

    /** Encode base 64 string, optionally with line breaks. */
    public static String encodeBase64Chunked(byte[] content, boolean breakLines) {
        return Base64.encodeToString(content, breakLines);
    }

    /** Encode base 64 string. */
    public static String encodeBase64(byte[] content) {
        // Always passes true, so long output is split into lines; callers that need one line use
        // encodeBase64Chunked with false.
        return Base64.encodeToString(content, true);
    }

    /** Decode base 64 byte [ ]. */
    public static byte[] decodeBase64(String content) {
        return Base64.decode(content);
    }
}
