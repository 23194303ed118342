package com.brisarex.dortara.app.interfaces.models;

import app.documents.Document2;
import com.brisarex.components.mvcpattern.ObservableModel;
import com.google.common.base.Optional;

/**
 * Model of the main window: the document currently open, absent when none is.
 */
public interface DocumentHolder extends ObservableModel {

  /**
   * Guava Optional: use Optional.absent(), never null, when no document is open.
   */
  Optional<Document2> getDocument();

  void setDocument(Optional<Document2> document);
}
