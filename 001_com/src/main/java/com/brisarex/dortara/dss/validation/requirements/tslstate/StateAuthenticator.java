package com.brisarex.dortara.dss.validation.requirements.tslstate;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Per-installation HMAC authentication of the persisted TSL snapshot. The MAC key is a
 * random 256-bit secret generated on first use; on Windows it is wrapped with DPAPI
 * and the protected blob is written to the key file.
 */
final class StateAuthenticator {

    interface KeySource {
        /** @return a 32-byte key, or {@code null} when no key can be established. */
        byte[] loadKey();
    }

    /**
     * Throws IllegalStateException for a key the Mac cannot be initialised with or a missing
     * algorithm.
     */
    static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to compute HmacSHA256", e);
        }
    }

    static boolean verify(byte[] key, byte[] data, byte[] expected) {
        // Constant-time comparison; a MAC of the wrong length simply fails.
        return MessageDigest.isEqual(hmac(key, data), expected);
    }

    /** DPAPI-wrapped random key on Windows; other systems get no key. */
    static final class DpapiKeySource implements KeySource {

        private final Path keyFile;

        DpapiKeySource(Path keyFile) {
            this.keyFile = keyFile;
        }

        @Override
        public byte[] loadKey() {
            if (!WindowsDpapi.isWindows()) {
                return null;
            }
            try {
                // An existing key file is never overwritten; a blob that unwraps to anything but
                // 32 bytes yields no key.
                if (Files.exists(keyFile)) {
                    byte[] key = WindowsDpapi.unprotect(Files.readAllBytes(keyFile));
                    return key.length == 32 ? key : null;
                }
                byte[] key = new byte[32];
                new SecureRandom().nextBytes(key);
                // The parent directory is created here because key loading happens before the
                // store creates its directory.
                Files.createDirectories(keyFile.getParent());
                Files.write(keyFile, WindowsDpapi.protect(key));
                return key;
            } catch (IOException | RuntimeException e) {
                // Any failure means no key, which turns save into a clear and load into a miss.
                return null;
            }
        }
    }
}
