/*
 * Supplies PINs for a PKCS#11 token: a user PIN asked for once through a PIN dialog and kept until
 * close, and a context-specific PIN asked for on every call. When a protected authentication path
 * is reported, both getters return a PasswordProtection with a null password and show no dialog.
 * After close, both getters throw IllegalStateException.
 */
package com.brisarex.dortara.pkcs;

import app.ui.Services;

import com.brisarex.components.CustomPinDialog;
import com.brisarex.dortara.pkcs11.LibraryPath;
import com.brisarex.dortara.pkcs11.Pkcs11TokenLoginManager;
import com.google.common.base.Optional;
import com.install4j.api.Util;

import java.awt.Component;
import java.security.KeyStore;

import javax.security.auth.DestroyFailedException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Provides the possibility to use user pin additional to context specific pin.
 */
public class AbstractPkcs11LoginManager implements Pkcs11TokenLoginManager {
    private final static Logger logger = LogManager.getLogger(AbstractPkcs11LoginManager.class);
    protected final Component parent;
    protected boolean disposed = false;
    private KeyStore.PasswordProtection userPin = null;

    public AbstractPkcs11LoginManager(Component parentComponent) {
        this.parent = parentComponent;
    }

    /**
     * An empty Optional means the user cancelled, and it becomes PinDialogException, so callers
     * never receive a null PIN from here.
     */
    protected KeyStore.PasswordProtection showPinDialog(String prompt) {
        final Optional<KeyStore.PasswordProtection> pinOpt = CustomPinDialog.showDialog(Util.getParentWindow(), prompt);
        if (!pinOpt.isPresent()) {
            throw new PinDialogException(PinDialogException.PinDialogExceptionEnum.DIALOG_CANCELLED);
        }
        return pinOpt.get();
    }

    @Override
    public KeyStore.PasswordProtection getCkuUserPin(boolean supportsProtectedAuthPath) {
        if (this.disposed) {
            throw new IllegalStateException(this.getClass().getSimpleName() + " is already disposed.");
        }
        // The first result is cached whatever the flag says: a first call with true caches the
        // null-password entry, and a later call with false returns it without a dialog.
        if (userPin == null) {
            if (supportsProtectedAuthPath) {
                userPin = new KeyStore.PasswordProtection(null);
            } else {
                userPin = showPinDialog(app.bundles.StringBundles.infoStrings.insertPinCodeText());
            }
        }
        return userPin;
    }

    public KeyStore.PasswordProtection getCkuContextSpecificPin(boolean supportsProtectedAuthPath) {
        if (this.disposed) {
            throw new IllegalStateException(this.getClass().getSimpleName() + " is already disposed.");
        }
        if (supportsProtectedAuthPath) {
            return new KeyStore.PasswordProtection(null);
        }
        return showPinDialog(app.bundles.StringBundles.infoStrings.insertSignaturePinCodeText());
    }

    public boolean isSupportedContextSpecificLogin(LibraryPath libProfile, boolean originalValue) {
        // Returns the caller's value unchanged; subclasses can override this to decide per library
        // profile.
        return originalValue;
    }

    @Override
    public void close() throws Exception {
        if (userPin != null) {
            try {
                // destroy clears the stored password; a failure is only logged, so close still
                // drops the reference and marks the manager disposed.
                userPin.destroy();
            } catch (DestroyFailedException e) {
                logger.error("Could not destroy user pin", e);
            }
        }
        userPin = null;
        disposed = true;
    }

    public boolean isClosed() {
        return disposed;
    }
}
