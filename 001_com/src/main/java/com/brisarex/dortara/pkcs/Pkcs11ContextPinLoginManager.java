/*
 * Variant of the PKCS#11 login manager that also caches the context-specific PIN, so the signature
 * PIN dialog appears at most once until close. Protected-path requests go to the base class and
 * are not cached.
 */
package com.brisarex.dortara.pkcs;

import app.ui.Services;

import java.awt.Component;
import java.security.KeyStore;

import javax.security.auth.DestroyFailedException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Asks for the context specific pin once and reuses it until the manager is closed.
 */
public class Pkcs11ContextPinLoginManager extends AbstractPkcs11LoginManager {
    private final static Logger logger = LogManager.getLogger(Pkcs11ContextPinLoginManager.class);
    private KeyStore.PasswordProtection cachedPin = null;

    public Pkcs11ContextPinLoginManager(Component parentComponent) {
        super(parentComponent);
    }

    @Override
    public synchronized KeyStore.PasswordProtection getCkuContextSpecificPin(boolean supportsProtectedAuthPath) {
        if (this.disposed) {
            throw new IllegalStateException(this.getClass().getSimpleName() + " is already disposed.");
        }
        if (supportsProtectedAuthPath) {
            return super.getCkuContextSpecificPin(true);
        }
        if (cachedPin == null) {
            cachedPin = showPinDialog(app.bundles.StringBundles.infoStrings.insertSignaturePinCodeText());
        }
        return cachedPin;
    }


    @Override
    public void close() throws Exception {
        // The base close destroys the user PIN and sets disposed first; a failed destroy of this
        // PIN is only logged.
        super.close();
        if (cachedPin != null) {
            try {
                cachedPin.destroy();
            } catch (DestroyFailedException e) {
                logger.error("Could not destroy pin", e);
            }
        }
        cachedPin = null;
    }
}
