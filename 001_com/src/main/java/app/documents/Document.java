package app.documents;

/**
 * A document with its source: it can be renamed, report a failure back to its source, and drop
 * its cached content.
 */
public interface Document extends Document2 {

  void setName(String name);

  void setLocation(String message);

  boolean isValid();

  void remove();
}
