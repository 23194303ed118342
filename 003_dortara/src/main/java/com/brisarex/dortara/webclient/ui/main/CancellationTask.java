/*
 * Runs on a background thread to tell the portal that the current signing transaction is
 * cancelled, passing the chosen cancel reason. The constructor captures the session and reason and
 * loads the resource bundle. call() reads the session's arguments, builds a portal API from them
 * and sends the cancel, reporting progress and status messages through TaskDecorator.
 */
package com.brisarex.dortara.webclient.ui.main;

import com.brisarex.dortara.esigner.ws.DortaRaPortalApi;
import com.brisarex.dortara.esigner.ws.DortaRaPortalApiFactory;
import com.brisarex.dortara.esigner.ws.model.CancelReasonAgnostic;
import com.brisarex.dortara.webclient.AppResources;
import com.brisarex.dortara.webclient.models.AppArguments;
import com.brisarex.dortara.webclient.ui.TaskDecorator;

import java.util.Objects;
import java.util.ResourceBundle;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

class CancellationTask extends TaskDecorator<Boolean> {
    private static final XLogger log = XLoggerFactory.getXLogger(CancellationTask.class);

    private final ResourceBundle resourceBundle;
    private final SignatureTransactionSession session;
    private final CancelReasonAgnostic cancelReason;

    public CancellationTask(SignatureTransactionSession session,
                            MainController mainController,
                            CancelReasonAgnostic cancelReason) {
        // All three arguments must be non-null; a null one fails construction with
        // NullPointerException before any field is assigned.
        Objects.requireNonNull(session, "Parameter `session` could not be null");
        Objects.requireNonNull(mainController, "Parameter `mainController` could not be null");
        Objects.requireNonNull(cancelReason, "Parameter `cancelReason` could not be null");

        resourceBundle = AppResources.getResources();
        this.session = session;
        this.cancelReason = cancelReason;
    }

    /*
     * Invoked when the Task is executed, the call method must be overridden and
     * implemented by subclasses. The call method is invoked on the background
     * thread.
     */
    @Override
    protected Boolean call() throws Exception {
        updateProgress(0D, 1D);
        updateMessage(MainController.msg_type.info, resourceBundle.getString("cancelation_task_cancel_signing"));
        try {
            AppArguments arguments = session.getArguments();
            // Without session arguments there is no portal to contact, so the task finishes as
            // done without any server call.
            if (arguments == null) {
                return true;
            }

            final DortaRaPortalApi api = DortaRaPortalApiFactory.createDortaRaPortalApi(arguments);
            api.cancelTransaction(cancelReason);
        } catch (Throwable e) {
            // Any failure, Errors included, is logged and shown as a server-communication message
            // but not rethrown, so the task still completes normally.
            log.error("Error during closing application: ", e);
            updateMessage(MainController.msg_type.error, resourceBundle.getString("error_serverCommunication"));
        } finally {
            // Progress jumps straight from 0 to 1; the finally block sets the end value even when
            // the early return or a caught failure leaves the try.
            updateProgress(1D, 1D);
        }

        // True is returned after a successful cancel and after a swallowed failure alike, so the
        // value does not tell callers which happened.
        return true;
    }
}
