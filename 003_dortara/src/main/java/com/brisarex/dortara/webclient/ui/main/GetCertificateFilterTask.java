/*
 * Builds, on a background thread, the certificate filter saying whether qualified certificates and
 * a QSCD are required and, when known, which authority key identifier to match. The flags come
 * from one of three sources: local settings when the session is inactive, the portal's transaction
 * info when the API supports it, or launch arguments mixed with settings otherwise. Progress and
 * status messages go through TaskDecorator, and failures are shown to the user and rethrown to the
 * task.
 */
package com.brisarex.dortara.webclient.ui.main;

import com.brisarex.dortara.esigner.ws.DortaRaPortalApi;
import com.brisarex.dortara.esigner.ws.DortaRaPortalApiFactory;
import com.brisarex.dortara.esigner.ws.model.TransactionInfoAgnostic;
import com.brisarex.dortara.webclient.AppResources;
import com.brisarex.dortara.webclient.models.AppArguments;
import com.brisarex.dortara.webclient.models.CertificateFilterModel;
import com.brisarex.dortara.webclient.settings.DortaRaWebClientSettings;
import com.brisarex.dortara.webclient.ui.TaskDecorator;

import java.util.Objects;
import java.util.ResourceBundle;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

class GetCertificateFilterTask extends TaskDecorator<CertificateFilterModel> {
    private static final XLogger log = XLoggerFactory.getXLogger(GetCertificateFilterTask.class);

    private final ResourceBundle resourceBundle;
    private final SignatureTransactionSession session;
    private final DortaRaWebClientSettings settings;

    public GetCertificateFilterTask(SignatureTransactionSession session,
                                    DortaRaWebClientSettings settings) {
        // Both collaborators are required; construction fails with NullPointerException if either
        // is null.
        Objects.requireNonNull(settings, "Parameter `settings` could not be null");
        Objects.requireNonNull(session, "Parameter `session` could not be null");
        log.info("GetCertificateFilterTask");
        resourceBundle = AppResources.getResources();

        this.settings = settings;
        this.session = session;
    }

    /*
     * Invoked when the Task is executed, the call method must be overridden and
     * implemented by subclasses. The call method is invoked on the background
     * thread.
     */
    @Override
    protected CertificateFilterModel call() throws Exception {

        updateProgress(0D, 1D);
        updateMessage(MainController.msg_type.info, resourceBundle.getString("transaction_info_task_getting_information"));
        try {
            CertificateFilterModel result = new CertificateFilterModel();

            AppArguments arguments = session.getArguments();
            // An inactive session needs no portal: the filter comes wholly from settings and the
            // authority key identifier stays unset.
            if (!session.isActive()) {
                result.setFlagQc(settings.isUseQualifiedCertificates());
                result.setFlagQscd(settings.isUseQscd());
                return result;
            }

            final DortaRaPortalApi api = DortaRaPortalApiFactory.createDortaRaPortalApi(arguments);
            // Read before the branch but used only in the fallback at the end; the fallback treats
            // a null value as an absent argument.
            Boolean argQc = arguments.getBoolean(AppArguments.Argument.AllowUnqualifiedCertificates);

            // check if api support transaction info
            if (api.isTransactionInfoSupported()) {
                // request for getting transaction info
                final TransactionInfoAgnostic transactionInfo;
                try {
                    // A failure here is logged and shown as a server error, then rethrown; if it
                    // is an Exception, the outer catch then replaces that message with the general
                    // error.
                    transactionInfo = api.transactionInfo();
                } catch (Throwable e) {
                    log.error("Error during getting certificate filter application: ", e);
                    updateMessage(MainController.msg_type.error, resourceBundle.getString("error_serverCommunication"));
                    throw e;
                }

                // The server's answer overrides both settings and launch arguments, and only this
                // path fills in the authority key identifier.
                result.setFlagQc(transactionInfo.getFlagQc());
                result.setFlagQscd(transactionInfo.getFlagQscd());
                result.setAuthorityKeyIdentifier(transactionInfo.getAuthorityKeyIdentifier());

                return result;
            }

            // The argument allows unqualified certificates, so it is inverted: true gives flagQc
            // false, false gives flagQc true, and null falls back to the settings value.
            result.setFlagQc(argQc == null ? settings.isUseQualifiedCertificates() : !argQc);
            // In this fallback path the QSCD requirement comes only from settings, never from the
            // launch arguments.
            result.setFlagQscd(settings.isUseQscd());

            return result;
        } catch (Exception ex) {
            // Any Exception from the steps above, portal creation included, ends with the general
            // error message before being rethrown to the task.
            updateMessage(MainController.msg_type.error, resourceBundle.getString("dialog_errorGeneralMessage"));
            throw ex;
        } finally {
            // Runs on every exit, so progress reaches 1 whether a filter was returned or an
            // exception escaped.
            updateProgress(1D, 1D);
        }
    }
}
