/*
 * Builds a TLS 1.2 client context whose client key comes from a PKCS#11 token, while the server
 * certificate is checked by the platform default trust managers. It first tries to reuse an
 * existing card key store, then opens a new token connection slot by slot and keeps the first
 * source that yields an X509ExtendedKeyManager. The chosen manager is wrapped so that each private
 * key passes through the token factory's makeTlsUsableKey. Each failed attempt is logged with its
 * cause chain before the next is tried, and an exception is thrown only when all of them fail.
 */
package com.brisarex.networking;

import com.brisarex.dortara.pkcs11.Pkcs11ServiceLoader;
import com.brisarex.dortara.pkcs11.Pkcs11SignatureTokenFactory;
import com.brisarex.dortara.pkcs11.Pkcs11TokenLoginManager;
import com.brisarex.dortara.pkcs11.Pkcs11Utils;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Zostaví {@link SSLContext}, kde je KeyManager postavený nad certifikátmi
 * uloženými na PKI tokene (cez IAIK/dortara PKCS#11 KeyStore), a certifikát
 * servera overuje predvolený TrustManager platformy.
 */
final class TokenSslContextFactory {

	private static final Logger logger = LogManager.getLogger(TokenSslContextFactory.class);

	private TokenSslContextFactory() {
	}

	static SSLContext createSslContext(String tokenLibraryPath, KeyStore.PasswordProtection pinPwd,
									   Pkcs11TokenLoginManager loginManager) throws Exception {
		KeyManager[] keyManagers = obtainKeyManagers(tokenLibraryPath, pinPwd, loginManager);

		SSLContext ctx = SSLContext.getInstance("TLSv1.2");
		// Null trust managers make JSSE use the default installed trust managers, and a null
		// random uses the default SecureRandom.
		ctx.init(keyManagers, null, null);
		return ctx;
	}

	/**
	 * Získa KeyManagery len cez dortara/IAIK KeyStore:
	 * <ol>
	 * <li>existujúca IAIK session karty ({@code getExistingCardKeyStore}),</li>
	 * <li>nová IAIK session postupne pre každý slot s tokenom.</li>
	 * </ol>
	 */
	private static KeyManager[] obtainKeyManagers(String tokenLibraryPath, KeyStore.PasswordProtection pinPwd,
												  Pkcs11TokenLoginManager loginManager) throws Exception {
		Pkcs11SignatureTokenFactory tokenFactory = Pkcs11ServiceLoader.getPkcs11TokenConnectionFactory();

		try {
			// The PIN is passed as a char array; a null key store sends control to the slot
			// search.
			KeyStore existingCardKeyStore = tokenFactory.getExistingCardKeyStore(pinPwd.getPassword());
			if (existingCardKeyStore == null) {
				logger.warn("TSA: nenašla sa existujúca IAIK session karty na znovupoužitie, skúsim vytvoriť novú.");
			} else {
				KeyManager[] existingMgrs = createKeyManagers(existingCardKeyStore, pinPwd, tokenFactory);
				if (existingMgrs != null) {
					logger.info("TSA: KeyManager postavený zo znovupoužitej IAIK session karty.");
					return existingMgrs;
				}
			}
		} catch (Throwable e) {
			// Throwable is caught, so even Errors from the reuse attempt only cause a fall-through
			// to the slot search.
			logger.warn("TSA: znovupoužitie existujúcej PKCS#11 session zlyhalo, skúsim vytvoriť novú. Reťazec príčin: {}",
					describeChain(e), e);
		}

		List<Long> slots;
		// try-with-resources closes the utility before any slot is opened; only the list of slot
		// ids is kept.
		try (Pkcs11Utils pkcs11Utils = Pkcs11ServiceLoader.getPkcs11Utils(tokenLibraryPath)) {
			List<Long> tokenSlots = pkcs11Utils.getSlotList(true);
			if (tokenSlots == null || tokenSlots.isEmpty()) {
				// With a null or empty slot list, the loop still makes one attempt, using -1 as
				// the slot id.
				slots = Collections.singletonList(-1L);
			} else {
				slots = tokenSlots;
			}
		}

		// Slots are tried in list order and the first one to yield managers wins. A null result
		// moves on to the next slot without a log entry, while a thrown error is logged.
		for (Long slotId : slots) {
			try {
				KeyStore slotKeyStore = tokenFactory.getPkcs11TokenConnection(tokenLibraryPath,
						slotId.intValue(), -1, null, loginManager).getKeyStore();
				KeyManager[] slotMgrs = createKeyManagers(slotKeyStore, pinPwd, tokenFactory);
				if (slotMgrs != null) {
					logger.info("TSA: KeyManager postavený z nového IAIK tokenu (slot {}).", slotId);
					return slotMgrs;
				}
			} catch (Throwable e) {
				logger.warn("TSA: slot {} sa cez IAIK nepodarilo použiť na client-auth. Reťazec príčin: {}", slotId, describeChain(e), e);
			}
		}

		// Reached only when reuse and every slot have failed or returned null.
		throw new IllegalStateException(
				"Na karte sa nenašiel žiadny certifikát použiteľný na autentifikáciu voči serveru časových pečiatok. Knižnica: " + tokenLibraryPath);
	}

	private static KeyManager[] createKeyManagers(KeyStore keyStore, KeyStore.PasswordProtection pinPwd,
												  Pkcs11SignatureTokenFactory tokenFactory) throws Exception {
		// The PIN is also used as the key password when the factory is initialized from the
		// token's key store.
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("NewSunX509");
		kmf.init(keyStore, pinPwd.getPassword());
		KeyManager[] mgrs = kmf.getKeyManagers();
		// Returning null tells the caller to try the next source; only the first manager is
		// wrapped, and any others are dropped.
		if (mgrs.length == 0 || !(mgrs[0] instanceof X509ExtendedKeyManager)) {
			return null;
		}
		return new KeyManager[]{new TokenKeyManager((X509ExtendedKeyManager) mgrs[0], tokenFactory)};
	}

	/**
	 * Walks the cause chain into one line. For example, an IOException "a" caused by an
	 * IllegalStateException "b" gives "java.io.IOException: a <- java.lang.IllegalStateException:
	 * b".
	 */
	private static String describeChain(Throwable t) {
		StringBuilder sb = new StringBuilder();
		Throwable cur = t;
		while (cur != null) {
			if (sb.length() > 0) {
				sb.append(" <- ");
			}
			sb.append(cur.getClass().getName()).append(": ").append(cur.getMessage());
			cur = cur.getCause();
		}
		return sb.toString();
	}

	/**
	 * Obalí podkladový manažér: pri získaní súkromného kľúča ho nechá upraviť
	 * na použitie v TLS cez
	 * {@link Pkcs11SignatureTokenFactory#makeTlsUsableKey}; pri chybe vráti
	 * pôvodný kľúč.
	 */
	private static final class TokenKeyManager extends X509ExtendedKeyManager {

		/**
		 * Every alias and certificate query is forwarded to this manager unchanged.
		 */
		private final X509ExtendedKeyManager delegate;
		private final Pkcs11SignatureTokenFactory tokenFactory;

		TokenKeyManager(X509ExtendedKeyManager delegate, Pkcs11SignatureTokenFactory tokenFactory) {
			this.delegate = delegate;
			this.tokenFactory = tokenFactory;
		}

		@Override
		public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
			return delegate.chooseClientAlias(keyTypes, issuers, socket);
		}

		@Override
		public String chooseEngineClientAlias(String[] keyTypes, Principal[] issuers, SSLEngine engine) {
			return delegate.chooseEngineClientAlias(keyTypes, issuers, engine);
		}

		@Override
		public String[] getClientAliases(String keyType, Principal[] issuers) {
			return delegate.getClientAliases(keyType, issuers);
		}

		@Override
		public String[] getServerAliases(String keyType, Principal[] issuers) {
			return delegate.getServerAliases(keyType, issuers);
		}

		@Override
		public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
			return delegate.chooseServerAlias(keyType, issuers, socket);
		}

		@Override
		public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
			return delegate.chooseEngineServerAlias(keyType, issuers, engine);
		}

		@Override
		public X509Certificate[] getCertificateChain(String alias) {
			return delegate.getCertificateChain(alias);
		}

		@Override
		public PrivateKey getPrivateKey(String alias) {
			PrivateKey raw = delegate.getPrivateKey(alias);
			// The first certificate in the chain is the end-entity certificate for the alias; it
			// is null when the chain is missing or empty.
			X509Certificate[] chain = delegate.getCertificateChain(alias);
			X509Certificate cert = (chain != null && chain.length > 0) ? chain[0] : null;
			try {
				return tokenFactory.makeTlsUsableKey(raw, cert);
			} catch (Throwable e) {
				logger.warn("TSA: príprava kľúča karty na TLS zlyhala: {}", e.getMessage());
				// On any failure the unmodified key from the delegate is returned, so the
				// handshake continues with it.
				return raw;
			}
		}
	}

}
