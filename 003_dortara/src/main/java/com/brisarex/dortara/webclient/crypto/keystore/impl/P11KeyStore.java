/*
 * Provides a keystore backed by a PKCS#11 token driver. It configures the SunPKCS11 provider for
 * the driver path, loads a PKCS11 KeyStore with a PIN callback, lists aliases, signs digests and
 * logs the token out. Providers are cached per driver path in a static map that all instances
 * share, and each instance keeps the provider it acquired so that logout() can call C_Logout on
 * it. initKeyStore() must succeed before getAliases() or calculateSignature(). A failed load that
 * looks like a stale token discards the cached provider, closes its leftover sessions through JDK
 * internals and retries, and the last round also resets the native module.
 */
package com.brisarex.dortara.webclient.crypto.keystore.impl;

import com.brisarex.dortara.qsigncommons.osutils.OsUtil;
import com.brisarex.dortara.webclient.crypto.exceptions.InvalidPinException;
import com.brisarex.dortara.webclient.crypto.exceptions.LockedPinException;
import com.brisarex.dortara.webclient.crypto.exceptions.SigningCancelledException;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AuthProvider;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * PKCS#11 KeyStore adapter.
 * <p>
 * Use by specifying the path to the token driver library as a constructor parameter.
 *
 * This class is not thread safe!
 *
 */
public class P11KeyStore extends KeyStoreAdapter {

    private static final XLogger log = XLoggerFactory.getXLogger(P11KeyStore.class.getName());

    // Reflexia na nativny PKCS#11 handle (pri podpise cez karty s alwaysAuthenticate)
    // je testovana iba na jedinej kombinacii JDK — viz checkJdkCompatibility().
    private static final int TESTED_JDK_FEATURE = 11;
    /**
     * Matched as a substring of java.vendor. Together with TESTED_JDK_FEATURE it only decides
     * whether checkJdkCompatibility() logs a debug line or a warning, and nothing is blocked.
     */
    private static final String TESTED_JDK_VENDOR = "BellSoft";
    /**
     * Static, so the compatibility message is logged at most once per JVM, even when several
     * instances or threads initialize at the same time.
     */
    private static final AtomicBoolean jdkChecked = new AtomicBoolean(false);

    // allowLegacy sa zapina len na JDK 11 od update 28.
    private static final boolean ALLOW_LEGACY = Runtime.version().feature() == 11 && Runtime.version().update() >= 28;

    // Cache nakonfigurovanych PKCS#11 providerov podla cesty k drivru.
    private static final Map<String, Provider> PROVIDER_CACHE = new ConcurrentHashMap<>();

    // Pocet "zotavovacich" pokusov pri zlyhani nad neplatnym PKCS#11 tokenom.
    private static final int RECOVERY_ROUNDS = 2;

    // Ak sa zlyhanie objavi az po tomto case od pokusu o operaciu, povazuje sa to za dopad
    // PIN dialogu drivera a operacia sa NEopakuje.
    private static final long DRIVER_INTERACTION_MILLIS = 2_000;

    /**
     * Native library path. It is the cache key and the source of the provider config name, and it
     * is the only input to the eid/eac and securestore checks that select reset and signing
     * behaviour.
     */
    private final String driver;
    // Provider ziskany pri initKeyStore() — pouziva sa pre logout() (C_Logout).
    private Provider acquiredProvider;
    // true = podpis priamo cez PKCS#11 s C_Login(CKU_CONTEXT_SPECIFIC).
    // null = zisti sa podla drivera pri prvom podpise.
    private Boolean alwaysAuthenticate;

    /**
     * Only stores the path; no provider is configured and no native call is made until
     * initKeyStore() runs.
     */
    public P11KeyStore(String driverPath) {
        this.driver = driverPath;
    }

    @Override
    protected void initKeyStore() throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException,
                                                 CertificateException, IOException, InvalidPinException, LockedPinException {
        // Runs before any provider is touched, so the JDK warning is logged ahead of any
        // reflective path.
        checkJdkCompatibility();
        // Counts load attempts. With RECOVERY_ROUNDS = 2, a recoverable failure on attempts 1 and
        // 2 retries, and a failure on attempt 3 fails the check attempt <= 2 and is rethrown, so
        // at most three loads happen.
        int attempt = 1;
        while (true) {
            // Fetched again each round because a recoverable failure has removed the old provider
            // from the cache, which forces a fresh configure() inside this call.
            acquiredProvider = getOrConfigureProvider();

            // Callback na zadanie PIN-u pri nacitani KeyStore.
            PasswordRetriever pinCallback = new PasswordRetriever();
            // Taken right before the load, so the elapsed time covers only the KeyStore build,
            // including any PIN dialog shown during it.
            long startedAt = System.currentTimeMillis();
            try {
                keyStore = loadKeyStore(acquiredProvider, pinCallback);
                return;
            } catch (Exception ex) {
                // PIN errors leave here as InvalidPinException or LockedPinException before any
                // discard or retry, so the loop never resubmits a wrong PIN.
                recognizeAndThrowPinExceptions(ex);

                Provider failed = acquiredProvider;
                // Cleared so that no discarded provider stays reachable from logout(). The
                // non-recoverable branch restores it when the provider is kept.
                acquiredProvider = null;

                long elapsed = System.currentTimeMillis() - startedAt;

                // Example: CKR_DEVICE_ERROR after 300 ms on attempt 1 is retried, but the same
                // error after 2500 ms, or after the user cancelled the PIN prompt, is rethrown at
                // once.
                if (isRecoverableFailure(ex, failed, pinCallback, elapsed) && attempt <= RECOVERY_ROUNDS) {
                    log.warn("Inicializacia KeyStore zlyhala ({}) — {}. pokus o zotavenie po zmene karty",
                             rootMessage(ex), attempt);
                    discardProvider(failed, "zlyhanie nad neplatnym tokenom");
                    // On the second of two recovery rounds the native module is also finalized, so
                    // the third configure() starts with C_Initialize.
                    if (attempt == RECOVERY_ROUNDS) {
                        // Posledny pokus: okrem zahodenia providera resetuje aj nativny PKCS#11 modul.
                        resetPkcs11Module(failed);
                    }
                    attempt++;
                } else {
                    // A driver-state error that is not retried, for example one after a long PIN
                    // dialog or on the final attempt, still evicts the provider so the next
                    // initKeyStore() builds a new one.
                    if (isDriverStateError(ex)) {
                        discardProvider(failed, "neopravitelna chyba stavu drivera");
                    } else {
                        // Provider sa nezahadzuje — zostava cachovany aj pre logout().
                        acquiredProvider = failed;
                    }
                    // Rethrows the original exception; because ex is never reassigned, Java's
                    // precise rethrow lets it leave under the declared checked types.
                    throw ex;
                }
            }
        }
    }

