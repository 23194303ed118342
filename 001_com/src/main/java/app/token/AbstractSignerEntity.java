/*
 * Base class for message-driven signing workers that each hold at most one open signature token
 * connection and answer three request types: resolve a signer certificate path, fetch a private
 * key, and sign data. routeMessage hands each request to an abstract hook implemented by a
 * subclass. It then enqueues a reply to the sender that carries either the result or an error text
 * with a MessageCode derived from the failure. Subclasses open the connection lazily through
 * connectToken, where the inner factory builds a PKCS#11, PKCS#12, Windows key store or qmobile
 * connection from the settings stored by initialize. A failed key or sign request closes the
 * connection, so the next request has to connect again.
 */
package app.token;

import com.brisarex.common.settings.SettingsException;
import com.brisarex.crypto.certificatePath.CertificatePath;
import com.brisarex.crypto.exceptions.CannotFindPrivateKeyException;
import com.brisarex.crypto.exceptions.CannotFindSigningCertificateException;
import com.brisarex.crypto.exceptions.CannotFindTokenException;
import com.brisarex.crypto.signerToken.qmobile.dss.MobileSignatureToken;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.P11OrP12;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignerTokenSettings;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.qsignentity.DortaraInterface.InitEntityException;
import com.brisarex.dortara.pkcs.PinDialogException;
import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.pkcs11.Pkcs11ServiceLoader;
import com.brisarex.dortara.pkcs11.Pkcs11SignatureTokenFactory;
import com.brisarex.dortara.pkcs11.Pkcs11TokenLoginManager;
import com.brisarex.dortara.pkcs11.Pkcs11Utils;
import com.brisarex.dortara.pkcs11.exception.PKCS11TokenNotPresentException;
import com.brisarex.dortara.pkcs11.exception.PKCS11TokenUserLockedException;
import com.brisarex.dortara.pkcs12.BrisarexPkcs12SignatureToken;
import com.brisarex.dortara.pkcs12.Pkcs12TokenLoginManager;

import digest.DigestInfo2;
import com.brisarex.dortara.x509.CertificateHolder;
import settings.ServiceSettingsHelper;
import app.bundles.StringBundles;
import app.message.Message;
import app.message.MessageEntity;
import messaging.MessageSender;

