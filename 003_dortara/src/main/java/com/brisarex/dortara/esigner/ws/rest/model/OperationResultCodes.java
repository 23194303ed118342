package com.brisarex.dortara.esigner.ws.rest.model;

/**
 * Values of operation_result in the portal responses
 */
public enum OperationResultCodes {
  /**
   * The constant names are the JSON text. valueOf throws IllegalArgumentException for any other
   * operation_result.
   */
  OK,
  ERROR
}
