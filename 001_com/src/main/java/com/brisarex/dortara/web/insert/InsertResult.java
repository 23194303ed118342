package com.brisarex.dortara.web.insert;

/**
 * The stored value of an insert, or the error that stopped it.
 */
public class InsertResult<T> {
  /**
   * Not the InsertDataResult.InsertResult enum of the same simple name; qualify one of them where
   * both are used.
   */
  private final T value;
  private final String error;

  public InsertResult(T value, String error) {
    this.value = value;
    this.error = error;
  }

  /**
   * Decided by error alone: a non-null value with an error still counts as failed.
   */
  public boolean hasError() {
    return error != null;
  }

  public T getValue() {
    return value;
  }

  public String getError() {
    return error;
  }
}
