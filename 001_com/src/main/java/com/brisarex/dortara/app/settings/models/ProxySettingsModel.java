/*
 * Edits the proxy server settings. The constructor copies server, protocol, port, login flag, user
 * name and password from the user preferences into public fields, the setters change only those
 * fields, and save writes them back. save also switches the common connection type to
 * PROXY_SERVER. It copies address, port, credentials and the SOCKS or HTTP type into the service
 * settings' network proxy entry. It then persists both stores and asks a running dispatcher to
 * reload.
 */
package com.brisarex.dortara.app.settings.models;

import app.enums.NetworkConnectionProtocol;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.NetworkConnectionSettings;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.NetworkConnectionType;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.NetworkRunEntitySettings;
import com.brisarex.dortara.app.settings.generated.UserPreferences;
import com.brisarex.dortara.app.settings.interfaces.ProxySettingsInterface;
import com.brisarex.dortara.app.settings.interfaces.SettingsModelInterface;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import dispatcher.DortaRaDispatcher;

import java.math.BigInteger;

public class ProxySettingsModel extends AbstractPreferencesModel implements ProxySettingsInterface {

    /**
     * Defaults that the constructor replaces with the stored proxy values.
     */
    public String server = "";
    public NetworkConnectionProtocol proxyProtocol = NetworkConnectionProtocol.HTTP;
    public Integer port = 0;
    public boolean loginRequired = false;
    public String userName = "";
    public String password = "";

    /**
     * Expects the preferences to hold a proxy settings object; values are read from it once, so
     * later changes to the preferences are not seen until a new model is built.
     */
    public ProxySettingsModel() {
        super();
        // load proxy settings from user preferences
        this.server = preferences.getProxySettings().getServer();
        // The stored protocol is an id that NetworkConnectionProtocol.fromId turns back into the
        // enum; save writes it again with getId2().
        this.proxyProtocol = NetworkConnectionProtocol.fromId(preferences.getProxySettings().getConnectionProtocol());
        this.port = preferences.getProxySettings().getPort();
        this.loginRequired = preferences.getProxySettings().isLoginRequired();
        this.userName = preferences.getProxySettings().getUserName();
        this.password = preferences.getProxySettings().getPassword();
    }


    @Override
    public String getServer2() {
        return server;
    }

    @Override
    public NetworkConnectionProtocol getProxyProtocol() {
        return proxyProtocol;
    }

    @Override
    public Integer getPort2() {
        return port;
    }

    @Override
    public boolean isLoginRequired2() {
        return loginRequired;
    }

    @Override
    public String getUserName2() {
        return userName;
    }

    @Override
    public String getPassword2() {
        return password;
    }

    @Override
    public void setServer2(String value) {
        this.server = value;
    }

    @Override
    public void setProxyProtocol(NetworkConnectionProtocol value) {
        this.proxyProtocol = value;
    }

    @Override
    public void setPort2(Integer value) {
        this.port = value;
    }

    @Override
    public void setLoginRequired2(Boolean value) {
        this.loginRequired = value;
    }

    @Override
    public void setUserName2(String value) {
        this.userName = value;
    }

    @Override
    public void setPassword2(String value) {
        this.password = value;
    }


    @Override
    public void save() {
        // The fields are written into the preferences before super.save() so that the persisted
        // file holds them.
        preferences.getProxySettings().setServer(server);
        preferences.getProxySettings().setConnectionProtocol(proxyProtocol.getId2());
        preferences.getProxySettings().setPort(port);
        preferences.getProxySettings().setLoginRequired(loginRequired);
        preferences.getProxySettings().setUserName(userName);
        preferences.getProxySettings().setPassword(password);

        super.save();

        //set active connection to proxy
        UserPreferences.CommonSettings commonSettings = AppSettingsAccessor.getUserPreferences().getCommonSettings();
        if(commonSettings == null) {
            commonSettings = new UserPreferences.CommonSettings();
            preferences.setCommonSettings(commonSettings);
        }

        // Saving proxy settings also makes the proxy the active connection type, stored as the
        // PROXY_SERVER ordinal, and the preferences are saved again to keep that change.
        commonSettings.setConnectionType(SettingsModelInterface.CONNECTION_TYPE.PROXY_SERVER.ordinal());
        AppSettingsAccessor.saveUserPreferences();

        //apply proxy stuff
        NetworkRunEntitySettings networkRunEntitySettings = AppSettingsAccessor.getServiceSettings().getNetworkRunEntitySettings();
        NetworkConnectionSettings proxySettings;

        // Reuses the existing proxy entry so that fields not set here keep their values; otherwise
        // a new entry is created and attached below.
        if (networkRunEntitySettings.getProxy() != null) {
            proxySettings = networkRunEntitySettings.getProxy();
        } else {
            proxySettings = new NetworkConnectionSettings();
        }

        proxySettings.setAddress(server);
        proxySettings.setPassword(password);
        // The service settings hold the port as a BigInteger, so the Integer value is converted
        // here.
        proxySettings.setPort(BigInteger.valueOf(port));
        proxySettings.setUserName(userName);

        // Any protocol other than SOCKS maps to HTTP; the login flag is kept only in the user
        // preferences, and the service entry gets just the credentials.
        if(NetworkConnectionProtocol.SOCKS.equals(proxyProtocol)) {
            proxySettings.setConnectionType(NetworkConnectionType.SOCKET);
        } else {
            proxySettings.setConnectionType(NetworkConnectionType.HTTP);
        }

        networkRunEntitySettings.setProxy(proxySettings);
        AppSettingsAccessor.saveServiceSettings();

        // The dispatcher reloads only when peekInstance returns one.
        if(DortaRaDispatcher.peekInstance() != null) {
            DortaRaDispatcher.peekInstance().reloadSettings();
        }

    }

    /**
     * Copies all six values from source to target through the interface, reading source only, and
     * returns target so the call can be chained.
     */
    public static ProxySettingsInterface copySettings(ProxySettingsInterface source, ProxySettingsInterface target) {
        target.setLoginRequired2(source.isLoginRequired2());
        target.setPassword2(source.getPassword2());
        target.setPort2(source.getPort2());
        target.setServer2(source.getServer2());
        target.setProxyProtocol(source.getProxyProtocol());
        target.setUserName2(source.getUserName2());


        return target;
    }
}
