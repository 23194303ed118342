package app.documents;

import java.io.File;
import com.google.common.base.Optional;

/**
 * Read side of a document that is opened, shown, verified or signed.
 */
public interface Document2 {

  String getName();

  /** Name used when the document is saved. */
  default String getName2() {
    // Defaults to getName; override when the saved name differs.
    return getName();
  }

  /** Name used to tell the document's format (by its extension). */
  default String getFileName() {
    // Defaults to getName, so the name's extension decides the format.
    return getName();
  }

  String getDisplayName();

  String getHash();

  byte[] getData();

  String getType();

  File getFile();

  boolean isSigned();

  /** Drops the cached content and temp file; they are loaded again on the next use. */
  void remove();

  /** Stores the signed content as the document's output and returns it as a document. */
  Optional<Document> withSignature(byte[] content, String outputFileName);
}
