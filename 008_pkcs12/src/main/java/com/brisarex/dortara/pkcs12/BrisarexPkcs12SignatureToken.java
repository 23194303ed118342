package com.brisarex.dortara.pkcs12;

import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.pkcs.TokenLoginManagerSupport;

import eu.europa.esig.dss.model.DSSException;
import eu.europa.esig.dss.token.AbstractKeyStoreTokenConnection;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BrisarexPkcs12SignatureToken extends AbstractKeyStoreTokenConnection implements TokenLoginManagerSupport {
	
	private static final Logger log = LogManager.getLogger(BrisarexPkcs12SignatureToken.class);

	private final KeyStore keyStore;
	
	private Pkcs12TokenLoginManager tokenLoginManager;

	private static final String KS_TYPE = "PKCS12";

	/**
	 * Creates the token from a PKCS#12 keystore stream. The stream is closed afterwards.
	 *
	 * @param kSStream
	 *            {@link InputStream} representing the keystore
	 * @param tokenLoginManager
	 *            {@link Pkcs12TokenLoginManager} providing the keystore password
	 */
	public BrisarexPkcs12SignatureToken(InputStream kSStream, Pkcs12TokenLoginManager tokenLoginManager) {
		// The stream is always closed here, even when loading fails, so callers must not reuse it.
		// Any failure, including a wrong password, surfaces at construction as a DSSException.
		try (InputStream is = kSStream) {
			keyStore = KeyStore.getInstance(KS_TYPE);
			this.tokenLoginManager = tokenLoginManager;
			// The same password unlocks the store here and, through getKeyProtectionParameter,
			// each key entry, so both must match.
			keyStore.load(is, tokenLoginManager.getUserPin().getPassword());
		} catch (Exception e) {
			throw new DSSException("Unable to instantiate KeyStoreSignatureTokenConnection", e);
		}
	}

	/**
	 * This constructor uses a byte array as a {@link ByteArrayInputStream} to create
	 * a keystore
	 *
	 * @param bytes
	 *            byte array with the keystore
	 * @param tokenLoginManager
	 *            {@link Pkcs12TokenLoginManager} providing the keystore password
	 */
	public BrisarexPkcs12SignatureToken(byte[] bytes, Pkcs12TokenLoginManager tokenLoginManager) {
		this(new ByteArrayInputStream(bytes), tokenLoginManager);
	}

	/**
	 * This constructor uses a {@link File} to create a keystore
	 *
	 * @param file
	 *            File with the keystore
	 * @param tokenLoginManager
	 *            {@link Pkcs12TokenLoginManager} providing the keystore password
	 * @throws IOException
	 *             if the file cannot be opened
	 */
	public BrisarexPkcs12SignatureToken(File file, Pkcs12TokenLoginManager tokenLoginManager) throws IOException {
		// An IOException from opening the file is thrown as is; only load failures are wrapped in
		// DSSException.
		this(Files.newInputStream(file.toPath()), tokenLoginManager);
	}

	/**
	 * This constructor uses a filename to create a keystore
	 *
	 * @param filename
	 *            {@link String} location of the keystore file
	 * @param tokenLoginManager
	 *            {@link Pkcs12TokenLoginManager} providing the keystore password
	 * @throws IOException
	 *             if the file cannot be opened
	 */
	public BrisarexPkcs12SignatureToken(final String filename, Pkcs12TokenLoginManager tokenLoginManager) throws IOException {
		this(new File(filename), tokenLoginManager);
	}

	@Override
	protected KeyStore getKeyStore() {
		return keyStore;
	}

	@Override
	protected KeyStore.PasswordProtection getKeyProtectionParameter() {
		// This is read on every key access. A manager set later changes the key password, but the
		// store stays loaded with the original one.
		return tokenLoginManager.getUserPin();
	}

	/**
	 * The keystore is held in memory and the stream was already closed in the constructor.
	 */
	@Override
	public void close() {
		// nothing to close
	}

	@Override
	public TokenLoginManager getTokenLoginManager() {
		return tokenLoginManager;
	}

	@Override
	public void setTokenLoginManager(TokenLoginManager tokenLoginManager) {
		// A null argument also fails this check and is rejected.
		if (!(tokenLoginManager instanceof Pkcs12TokenLoginManager)) {
			throw new UnsupportedOperationException("Only Pkcs11TokenLoginManager is supported");
		}

		this.tokenLoginManager = (Pkcs12TokenLoginManager) tokenLoginManager;
	}
}
