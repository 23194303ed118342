package com.brisarex.dortara.web.insert;

/**
 * Outcome of inserting an XSLT transformation; id is the database id of the stored record.
 */
public class XsltInsertResult extends InsertDataResult {
  private Integer id;

  public XsltInsertResult() {
  }

  /**
   * Here InsertResult means the inherited enum, which shadows this package's generic InsertResult
   * class.
   */
  public XsltInsertResult(InsertResult result, String error) {
    super(result, error);
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }
}
