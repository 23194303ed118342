package app.controllers;

import app.documents.Document2;

import java.util.function.Consumer;

/**
 * Supplies the listener that is told which document a view should show.
 */
public interface DocumentListenerProvider {

  /**
   * May return null; SignHelper then skips telling the view.
   */
  Consumer<Document2> getDocumentListener();
}
