/*
 * Signs data and precomputed digests with private keys on a PKCS#11 token through the IAIK JCA
 * provider, and lists those keys from the token's key store. getProvider creates the provider on
 * first use from buildConfig and registers it with Security; it is reused until close discards it.
 * Every getProvider call rechecks token presence and PIN state. PINs come from the
 * Pkcs11TokenLoginManager, both for loading the key store and for a context-specific login that
 * some keys need after initSign. When an RSA signature without PSS fails with CKR_FUNCTION_FAILED,
 * sign retries with raw RSA over a DigestInfo built locally.
 */
package com.brisarex.dortara.pkcs11;

import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.pkcs.TokenLoginManagerSupport;
import com.brisarex.dortara.pkcs11.exception.PKCS11TokenNotInitialisedException;
import com.brisarex.dortara.pkcs11.exception.PKCS11TokenNotPresentException;
import com.brisarex.dortara.pkcs11.exception.PKCS11TokenUserLockedException;
import com.brisarex.dortara.pkcs11.exception.PKCS11TokenUserPinNeedsToBeChangedException;
import com.brisarex.dortara.pkcs11.exception.PKCS11TokenUserPinNotInitializedException;

import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.enumerations.EncryptionAlgorithm;
import eu.europa.esig.dss.enumerations.SignatureAlgorithm;
import eu.europa.esig.dss.model.DSSException;
import eu.europa.esig.dss.model.Digest;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.token.DSSPrivateKeyEntry;
import eu.europa.esig.dss.token.predicate.AllKeyEntryPredicate;

import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.SlotInfo;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.TokenInfo;
import iaik.pkcs.pkcs11.provider.IAIKPkcs11;
import iaik.pkcs.pkcs11.provider.TokenManager;
import iaik.pkcs.pkcs11.provider.signatures.PKCS11Signature;

import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class represents an PKCS #11 connector using IAIK PKCS #11 wrapper library
 *
 */
public class IaikPkcs11SignatureToken extends BrisarexPkcs11SignatureToken implements TokenLoginManagerSupport {

    private static final Logger log = LogManager.getLogger(IaikPkcs11SignatureToken.class);

    /** Pkcs11 library file path */
    private final LibraryPath pkcs11Path;

    /** Slot id, or a negative value if not used */
    private final int slotId;

    /** Slot list index, or a negative value if not used */
    private final int slotListIndex;

    /** Extra configurations */
    private final Properties extraPkcs11Config;

    /** Predicate to filter keys */
    private Predicate<DSSPrivateKeyEntry> keyEntryPredicate = new AllKeyEntryPredicate();

    /**
     * Created on first use by getProvider and registered with Security; close discards it and sets
     * it back to null, so the next getProvider builds a new one.
     */
    private IAIKPkcs11 provider;
    /**
     * Supplies the user PIN for the key store and key entries, and the context-specific PIN;
     * setTokenLoginManager only accepts this PKCS#11 subtype.
     */
    private Pkcs11TokenLoginManager tokenLoginManager;

    /**
     * Constructor for PKCS11 connector
     *
     * @param pkcs11Library path to the PKCS#11 library
     * @param slotId identifier of the slot to be used within a PKCS#11 session
     * @param slotListIndex index of the slot in the slot list
     * @param extraPkcs11Config additional provider configuration, may be null
     * @param tokenLoginManager supplies the PINs for the token
     */
    public IaikPkcs11SignatureToken(final String pkcs11Library, final int slotId, final int slotListIndex, final Properties extraPkcs11Config,
            final Pkcs11TokenLoginManager tokenLoginManager) {
        // Nothing touches the token here; the provider and the token checks wait for the first
        // getProvider call.
        this.pkcs11Path = new LibraryPath(pkcs11Library);
        this.slotId = slotId;
        this.slotListIndex = slotListIndex;
        this.extraPkcs11Config = extraPkcs11Config;
        this.tokenLoginManager = tokenLoginManager;
    }

    /**
     * Sets a custom key filter
     *
     * @param keyEntryPredicate {@code Predicate} of keys
     */
    public void setKeyEntryPredicate(final Predicate<DSSPrivateKeyEntry> keyEntryPredicate) {
        // Null is rejected so getKeys can call test without a check; this replaces the default
        // AllKeyEntryPredicate.
        Objects.requireNonNull(keyEntryPredicate, "Key entry predicate cannot be null!");
        this.keyEntryPredicate = keyEntryPredicate;
    }