    /**
     * Rozhoduje, ci ma initKeyStore() po zlyhani operaciu zopakovat.
     * Neopakuje sa, ak pouzivatel zrusil zadanie PIN-u alebo ak zlyhanie prislo az po
     * {@value #DRIVER_INTERACTION_MILLIS} ms (interakcia s PIN dialogom drivera);
     * inak rozhoduje {@link #isStaleTokenFailure(Throwable, Provider)}.
     */
    private static boolean isRecoverableFailure(Throwable ex, Provider failed, PasswordRetriever pinCallback, long elapsedMillis) {
        // Sam uzivatel zrusil zadavanie PIN-u v dialogu. Nic sa neopakuje.
        if (pinCallback.isCancelled()) {
            // Checked first, so a cancel is never retried even when the exception also carries a
            // driver-state error code.
            return false;
        }
        // Strictly greater, so a failure after exactly 2000 ms is still eligible for a retry.
        if (elapsedMillis > DRIVER_INTERACTION_MILLIS) {
            log.info("Zlyhanie prislo az po {} ms — povazuje sa za interakciu s PIN dialogom drivera, operacia sa neopakuje", elapsedMillis);
            return false;
        }
        // Reached only for quick failures. Passing the provider lets a Token that SunPKCS11 has
        // already dropped count as stale even without a matching error code.
        return isStaleTokenFailure(ex, failed);
    }

    /**
     * Nacita PKCS11 KeyStore cez provider; pri zlyhani ukonci SunPKCS11 pollery.
     */
    private KeyStore loadKeyStore(Provider provider, PasswordRetriever pinCallback) throws KeyStoreException {
        // The callback protection routes the PIN request to pinCallback, whose isCancelled() flag
        // isRecoverableFailure() reads after a failure.
        KeyStore.Builder scBuilder = KeyStore.Builder.newInstance(
            "PKCS11", provider,
            new KeyStore.CallbackHandlerProtection(pinCallback));
        try {
            return scBuilder.getKeyStore();
        }catch (Exception ex) {
            // Stops the poller threads before rethrowing. For drivers without eid or eac in the
            // path the call does nothing, and any exception, checked or runtime, is rethrown
            // unchanged.
            killSunPkcs11Pollers();
            throw ex;
        }
    }

