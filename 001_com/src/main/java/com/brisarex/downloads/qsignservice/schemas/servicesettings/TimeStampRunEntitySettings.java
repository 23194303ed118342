/*
 * Holds the timestamp worker thread count and a list of server entries, each a TimeStampToken
 * bound from a repeated tsServerInfo element.
 */
package com.brisarex.downloads.qsignservice.schemas.servicesettings;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the timestamp worker group.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TimeStampRunEntitySettings", propOrder = { "threadCount", "tsServerInfo" })
public class TimeStampRunEntitySettings {

  protected Integer threadCount;
  protected List<TimeStampToken> tsServerInfo;

  public Integer getThreadCount() {
    return threadCount;
  }

  public void setThreadCount(Integer value) {
    this.threadCount = value;
  }

  public List<TimeStampToken> getTsServerInfo() {
    // Created lazily and with no setter: callers add servers to this live list, and absent
    // elements give an empty list rather than null.
    if (tsServerInfo == null) {
      tsServerInfo = new ArrayList<>();
    }
    return tsServerInfo;
  }
}
