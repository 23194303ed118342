package requestapi;

import com.brisarex.model.document.DocumentInfo;

import java.util.List;

/**
 * Request for the digest of the data to be signed.
 */
public interface CalculateDigestRequestInterface extends Authenticable {

  /**
   * Each listed document is digested; an empty list gives no digests.
   */
  List<DocumentInfo> getDocuments();
}