    /**
     * Vrati cachovany provider pre driver, alebo nakonfiguruje novy.
     * Cachovany provider bez KeyStore sluzby sa pri vlozenej karte zahodi a rekonfiguruje;
     * bez vlozenej karty sa vyhodi {@link ProviderException}.
     */
    private Provider getOrConfigureProvider() throws IOException {
        // Locking the shared cache makes lookup, discard, configure and put a single step for
        // every instance using the same map.
        synchronized (PROVIDER_CACHE) {
            // Runs on every lookup, including cache hits.
            killSunPkcs11Pollers();

            Provider cached = PROVIDER_CACHE.get(driver);
            if (cached != null) {
                // A cached provider is reused only while it still offers the PKCS11 KeyStore
                // service.
                if (hasKeyStoreService(cached)) {
                    log.info("Pouziva sa cachovany PKCS11 provider '{}' pre driver: {}", cached.getName(), driver);
                    return cached;
                }
                // Without a card the stale entry stays cached and the call fails, so the first
                // call after a card is inserted reaches the reconfigure path below.
                if (!isAnyCardPresent()) {
                    throw new ProviderException("PKCS11 token nie je dostupny: karta nie je vlozena (provider '"
                        + cached.getName() + "')");
                }
                log.warn("Cachovany PKCS11 provider '{}' je bez KeyStore sluzby aj s vlozenou kartou — provider sa "
                             + "rekonfiguruje. Driver: {}", cached.getName(), driver);
                // Evicts the entry and closes its sessions before a new provider is built for the
                // same path.
                discardProvider(cached, "provider bez KeyStore sluzby");
            }

            String driverPath;
            // The library value is written inside double quotes in the config text, so on Windows
            // each backslash is doubled; for example C:\lib\x.dll becomes C:\\lib\\x.dll.
            if (OsUtil.detectOs() == OsUtil.OS_ENUM.WINDOWS) {
                driverPath = driver.replace("\\", "\\\\");
            } else {
                driverPath = driver;
            }

            // Konfiguracia pre SunPKCS11 provider
            String pkcs11config =
                "--name = " + providerConfigName() + "\n"
                    + "library = \"" + driverPath + "\""
                    + (ALLOW_LEGACY ? "\nallowLegacy = true" : "");
            log.info("Initializing PKCS11 provider for library: {} (allowLegacy={})", driverPath, ALLOW_LEGACY);

            Provider provider;
            // configure() returns a new configured provider derived from the installed SunPKCS11
            // one. The new provider is not added to Security here; it is only cached.
            try {
                // configure() vola C_Initialize()
                provider = Security.getProvider("SunPKCS11").configure(pkcs11config);
            } catch (ProviderException ex) {
                // Karta nie je vlozena, alebo niejaky problem s C_Initialize()
                log.error("PKCS11 token nie je dostupny: {}", ex.getMessage(), ex);
                // ProviderException passes through unchanged, so callers can tell a missing card
                // or failed C_Initialize apart from other configure errors, which are wrapped in
                // IOException.
                throw ex;
            } catch (Throwable ex) {
                log.error("PKCS11 provider konfiguracia zlyhala: {}", ex.getMessage(), ex);
                throw new IOException("PKCS11 provider konfiguracia zlyhala: " + ex.getMessage(), ex);
            }
            // Cached before the service check, so a provider built with no card present is also
            // remembered and handled by the cached branch above on the next call.
            PROVIDER_CACHE.put(driver, provider);
            if (!hasKeyStoreService(provider)) {
                // Provider bez KeyStore sluzby — v citacke nie je karta.
                killSunPkcs11Pollers();
                throw new ProviderException("PKCS11 token nie je dostupny: v citacke drivera '" + driver
                    + "' nie je vlozena karta");
            }
            return provider;
        }
    }

    /**
     * Zisti, ci provider ponuka KeyStore sluzbu PKCS11.
     */
    private static boolean hasKeyStoreService(Provider provider) {
        // Only the KeyStore type PKCS11 is checked; other services the provider offers do not
        // count.
        return provider.getService("KeyStore", "PKCS11") != null;
    }

    /**
     * Odstrani provider z cache a, ak je vlozena karta, zatvori jeho zabudnute PKCS#11 session.
     */
    private void discardProvider(Provider provider, String reason) {
        // Accepts null so that callers can pass whatever provider they currently hold.
        if (provider == null) {
            return;
        }
        synchronized (PROVIDER_CACHE) {
            // The two-argument remove deletes the entry only while it still maps to this provider,
            // so a newer provider cached for the same path is left in place.
            PROVIDER_CACHE.remove(driver, provider);
            // Without a card only the cache entry is dropped and the sessions are left open.
            if (!isAnyCardPresent()) {
                log.info("Provider '{}' zahodeny ({}); zatvorenie jeho session odlozene — "
                             + "v citacke nie je karta", provider.getName(), reason);
                return;
            }
            int closed = closeStaleSessions(provider);
            log.info("Provider '{}' zahodeny ({}), zatvorenych PKCS#11 session: {}",
                     provider.getName(), reason, closed);
        }
    }

    /**
     * Zatvori PKCS#11 session providera zaznamenane v {@code sun.security.pkcs11.SessionRef.refList}
     * a vrati ich pocet.
     */
    private static int closeStaleSessions(Provider provider) {
        // Every failure in the reflective block is caught below, so the method returns the number
        // closed so far instead of throwing.
        int closed = 0;
        try {
            // The provider's native wrapper object; sessions are matched to it by identity.
            Object p11 = getFieldDeep(provider, "p11");
            Class<?> refClass = Class.forName("sun.security.pkcs11.SessionRef");
            Field refListField = refClass.getDeclaredField("refList");
            refListField.setAccessible(true);
            Field idField = refClass.getDeclaredField("id");
            idField.setAccessible(true);
            Field tokenField = refClass.getDeclaredField("token");
            tokenField.setAccessible(true);

            Method cCloseSession = findMethodDeep(p11.getClass(), "C_CloseSession");

            // refList je zdielany vsetkymi tokenmi — zatvaraju sa len session s rovnakym p11.
            @SuppressWarnings("unchecked")
            Set<Object> refList = (Set<Object>) refListField.get(null);
            // Iterates over a copy because entries are removed from the live set inside the loop.
            for (Object ref : new ArrayList<>(refList)) {
                Object token = tokenField.get(ref);
                // A ref with no token is skipped as well.
                if (token == null || getFieldDeep(token, "p11") != p11) {
                    continue;
                }
                // Read before the ref is removed and cleared, because C_CloseSession needs it.
                long sessionId = idField.getLong(ref);

                // Removed and cleared before the native close, so the ref leaves the set even when
                // C_CloseSession fails; only successful closes are counted.
                refList.remove(ref);
                ((Reference<?>) ref).clear();

                try {
                    cCloseSession.invoke(p11, sessionId);
                    closed++;
                    log.info("C_CloseSession OK: session {}", sessionId);
                } catch (InvocationTargetException e) {
                    log.info("C_CloseSession({}) skoncil chybou: {}", sessionId, extractMessage(e));
                }
            }
        } catch (Throwable t) {
            log.warn("Zatvaranie zabudnutych PKCS#11 session zlyhalo (zmena internych API JDK?): {}",
                     t.getMessage(), t);
        }
        return closed;
    }

