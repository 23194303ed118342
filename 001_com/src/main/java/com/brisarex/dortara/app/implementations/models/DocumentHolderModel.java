/*
 * Holds an optional document in an observable model, exposed through the DocumentHolder interface.
 * The document starts absent, so callers test presence instead of checking for null.
 */
package com.brisarex.dortara.app.implementations.models;

import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.dortara.app.interfaces.models.DocumentHolder;
import com.google.common.base.Optional;
import app.documents.Document2;

public class DocumentHolderModel extends BaseObservableModel implements DocumentHolder {
  private Optional<Document2> document = Optional.absent();

  @Override
  public Optional<Document2> getDocument() {
    return document;
  }

  @Override
  public void setDocument(Optional<Document2> document) {
    this.document = document;
  }
}
