package com.brisarex.dortara.crypto;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM encryption of byte arrays with a raw key (16, 24 or 32 bytes). The output is the random
 * 12-byte IV followed by the ciphertext and its tag.
 */
public class AesCrypt {
  private static final int IV_LENGTH = 12;
  private static final int TAG_BITS = 128;
  private static final SecureRandom RANDOM = new SecureRandom();

  public static byte[] encrypt(byte[] data, byte[] key) {
    try {
      byte[] iv = new byte[IV_LENGTH];
      RANDOM.nextBytes(iv);
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
      byte[] encrypted = cipher.doFinal(data);
      return ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("AES encryption failed", e);
    }
  }

  public static byte[] decrypt(byte[] data, byte[] key) {
    if (data == null || data.length < IV_LENGTH) {
      throw new IllegalArgumentException("Encrypted data is too short");
    }
    try {
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
      return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("AES decryption failed", e);
    }
  }
}