    /**
     * Uplny reset nativneho PKCS#11 modulu eID drivera: C_Finalize a odstranenie modulu
     * z {@code PKCS11.moduleMap}, aby dalsie configure() zavolalo C_Initialize.
     * @param provider
     */
    private void resetPkcs11Module(Provider provider) {
        // Acts only for drivers whose path contains eid or eac and only with a card present;
        // otherwise the caller's discard is the only cleanup.
        if (!isEidDriver()) {
            log.info("Reset natívneho PKCS#11 modulu sa nevykona — nie je to eID driver: {}", driver);
            return;
        }
        if (!isAnyCardPresent()) {
            log.info("Reset natívneho PKCS#11 modulu sa nevykona — v citacke nie je karta");
            return;
        }
        synchronized (PROVIDER_CACHE) {
            try {
                Object p11 = getFieldDeep(provider, "p11");
                log.warn("Vykonava sa uplny reset natívneho PKCS#11 modulu (C_Finalize) pre driver: {}", driver);

                try {
                    // The single-element array passes one null argument to C_Finalize; passing
                    // null itself would mean an empty argument list.
                    findMethodDeep(p11.getClass(), "C_Finalize").invoke(p11, new Object[] {null});
                    log.info("C_Finalize OK");
                } catch (InvocationTargetException e) {
                    log.warn("C_Finalize skoncil chybou: {}", extractMessage(e));
                }

                Class<?> pkcs11Class = Class.forName("sun.security.pkcs11.wrapper.PKCS11");
                Field moduleMapField = pkcs11Class.getDeclaredField("moduleMap");
                moduleMapField.setAccessible(true);
                // Locks the wrapper class while its static moduleMap is edited. Entries are
                // compared to this p11 by identity, and every matching entry is removed so the
                // next configure() cannot reuse the finalized module.
                synchronized (pkcs11Class) {
                    Map<?, ?> moduleMap = (Map<?, ?>) moduleMapField.get(null);
                    for (Iterator<? extends Map.Entry<?, ?>> it = moduleMap.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<?, ?> entry = it.next();
                        if (entry.getValue() == p11) {
                            it.remove();
                            log.info("Modul '{}' vyhodeny z PKCS11.moduleMap — najblizsie configure() zavola C_Initialize",
                                     entry.getKey());
                        }
                    }
                }
            } catch (Throwable t) {
                log.warn("Reset natívneho PKCS#11 modulu zlyhal (zmena internych API JDK?): {}", t.getMessage(), t);
            }
        }
    }

    /**
     * Case-insensitive substring test on the whole path, so a directory name containing eid or eac
     * also matches; a null path never matches.
     */
    private boolean isEidDriver() {
        String d = driver == null ? "" : driver.toLowerCase();
        return d.contains("eid") || d.contains("eac");
    }

    /**
     * Skontroluje, ci {@code SunPKCS11} provider uz zahodil Token (pole {@code token} je null).
     */
    private static boolean isTokenDiscarded(Provider provider) {
        // Any reflective failure yields false, so an unreadable field never makes a failure count
        // as a stale token.
        try {
            return getFieldDeep(provider, "token") == null;
        } catch (Exception e) {
            log.debug("Stav Tokenu providera sa nepodarilo zistit: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Builds the --name value from the file name: the directory and the last extension are
     * dropped, and any character other than a letter, digit or underscore becomes an underscore.
     * Example: /opt/token/lib-p11.so gives lib_p11, and a path ending in a slash gives an empty
     * name and so pkcs11token.
     */
    private String providerConfigName() {
        String fileName = driver;
        int slash = Math.max(fileName.lastIndexOf('\\'), fileName.lastIndexOf('/'));
        if (slash >= 0) {
            fileName = fileName.substring(slash + 1);
        }
        int dot = fileName.lastIndexOf('.');
        // A dot at index 0 is kept, so a file named .so becomes _so instead of an empty name.
        if (dot > 0) {
            fileName = fileName.substring(0, dot);
        }
        String name = fileName.replaceAll("[^A-Za-z0-9_]", "_");
        return name.isEmpty() ? "pkcs11token" : name;
    }

    /**
     * For eid/eac drivers, interrupts every live thread whose name starts with Poller-SunPKCS11,
     * whichever provider started it; other drivers leave all threads running.
     */
    private void killSunPkcs11Pollers() {
        if (isEidDriver()) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.isAlive() && t.getName().startsWith("Poller-SunPKCS11")) {
                    log.info("Ukoncuje sa SunPKCS11 TokenPoller thread: {}", t.getName());
                    t.interrupt();
                }
            }
        }
    }

