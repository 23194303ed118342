/*
 * Keeps a password in memory only in AES-encrypted form, under one random 16-byte key made at
 * class load and shared by every holder in the JVM. Each getNaked call decrypts into a
 * NakedPassword and uses one allowed read. When remainCount reaches zero the holder expires, and
 * later getNaked calls throw. enableMultiplicity or enableMultiplicityInfinite must come before
 * the first getNaked, because raising the count does not undo expiry. Closing a NakedPassword
 * wipes its plain copy, and also the encrypted copy once the holder has expired.
 */
package com.brisarex.dortara.crypto;

import java.io.Closeable;
import java.io.IOException;
import java.security.SecureRandom;

public class PasswordHolder {
    private byte[] encryptedPassword;
    private int remainCount = 1;
    private boolean expired;
    private int pwdlen;
    private static final byte[] KEY;
    static{
        KEY = generateKey();
    }

    public static PasswordHolder fromNullable(char[] nakedPassword)
    {
        return nakedPassword == null ? null : new PasswordHolder(nakedPassword);
    }
    /**
     * The caller's array is overwritten even if encryption throws, so the caller must not reuse
     * it. pwdlen keeps the char count.
     */
    public PasswordHolder(char[] nakedPassword)
    {
        byte[] nakedInBytes = charArrayToByte(nakedPassword);
        try {
            this.encryptedPassword = AesCrypt.encrypt(nakedInBytes, KEY);
            this.pwdlen = nakedPassword.length;
            this.expired = false;
        } finally {
            nullify(nakedPassword);
            nullify(nakedInBytes);
        }
    }

    public PasswordHolder enableMultiplicity(int remainCount)
    {
        if(this.remainCount > 1)
            throw new RuntimeException("Multiplicity has been already enabled.");
        this.remainCount = remainCount;
        return this;
    }
    public PasswordHolder enableMultiplicityInfinite()
    {
        if(this.remainCount > 1)
            throw new RuntimeException("Multiplicity has been already enabled.");
        // -1 decrements to -2, -3 and so on and never equals zero, so the holder never expires by
        // count.
        this.remainCount = -1;
        return this;
    }

    public NakedPassword getNaked() {
        if(this.expired)
            throw new RuntimeException("This password is expired!");

        return new NakedPassword();
    }

    public int getLength() {
        return pwdlen;
    }

    private static byte[] generateKey()
    {
        SecureRandom rg = new SecureRandom();
        byte[] key = new byte[16];
        rg.nextBytes(key);
        return key;
    }

    // two bytes per char, big-endian, so that any UTF-16 char survives the round trip
    private static byte[] charArrayToByte (char[] data){
        byte[] result = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            result[2 * i] = (byte) (data[i] >> 8);
            result[2 * i + 1] = (byte) data[i];
        }

        return result;
    }

    private static char[] byteArrayToChar (byte[] data){
        char[] result = new char[data.length / 2];
        for (int i = 0; i < result.length; i++) {
            // Masking stops sign extension: a low byte of 0x80 would otherwise widen to 0xFFFFFF80
            // and yield 0xFF80. An odd trailing byte is dropped.
            result[i] = (char) (((data[2 * i] & 0xFF) << 8) | (data[2 * i + 1] & 0xFF));
        }

        return result;
    }

    public class NakedPassword implements Closeable
    {
        private final char[] nakedPassword;
        public NakedPassword()
        {
            byte[] decriptedByte = AesCrypt.decrypt(encryptedPassword, KEY);
            this.nakedPassword = byteArrayToChar(decriptedByte);
            nullify(decriptedByte);
            remainCount--;
            if(remainCount == 0)
                expired = true;
        }

        public char[] get()
        {
            // Returns the internal array itself, so the caller's reference holds random data after
            // close.
            return this.nakedPassword;
        }
        @Override
        public void close() throws IOException
        {
            nullify(this.nakedPassword);
            if(expired)
                nullify(PasswordHolder.this.encryptedPassword);
        }
    }

    public void close(){
        expired = true;
        remainCount = 0;
        nullify(encryptedPassword);
    }
    @Override
    protected void finalize() throws Throwable {
        nullify(encryptedPassword);
    }

    public static void nullify (char[] data) {
        if (data == null)
            return;

        // Overwrites with a 16-byte random pattern repeated across the array rather than zeros;
        // null is ignored.
        byte[] r = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(r);

        for (int i = 0; i < data.length; i++) {
            data[i] = (char) r[i % r.length];
        }
    }

    public static void nullify (byte[] data) {
        if (data == null)
            return;

        byte[] r = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(r);

        for (int i = 0; i < data.length; i++) {
            data[i] = r[i % r.length];
        }
    }

}