    /**
     * Resolves one DSS algorithm from the key's encryption algorithm and the given digest, and
     * passes its JCE name to the provider, which hashes and signs on the token; PSS names also get
     * parameters from createPSSParam.
     */
    @Override
    public SignatureValue sign(final ToBeSigned toBeSigned, final DigestAlgorithm digestAlgorithm, final DSSPrivateKeyEntry keyEntry) throws DSSException {
        final String algoTxt = SignatureAlgorithm.getAlgorithm(keyEntry.getEncryptionAlgorithm(), digestAlgorithm).getJCEId();
        // Only PSS algorithms carry parameters, and a null spec is also one of the conditions for
        // the raw RSA fallback below.
        final AlgorithmParameterSpec specs = algoTxt.contains("PSS") ? (createPSSParam(digestAlgorithm)) : null;
        try {
            final byte[] signatureValue = sign(toBeSigned.getBytes(), algoTxt, specs, keyEntry);
            return new SignatureValue(SignatureAlgorithm.getAlgorithm(keyEntry.getEncryptionAlgorithm(), digestAlgorithm), signatureValue);
        } catch (final GeneralSecurityException | TokenException e) {
            // The fallback is taken only for RSA without PSS parameters and only when a message in
            // the cause chain contains CKR_FUNCTION_FAILED; every other failure goes straight to
            // the DSSException below.
            if (canRetryWithRawRsa(SignatureAlgorithm.getAlgorithm(keyEntry.getEncryptionAlgorithm(), digestAlgorithm), specs, e)) {
                log.warn("PKCS#11 signing with '{}' failed with CKR_FUNCTION_FAILED. Retrying with raw RSA over DigestInfo.", algoTxt, e);
                try {
                    // The retry hashes locally and signs prefix plus digest with the raw RSA
                    // algorithm; the result is labelled with the same algorithm as the first
                    // attempt.
                    final byte[] retryValue = sign(computeDigestInfo(digestAlgorithm, toBeSigned.getBytes()),
                                                   SignatureAlgorithm.RSA_RAW.getJCEId(), null, keyEntry);
                    return new SignatureValue(SignatureAlgorithm.getAlgorithm(keyEntry.getEncryptionAlgorithm(), digestAlgorithm), retryValue);
                } catch (final GeneralSecurityException | TokenException retryError) {
                    // The retry failure is attached as suppressed, so the thrown DSSException
                    // carries both errors.
                    e.addSuppressed(retryError);
                }
            }
            throw new DSSException(e);
        }
    }

    /**
     * Signs a digest computed elsewhere using the raw algorithm for the key type (no digest), so
     * the token does not hash it again.
     */
    @Override
    public SignatureValue signDigest(final Digest digest, final SignatureAlgorithm signatureAlgorithm, final DSSPrivateKeyEntry dssPrivateKeyEntry)
            throws DSSException {
        final String algoTxt = getRawSignatureAlgorithm(signatureAlgorithm.getEncryptionAlgorithm()).getJCEId();
        byte[] signatureValue = digest.getValue();
        AlgorithmParameterSpec specs = null;
        // The PSS check reads the requested algorithm's JCE name, and the parameters are built for
        // the digest's own algorithm.
        if (signatureAlgorithm.getJCEId().contains("PSS")) {
            specs = createPSSParam(digest.getAlgorithm());
        }
        if (specs == null && EncryptionAlgorithm.RSA.equals(signatureAlgorithm.getEncryptionAlgorithm())) {
            // Raw RSA signs the bytes as they are, so the DigestInfo prefix is added here.
            final byte[] prefix = getDigestInfoPrefix(digest.getAlgorithm());
            // The new array is exactly prefix length plus digest length, prefix first; a 32-byte
            // SHA-256 digest becomes 32 bytes plus its prefix. An unsupported digest throws
            // DSSException from getDigestInfoPrefix before any token call.
            final byte[] digestInfo = new byte[prefix.length + signatureValue.length];
            System.arraycopy(prefix, 0, digestInfo, 0, prefix.length);
            System.arraycopy(signatureValue, 0, digestInfo, prefix.length, signatureValue.length);
            signatureValue = digestInfo;
        }
        try {
            final byte[] ret = sign(signatureValue, algoTxt, specs, dssPrivateKeyEntry);
            // The result is labelled with the encryption plus digest algorithm, not the raw one
            // used on the token; if DSS has no such pair, getSignatureAlgorithm throws and the
            // catch below wraps it.
            final SignatureValue sv = new SignatureValue();
            sv.setAlgorithm(getSignatureAlgorithm(signatureAlgorithm.getEncryptionAlgorithm(), digest.getAlgorithm()));
            sv.setValue(ret);
            return sv;
        } catch (final Exception e) {
            // Every failure in the try, including unchecked ones, becomes a DSSException carrying
            // the cause's message.
            throw new DSSException(String.format("Unable to sign digest : %s", e.getMessage()), e);
        }
    }