    @Override
    public void logout() {
        log.info("logout() zaciatok: keyStore={}, provider={}", keyStore != null ? "inicializovany" : "null",
                 acquiredProvider != null ? acquiredProvider.getName() : "null");
        // C_Logout needs a configured provider and an inserted card; a failed card check counts as
        // no card.
        if (acquiredProvider != null && acquiredProvider.isConfigured()) {
            if (isAnyCardPresent()) {
                logoutProvider(acquiredProvider);
            } else {
                // Bez vlozenej karty sa C_Logout nevola.
                log.info("C_Logout preskoceny: v citacke nie je vlozena karta");
            }
        } else {
            log.debug("C_Logout preskoceny: provider null alebo nekonfigurovany");
        }
        // Pollers are stopped before the Token check, and the provider is evicted only when
        // SunPKCS11 has already dropped its Token.
        killSunPkcs11Pollers();
        if (acquiredProvider != null && isTokenDiscarded(acquiredProvider)) {
            discardProvider(acquiredProvider, "SunPKCS11 zahodil Token po zmene stavu karty");
        }
        // Resetting the mode makes the next calculateSignature() choose again from the driver
        // path.
        alwaysAuthenticate = null;
        keyStore = null;
        // Cleared last because the steps above still need the provider.
        acquiredProvider = null;
        log.info("logout() dokonceny");
    }

    /**
     * Vola {@code logout()} providera (C_Logout) — cez {@link AuthProvider} alebo reflexiou.
     */
    private static void logoutProvider(Provider provider) {
        // SunPKCS11 extends AuthProvider, so this branch handles it. Errors in either branch are
        // only logged, so logout() never fails because of C_Logout.
        if (provider instanceof AuthProvider) {
            try {
                ((AuthProvider) provider).logout();
                log.info("PKCS11 C_Logout OK (AuthProvider)");
            } catch (LoginException e) {
                log.warn("PKCS11 C_Logout zlyhal: {}", e.getMessage(), e);
            } catch (RuntimeException e) {
                log.warn("PKCS11 C_Logout zlyhal: {}", e.getMessage(), e);
            }
            return;
        }
        try {
            Method m = provider.getClass().getMethod("logout");
            m.invoke(provider);
            log.info("PKCS11 C_Logout OK (reflexia)");
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            log.warn("PKCS11 C_Logout zlyhal: {}", cause.getMessage(), cause);
        } catch (Throwable e) {
            log.warn("PKCS11 logout: chyba reflexie: {}", e.getMessage(), e);
        }
    }

    /**
     * Zisti, ci je v niektorej citacke vlozena karta; pri chybe vrati false.
     */
    private static boolean isAnyCardPresent() {
        try {
            TerminalFactory factory = TerminalFactory.getDefault();
            // Uses the default javax.smartcardio factory. Any exception counts as no card, which
            // also makes callers skip session closing, module reset and C_Logout.
            List<CardTerminal> present = factory.terminals().list(CardTerminals.State.CARD_PRESENT);
            return !present.isEmpty();
        } catch (Exception e) {
            log.warn("Kontrola pritomnosti karty zlyhala, C_Logout sa preskoci: {}", e.getMessage());
            return false;
        }
    }

    @Override
    protected List<String> getAliases() throws KeyStoreException, InvalidPinException, LockedPinException {
        // Fails when initKeyStore() has not run or logout() has cleared the store.
        if (keyStore == null) {
            throw new NullPointerException("Chyba: keyStore nie je inicializovany.");
        }

        try {
            // Collections.list copies the enumeration into a new list, so later changes to the
            // keystore do not show in it.
            return Collections.list(keyStore.aliases());
        } catch (Exception ex) {
            killSunPkcs11Pollers();
            recognizeAndThrowPinExceptions(ex);
            throw ex;
        }
    }

    @Override
    protected byte[] calculateSignature(PrivateKey pk, byte[] digest) throws
                                                                      NoSuchAlgorithmException,
                                                                      InvalidKeyException,
                                                                      SignatureException,
                                                                      InvalidPinException,
                                                                      LockedPinException {
        if (keyStore == null) {
            throw new NullPointerException("Chyba: keyStore nie je inicializovany.");
        }

        try {
            // Decided once per login and kept until logout() sets it back to null.
            if (alwaysAuthenticate == null) {
                // Urci sa podla drivera (Starcos).
                alwaysAuthenticate = isStarcosDriver();
            }

            if (alwaysAuthenticate) {
                log.debug("alwaysAuthenticate=true (Starcos driver) — priame PKCS#11 cez reflexiu");
                return signViaPkcs11Direct(pk, digest);
            }
            log.debug("alwaysAuthenticate=false — štandardný NONEwithRSA (eID a pod.)");
            return signViaNoneWithRSA(pk, digest);

        } catch (InvalidPinException | LockedPinException | SignatureException e) {
            throw e;
        } catch (Exception e) {
            throw new SignatureException("Podpis zlyhal: " + e.getMessage(), e);
        }
    }

    /**
     * Standardny podpis digestu cez NONEwithRSA.
     */
    private byte[] signViaNoneWithRSA(PrivateKey pk, byte[] digest) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, InvalidPinException, LockedPinException {
        try {
            // Uses the keystore's own provider so that the token key is usable; NONEwithRSA
            // applies PKCS#1 v1.5 padding to the given bytes without hashing them.
            Signature signature = Signature.getInstance("NONEwithRSA", keyStore.getProvider());
            signature.initSign(pk);
            signature.update(digest);
            return signature.sign();
        }catch (Exception e) {
            killSunPkcs11Pollers();
            recognizeAndThrowPinExceptions(e);
            throw e;
        }
    }

    // -------------------------------------------------------------------------
    // JDK kompatibilita reflexie
    // -------------------------------------------------------------------------

