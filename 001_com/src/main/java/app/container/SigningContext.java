/*
 * Immutable pair of the certificate path to sign with and the token login manager, built from a
 * path lookup result and carried inside sign-hash and sign-document messages.
 */
package app.container;

import com.brisarex.crypto.certificatePath.CertificatePath;
import com.brisarex.dortara.pkcs.TokenLoginManager;

public final class SigningContext {
	private final CertificatePath certificatePath;
	private final TokenLoginManager loginManager;

	public SigningContext(CertificatePath certificatePath, TokenLoginManager loginManager) {
		this.certificatePath = certificatePath;
		this.loginManager = loginManager;
	}

	public CertificatePath getCertificatePath() {
		return certificatePath;
	}

	public TokenLoginManager getLoginManager() {
		return loginManager;
	}
}
