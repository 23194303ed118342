package documents;

import com.brisarex.document.DocumentFactory;
import com.brisarex.document.DocumentFormatDetector;
import com.brisarex.document.DocumentOptions;
import com.brisarex.model.document.SignedDocument;

/**
 * Checks the content of a signed document with the format detector for its MIME type (or, when
 * the type is unknown, its file extension). A format without a detector fails the check.
 */
public final class DocumentChecker {

  private DocumentChecker() {
  }

  public static DocumentOptions checkDocument(String name, String mimeType, byte[] data) {
    DocumentFactory factory = new DocumentFactory();
    // The MIME type decides first; the file name is only a fallback and is skipped when null.
    DocumentFormatDetector detector = factory.forMimeType(mimeType);
    if (detector == null && name != null) {
      detector = factory.forFileExtension(name);
    }
    if (detector == null) {
      return new DocumentOptions(false, false, "Unsupported document format: " + (mimeType != null ? mimeType : name));
    }
    // The format is checked before the content, so an unknown format with null data reports the
    // format.
    if (data == null) {
      return new DocumentOptions(false, false, "Document has no content");
    }
    return detector.validate(data);
  }

  public static DocumentOptions checkSignedDocument(SignedDocument document) {
    // document must not be null; each of its fields may be.
    return checkDocument(document.getName(), document.getMimeType(), document.getContent());
  }
}
