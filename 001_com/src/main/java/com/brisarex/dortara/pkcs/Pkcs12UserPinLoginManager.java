/*
 * Supplies the user PIN for a PKCS#12 key store, asking once through a PIN dialog over the given
 * parent component and reusing the answer until close. After close, getUserPin throws
 * IllegalStateException; close destroys the held PIN and logs, rather than rethrows, a failed
 * destroy.
 */
package com.brisarex.dortara.pkcs;

import app.ui.Services;

import com.brisarex.components.CustomPinDialog;
import com.brisarex.dortara.pkcs12.Pkcs12TokenLoginManager;
import com.google.common.base.Optional;

import java.awt.Component;
import java.security.KeyStore;

import javax.security.auth.DestroyFailedException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Pkcs12UserPinLoginManager implements Pkcs12TokenLoginManager {

    private final static Logger logger = LogManager.getLogger(Pkcs12UserPinLoginManager.class);
    private boolean disposed = false;
    private final Component parent;
    /**
     * Package-private, so other classes in this package can read or replace the cached PIN
     * directly.
     */
    KeyStore.PasswordProtection userPin = null;

    public Pkcs12UserPinLoginManager(Component parentComponent) {
        parent = parentComponent;
    }

    public KeyStore.PasswordProtection getUserPin() {
        if (this.disposed) {
            throw new IllegalStateException(this.getClass().getSimpleName() + " is already disposed.");
        }
        if (userPin == null) {
            // Only the first call shows the dialog; if it is cancelled, PinDialogException
            // propagates and userPin stays null, so the next call asks again.
            userPin = showPinDialog();
        }
        return userPin;
    }

    protected KeyStore.PasswordProtection showPinDialog() {
        final Optional<KeyStore.PasswordProtection> pinOpt = CustomPinDialog.showDialog(parent, app.bundles.StringBundles.infoStrings.insertPinCodeText());
        if (!pinOpt.isPresent()) {
            throw new PinDialogException(PinDialogException.PinDialogExceptionEnum.DIALOG_CANCELLED);
        } else {
            return pinOpt.get();
        }
    }

    @Override
    public void close() throws Exception {
        if (userPin != null) {
            try {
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
