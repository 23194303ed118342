/*
 * Holds the user PIN for opening a PKCS#12 token and destroys it on close. The constructor takes
 * the passed PIN when it is non-empty and otherwise the PIN from the token settings. It throws
 * SettingsException when neither is set, so a created manager starts with a PIN.
 */
package app.token;

import com.brisarex.common.settings.SettingsException;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignerP12TokenSettings;
import com.brisarex.dortara.pkcs12.Pkcs12TokenLoginManager;

import java.security.KeyStore;

import javax.security.auth.DestroyFailedException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Pkcs12LoginManager implements Pkcs12TokenLoginManager {

	private static final Logger log = LogManager.getLogger(Pkcs12LoginManager.class);
	
	private boolean closed;
	
	private KeyStore.PasswordProtection userPin = null;

	public Pkcs12LoginManager(SignerP12TokenSettings settings, char[] pin) {
		userPin = createUserPin(settings, pin);
	}

	private KeyStore.PasswordProtection createUserPin(SignerP12TokenSettings settings, char[] pin) {
		if (pin != null && pin.length > 0)
			return new KeyStore.PasswordProtection(pin);
		else if (settings.getPin() != null && !settings.getPin().isEmpty())
			return new KeyStore.PasswordProtection(settings.getPin().toCharArray());
		else
			throw new SettingsException("There is not set user pin code for PKCS12 token.");
	}
	
	/**
	 * Returns null after close, since close clears the field.
	 */
	public KeyStore.PasswordProtection getUserPin() {
		return userPin;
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
		// Reset after the destroy attempt whether or not it succeeded, and before the manager is
		// flagged closed.
		userPin = null;
		closed = true;
	}
	
	

}
