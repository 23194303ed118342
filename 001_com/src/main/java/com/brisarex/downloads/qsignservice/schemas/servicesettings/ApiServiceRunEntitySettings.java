/*
 * Settings block bound by JAXB through its single field, holding only a thread count; a missing
 * threadCount element leaves it null, so readers get null rather than a number.
 */
package com.brisarex.downloads.qsignservice.schemas.servicesettings;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Settings of the DortaRa API worker group.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ApiServiceRunEntitySettings", propOrder = { "threadCount" })
public class ApiServiceRunEntitySettings {

  protected Integer threadCount;

  public Integer getThreadCount() {
    return threadCount;
  }

  public void setThreadCount(Integer value) {
    this.threadCount = value;
  }
}