    /**
     * Raz zaloguje varovanie, ak JDK nie je testovana kombinacia (BellSoft JDK 11),
     * lebo priamy podpis pouziva interne polia {@code sun.security.pkcs11}.
     */
    private static void checkJdkCompatibility() {
        if (!jdkChecked.compareAndSet(false, true)) {
            return;
        }
        String vendor = System.getProperty("java.vendor", "");
        String version = System.getProperty("java.version", "");
        int feature = Runtime.version().feature();
        boolean vendorOk = vendor.contains(TESTED_JDK_VENDOR);
        boolean versionOk = feature == TESTED_JDK_FEATURE;
        // Both checks must pass. For example, a matching vendor with feature 17 still logs the
        // warning, and neither outcome changes behaviour.
        if (vendorOk && versionOk) {
            log.debug("JDK kompatibilita pre PKCS#11 reflexiu OK: vendor='{}', version='{}'", vendor, version);
        } else {
            log.warn("PKCS#11 reflexia (Starcos podpis) bola testovaná iba na {} JDK {}. "
                         + "Aktuálny JDK: vendor='{}', version='{}'. "
                         + "Interné polia sun.security.pkcs11.SunPKCS11 (p11, slotID) "
                         + "a CK_ATTRIBUTE (pValue) môžu byť premenované alebo nedostupné — "
                         + "podpis Starcos kartou môže zlyhať. "
                         + "Skontrolujte checkAlwaysAuthenticate() a signViaPkcs11Direct().",
                     TESTED_JDK_VENDOR, TESTED_JDK_FEATURE, vendor, version);
        }
    }

    /**
     * Starcos driver sa rozpozna podla "securestore" v ceste k drivru.
     */
    private boolean isStarcosDriver() {
        // Case-insensitive substring test on the path; a null driver yields false.
        boolean starcos = driver != null && driver.toLowerCase().contains("securestore");
        log.info("alwaysAuthenticate={} podľa drivera: {}", starcos, driver);
        return starcos;
    }

    /**
     * Zisti CKA_ALWAYS_AUTHENTICATE privatneho kluca cez vlastnu session
     * (C_Login(CKU_USER) s prazdnym PIN-om); pri chybe vrati false.
     */
    private boolean checkAlwaysAuthenticate(PrivateKey pk) {
        try {
            Object p11 = getFieldDeep(acquiredProvider, "p11");
            long slotID = (Long) getFieldDeep(acquiredProvider, "slotID");

            Method getKeyIDM = findMethodDeep(pk.getClass(), "getKeyID");
            Method releaseKeyIDM = findMethodDeep(pk.getClass(), "releaseKeyID");
            long keyID = (Long) getKeyIDM.invoke(pk);

            Method openSession = findMethodDeep(p11.getClass(), "C_OpenSession");
            Method cLogin = findMethodDeep(p11.getClass(), "C_Login");
            Method getAttrValue = findMethodDeep(p11.getClass(), "C_GetAttributeValue");
            Method closeSession = findMethodDeep(p11.getClass(), "C_CloseSession");

            Class<?> ckAttrClass = Class.forName("sun.security.pkcs11.wrapper.CK_ATTRIBUTE");
            Constructor<?> attrCtor = ckAttrClass.getDeclaredConstructor(long.class);
            attrCtor.setAccessible(true);
            Field pValueField = ckAttrClass.getDeclaredField("pValue");
            pValueField.setAccessible(true);

            char[] pin = new char[0];
            long session = -1L;
            try {
                session = (Long) openSession.invoke(p11, slotID, 0x6L, null, null);
                try {
                    cLogin.invoke(p11, session, 1L, pin);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    String msg = cause.getMessage();
                    if (msg == null || !msg.contains("CKR_USER_ALREADY_LOGGED_IN")) {
                        log.warn("C_Login(CKU_USER) v checkAlwaysAuthenticate zlyhal neočakávane: {}", msg, cause);
                    }
                }

                // CKA_ALWAYS_AUTHENTICATE = 0x202
                Object attr = attrCtor.newInstance(0x202L);
                Object attrArray = Array.newInstance(ckAttrClass, 1);
                Array.set(attrArray, 0, attr);
                getAttrValue.invoke(p11, session, keyID, attrArray);
                Object pValue = pValueField.get(Array.get(attrArray, 0));

                boolean result;
                if (pValue instanceof Boolean) {
                    result = (Boolean) pValue;
                } else if (pValue instanceof byte[]) {
                    byte[] bytes = (byte[]) pValue;
                    result = bytes.length > 0 && bytes[0] != 0;
                } else {
                    log.warn("CKA_ALWAYS_AUTHENTICATE: neočakávaný typ pValue '{}' — predpokladáme false",
                             pValue != null ? pValue.getClass().getSimpleName() : "null");
                    result = false;
                }
                log.info("CKA_ALWAYS_AUTHENTICATE = {} (driver: {})", result, driver);
                return result;
            } finally {
                Arrays.fill(pin, '\0');
                if (session != -1) {
                    try { closeSession.invoke(p11, session); } catch (Exception ignored) {}
                }
                try { releaseKeyIDM.invoke(pk); } catch (Exception ignored) {}
            }
        } catch (Exception e) {
            log.warn("CKA_ALWAYS_AUTHENTICATE check zlyhal — predpokladáme false (štandardný podpis). "
                         + "Príčina môže byť zmena interného API JDK.", e);
            return false;
        }
    }

