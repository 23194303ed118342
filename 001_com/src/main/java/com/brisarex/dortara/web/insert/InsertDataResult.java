/*
 * Mutable pair of a result code and an error text, extended by the certificate, schema and
 * transformation results; the no-argument constructor leaves both null.
 */
package com.brisarex.dortara.web.insert;

/**
 * Outcome of inserting data (forms, schemas, transformations, certificates) into the database.
 */
public class InsertDataResult {

  /**
   * In the subclasses, the simple name InsertResult resolves to this inherited nested enum, not to
   * the generic top-level InsertResult class in the same package.
   */
  public enum InsertResult {
    OK, ERROR, ERROR_INVALID_PARAMETERS, SERVICE_IS_NOT_INIT
  }

  private InsertResult result;
  private String error;

  public InsertDataResult() {
  }

  public InsertDataResult(InsertResult result, String error) {
    this.result = result;
    this.error = error;
  }

  public InsertResult getResult() {
    return result;
  }

  public void setResult(InsertResult result) {
    this.result = result;
  }

  public String getError() {
    return error;
  }

  public void setError(String error) {
    this.error = error;
  }
}
