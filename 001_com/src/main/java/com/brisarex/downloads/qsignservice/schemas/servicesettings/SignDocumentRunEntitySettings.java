/*
 * Holds a single optional thread count for the sign-document worker group, bound by JAXB from one
 * threadCount element.
 */
package com.brisarex.downloads.qsignservice.schemas.servicesettings;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Settings of the sign-document worker group.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignDocumentRunEntitySettings", propOrder = { "threadCount" })
public class SignDocumentRunEntitySettings {

  // Boxed, so null means the element was absent rather than zero.
  protected Integer threadCount;

  public Integer getThreadCount() {
    return threadCount;
  }

  public void setThreadCount(Integer value) {
    this.threadCount = value;
  }
}
