package com.brisarex.dortara.qsigncommons.exceptions;

/**
 * User error caused by a failing web service.
 */
public class DortaRaWebServiceUserException extends DortaRaUserException {

  public DortaRaWebServiceUserException(String message, String detailedMessage) {
    super(message, detailedMessage);
  }
}
