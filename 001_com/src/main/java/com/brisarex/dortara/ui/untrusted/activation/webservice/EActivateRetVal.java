package com.brisarex.dortara.ui.untrusted.activation.webservice;

/**
 * Outcome of an activation through the activation web service.
 */
public enum EActivateRetVal {
  /**
   * Names must match the service's return text exactly, because AppActivator looks them up with
   * valueOf.
   */
  OK,
  PRODUCT_KEY_ALREADY_USED,
  CANNOT_PARSE_REGISTRATION_CODE,
  INVALID_PRODUCT_KEY,
  SERVER_ERROR,
  UNKNOWN_ERROR
}
