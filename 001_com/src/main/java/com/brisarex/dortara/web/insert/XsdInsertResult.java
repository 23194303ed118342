package com.brisarex.dortara.web.insert;

/**
 * Outcome of inserting an XML schema; id is the database id of the stored record.
 */
public class XsdInsertResult extends InsertDataResult {
  private Integer id;

  public XsdInsertResult() {
  }

  /**
   * Here InsertResult means the inherited enum, which shadows this package's generic InsertResult
   * class.
   */
  public XsdInsertResult(InsertResult result, String error) {
    super(result, error);
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }
}
