package com.brisarex.dortara.qsigncommons.exceptions;

/**
 * A state the code does not expect to reach.
 */
public class DortaRaUnexpectedException extends DortaRaRuntimeException {

  public DortaRaUnexpectedException(String message) {
    super(message);
  }
}
