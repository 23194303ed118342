/*
 * Answers password callbacks by showing a PIN dialog for each PasswordCallback, passing the
 * entered PIN to the callback and optionally a copy to a consumer, and recording cancellation in a
 * flag that another thread can read through isCancelled.
 */
package com.brisarex.dortara.webclient.crypto.keystore.impl;

import com.brisarex.dortara.crypto.PasswordHolder;
import com.brisarex.dortara.webclient.ui.Dialogs;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Consumer;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

class PasswordRetriever implements CallbackHandler {

    private static final XLogger log = XLoggerFactory.getXLogger(PasswordRetriever.class);

    private final Consumer<char[]> pinConsumer;

    /**
     * Volatile so a thread other than the one running handle sees the update; once set, it is
     * never cleared.
     */
    private volatile boolean cancelled;

    PasswordRetriever() {
        this(null);
    }

    PasswordRetriever(Consumer<char[]> pinConsumer) {
        this.pinConsumer = pinConsumer;
    }

    boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void handle(Callback[] callbacks) {
        for (Callback cb : callbacks) {
            if (cb instanceof PasswordCallback) {
                log.info("PIN dialog vyžiadaný z vlákna: {}", Thread.currentThread().getName());
                Optional<PasswordHolder> password = Dialogs.showPinInputTextDialog();
                // Stays null when the dialog is cancelled, so the callback receives a null
                // password.
                char[] pswd = null;
                if (!password.isPresent()) {
                    cancelled = true;
                    log.info("PIN dialog canceled (vlákno: {})", Thread.currentThread().getName());
                } else {
                    pswd = password.get().getNaked().get();
                    log.info("PIN zadaný, setPassword() sa volá (vlákno: {})", Thread.currentThread().getName());

                    if (pinConsumer != null) {
                        // The consumer gets its own copy, independent of the array given to the
                        // callback.
                        pinConsumer.accept(Arrays.copyOf(pswd, pswd.length));
                    }
                }

                // A failure here is logged and swallowed, so handle never throws from this step.
                try {
                    ((PasswordCallback) cb).setPassword(pswd);
                } catch (Exception e) {
                    log.error("Error in PIN dialog: ", e);
                }
            }
        }
    }
}
