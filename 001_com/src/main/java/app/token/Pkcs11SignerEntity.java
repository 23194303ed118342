/*
 * Client-side signer that takes its login manager from each request instead of from settings. When
 * the manager changes between requests, the cached key is dropped, and the connection is closed
 * only if it is a BrisarexPkcs11SignatureToken without a protected authentication path. The
 * connection is then obtained through connectToken and given the request's login manager. The
 * private key found for a certificate path is cached until the path changes or closeConnection
 * runs.
 */
package app.token;

import com.brisarex.crypto.certificatePath.CertificatePath;
import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.pkcs.TokenLoginManagerSupport;
import com.brisarex.dortara.pkcs11.BrisarexPkcs11SignatureToken;

import app.container.SigningContext;
import messaging.MessageSender;

import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.token.DSSPrivateKeyEntry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Pkcs11SignerEntity extends AbstractSignerEntity {
	private final static Logger logger3 = LogManager.getLogger(Pkcs11SignerEntity.class);

	/**
	 * Last login manager seen in a request, compared by equals to detect a change.
	 */
	private TokenLoginManager loginManager = null;
	private DSSPrivateKeyEntry privateKeyEntry = null;
	/**
	 * Certificate path the cached private key was found for.
	 */
	private CertificatePath privateKeyPath = null;

	public Pkcs11SignerEntity(MessageSender sender) {
		super(sender, Pkcs11SignerEntity.class);
	}

	@Override
	protected CertificatePath resolveSignerPath(GetSignerPathTokenRequest request) throws Exception {
		return resolveCertificatePath(request.getSignerPath().getCertificatePath());
	}

	@Override
	protected DSSPrivateKeyEntry getPrivateKey(GetTokenPrivateKeyRequest msg) throws Exception {
		SigningContext signerPath = msg.getSignerPath();
		TokenLoginManager loginManager = signerPath.getLoginManager();
		// On the first request, or when the request carries a login manager not equal to the
		// stored one, the key state is reset before the new manager is stored.
		if (this.loginManager == null  || !this.loginManager.equals(loginManager)) {
			this.resetKeyState();
			this.loginManager = loginManager;
		}
		// the certificate path of the request is used first when searching the private key,
		// otherwise the signing certificate path of this entity is used
		CertificatePath certificatePath = resolveCertificatePath(signerPath.getCertificatePath());

		// The connection is ensured before the key lookup, because loadPrivateKey reads keys from
		// tokenConnection.
		this.connectAndUpdateLoginManager(certificatePath, loginManager);
		return loadPrivateKey(certificatePath);
	}

	@Override
	protected SignatureValue signData(SignDataTokenRequest msg) throws Exception {
		SigningContext signerPath = msg.getSignerPath();
		TokenLoginManager loginManager = signerPath.getLoginManager();
		if (this.loginManager == null  || !this.loginManager.equals(loginManager)) {
			this.resetKeyState();
			this.loginManager = loginManager;
		}
		// the certificate path of the request is used first when searching the private key,
		// otherwise the signing certificate path of this entity is used
		CertificatePath certificatePath = resolveCertificatePath(signerPath.getCertificatePath());

		this.connectAndUpdateLoginManager(certificatePath, signerPath.getLoginManager());
		DSSPrivateKeyEntry pke = loadPrivateKey(certificatePath);

		return signWith(msg.getSignatureData(), pke);
	}


	private void resetKeyState() {
		this.clearPrivateKey();
		this.closeUnlessProtected();
	}

	private void clearPrivateKey() {
		privateKeyEntry = null;
	}

	private void closeUnlessProtected() {
		// Only BrisarexPkcs11SignatureToken connections are considered here; one with a protected
		// authentication path stays open, and connections of any other type are left untouched.
		if (this.tokenConnection instanceof BrisarexPkcs11SignatureToken) {
			BrisarexPkcs11SignatureToken token = (BrisarexPkcs11SignatureToken) this.tokenConnection;
			if (!token.hasProtectedAuthenticationPath()) {
				token.close();
			}
		}
	}

	/**
	 * After connectToken, a connection that supports login managers is given the request's manager
	 * if it differs, so a reused connection works with the current manager.
	 */
	protected void connectAndUpdateLoginManager(CertificatePath signerPath, TokenLoginManager loginManager) throws Exception {
		super.connectToken(signerPath, loginManager);
		if(tokenConnection instanceof TokenLoginManagerSupport) {
			TokenLoginManagerSupport tokenConnection = (TokenLoginManagerSupport) this.tokenConnection;
			if (!tokenConnection.getTokenLoginManager().equals(loginManager)) {
				tokenConnection.setTokenLoginManager(loginManager);
			}
		}
	}

	@Override
	protected void closeConnection() {
		// The cached key is dropped together with the connection, so the next loadPrivateKey
		// searches the new connection.
		this.privateKeyEntry = null;
		super.closeConnection();
	}


	/**
	 * Looks up the private key for the path and caches it.
	 */
	private DSSPrivateKeyEntry loadPrivateKey(CertificatePath signerPath) {

		// Searches again when nothing is cached or the path is not equal to the cached one;
		// Objects.equals tolerates a null stored path.
		if (privateKeyEntry == null || !java.util.Objects.equals(privateKeyPath, signerPath)) {
			privateKeyEntry = findPrivateKey(tokenConnection.getKeys(), signerPath);
			privateKeyPath = signerPath;
		}
		return privateKeyEntry;
	}

}