    /**
     * Podpíše digest priamo cez PKCS#11 (CKM_RSA_PKCS) reflexiou nad {@code sun.security.pkcs11}:
     * C_Login(CKU_USER), C_SignInit, C_Login(CKU_CONTEXT_SPECIFIC), C_Sign.
     */
    private byte[] signViaPkcs11Direct(PrivateKey pk, byte[] digest)
            throws Exception, InvalidPinException, LockedPinException {

        // Needs the provider acquired in initKeyStore(). p11 and slotID are read from its internal
        // fields, which is why checkJdkCompatibility() warns on other JDKs.
        Object p11 = getFieldDeep(acquiredProvider, "p11");
        long slotID = (Long) getFieldDeep(acquiredProvider, "slotID");

        Method getKeyIDMethod = findMethodDeep(pk.getClass(), "getKeyID");
        Method releaseKeyIDMethod = findMethodDeep(pk.getClass(), "releaseKeyID");
        // The key handle passed to C_SignInit; releaseKeyID() in the finally block pairs with this
        // call.
        long keyID = (Long) getKeyIDMethod.invoke(pk);

        log.debug("signViaPkcs11Direct: slotID={}, keyID={}", slotID, keyID);

        Class<?> p11Class = p11.getClass();
        Method openSession = findMethodDeep(p11Class, "C_OpenSession");
        Method cLogin = findMethodDeep(p11Class, "C_Login");
        Method cSignInit = findMethodDeep(p11Class, "C_SignInit");
        Method cSign = findMethodDeep(p11Class, "C_Sign");
        Method closeSession = findMethodDeep(p11Class, "C_CloseSession");

        // Prompted before any session is opened, so a cancel costs no native call.
        char[] pin = promptForSigningPin();
        // An empty PIN means cancel, which covers both a dismissed dialog and a dialog error in
        // promptForSigningPin().
        if (pin.length == 0) {
            throw new SigningCancelledException("Podpis zrušený — PIN nebol zadaný");
        }

        long sessionID = -1;
        try {

            sessionID = (Long) openSession.invoke(p11, slotID,
                                                  0x6L, // CKF_SERIAL_SESSION | CKF_RW_SESSION
                                                  null, null);
            log.debug("C_OpenSession OK: session={}", sessionID);

            // C_Login(CKU_USER) overenie PIN-u.
            try {
                cLogin.invoke(p11, sessionID, 1L, pin);
                log.debug("C_Login(CKU_USER) OK");
            } catch (InvocationTargetException e) {
                // A PIN error ends signing here; any other C_Login failure is only logged, and
                // signing goes on to C_SignInit.
                recognizeAndThrowPinExceptions(e);
                log.debug("C_Login(CKU_USER): {} — pokračujeme", extractMessage(e));
            }

            Class<?> ckMechClass = Class.forName(
                    "sun.security.pkcs11.wrapper.CK_MECHANISM");
            Constructor<?> ckMechCtor = ckMechClass.getDeclaredConstructor(long.class);
            ckMechCtor.setAccessible(true);
            Object mechanism = ckMechCtor.newInstance(1L); // CKM_RSA_PKCS = 1

            // Under PKCS#11 the context-specific login must follow C_SignInit, because it
            // authorizes the operation just initialized, so this order cannot be swapped.
            cSignInit.invoke(p11, sessionID, mechanism, keyID);
            log.debug("C_SignInit(CKM_RSA_PKCS) OK");

            // Kontextovy C_Login pre kluce s CKA_ALWAYS_AUTHENTICATE; chyba ina ako PIN sa len zaloguje.
            try {
                // Uses the same PIN as the user login.
                cLogin.invoke(p11, sessionID, 2L, pin);
                log.debug("C_Login(CKU_CONTEXT_SPECIFIC) OK");
            } catch (InvocationTargetException e) {
                recognizeAndThrowPinExceptions(e);
                log.warn("C_Login(CKU_CONTEXT_SPECIFIC) zlyhalo: {} — C_Sign môže zlyhať", extractMessage(e));
            }

            log.debug("C_Sign začína...");
            // The digest is signed as given; CKM_RSA_PKCS pads without hashing, like the
            // NONEwithRSA path.
            byte[] signature = (byte[]) cSign.invoke(p11, sessionID, digest);
            log.debug("C_Sign OK — {} B", signature.length);
            return signature;

        } catch (InvocationTargetException e) {
            // Native errors from opening the session, C_SignInit or C_Sign become
            // SignatureException with the PKCS#11 exception as cause.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new SignatureException("PKCS#11 chyba: " + cause.getMessage(), cause);
        } finally {
            // Runs on success and failure alike: the PIN array is zeroed, an opened session is
            // closed and the key handle is released, and cleanup errors are only logged.
            Arrays.fill(pin, '\0');
            if (sessionID != -1) {
                try {
                    closeSession.invoke(p11, sessionID);
                    log.debug("C_CloseSession OK");
                } catch (Exception e) {
                    log.warn("C_CloseSession zlyhal: {}", e.getMessage());
                }
            }
            try { releaseKeyIDMethod.invoke(pk); } catch (Exception e) {
                log.warn("releaseKeyID zlyhal: {}", e.getMessage());
            }
        }
    }

