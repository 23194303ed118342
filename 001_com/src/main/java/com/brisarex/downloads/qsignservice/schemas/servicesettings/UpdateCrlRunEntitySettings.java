/*
 * Holds the CRL refresh settings: an optional thread count and an optional refresh time in
 * seconds, both bound by JAXB and null when absent.
 */
package com.brisarex.downloads.qsignservice.schemas.servicesettings;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Settings of the CRL refresh thread.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UpdateCrlRunEntitySettings", propOrder = { "threadCount", "refreshTimeSec" })
public class UpdateCrlRunEntitySettings {

  protected Integer threadCount;
  // No default is applied here, so a missing element leaves null for the caller to handle.
  protected Integer refreshTimeSec;

  public Integer getThreadCount() {
    return threadCount;
  }

  public void setThreadCount(Integer value) {
    this.threadCount = value;
  }

  public Integer getRefreshTimeSec() {
    return refreshTimeSec;
  }

  public void setRefreshTimeSec(Integer value) {
    this.refreshTimeSec = value;
  }
}
