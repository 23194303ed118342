/*
 * Holds the rows of the signature details window as an observable model.
 */
package com.brisarex.dortara.app.implementations.models;

import com.brisarex.components.mvcpattern.BaseObservableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The signatures shown in the signature details window, one row per signature.
 */
public class SignaturesModel extends BaseObservableModel {

  private final List<SignatureVerificationModel> rows;

  public SignaturesModel(List<SignatureVerificationModel> rows) {
    this.rows = rows;
  }

  /**
   * Copies the given list, so later changes to the caller's list do not reach the model; the
   * constructor keeps its list without copying.
   */
  public static SignaturesModel fromList(List<SignatureVerificationModel> signatures) {
    return new SignaturesModel(new ArrayList<>(signatures));
  }

  public List<SignatureVerificationModel> getRows() {
    return rows;
  }
}
