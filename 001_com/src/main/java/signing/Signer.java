package signing;

import app.documents.Document2;

import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.web.sign.SignResponse;

import java.util.List;

/**
 * Signs documents with the token behind the given login manager.
 */
public interface Signer {

	/**
	 * Signs one document and returns its signed form.
	 */
	SignResponse createSigner(Document2 document, TokenLoginManager tokenLogin);

	/**
	 * Signs several documents into one container.
	 */
	SignResponse createSigner(List<Document2> documents, TokenLoginManager tokenLogin);
}
