/*
 * Encrypts and decrypts byte arrays through the Windows data protection calls in Crypt32, using
 * JNA. protect and unprotect both go through crypt, which refuses to run off Windows. It wraps the
 * input in a native DataBlob, calls the matching function, and copies the result back before
 * freeing the native output buffer.
 */
package com.brisarex.dortara.dss.validation.requirements.tslstate;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

import java.util.Arrays;
import java.util.List;

/**
 * Minimal JNA binding for the Windows DPAPI ({@code CryptProtectData} /
 * {@code CryptUnprotectData}). Protected bytes are bound to the current Windows user
 * profile, so data written with {@link #protect(byte[])} can only be read back by the
 * same user.
 */
final class WindowsDpapi {

    static boolean isWindows() {
        // Case-insensitive substring test on os.name; if the property is unset, the empty default
        // makes this false.
        return System.getProperty("os.name", "").toLowerCase().contains("windows");
    }

    static byte[] protect(byte[] plain) {
        return crypt(true, plain);
    }

    static byte[] unprotect(byte[] protectedData) {
        return crypt(false, protectedData);
    }

    private static byte[] crypt(boolean protect, byte[] input) {
        // Checked before Crypt32 is touched, so on other systems the native library is never
        // loaded.
        if (!isWindows()) {
            throw new IllegalStateException("DPAPI is only available on Windows");
        }
        DataBlob in = new DataBlob(input);
        DataBlob out = new DataBlob();
        boolean success;
        if (protect) {
            // Only the protect call passes a description string; the unprotect call passes null
            // where a description would be returned.
            success = Crypt32.INSTANCE.CryptProtectData(in, new WString("dortara-tsl-state"), null, null, null, 0x01, out);
        } else {
            success = Crypt32.INSTANCE.CryptUnprotectData(in, null, null, null, null, 0x01, out);
        }
        if (!success || out.pbData == null) {
            throw new IllegalStateException("DPAPI " + (protect ? "protect" : "unprotect") + " failed");
        }
        try {
            // The call allocates the output buffer natively, so its bytes are copied into a Java
            // array and the buffer is released with LocalFree in finally, even when the copy
            // throws.
            return out.pbData.getByteArray(0, out.cbData);
        } finally {
            Kernel32.INSTANCE.LocalFree(out.pbData);
        }
    }

    /**
     * Mirrors the native data blob as a byte count followed by a pointer, in the order
     * getFieldOrder gives JNA for the memory layout.
     */
    public static class DataBlob extends Structure {

        public int cbData;
        public Pointer pbData;

        public DataBlob() {
            super();
        }

        DataBlob(byte[] data) {
            Memory m = new Memory(data.length);
            m.write(0, data, 0, data.length);
            pbData = m;
            cbData = data.length;
            // Pushes the Java field values into the structure's native memory before it is passed
            // to the call.
            write();
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("cbData", "pbData");
        }
    }

    private interface Crypt32 extends StdCallLibrary {
        Crypt32 INSTANCE = Native.loadLibrary("Crypt32", Crypt32.class, W32APIOptions.DEFAULT_OPTIONS);

        boolean CryptProtectData(DataBlob pDataIn, WString szDataDescr, DataBlob pOptionalEntropy, Pointer pvReserved,
                Pointer pPromptStruct, int dwFlags, DataBlob pDataOut);

        boolean CryptUnprotectData(DataBlob pDataIn, Pointer ppszDataDescr, DataBlob pOptionalEntropy, Pointer pvReserved,
                Pointer pPromptStruct, int dwFlags, DataBlob pDataOut);
    }

    private interface Kernel32 extends StdCallLibrary {
        Kernel32 INSTANCE = Native.loadLibrary("Kernel32", Kernel32.class, W32APIOptions.DEFAULT_OPTIONS);

        Pointer LocalFree(Pointer hMem);
    }
}
