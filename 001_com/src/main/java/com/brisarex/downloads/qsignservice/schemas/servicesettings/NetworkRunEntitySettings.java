/*
 * Groups the network worker settings that JAXB binds from XML: an optional thread count, connect
 * and read timeouts, and a nested proxy block read through NetworkConnectionSettings.
 */
package com.brisarex.downloads.qsignservice.schemas.servicesettings;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Settings of the network worker group: timeouts (ms) and proxy.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NetworkRunEntitySettings", propOrder = { "threadCount", "connectTimeout", "readTimeout", "proxy" })
public class NetworkRunEntitySettings {

  protected Integer threadCount;
  // Both timeouts are primitive ints, so an absent element leaves 0 rather than null, unlike the
  // boxed threadCount, which stays null.
  protected int connectTimeout;
  protected int readTimeout;
  // Null when no proxy element is given.
  protected NetworkConnectionSettings proxy;

  public Integer getThreadCount() {
    return threadCount;
  }

  public void setThreadCount(Integer value) {
    this.threadCount = value;
  }

  public int getConnectTimeout() {
    return connectTimeout;
  }

  public void setConnectTimeout(int value) {
    this.connectTimeout = value;
  }

  public int getReadTimeout() {
    return readTimeout;
  }

  public void setReadTimeout(int value) {
    this.readTimeout = value;
  }

  public NetworkConnectionSettings getProxy() {
    return proxy;
  }

  public void setProxy(NetworkConnectionSettings value) {
    this.proxy = value;
  }
}
