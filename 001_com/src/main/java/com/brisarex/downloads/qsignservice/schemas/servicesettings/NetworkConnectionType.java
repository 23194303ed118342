package com.brisarex.downloads.qsignservice.schemas.servicesettings;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * How the service reaches the network: directly, through an HTTP proxy or through a SOCKS proxy.
 */
@XmlType(name = "NetworkConnectionType")
@XmlEnum
public enum NetworkConnectionType {

  DIRECT,
  HTTP,
  SOCKET;

  public String value() {
    return name();
  }

  /**
   * valueOf is case-sensitive. It throws IllegalArgumentException for an unknown name and
   * NullPointerException for null.
   */
  public static NetworkConnectionType fromValue(String v) {
    return valueOf(v);
  }
}
