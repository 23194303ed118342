/*
 * Signs a precomputed document hash with a certificate held in memory, instead of sending whole
 * documents to the sign service. The certificate is encoded once, in the constructor. The
 * single-document path hands that encoding, together with the document's hash, to the hash signer
 * and converts the hash response into the common SignResponse. Signing several documents at once
 * throws UnsupportedOperationException.
 */
package signing4;

import app.conversion.ConversionWebServiceDocument;
import app.documents.Document2;
import app.forms.HashSigner;
import com.brisarex.dortara.x509.CertificateHolder;
import signing.Signer;

import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.web.sign.SignHashResponse;
import com.brisarex.dortara.web.sign.SignHashResult;
import com.brisarex.dortara.web.sign.SignResponse;
import com.brisarex.dortara.web.sign.SignResult;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.List;

public class CertificateSigner implements Signer {

    private final CertificateHolder certificate;
    private final byte[] certificateData;


    public static Signer create(final CertificateHolder cert) {
        return new CertificateSigner(cert);
    }

    public CertificateSigner(final CertificateHolder cert) {
        try {
            this.certificate = cert;
            // Encoding happens at construction, so a certificate that fails to encode raises a
            // runtime exception there rather than during signing.
            this.certificateData = cert.getEncoded();
        } catch (final IOException ex) {
            throw new DortaRaRuntimeException("Nastala chyba pri dekódovaní certifikátu.", ex);
        }
    }

    @Override
    public SignResponse createSigner(final Document2 doc, final TokenLoginManager tokenLogin) {
        Preconditions.checkNotNull(doc);
        // The hash is fetched through ConversionWebServiceDocument, so any other document type
        // fails with IllegalArgumentException, and a null document fails with
        // NullPointerException.
        Preconditions.checkArgument(doc instanceof ConversionWebServiceDocument);
        final ConversionWebServiceDocument cdoc = (ConversionWebServiceDocument) doc;
        return toSignResult(HashSigner.getInstance().signHash(certificateData, cdoc.fetchDocumentHash(), tokenLogin));
    }

    @Override
    public SignResponse createSigner(final List<Document2> doc, final TokenLoginManager tokenLogin) {
        throw new UnsupportedOperationException();
    }

    private SignResponse toSignResult(final SignHashResponse hashResponse) {
        // Only the OK result has a mapping, so any other hash result becomes a null result in the
        // response. The request id is always null.
        final ImmutableMap<SignHashResult, SignResult> map = ImmutableMap.<SignHashResult, SignResult>builder()
                .put(SignHashResult.OK, SignResult.OK)
                .build();
        final SignResponse result = new SignResponse();
        result.setSignedDocument(hashResponse.getSignedDocument());
        result.setRequestId(null);
        result.setMessage(hashResponse.getMessage());
        result.setResult(map.get(hashResponse.getResult()));
        return result;
    }
}
