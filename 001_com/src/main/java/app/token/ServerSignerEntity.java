/*
 * Server-side signer whose login manager is built once, from the token settings and pin given to
 * initialize, and which connects at once using the default signer path. Each key or sign request
 * checks that the cached key belongs to the request's signer certificate. If it does not, the
 * request closes the connection and opens a new one, and otherwise it reuses the cached key.
 * Stopping closes the login manager before the base class closes the connection.
 */
package app.token;

import com.brisarex.crypto.certificatePath.CertificatePath;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.P11OrP12;
import com.brisarex.msgfw.qsignentity.DortaraInterface.InitEntityException;
import com.brisarex.dortara.pkcs.TokenLoginManager;

import messaging.MessageSender;
import app.container.SigningContext;
import com.brisarex.dortara.x509.CertificateHolder;

import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.token.DSSPrivateKeyEntry;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServerSignerEntity extends AbstractSignerEntity {

	private final static Logger logger4 = LogManager.getLogger(ServerSignerEntity.class);

	private DSSPrivateKeyEntry privateKeyEntry = null;
	private TokenLoginManager loginManager = null;

	public ServerSignerEntity(MessageSender sender) {
		super(sender, ServerSignerEntity.class);
	}

	/**
	 * P11 or P12 settings and pin are required
	 * 
	 * @param settings token settings
	 * @param password token pin
	 * @throws InitEntityException if no token settings are found or initialization fails
	 */
	@Override
	public void initialize(P11OrP12 settings, char[] password) throws InitEntityException {
		try {
			// Called first so the default signer path is set, and the old connection closed,
			// before resolveCertificatePath(null) runs below.
			super.initialize(settings, password);

			if(settings.getP11Token() != null)
			{
				this.loginManager = new Pkcs11LoginManager(settings.getP11Token(), password);
			}
			else if (settings.getP12Token() != null) {
				this.loginManager = new Pkcs12LoginManager(settings.getP12Token(), password);
			} else {
				// Settings with only a qmobile token are rejected here; the exception is caught
				// below and rewrapped with its toString text.
				throw new InitEntityException("No signature token settings found");
			}

			// Passing null makes resolveCertificatePath fall back to the default path from the
			// settings, and it throws if the settings produced none.
			this.ensureConnected(resolveCertificatePath(null));
		} catch (Throwable e) {
			logger4.error(e.getMessage(), e);
			throw new InitEntityException(e.toString());
		}
	}

	@Override
	protected CertificatePath resolveSignerPath(GetSignerPathTokenRequest request) throws Exception {
		return resolveCertificatePath(request.getSignerPath().getCertificatePath());
	}

	@Override
	protected DSSPrivateKeyEntry getPrivateKey(GetTokenPrivateKeyRequest msg) throws Exception {
		// The path is resolved here for the connection check, and loadPrivateKey resolves it again
		// from the same request.
		this.ensureConnected(resolveCertificatePath(msg.getSignerPath().getCertificatePath()));

		return loadPrivateKey(msg.getSignerPath());
	}

	@Override
	protected SignatureValue signData(SignDataTokenRequest msg) throws Exception {
		this.ensureConnected(resolveCertificatePath(msg.getSignerPath().getCertificatePath()));
		DSSPrivateKeyEntry pke = loadPrivateKey(msg.getSignerPath());
		return signWith(msg.getSignatureData(), pke);
	}

	@Override
	public void onStop() {
		try {
			if (this.loginManager != null) {
				this.loginManager.close();
			}
		} catch (Exception e) {
			logger4.error("Error while closing token login manager: " + loginManager.getClass().getSimpleName(), e);
		}
		super.onStop();
	}

	protected void ensureConnected(CertificatePath signerPath) throws Exception {
		// Compares the encoded first certificate of the requested path with the cached key's
		// certificate; on a mismatch the connection and cached key are dropped, so connectToken
		// opens a new connection. Without a cached key, an open connection is reused as it is.
		if (this.privateKeyEntry != null) {
			CertificateHolder signerCertificate = signerPath.getFirstCertificate();
			byte[] encodedSavedCert = privateKeyEntry.getCertificate().getEncoded();
			if (!Arrays.equals(signerCertificate.getEncoded(), encodedSavedCert)) {
				closeConnection();
			}
		} 
		super.connectToken(signerPath, loginManager);
	}

	@Override
	protected void closeConnection() {
		super.closeConnection();
		// Clearing the cached key with the connection forces loadPrivateKey to search again after
		// a reconnect.
		this.privateKeyEntry = null;
	}

	private DSSPrivateKeyEntry loadPrivateKey(SigningContext signerPath) {

		// Searches only when nothing is cached; the cache is kept in step with the request's
		// certificate by ensureConnected, which runs first.
		if (privateKeyEntry == null) {
			privateKeyEntry = findPrivateKey(tokenConnection.getKeys(), resolveCertificatePath(signerPath.getCertificatePath()));
		}
		return privateKeyEntry;
	}
}
