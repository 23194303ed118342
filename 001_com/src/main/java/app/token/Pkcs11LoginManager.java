/*
 * Supplies the PINs a PKCS#11 token login needs and destroys them when closed. The user PIN is
 * resolved once in the constructor, preferring the PIN passed in over the one in the token
 * settings. The secondary PIN from settings backs context-specific login and is wrapped only when
 * first requested. close destroys both wrapped PINs, clears them and marks the manager closed.
 */
package app.token;

import com.brisarex.common.settings.SettingsException;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignerTokenSettings;
import com.brisarex.dortara.pkcs11.LibraryPath;
import com.brisarex.dortara.pkcs11.Pkcs11TokenLoginManager;

import java.security.KeyStore;

import javax.security.auth.DestroyFailedException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Pkcs11LoginManager implements Pkcs11TokenLoginManager {

	private static final Logger log = LogManager.getLogger(Pkcs11LoginManager.class);
	private final SignerTokenSettings settings;

	KeyStore.PasswordProtection userPin = null;
	KeyStore.PasswordProtection contextSpecificPin = null;
	private boolean closed;

	public Pkcs11LoginManager(SignerTokenSettings settings, char[] pin) {
		this.settings = settings;
		this.userPin = createUserPin(settings, pin);
	}

	private KeyStore.PasswordProtection createUserPin(SignerTokenSettings settings, char[] pin) {
		// A non-empty passed PIN wins. An empty array counts as unset and falls back to settings,
		// so a zero-length pin uses the settings PIN. With neither present, construction fails
		// with SettingsException.
		if (pin != null && pin.length > 0)
			return new KeyStore.PasswordProtection(pin);
		else if (settings.getPin() != null && !settings.getPin().isEmpty())
			return new KeyStore.PasswordProtection(settings.getPin().toCharArray());
		else
			throw new SettingsException(
					"CKU_USER pin is not set using web method nor in settings. Please fix the P11 configuration.");
	}

	@Override
	public KeyStore.PasswordProtection getCkuUserPin(boolean contextSpecific) {
		// The flag is not consulted, so the same user PIN is returned for both kinds of login, and
		// null once close has run.
		return userPin;
	}

	public KeyStore.PasswordProtection getCkuContextSpecificPin(boolean contextSpecific) {
		// Created lazily on the first call from the secondary PIN in settings, then reused on
		// later calls.
		if (contextSpecificPin == null) {
			contextSpecificPin = new KeyStore.PasswordProtection(settings.getSecondaryPin().toCharArray());
		}
		return contextSpecificPin;
	}

	public boolean isSupportedContextSpecificLogin(LibraryPath path, boolean contextSpecific) {
		// Context-specific login is reported as supported only when it is asked for and a
		// non-empty secondary PIN is configured. The library path plays no part.
		if (!contextSpecific)
			return false;
		return settings != null && settings.getSecondaryPin() != null && !settings.getSecondaryPin().isEmpty();
	}

	public boolean isClosed() {
		return this.closed;
	}

	@Override
	public void close() throws Exception {
		if (userPin != null) {
			try {
				userPin.destroy();
			} catch (DestroyFailedException e) {
				log.error("Could not destroy user pin", e);
			}
		}
		// Cleared even when destroy failed, so the PIN object is no longer reachable through this
		// manager either way.
		userPin = null;

		if (contextSpecificPin != null) {
			try {
				contextSpecificPin.destroy();
			} catch (DestroyFailedException e) {
				log.error("Could not destroy cku context specific pin", e);
			}
		}
		contextSpecificPin = null;
		this.closed = true;
	}

}
