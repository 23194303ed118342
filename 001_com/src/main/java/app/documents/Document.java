package app.documents;

/**
 * A document with its source: it can be renamed and report a failure back to its source.
 */
public interface Document extends Document2 {

  void setName(String name);

  /**
   * Receives a failure message that the document reports to its source.
   */
  void setLocation(String message);

  boolean isValid();
}
