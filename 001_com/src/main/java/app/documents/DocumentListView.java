package app.documents;

import java.awt.Component;
import java.util.List;

import com.google.common.base.Optional;

/**
 * A main-window panel that holds the documents the user works on (verify, batch, multi-document
 * and integrity signing).
 */
public interface DocumentListView {

  void setDocuments(List<Document2> documents);

  /**
   * Absent when no document is selected.
   */
  Optional<Document2> getSelectedDocument();

  /**
   * Lets the user pick the documents again.
   */
  void reload();

  Component getView();
}
