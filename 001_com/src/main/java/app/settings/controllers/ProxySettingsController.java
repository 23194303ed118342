/*
 * Carries the proxy screen's actions: a connection test, save and cancel. The filter installed in
 * the constructor checks server, protocol, port and user name in that order, and applySettings
 * calls it directly before testing. For the test, applySettings sets a process-wide default
 * Authenticator, and a finally block resets it to empty credentials so later connections do not
 * keep what was entered. saveSettings stops when the inherited validate() returns null; otherwise
 * it saves the returned model and closes the window.
 */
package app.settings.controllers;

import app.bundles.StringBundles;
import com.brisarex.components.mvcpattern.ControlledView;
import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.components.mvcpattern.ValidatedMvcController;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.NetworkConnectionSettings;
import com.brisarex.networking.BaseHttpTransport;
import com.brisarex.dortara.app.settings.interfaces.ProxySettingsInterface;
import com.brisarex.dortara.app.settings.models.ProxySettingsModel;
import com.brisarex.dortara.app.settings.views.ProxySettingsPanel;
import com.brisarex.dortara.app.utils.AppSetup;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.brisarex.dortara.app.utils.UiUtils;

import java.awt.Component;
import java.math.BigInteger;
import java.net.Authenticator;
import java.net.PasswordAuthentication;

import joptsimple.internal.Strings;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Controller for viewing and editing proxy server settings.
 * <p>
 * The user can test whether the application is able to connect to the configured proxy server.
 * <p>
 * Controller filters out incomplete user inputs.
 *
 */

@SuppressWarnings({ "unchecked", "rawtypes", "serial" })
public class ProxySettingsController extends ValidatedMvcController {
    private static final Logger log = LogManager.getLogger(ProxySettingsController.class);

    /**
     * Default constructor. Allows filtering out incorrect data in POJO.
     */
    public ProxySettingsController() {
        super();
        setFilter(item -> {

            final ProxySettingsInterface model = (ProxySettingsInterface) item;
            // The server must be non-null and non-empty, so a string of spaces still passes.
            boolean serverValid = !Strings.isNullOrEmpty(model.getServer2());
            boolean protocolValid = model.getProxyProtocol() != null;
            // The port must be present and at least 1; 0 and negative values fail.
            boolean portValid = model.getPort2() != null && model.getPort2().intValue() > 0;
            // A user name is required only when login is required.
            boolean userNameValid = !(model.isLoginRequired2() && Strings.isNullOrEmpty(model.getUserName2()));

            // The checks report in a fixed order, and only the first failure is shown.
            if (!serverValid) {
                MessageDialogs.showError((Component) getView(), app.bundles.StringBundles.errorStrings.proxyServer());
                return false;
            }
            if (!protocolValid) {
                MessageDialogs.showError((Component) getView(), app.bundles.StringBundles.errorStrings.proxyConnectionProtocol());
                return false;
            }
            if (!portValid) {
                MessageDialogs.showError((Component) getView(), app.bundles.StringBundles.errorStrings.proxyPort());
                return false;
            }
            if (!userNameValid) {
                MessageDialogs.showError((Component) getView(), app.bundles.StringBundles.errorStrings.proxyUserName());
                return false;
            }
            return true;
        });
    }

    /**
     * Return a copy of the settings displayed in the view.
     */
    protected ProxySettingsModel createViewModel(ProxySettingsPanel panel) {
        ProxySettingsModel model = (ProxySettingsModel) ProxySettingsModel.copySettings(panel.viewModel,
                new ProxySettingsModel());
        return model;
    }

    /**
     * Determine whether the application is able to connect to the configured proxy server.
     */
    @SuppressWarnings("unchecked")
    public void applySettings() {
        ProxySettingsInterface model = ((ProxySettingsPanel) getView()).viewModel;
        // Invalid input stops the test after the filter has shown its error.
        if (!getFilter().test(model))
            return;

        boolean success;
        try {
            // Authenticator.setDefault is JVM-wide, so these credentials apply to every connection
            // in the process until the finally block resets them.
            if (model.isLoginRequired2()) {
                Authenticator.setDefault(new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        // The credentials are read from the live view model each time
                        // authentication is requested; getPassword2() is expected to be non-null
                        // here.
                        return new PasswordAuthentication(model.getUserName2(), model.getPassword2().toCharArray());
                    }
                });
            } else {
                Authenticator.setDefault(new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication("", new char[0]);
                    }
                });
            }

            // User name and password are blanked when login is not required, in the same way as
            // the Authenticator choice above.
            NetworkConnectionSettings connectionSettings = new NetworkConnectionSettings();
            connectionSettings.setConnectionType(model.getProxyProtocol().toNetworkConnectionType());
            connectionSettings.setAddress(model.getServer2());
            connectionSettings.setPort(BigInteger.valueOf(model.getPort2()));
            connectionSettings.setUserName(model.isLoginRequired2() ? model.getUserName2() : "");
            connectionSettings.setPassword(model.isLoginRequired2() ? model.getPassword2() : "");
            // If this throws, the exception leaves the method after the finally block, so the
            // result dialogs below run only after a test that completed.
            success = AppSetup.isReachableThroughProxy(BaseHttpTransport.makeProxyObject(connectionSettings).get());
        } finally {
            // Runs on both success and exception, putting back an Authenticator that supplies
            // empty credentials.
            Authenticator.setDefault(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication("", new char[0]);
                }
            });

        }
        if (success) {
            MessageDialogs.showInformation((Component) getView(), app.bundles.StringBundles.infoStrings.internetConnectionSuccessful());
        } else {
            MessageDialogs.showError((Component) getView(), app.bundles.StringBundles.infoStrings.internetConnectionError());
        }
    }

    /**
     * Saves the proxy settings shown in the view when they pass the checks, and closes the window.
     */
    public void saveSettings() {
        ProxySettingsModel model = (ProxySettingsModel) validate();
        // Null means the model did not pass, so nothing is saved and the window stays open.
        if (model == null)
            return;
        model.save();
        MessageDialogs.showInformation((Component) getView(), app.bundles.StringBundles.infoStrings.confirmAppRestartAfterProxySettings());
        UiUtils.closeContainingWindow((Component) getView());
    }

    public void cancelSettings() {
        UiUtils.closeContainingWindow((Component) getView());
    }

    /**
     * Initialize a new model from the view and returns the model.
     */
    @Override
    protected ObservableModel loadModel(ControlledView view) {
        return createViewModel((ProxySettingsPanel) view);
    }
}
