/*
 * Observable model for proxy server settings: server, protocol, port, login flag, user name and
 * password, each with a getter and a setter. ProxySettingsModel implements it, and
 * ProxySettingsModel.copySettings moves all six values between two instances.
 */
package com.brisarex.dortara.app.settings.interfaces;

import app.enums.NetworkConnectionProtocol;
import com.brisarex.components.mvcpattern.ObservableModel;

public interface ProxySettingsInterface extends ObservableModel {
    public String getServer2();
    public NetworkConnectionProtocol getProxyProtocol();
    public Integer getPort2();
    public boolean isLoginRequired2();
    public String getUserName2();
    public String getPassword2();

    public void setServer2(String value);
    public void setProxyProtocol(NetworkConnectionProtocol value);
    public void setPort2(Integer value);
    public void setLoginRequired2(Boolean value);
    public void setUserName2(String value);
    public void setPassword2(String value);

}
