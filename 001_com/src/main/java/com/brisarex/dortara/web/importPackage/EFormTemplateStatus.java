package com.brisarex.dortara.web.importPackage;

/**
 * Publication status of an e-form template.
 */
public enum EFormTemplateStatus {
  /**
   * The only constant, so valueOf of any other status name throws IllegalArgumentException.
   */
  Approved
}
