/*
 * Holds one proxy configuration that JAXB fills field by field from XML in the order
 * connectionType, address, port, userName, password, nonProxyHosts. The accessors pass values
 * through unchanged, except the port, which is stored as the schema's BigInteger and read back as
 * an Integer.
 */
package com.brisarex.downloads.qsignservice.schemas.servicesettings;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

/**
 * Proxy settings of the network worker group.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NetworkConnectionSettings", propOrder = { "connectionType", "address", "port", "userName", "password", "nonProxyHosts" })
public class NetworkConnectionSettings {

  // Null when the element is absent; otherwise one of DIRECT, HTTP or SOCKET.
  protected NetworkConnectionType connectionType;
  protected String address;
  protected BigInteger port;
  protected String userName;
  protected String password;
  protected String nonProxyHosts;

  public NetworkConnectionType getConnectionType() {
    return connectionType;
  }

  public void setConnectionType(NetworkConnectionType value) {
    this.connectionType = value;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String value) {
    this.address = value;
  }

  /**
   * The port as an int value (callers hand it to sockets), or null when not set.
   */
  public Integer getPort() {
    // BigInteger.intValue keeps only the low 32 bits, so 4294967297 reads back as 1, while a
    // normal port such as 8080 passes through unchanged.
    return port == null ? null : port.intValue();
  }

  public void setPort(BigInteger value) {
    this.port = value;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String value) {
    this.userName = value;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String value) {
    this.password = value;
  }

  public String getNonProxyHosts() {
    return nonProxyHosts;
  }

  public void setNonProxyHosts(String value) {
    this.nonProxyHosts = value;
  }
}