    /**
     * Zobrazí PasswordRetriever dialóg a vráti PIN zadaný používateľom,
     * alebo prazdne pole, ak PIN nebol zadany.
     */
    private char[] promptForSigningPin() {
        // A one-element array lets the lambda store the PIN, since a local captured by a lambda
        // must stay effectively final.
        char[][] holder = {null};
        try {
            new PasswordRetriever(p -> holder[0] = p)
                .handle(new Callback[]{
                    new PasswordCallback("PIN pre podpis (Starcos)", false)
                });
        } catch (Exception e) {
            log.error("Chyba pri zobrazení PIN dialógu: {}", e.getMessage());
        }
        // A null holder, from a dismissed dialog or a caught exception, becomes an empty array.
        return holder[0] != null ? holder[0] : new char[0];
    }

    // -------------------------------------------------------------------------
    // Reflexné helper metódy
    // -------------------------------------------------------------------------

    /** Nájde verejnu/privatnu metódu v celej hierarchii tried. */
    private static Method findMethodDeep(Class<?> cls, String name) throws NoSuchMethodException {
        // Walks from the class up through its superclasses and returns the first declared method
        // with the name. Parameter types are not compared, so with overloads whichever
        // getDeclaredMethods lists first is taken.
        Class<?> current = cls;
        while (current != null) {
            for (Method m : current.getDeclaredMethods()) {
                if (m.getName().equals(name)) {
                    m.setAccessible(true);
                    return m;
                }
            }
            current = current.getSuperclass();
        }
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }

    /** Nájde pole daneho mena v celej hierarchii tried objektu. */
    private static Object getFieldDeep(Object obj, String fieldName) throws Exception {
        // The nearest class that declares the field wins; obj must be non-null.
        Class<?> cls = obj.getClass();
        while (cls != null) {
            try {
                Field f = cls.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f.get(obj);
            } catch (NoSuchFieldException ignored) {
                cls = cls.getSuperclass();
            }
        }
        throw new NoSuchFieldException("Pole '" + fieldName + "' nenájdené v " + obj.getClass().getName());
    }

    /** Vrati správu cause z InvocationTargetException. */
    private static String extractMessage(InvocationTargetException e) {
        return e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
    }

    /** Vrati spravu korenovej pricny, alebo jej toString(). */
    private static String rootMessage(Throwable t) {
        // Example: an IOException wrapping an exception with message CKR_DEVICE_ERROR yields
        // CKR_DEVICE_ERROR, and a root without a message yields its toString().
        Throwable root = t;
        while (root.getCause() != null) {
            root = root.getCause();
        }
        return root.getMessage() != null ? root.getMessage() : root.toString();
    }

    /**
     * Prelozi PKCS#11 chyby PIN-u v retazci pricin na vynimky PIN-u.
     * @throws InvalidPinException pri chybe {@code CKR_PIN_INCORRECT}
     * @throws LockedPinException pri chybe {@code CKR_PIN_LOCKED} alebo {@code CKR_PIN_EXPIRED}
     */
    private void recognizeAndThrowPinExceptions(Throwable t) throws LockedPinException, InvalidPinException {
        // Walks every cause, testing CKR_PIN_INCORRECT before the locked and expired codes at each
        // level. The thrown exception carries the outer message with t as cause, and with no match
        // the method returns normally so the caller rethrows.
        for (Throwable th = t; th != null; th = th.getCause()) {
            String msg = th.getMessage() == null ? "" : th.getMessage();
            if (msg.contains("CKR_PIN_INCORRECT")) {
                throw new InvalidPinException(t.getMessage(), t);
            }
            if (msg.contains("CKR_PIN_LOCKED") || msg.contains("CKR_PIN_EXPIRED")) {
                throw new LockedPinException(t.getMessage(), t);
            }
        }
    }

    /**
     * Rozhodne, ci zlyhanie nastalo nad neplatnym PKCS#11 tokenom
     * (chyba stavu drivera, alebo provider zahodil Token).
     */
    private static boolean isStaleTokenFailure(Throwable ex, Provider provider) {
        return isDriverStateError(ex) || isTokenDiscarded(provider);
    }

    /**
     * Hlada v retazci pricin PKCS#11 chyby stavu drivera alebo karty
     * (napr. {@code CKR_DEVICE_ERROR}, {@code CKR_SESSION_HANDLE_INVALID}, {@code CKR_GENERAL_ERROR}).
     */
    private static boolean isDriverStateError(Throwable t) {
        // Plain substring matching on each message in the cause chain; a chain without messages
        // yields false.
        for (Throwable th = t; th != null; th = th.getCause()) {
            String msg = th.getMessage() == null ? "" : th.getMessage();
            if (msg.contains("CKR_FUNCTION_FAILED")
                    || msg.contains("CKR_DEVICE_ERROR")
                    || msg.contains("CKR_DEVICE_REMOVED")
                    || msg.contains("CKR_SESSION_HANDLE_INVALID")
                    || msg.contains("CKR_SESSION_CLOSED")
                    || msg.contains("CKR_OBJECT_HANDLE_INVALID")
                    || msg.contains("CKR_TOKEN_NOT_RECOGNIZED")
                    || msg.contains("CKR_GENERAL_ERROR")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ako {@link #isDriverStateError(Throwable)}, navyse rozpozna spravu "Token has been removed".
     */
    public static boolean indicatesStaleToken(Throwable t) {
        // The removal text is searched over the whole chain first, then the driver-state codes are
        // checked.
        for (Throwable th = t; th != null; th = th.getCause()) {
            String msg = th.getMessage() == null ? "" : th.getMessage();
            if (msg.contains("Token has been removed")) {
                return true;
            }
        }
        return isDriverStateError(t);
    }
}
