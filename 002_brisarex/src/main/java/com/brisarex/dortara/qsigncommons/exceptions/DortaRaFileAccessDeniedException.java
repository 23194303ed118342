package com.brisarex.dortara.qsigncommons.exceptions;

/**
 * A file could not be read or written because access to it was denied.
 */
public class DortaRaFileAccessDeniedException extends DortaRaRuntimeException {

  public DortaRaFileAccessDeniedException(String message, Throwable cause) {
    super(message, cause);
  }
}
