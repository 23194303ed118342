package com.brisarex.dortara.app.utils;

import com.brisarex.common.LoggingConfig;
import com.brisarex.dortara.app.SplashScreen;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.google.common.base.Optional;
import com.google.common.base.Strings;


import java.awt.Component;
import java.awt.Window;

import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.jdesktop.swingx.error.ErrorLevel;

/**
 * Turns any throwable into a user-facing dialog, choosing the dialog by exception type after
 * unwrapping causes.
 */
public class ErrorReporter {

    public static void showError(Component parentComponent, Throwable exception) {
        Throwable rootCause = exception;
        // Unwrapping stops at the first DortaRaRuntimeException, so a wrapping runtime exception
        // wins over its own causes; otherwise the innermost cause is used.
        while (rootCause.getCause() != null && !(rootCause instanceof DortaRaRuntimeException)) {
            rootCause = rootCause.getCause();
        }
        exception = rootCause;

        // System and client details are logged for everything except user errors, which are
        // expected outcomes.
        if (!(exception instanceof DortaRaUserException)) {
            LoggingConfig.logSystemInformation();
            LoggingConfig.logClientInformation();
        }

        // TitledUserException is tested before DortaRaUserException; reordering would send titled
        // errors to the generic detail dialog.
        if (exception instanceof TitledUserException) {
            MessageDialogs.showTitledMessage(parentComponent, exception.getMessage(), ((TitledUserException) exception).getTitle());
        } else if (exception instanceof DortaRaUserException) {
            // An empty detailed message becomes absent, so the simple dialog is shown instead of
            // an empty details panel.
            MessageDialogs.showErrorDetail(parentComponent, exception.getMessage(), Optional.fromNullable(Strings.emptyToNull(((DortaRaUserException) exception).getDetailedMessage())));
        } else if (exception instanceof DortaRaRuntimeException) {
            MessageDialogs.showErrorDetail(parentComponent, app.bundles.StringBundles.errorStrings.unexpectedError(), Optional.fromNullable(Strings.emptyToNull(exception.getMessage())));
        } else {
            // Only non-DortaRa throwables reach here, so the DortaRaUserException checks below always
            // take their other branch: generic text and the exception attached.
            Window window = UiUtils.getParentWindow(parentComponent);
            final String errorText = exception instanceof DortaRaUserException ? exception.getMessage() : app.bundles.StringBundles.errorStrings.unexpectedError();
            final ErrorInfo errorInfo = new ErrorInfo("DortaRa 6", errorText, exception instanceof DortaRaUserException ? ((DortaRaUserException) exception).getDetailedMessage() : null, null, exception instanceof DortaRaUserException ? null : exception, ErrorLevel.SEVERE,
                    null);
            // Closes the splash so it does not cover the error pane.
            SplashScreen.getInstance().closeSplash();
            JXErrorPane.showDialog(window, errorInfo);
        }
    }

    public static void showError(Throwable exception) {
        showError(null, exception);
    }
}