import eu.europa.esig.dss.model.Digest;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.token.DSSPrivateKeyEntry;
import eu.europa.esig.dss.token.MSCAPISignatureToken;
import eu.europa.esig.dss.token.SignatureTokenConnection;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractSignerEntity extends MessageEntity {

	private final static Logger logger2 = LogManager.getLogger(AbstractSignerEntity.class);

	/**
	 * Inner non-static class, so it can call findPrivateKey and toMessageCode of this entity while
	 * searching PKCS#11 slots.
	 */
	private final TokenConnectionFactory connectionFactory;
	/**
	 * Fallback path used by resolveCertificatePath when a request brings none; it is rebuilt from
	 * the settings on every initialize.
	 */
	private CertificatePath signingCertificatePath = null;

	protected P11OrP12 tokenSettings;
	/**
	 * Shared with subclasses; null means no open connection, and connectToken relies on that to
	 * decide whether to build a new one.
	 */
	protected SignatureTokenConnection tokenConnection = null;
	

	public AbstractSignerEntity(MessageSender messageSender, Class<?> type) {
		super(messageSender, type);
		this.connectionFactory = new TokenConnectionFactory();
	}

	/**
	 * Stores the settings and derives the default signer path, then drops any existing connection.
	 * Any failure, including runtime errors, is logged with its trace and rethrown as
	 * InitEntityException carrying only e.toString().
	 */
	public void initialize(P11OrP12 settings, char[] pin) throws InitEntityException {
		try {
			this.tokenSettings = settings;
			this.signingCertificatePath = ServiceSettingsHelper.buildSignerCertificatePath(settings);

			// Closed after the new settings are stored, so the next connectToken builds a
			// connection from these settings instead of reusing one opened for the previous token.
			closeConnection();
		} catch (Throwable e) {
			logger2.error(e.getMessage(), e);
			throw new InitEntityException(e.toString());
		}
	}

	/**
	 * If a token connection is open, it is closed.
	 */
	protected void closeConnection() {
		if (tokenConnection != null) {
			tokenConnection.close();
			// Cleared so that connectToken sees no connection and creates a new one.
			tokenConnection = null;
		}
	}

	/**
	 * Creates a connection only when none is held; an existing one is reused whatever signerPath
	 * or loginManager is passed, so a different token needs closeConnection first.
	 */
	protected void connectToken(CertificatePath signerPath, TokenLoginManager loginManager) throws Exception {
		if (tokenConnection == null) {
			tokenConnection = connectionFactory.createConnection(tokenSettings, signerPath, loginManager);
		}
	}

	@Override
	protected void routeMessage(Message msg) {
		// Every case catches Throwable, so a failing request never escapes the entity thread; each
		// reply reuses the request's transaction id so the sender can match it.
		switch (msg.getMessageType()) {
		case getSignerPathToken_request:
			try {
				Message resp1 = new GetSignerPathTokenResponse(msg.getTransactionId(), this,
						resolveSignerPath((GetSignerPathTokenRequest) msg));
				msg.getSender().enqueue(resp1);
			} catch (Throwable e) {
				logger2.error(e.getMessage(), e);
				// Path failures are always reported as PROCESS_EXCEPTION, while key and sign
				// failures are classified through toMessageCode.
				GetSignerPathTokenResponse resp2 = new GetSignerPathTokenResponse(msg.getTransactionId(), this, null);
				resp2.setErrorMessage(e.toString());
				resp2.setCode(MessageCode.PROCESS_EXCEPTION);
				msg.getSender().enqueue(resp2);
			}
			break;
		case getTokenPrivateKey_request:
			try {
				DSSPrivateKeyEntry pke = getPrivateKey((GetTokenPrivateKeyRequest) msg);
				Message resp1 = new GetTokenPrivateKeyResponse(msg.getTransactionId(), this, pke);
				msg.getSender().enqueue(resp1);
			} catch (Throwable e) {
				logger2.error(e.getMessage(), e);
				// The connection is closed before replying, so the next request reconnects, for
				// example after the token was removed or a pin was rejected.
				closeConnection();
				GetTokenPrivateKeyResponse resp2 = new GetTokenPrivateKeyResponse(msg.getTransactionId(), this, null);
				resp2.setErrorMessage(e.toString());
				resp2.setCode(toMessageCode(e));
				msg.getSender().enqueue(resp2);
			}
			break;
		case signDataToken_request:
			try {
				SignatureValue sv = signData((SignDataTokenRequest) msg);
				Message resp3 = new SignDataTokenResponse(msg.getTransactionId(), this, sv);
				msg.getSender().enqueue(resp3);
			} catch (Throwable e) {
				logger2.error(e.getMessage(), e);
				closeConnection();
				SignDataTokenResponse resp4 = new SignDataTokenResponse(msg.getTransactionId(), this, null);
				resp4.setErrorMessage(e.toString());
				resp4.setCode(toMessageCode(e));
				msg.getSender().enqueue(resp4);
			}
			break;
		default:
			// Unknown types get no reply; the exception propagates to whoever called routeMessage.
			throw new UnsupportedOperationException(
					"This is not supported message type: " + msg.getMessageType() + " for thread " + getClass().getName());

		}
	}

	/**
	 * Subclass hooks called from routeMessage; any exception they throw becomes an error reply
	 * instead of a result.
	 */
	protected abstract CertificatePath resolveSignerPath(GetSignerPathTokenRequest request) throws Exception;

	protected abstract DSSPrivateKeyEntry getPrivateKey(GetTokenPrivateKeyRequest request) throws Exception;

	protected abstract SignatureValue signData(SignDataTokenRequest request) throws Exception;

	@Override
	public void onStop() {
		// The token connection is released before the base class stops the entity.
		closeConnection();
		super.onStop();
	}
	
	
	/**
	 * When the digest info carries raw content, the token hashes and signs it with the given
	 * algorithm; otherwise the precomputed digest is signed as is. tokenConnection must already be
	 * open, so callers connect first.
	 */
	protected SignatureValue signWith(DigestInfo2 digestInfo, DSSPrivateKeyEntry pke) {
		if (digestInfo.getContent() != null) {
			return tokenConnection.sign(new ToBeSigned(digestInfo.getContent()), digestInfo.getAlgorithm(), pke);
		}

		return tokenConnection.signDigest(new Digest(digestInfo.getAlgorithm(), digestInfo.getDigest()), pke);
	}

	/**
	 * Returns the first key whose chain starts with a certificate encoded identically to the first
	 * certificate of signerPath. A null list, an empty list and no match all end in
	 * CannotFindPrivateKeyException. A null or empty signerPath throws
	 * CannotFindSigningCertificateException while the matcher is built.
	 */
	protected DSSPrivateKeyEntry findPrivateKey(List<DSSPrivateKeyEntry> keys, CertificatePath signerPath) {
		if (keys == null) {
			throw new CannotFindPrivateKeyException("There aro no private keys on token present.");
		}

		CertificateKeyMatcher keyMatcher = new CertificateKeyMatcher(signerPath);

		return keys.stream().filter(keyMatcher).findFirst()
				.orElseThrow(() -> new CannotFindPrivateKeyException("No private key found for token"));
	}

	/**
	 * @param signerPath the signer path
	 * @return The signer path passed as the parameter or signer certificate path as
	 *         default if the signer path parameter was null., if both are null then
	 *         CannotFindSigningCertificateException is thrown.
	 */
	protected CertificatePath resolveCertificatePath(CertificatePath signerPath) {

		if (signerPath != null) {
			return signerPath;
		}

		if (this.signingCertificatePath != null) {
			return this.signingCertificatePath;
		}

		throw new CannotFindSigningCertificateException("No certificate path is specified");
	}

	/**
	 * Walks the whole cause chain and tests each message for a case-insensitive substring,
	 * skipping null messages. Example: a wrapper saying "login failed" whose cause says
	 * "CKR_PIN_INCORRECT" matches the part "ckr_pin_incorrect".
	 */
	private static boolean containsMessage(Throwable t, String messagePart) {
		String messagePartLower = messagePart.toLowerCase();
		Throwable current = t;
		while (current != null) {
			String message = current.getMessage();
			if (message != null && message.toLowerCase().contains(messagePartLower)) {
				return true;
			}
			current = current.getCause();
		}
		return false;
	}

	/**
	 * Compares by name substring, not instanceof, so a subclass of clazz matches only if its own
	 * fully qualified name contains clazz's full name.
	 */
	private static boolean hasCauseOfClass(Throwable t, Class<?> clazz) {
		return hasCauseNamed(t, clazz.getName());
	}

	/**
	 * Case-insensitive substring test on the fully qualified class name of each throwable in the
	 * cause chain. Example: "LoginException" matches
	 * javax.security.auth.login.FailedLoginException.
	 */
	private static boolean hasCauseNamed(Throwable t, String simpleName) {
		String nameLower = simpleName.toLowerCase();
		Throwable current = t;
		while (current != null) {
			if (current.getClass().getName().toLowerCase().contains(nameLower)) {
				return true;
			}
			current = current.getCause();
		}
		return false;
	}

	/**
	 * The checks run in a fixed order and the first match wins: instanceof on the top-level
	 * exception, then a cause class, then message text anywhere in the chain. A
	 * CannotFindPrivateKeyException whose cause mentions CKR_PIN_INCORRECT is therefore still
	 * UNABLE_TO_FIND_PRIVATE_KEY. Anything unmatched becomes PROCESS_EXCEPTION.
	 */
	private MessageCode toMessageCode(Throwable e) {
		if (e instanceof CannotFindTokenException || e instanceof PKCS11TokenNotPresentException) {
			return MessageCode.UNABLE_TO_FIND_SLOT;
		}
		if (e instanceof CannotFindPrivateKeyException) {
			return MessageCode.UNABLE_TO_FIND_PRIVATE_KEY;
		}
		if (hasCauseOfClass(e, PinDialogException.class)) {
			return MessageCode.PROCESS_CANCELED;
		}
		if (e instanceof PKCS11TokenUserLockedException) {
			return MessageCode.PIN_LOCKED;
		}

		// Tested before the incorrect-pin texts, so a chain that mentions both a locked and a
		// wrong pin reports PIN_LOCKED.
		if (containsMessage(e, "CKR_PIN_LOCKED")) {
			return MessageCode.PIN_LOCKED;
		}
		if (containsMessage(e, "keystore password was incorrect")
				|| containsMessage(e, "Bad password for PKCS11")
				|| containsMessage(e, "CKR_PIN_INCORRECT")
				|| hasCauseNamed(e, "LoginException")) {
			return MessageCode.INVALID_PIN;
		}
		if (containsMessage(e, "CKR_SLOT_ID_INVALID")) {
			return MessageCode.UNABLE_TO_FIND_SLOT;
		}
		if (containsMessage(e, "CKR_FUNCTION_CANCELED")
				|| containsMessage(e, "The action was cancelled by the user")) {
			return MessageCode.PROCESS_CANCELED;
		}
		// Removed or failing devices and a driver library that cannot be loaded are all reported
		// like a missing slot.
		if (containsMessage(e, "CKR_DEVICE_REMOVED")
				|| containsMessage(e, "PKCS11 not found")
				|| containsMessage(e, "Unable to instantiate PKCS11")
				|| containsMessage(e, "Token has been removed")
				|| containsMessage(e, "CKR_DEVICE_ERROR")) {
			return MessageCode.UNABLE_TO_FIND_SLOT;
		}
		if (containsMessage(e, "CKR_FUNCTION_FAILED")) {
			return MessageCode.DEVICE_DRIVER_ERROR;
		}

		return MessageCode.PROCESS_EXCEPTION;
	}

	/**
	 * Predicate that pairs a key entry with the signer certificate by comparing encoded bytes. The
	 * signer certificate is extracted in the constructor, so building a matcher for a path without
	 * certificates throws at once.
	 */
	private static class CertificateKeyMatcher implements Predicate<DSSPrivateKeyEntry> {
		private final CertificateHolder signingCertificate;

		public CertificateKeyMatcher(CertificatePath signerPath) {
			this.signingCertificate = extractSigningCertificate(signerPath);
		}

		@Override
		public boolean test(DSSPrivateKeyEntry pke) {
			return this.matches(pke);
		}

		public boolean matches(DSSPrivateKeyEntry pke) {
			CertificateToken[] certChain = pke.getCertificateChain();
			return this.hasMatchingChain(certChain, signingCertificate);
		}

		private boolean hasMatchingChain(CertificateToken[] certChain, CertificateHolder signingCertificate) {
			// An empty chain or a missing signer certificate is logged and counts as no match, so
			// the stream goes on to the next key.
			if (certChain == null || certChain.length == 0) {
				logger2.error("Žiadna zhoda certifikátu s privátnym kľúčom pretože v zozname nie je žiadny privátny kľúč.");
				return false;
			} else if (signingCertificate == null) {
				logger2.error("Žiadna zhoda certifikátu s privátnym kľúčom podpisový certifikát je null.");
				return false;
			} else {
				try {
					// Only the first element of the key's chain is compared with the signer
					// certificate.
					return Arrays.equals(certChain[0].getEncoded(), signingCertificate.getEncoded());
				} catch (IOException e) {
					// An encoding error is logged and treated as no match rather than ending the
					// search.
					logger2.error("Chyba pri kontrole, či je zvolený korektný podpisovací certifikát.", e);
					return false;
				}
			}
		}

		private CertificateHolder extractSigningCertificate(CertificatePath signerPath) {
			if (signerPath != null && signerPath.getCertificates() != null && !signerPath.getCertificates().isEmpty()) {
				return signerPath.getFirstCertificate();
			}
			throw new CannotFindSigningCertificateException("No signing certificate found for sign operation");
		}
	}

	/**
	 * The first non-null setting picks the connection kind, checked in the order P11, P12,
	 * qmobile. A P12 file path equal to "Windows-MY" selects the Windows key store and ignores
	 * loginManager. A login manager of the wrong kind for P11 or P12 throws RuntimeException.
	 */
	private class TokenConnectionFactory {
		SignatureTokenConnection createConnection(P11OrP12 p11Token, CertificatePath signerPath,TokenLoginManager loginManager)
				throws Exception {
			SignatureTokenConnection tokenConnection;
			if (p11Token.getP11Token() != null) {
				if(loginManager instanceof Pkcs11TokenLoginManager) tokenConnection = createPkcs11Connection(p11Token.getP11Token(), signerPath, (Pkcs11TokenLoginManager) loginManager);
				else throw new RuntimeException("TokenLoginManager is not instance of Pkcs11TokenLoginManager");
			} else if (p11Token.getP12Token() != null) {
				String filePath = p11Token.getP12Token().getFilePath();
				if ("Windows-MY".equals(filePath)) {
					tokenConnection = new MSCAPISignatureToken();
				} else {
					if(loginManager instanceof Pkcs12TokenLoginManager) tokenConnection = new BrisarexPkcs12SignatureToken(filePath, (Pkcs12TokenLoginManager) loginManager);
					else throw new RuntimeException("TokenLoginManager is not instance of Pkcs12TokenLoginManager");
				}
			} else if (p11Token.getQmobileToken() != null) {
				tokenConnection = createQmobileConnection();
			} else {
				throw new SettingsException(app.bundles.StringBundles.errorStrings.signerTokenNotSet());
			}

			return tokenConnection;
		}

		/**
		 * With an explicit slot or slot list index, returns a connection for that slot and passes
		 * -1 for whichever value is unset. With neither, it lists the slots, tries each in order
		 * and returns the first connection whose keys contain the signer's key, closing the ones
		 * it rejects.
		 */
		private SignatureTokenConnection createPkcs11Connection(SignerTokenSettings p11Settings, CertificatePath signerPath, Pkcs11TokenLoginManager loginManager)
				throws Exception {
			if (p11Settings == null) {
				throw new SettingsException("No P11 settings found in P11OrP12 settings");
			}

			if (p11Settings.getPkcs11Path() == null) {
				throw new SettingsException("No PKCS11 path found in P11 settings");
			}

			String pin = p11Settings.getPin();
			String pkcs11Path = p11Settings.getPkcs11Path();
			Optional<Long> slot = Optional.ofNullable(p11Settings.getSlot());
			Optional<Long> slotIndex = Optional.ofNullable(p11Settings.getSlotListIndex());

			Pkcs11SignatureTokenFactory factory = Pkcs11ServiceLoader.getPkcs11TokenConnectionFactory();

			if (!slot.isPresent() && !slotIndex.isPresent()) {

				List<Long> availableSlots;
				try (Pkcs11Utils pkcs11Utils = Pkcs11ServiceLoader.getPkcs11Utils(pkcs11Path)) {
					// we have only pkcsPath => list only available slots, no loading keystores
					availableSlots = pkcs11Utils.getSlotList(true);
					if (availableSlots.isEmpty()) {
						// No slot in the list is reported as CannotFindTokenException, which
						// toMessageCode maps to UNABLE_TO_FIND_SLOT.
						throw new CannotFindTokenException(app.bundles.StringBundles.errorStrings.tokenNotFound());
					}
				}

				// Example: slots [1, 4]; slot 1 has no matching key, so it throws
				// CannotFindPrivateKeyException (UNABLE_TO_FIND_PRIVATE_KEY), that connection is
				// closed and the loop moves on. Slot 4 matches and its connection is returned
				// still open.
				for (int i = 0; i < availableSlots.size(); i++) {
					SignatureTokenConnection signatureTokenConnection = factory.getPkcs11TokenConnection(pkcs11Path,
							availableSlots.get(i).intValue(), -1, null, loginManager);
					DSSPrivateKeyEntry pke = null;
					try {
						pke = findPrivateKey(signatureTokenConnection.getKeys(), signerPath);
					} catch (Exception e) {
						logger2.error(e.getMessage(), e);
						signatureTokenConnection.close();
						// A wrong, locked or cancelled pin ends the search and is reported as it is.
						MessageCode code = toMessageCode(e);
						if (code == MessageCode.INVALID_PIN || code == MessageCode.PROCESS_CANCELED
								|| code == MessageCode.PIN_LOCKED) {
							throw e;
						}
					}
					if (pke != null) {
						return signatureTokenConnection;
					}
					signatureTokenConnection.close();
				}
				// Reached only when no slot yielded the key; the message names the common name of
				// the signer path's first certificate.
				throw new CannotFindPrivateKeyException(String.format(app.bundles.StringBundles.errorStrings.signerTokenCannotFindPrivateKey(),
						signerPath.getFirstCertificate().getSubject().getCommonName()));
			} else {
				// -1 marks the unset value; the Long settings are narrowed with intValue.
				return factory.getPkcs11TokenConnection(pkcs11Path, slot.orElse(-1L).intValue(),
						slotIndex.orElse(-1L).intValue(), null, loginManager);
			}
		}

		private SignatureTokenConnection createQmobileConnection() {

			return new MobileSignatureToken();
		}
	}

}
