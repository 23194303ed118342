/*
 * Creates IAIK-based signature tokens and offers two helpers that work on providers and keys
 * already present in the JVM. getExistingCardKeyStore returns the key store of the first installed
 * IAIK provider that loads with the given PIN, or null when none does. makeTlsUsableKey uses
 * reflection to copy an RSA certificate's modulus into the key object behind the IAIK private key,
 * and returns the same key object in every case.
 */
package com.brisarex.dortara.pkcs11;

import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.provider.IAIKPkcs11;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IaikPkcs11SignatureTokenFactory implements Pkcs11SignatureTokenFactory {

    private static final Logger log = LogManager.getLogger(IaikPkcs11SignatureTokenFactory.class);

    public IaikPkcs11SignatureTokenFactory() {
    }

    @Override
    public BrisarexPkcs11SignatureToken getPkcs11TokenConnection(String pkcs11Path, int slotId, int slotListIndex, Properties extraPkcs11Config,
            Pkcs11TokenLoginManager tokenLoginManager) {
        return new IaikPkcs11SignatureToken(pkcs11Path, slotId, slotListIndex, extraPkcs11Config, tokenLoginManager);
    }

    @Override
    public KeyStore getExistingCardKeyStore(final char[] pin) {
        // Scans installed providers in order; one whose key store fails to load, for example with
        // a wrong PIN, is logged and skipped.
        for (final Provider provider : Security.getProviders()) {
            if (provider instanceof IAIKPkcs11) {
                try {
                    final IAIKPkcs11 iaik = (IAIKPkcs11) provider;
                    final KeyStore ks = iaik.getTokenManager().getKeyStore();
                    ks.load(null, pin);
                    log.info("TSA: znovupoužívam existujúci IAIK provider {} pre keystore karty.", provider.getName());
                    return ks;
                } catch (final Exception e) {
                    log.warn("TSA: existujúci IAIK provider {} sa nepodarilo použiť: {}", provider.getName(), e.getMessage());
                }
            }
        }
        return null;
    }

    @Override
    public PrivateKey makeTlsUsableKey(PrivateKey key, X509Certificate certificate) {
        // A null key or certificate, or a non-RSA public key, returns the key unchanged.
        if (key == null || certificate == null) {
            return key;
        }
        if (!(certificate.getPublicKey() instanceof java.security.interfaces.RSAPublicKey)) {
            // EC/Ed25519 karty by sa nemali dotknuť.
            return key;
        }
        // The modulus is converted to unsigned bytes before it is written into the key object.
        final byte[] modulusBytes = toUnsignedBytes(((RSAPublicKey) certificate.getPublicKey()).getModulus());
        patchRsaModulus(key, modulusBytes);
        return key;
    }

    /** Odstráni úvodný 0x00 znamienkový bajt vrátený {@code BigInteger.toByteArray()}. */
    private static byte[] toUnsignedBytes(final BigInteger bigInt) {
        // BigInteger adds a leading zero when the top bit is set, so a 2048-bit modulus comes back
        // as 257 bytes and is trimmed to 256; a single zero byte is kept.
        byte[] bytes = bigInt.toByteArray();
        if (bytes.length > 1 && bytes[0] == 0) {
            final byte[] trimmed = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, trimmed, 0, trimmed.length);
            return trimmed;
        }
        return bytes;
    }

    /**
     * Na IAIK PKCS#11 kľúči doplní do objektu v poli {@code keyObject_} RSA modulus z certifikátu.
     * Ak sa pole nenájde alebo neobsahuje {@link RSAPrivateKey}, funkcia zaloguje varovanie
     * a nechá kľúč nedotknutý.
     */
    private void patchRsaModulus(final PrivateKey key, final byte[] modulusBytes) {
        if (key == null || modulusBytes == null) {
            return;
        }
        try {
            Field keyObjectField = null;
            Class<?> type = key.getClass();
            // Searches the key's class and then each superclass, so the field is found even when a
            // parent class declares it.
            while (type != null && keyObjectField == null) {
                try {
                    keyObjectField = type.getDeclaredField("keyObject_");
                } catch (final NoSuchFieldException ignored) {
                }
                type = type.getSuperclass();
            }
            if (keyObjectField == null) {
                log.warn("TSA: na IAIK kľúči sa nenašlo pole keyObject_ – modulus nedoplnený.");
                return;
            }
            keyObjectField.setAccessible(true);
            final Object keyObject = keyObjectField.get(key);
            if (keyObject instanceof RSAPrivateKey) {
                final RSAPrivateKey rsaPrivateKey = (RSAPrivateKey) keyObject;
                // Changes the modulus attribute on the key object itself, so the PrivateKey passed
                // in carries the value afterwards.
                rsaPrivateKey.getModulus().setByteArrayValue(modulusBytes);
                log.info("TSA: doplnený RSA modulus na keyObject_ IAIK kľúča ({} B).", modulusBytes.length);
            } else {
                log.warn("TSA: keyObject_ nie je RSAPrivateKey ({}) – modulus nedoplnený.",
                        keyObject == null ? "null" : keyObject.getClass().getName());
            }
        } catch (final Throwable e) {
            // Throwable is caught, so reflection or access errors only log a warning and never
            // reach the caller.
            log.warn("TSA: doplnenie RSA modulu na IAIK kľúč zlyhalo: {}", e.getMessage());
        }
    }
}
