package requestapi;

import app.container.SigningContext;

import com.brisarex.model.document.DocumentInfo;

import java.util.List;

/**
 * Request to sign documents. getCertificateProvider/getAuthentication and
 * getSignatureValue/getSignature are two names for the same value; an implementation overrides one
 * name of each pair.
 */
public interface SignDocumentRequestInterface extends Authenticable {

  List<DocumentInfo> getDocuments();

  /**
   * Both pairs below delegate both ways; overriding neither name of a pair recurses until
   * StackOverflowError.
   */
  default SigningContext getCertificateProvider() {
    return getAuthentication();
  }

  default SigningContext getAuthentication() {
    return getCertificateProvider();
  }

  /**
   * A signature value that comes with the request; null when the token has to sign.
   */
  default byte[] getSignatureValue() {
    // Non-null means the token is skipped for signing; null means the token signs.
    return getSignature();
  }

  default byte[] getSignature() {
    return getSignatureValue();
  }
}