    /**
     * Loading the key store runs getProvider's token checks and the PIN lookup; only aliases that
     * are key entries and pass keyEntryPredicate are returned.
     */
    @Override
    public List<DSSPrivateKeyEntry> getKeys() throws DSSException {
        final List<DSSPrivateKeyEntry> dssPrivateKeyEntries = new ArrayList<>();
        try {
            final KeyStore keyStore = getKeyStore();
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                final String alias = aliases.nextElement();
                try {
                    // The PIN is fetched again for each alias, so the login manager and the token
                    // info are consulted once per key.
                    final DSSPrivateKeyEntry dssPrivateKeyEntry = getDSSPrivateKeyEntry(keyStore, alias, getKeyProtectionParameter());
                    if (dssPrivateKeyEntry != null && keyEntryPredicate.test(dssPrivateKeyEntry)) {
                        dssPrivateKeyEntries.add(dssPrivateKeyEntry);
                    }
                } catch (Exception e) {
                    // A failure on one alias is logged and skipped, so the remaining keys are
                    // still returned.
                    log.error("Error while loading key with alias: " + alias, e);
                }
            }
        } catch (final GeneralSecurityException e) {
            // Only failures listing the aliases end up here; errors from getKeyStore are already
            // DSSExceptions and pass through.
            throw new DSSException("Unable to retrieve keys from keystore", e);
        }
        return dssPrivateKeyEntries;
    }

    /**
     * Uses the login manager's user PIN; returns null when the alias is not a key entry.
     */
    @Override
    public DSSPrivateKeyEntry getKey(final String alias) {
        return getKey(alias, getKeyProtectionParameter());
    }

    @Override
    public DSSPrivateKeyEntry getKey(final String alias, final KeyStore.PasswordProtection password) {
        return getDSSPrivateKeyEntry(getKeyStore(), alias, password);
    }

    /**
     * The finally block nulls the field even when discardProviderInstance throws
     * SecurityException, so a later getProvider always builds a new provider.
     */
    @Override
    public void close() {
        if (provider != null) {
            try {
                IAIKPkcs11.discardProviderInstance(provider);
            } catch (final SecurityException e) {
                log.error("Unable to remove provider '{}'", provider.getName(), e);
            } finally {
                provider = null;
            }
        }
    }

    /**
     * Looks the algorithm up by this token's provider name, so getProvider and its token checks
     * run first; a missing provider becomes unchecked, while an unknown algorithm stays
     * NoSuchAlgorithmException.
     */
    protected Signature getSignatureInstance(final String signatureAlgorithm) throws NoSuchAlgorithmException {
        try {
            return Signature.getInstance(signatureAlgorithm, getProvider().getName());
        } catch (final NoSuchProviderException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds and registers the provider only once, but the token state checks below run on every
     * call, so each signing or key lookup fails with a specific exception if the token was removed
     * or its PIN state changed.
     */
    protected IAIKPkcs11 getProvider() {
        if (provider == null) {
            final Properties config = buildConfig();
            log.debug("PKCS11 Config : \n{}", config);
            provider = new IAIKPkcs11(config);
            if (log.isDebugEnabled()) {
                try {
                    TokenManager tokenManager = provider.getTokenManager();
                    log.info("PKCS11\n\nModuleInfo:\n{}\n\nTokenInfo:\n{}\n\nSlotInfo:\n{}",
                            tokenManager.getModule().getInfo(),
                            tokenManager.getToken().getTokenInfo(),
                            tokenManager.getSlot().getSlotInfo()
                    );
                } catch (Throwable t) {
                    log.debug("Could not read TokenInfo");
                }
            }
            // Registration lets Signature.getInstance find the provider by name, and lets the
            // factory's getExistingCardKeyStore find it among installed providers.
            Security.addProvider(provider);
        }

        // check if token is present in slot
        TokenManager tokenManager = provider.getTokenManager();
        SlotInfo slotInfo;
        TokenInfo tokenInfo;

        // Any failure reading slot or token info is reported as an absent token.
        try {
            slotInfo = tokenManager.getSlot().getSlotInfo();
            tokenInfo = tokenManager.getToken().getTokenInfo();
        } catch (Exception e) {
            throw new PKCS11TokenNotPresentException("Token not present", e);
        }

        // Presence is checked before initialisation and PIN states, and the first failing check
        // decides which exception is thrown.
        if (!slotInfo.isTokenPresent()) {
            throw new PKCS11TokenNotPresentException("Token not present. Library: " + getPkcs11Path());
        }

        if (!tokenInfo.isTokenInitialized()) {
            throw new PKCS11TokenNotInitialisedException("Token in not initialized. Library: " + getPkcs11Path());
        }

        if (!tokenInfo.isUserPinInitialized()) {
            throw new PKCS11TokenUserPinNotInitializedException("User pin is not initialized. Library: " + getPkcs11Path());
        }

        if (tokenInfo.isUserPinToBeChanged()) {
            throw new PKCS11TokenUserPinNeedsToBeChangedException("User pin needs to be changed. Library: " + getPkcs11Path());
        }

        if (tokenInfo.isUserPinLocked()) {
            throw new PKCS11TokenUserLockedException("User pin is locked. Library: " + getPkcs11Path());
        }

        return provider;
    }

    /**
     * Maps the constructor values to IAIK provider properties; e.g. slotId 2 with slotListIndex -1
     * gives SLOT_ID=2, while slotListIndex 0 gives SLOT_ID=[0] and replaces any slotId value.
     */
    protected Properties buildConfig() {
        final String escapedPath = escapePath(getPkcs11Path().getPath());
        final Properties config = new Properties();
        config.put("PKCS11_NATIVE_MODULE", escapedPath);
        if (slotId > -1) {
            config.put("SLOT_ID", String.valueOf(slotId));
        }
        if (slotListIndex > -1) {
            config.put("SLOT_ID", "[" + slotListIndex + "]");
        }
        config.put("MODULE_ALREADY_INITIALIZED", "ignore");
        // Extra entries go in with putIfAbsent, so they cannot override the library path, slot or
        // MODULE_ALREADY_INITIALIZED set above.
        if (extraPkcs11Config != null) {
            for (final Map.Entry<Object, Object> entry : extraPkcs11Config.entrySet()) {
                config.putIfAbsent(entry.getKey(), entry.getValue());
            }
        }
        return config;
    }

    /**
     * Doubles each backslash, so a\b becomes a\\b; a null path gives an empty string.
     */
    protected String escapePath(final String path) {
        if (path != null) {
            return path.replace("\\", "\\\\");
        }
        return "";
    }

    protected LibraryPath getPkcs11Path() {
        return pkcs11Path;
    }

    /**
     * Loads the token key store with the user PIN when one is available, otherwise with null;
     * getKeyProtectionParameter may run up to three times, each asking the token for its protected
     * path flag.
     */
    @SuppressWarnings("RedundantThrows")
    @Override
    public KeyStore getKeyStore() throws DSSException {
        try {
            final KeyStore keyStore = getProvider().getTokenManager().getKeyStore();
            if (getKeyProtectionParameter() != null && getKeyProtectionParameter().getPassword() != null) {
                keyStore.load(null, getKeyProtectionParameter().getPassword());
            } else {
                keyStore.load(null, null);
            }
            return keyStore;
        } catch (Exception e) {
            // Only a message that is exactly CKR_PIN_INCORRECT maps to the bad-password error; any
            // other exception caught here gets the generic message.
            if ("CKR_PIN_INCORRECT".equals(e.getMessage())) {
                throw new DSSException("Bad password for PKCS11", e);
            }
            throw new DSSException("Can't initialize IAIK security provider. Reason: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean hasProtectedAuthenticationPath() {
        try {
            return getProvider().getTokenManager().getToken().getTokenInfo().isProtectedAuthenticationPath();
        } catch (TokenException e) {
            log.error("Error while getting token info", e);
            throw new RuntimeException("Error while getting token info", e);
        }
    }

    /**
     * Asks the login manager for the user PIN, passing whether the token has a protected
     * authentication path; this reaches the token on each call.
     */
    protected KeyStore.PasswordProtection getKeyProtectionParameter() {
        return tokenLoginManager.getCkuUserPin(hasProtectedAuthenticationPath());
    }

    /**
     * Shared by both public signing paths: any entry type other than KSPrivateKeyEntryExt is
     * refused, and any parameter spec is set before initSign.
     */
    private byte[] sign(final byte[] binary, final String jceName, final AlgorithmParameterSpec specs, final DSSPrivateKeyEntry keys)
            throws GeneralSecurityException, TokenException {

        byte[] signatureValue;

        if (keys instanceof KSPrivateKeyEntryExt) {
            final KSPrivateKeyEntryExt iaikKeyEntry = (KSPrivateKeyEntryExt) keys;
            final Signature signature = getSignatureInstance(jceName);
            if (specs != null) {
                signature.setParameter(specs);
            }
            PrivateKey privateKey = iaikKeyEntry.getPrivateKey();
            // The login sits between initSign and update, and getSession reads the session from
            // the signature object at that point.
            signature.initSign(privateKey);

            // keys that always require authentication need a context specific login before signing
            contextSpecificLoginIfNeeded(privateKey, signature);

            signature.update(binary);
            signatureValue = signature.sign();
        } else {
            throw new IllegalArgumentException("Only KSPrivateKeyEntryExt are supported");
        }

        return signatureValue;
    }

    /**
     * True only for RSA without parameters whose error chain mentions CKR_FUNCTION_FAILED, in any
     * letter case.
     */
    private boolean canRetryWithRawRsa(final SignatureAlgorithm signatureAlgorithm, final AlgorithmParameterSpec specs, final Throwable error) {
        return specs == null
                && EncryptionAlgorithm.RSA.equals(signatureAlgorithm.getEncryptionAlgorithm())
                && exceptionHasMessage(error, "CKR_FUNCTION_FAILED");
    }

    /**
     * Hashes locally with the JCA digest named by the DSS algorithm and puts the fixed DigestInfo
     * prefix in front; a missing JCA digest becomes a DSSException.
     */
    private byte[] computeDigestInfo(final DigestAlgorithm digestAlgorithm, final byte[] binary) {
        try {
            final byte[] digestValue = MessageDigest.getInstance(digestAlgorithm.getJavaName()).digest(binary);
            final byte[] prefix = getDigestInfoPrefix(digestAlgorithm);
            final byte[] digestInfo = new byte[prefix.length + digestValue.length];
            System.arraycopy(prefix, 0, digestInfo, 0, prefix.length);
            System.arraycopy(digestValue, 0, digestInfo, prefix.length, digestValue.length);
            return digestInfo;
        } catch (NoSuchAlgorithmException e) {
            throw new DSSException("Unable to compute digest", e);
        }
    }

    /**
     * Each supported digest maps to one fixed prefix; any other value, including null, throws
     * DSSException.
     */
    private byte[] getDigestInfoPrefix(final DigestAlgorithm digestAlgorithm) {
        if (DigestAlgorithm.SHA1.equals(digestAlgorithm)) {
            return fromHex("3021300906052B0E03021A05000414");
        }
        if (DigestAlgorithm.SHA224.equals(digestAlgorithm)) {
            return fromHex("302D300D06096086480165030402040500041C");
        }
        if (DigestAlgorithm.SHA256.equals(digestAlgorithm)) {
            return fromHex("3031300D060960864801650304020105000420");
        }
        if (DigestAlgorithm.SHA384.equals(digestAlgorithm)) {
            return fromHex("3041300D060960864801650304020205000430");
        }
        if (DigestAlgorithm.SHA512.equals(digestAlgorithm)) {
            return fromHex("3051300D060960864801650304020305000440");
        }
        throw new DSSException("Unsupported RSA DigestInfo algorithm for PKCS#11 fallback: " + digestAlgorithm);
    }

    /**
     * Parses two hex characters per byte, e.g. A0FF gives the signed bytes -96 and -1; an odd
     * trailing character is ignored.
     */
    private static byte[] fromHex(final String value) {
        final byte[] bytes = new byte[value.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            final int offset = i * 2;
            bytes[i] = (byte) Integer.parseInt(value.substring(offset, offset + 2), 16);
        }
        return bytes;
    }

    /**
     * Walks from the given throwable down its causes, matching by case-insensitive substring, and
     * stops at the first throwable with no cause.
     */
    private static boolean exceptionHasMessage(final Throwable error, final String expectedMessage) {
        final String expectedMessageLower = expectedMessage.toLowerCase();
        Throwable cursor = error;
        while (cursor != null) {
            if (cursor.getMessage() != null && cursor.getMessage().toLowerCase().contains(expectedMessageLower)) {
                return true;
            }
            cursor = cursor.getCause();
        }
        return false;
    }

    /**
     * Logs in with the context-specific PIN only when a login manager is set and its
     * isSupportedContextSpecificLogin returns true for this library path and the key's
     * always-authenticate flag.
     */
    private void contextSpecificLoginIfNeeded(PrivateKey privateKey, Signature signature) throws TokenException {
        if (tokenLoginManager != null && tokenLoginManager.isSupportedContextSpecificLogin(getPkcs11Path(), IaikPkcs11Utils.isAlwaysAuthenticateKey(
                privateKey))) {
            Session session = getSession(signature);
            TokenManager tokenManager = getProvider().getTokenManager();
            // The protected path flag is read from the token again and passed on, as for the user
            // PIN.
            boolean usePpa = tokenManager.getToken().getTokenInfo().isProtectedAuthenticationPath();
            // 2 = CKU_CONTEXT_SPECIFIC
            session.login(2L, tokenLoginManager.getCkuContextSpecificPin(usePpa).getPassword());
        }
    }

    /**
     * Reaches the IAIK session by reflection: the Signature's sigSpi field holds the
     * PKCS11Signature, and that object's session_ field holds the Session. Any failure, such as a
     * different SPI type or a missing field, becomes a RuntimeException.
     */
    private Session getSession(Signature signature) {
        try {
            Field sigSpiField = signature.getClass().getDeclaredField("sigSpi");
            sigSpiField.setAccessible(true);
            PKCS11Signature pkcs11Signature = (PKCS11Signature) sigSpiField.get(signature);
            sigSpiField.setAccessible(false);

            Field session_ = PKCS11Signature.class.getDeclaredField("session_");
            session_.setAccessible(true);
            Session session = (Session) session_.get(pkcs11Signature);
            session_.setAccessible(false);
            return session;
        } catch (Exception e) {
            throw new RuntimeException("Could not execute context specific login", e);
        }
    }

    /**
     * Asks DSS for the algorithm with no digest, the raw form used when the digest is already
     * computed; null means the key type has no raw form.
     */
    private SignatureAlgorithm getRawSignatureAlgorithm(final EncryptionAlgorithm encryptionAlgorithm) {
        SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.getAlgorithm(encryptionAlgorithm, null);
        if (signatureAlgorithm == null) {
            throw new UnsupportedOperationException(String.format(
                    "The SignatureAlgorithm for digest signing is not found for the given configuration [EncryptionAlgorithm: %s]", encryptionAlgorithm));
        }
        return signatureAlgorithm;
    }

    private SignatureAlgorithm getSignatureAlgorithm(final EncryptionAlgorithm encryptionAlgorithm, final DigestAlgorithm digestAlgorithm) {
        SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.getAlgorithm(encryptionAlgorithm, digestAlgorithm);
        if (signatureAlgorithm == null) {
            throw new UnsupportedOperationException(String.format(
                    "The SignatureAlgorithm is not found for the given configuration [EncryptionAlgorithm: %s; DigestAlgorithm: %s]", encryptionAlgorithm,
                    digestAlgorithm));
        }
        return signatureAlgorithm;
    }

    /**
     * Aliases that are not key entries, such as certificate-only entries, give null, which getKeys
     * filters out.
     */
    private DSSPrivateKeyEntry getDSSPrivateKeyEntry(final KeyStore keyStore, final String alias, final KeyStore.PasswordProtection password) {
        try {
            if (keyStore.isKeyEntry(alias)) {
                return new KSPrivateKeyEntryExt(alias, keyStore, password.getPassword());
            } else {
                log.debug("No related/supported key found for alias '{}'", alias);
            }
        } catch (final GeneralSecurityException e) {
            throw new DSSException("Unable to retrieve key from keystore", e);
        }
        return null;
    }

    @Override
    public TokenLoginManager getTokenLoginManager() {
        return tokenLoginManager;
    }

    /**
     * Any other TokenLoginManager type is rejected, because context-specific login needs the
     * PKCS#11 methods.
     */
    @Override
    public void setTokenLoginManager(TokenLoginManager tokenLoginManager) {
        if (!(tokenLoginManager instanceof Pkcs11TokenLoginManager)) {
            throw new UnsupportedOperationException("Only Pkcs11TokenLoginManager is supported");
        }
        this.tokenLoginManager = (Pkcs11TokenLoginManager) tokenLoginManager;
    }
}
