/*
 * Document held by a remote SOAP document provider. On first access to its name, MIME type, data
 * or type, it fetches the whole document by id with the token, and the response is cached until
 * remove(). withSignature uploads the signed bytes under the owner id, and setLocation reports a
 * signing failure to the same service. Each call builds a new port from the bundled WSDL and
 * points it at the configured endpoint.
 */
package app.conversion;

import com.brisarex.dortara.qsigncommons.Mimetypes;
import com.brisarex.dortara.wsclient.DocumentProvider;
import com.brisarex.dortara.wsclient.GetDocumentResponseType;
import com.brisarex.dortara.wsclient.IDocumentProvider;
import com.google.common.base.Optional;

import jakarta.xml.ws.BindingProvider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RemoteDocument extends AbstractDocument<GetDocumentResponseType> {
    private static final Logger logger = LogManager.getLogger(NamedDocument.class);

    private final String documentId;
    private final String endpointUrl;
    /**
     * Sent only with getDocument when the document is fetched.
     */
    private final String token;
    /**
     * Identifies the receiver for uploadSignature and signingFailed; it is not used when fetching.
     */
    private final String ownerId;

    public RemoteDocument(final String documentId, final String endpointUrl, final String token, final String ownerId) {
        super();
        this.documentId = documentId;
        this.endpointUrl = endpointUrl;
        this.token = token;
        this.ownerId = ownerId;
    }

    protected GetDocumentResponseType fetchDocument() {
        IDocumentProvider service = new DocumentProvider(getClass().getResource("/wsdl/DocumentProvider_v2.wsdl")).getDocumentProviderPort();
        ((BindingProvider)service).getRequestContext().put("jakarta.xml.ws.service.endpoint.address", endpointUrl);
        return service.getDocument(token, documentId);
    }

    @Override
    public String getName() {
        // The first call of any content accessor triggers the remote fetch, so even reading the
        // name needs the service to be reachable.
        return (getContent()).getName();
    }

    @Override
    public void setName(final String name) {
        // The name is changed on the cached response, so it is lost when remove() replaces the
        // cache and the document is fetched again.
        getContent().setName(name);
    }

    @Override
    public String getDisplayName() {
        return "";
    }

    @Override
    public String getHash() {
        return getContent().getMimeType();
    }

    @Override
    public byte[] getData(){
        return getContent().getContent();
    }

    @Override
    public String getType() {
        return getContent().getName();
    }

    @Override
    public Optional<app.documents.Document> withSignature(final byte[] content, final String outputFileName) {
        IDocumentProvider service = new DocumentProvider(getClass().getResource("/wsdl/DocumentProvider_v2.wsdl")).getDocumentProviderPort();
        ((BindingProvider)service).getRequestContext().put("jakarta.xml.ws.service.endpoint.address", endpointUrl);
        // The upload's MIME type is resolved from the output file name, while the name sent is the
        // source document's name.
        service.uploadSignature(ownerId, getName(), content, Mimetypes.resolveMimetype(outputFileName));

        // Nothing is written locally; the returned document only holds the signed bytes in memory
        // under the output name.
        return Optional.of(new ByteArrayDocument(outputFileName, content));
    }

    @Override
    public void setLocation(final String errorMessage) {
        IDocumentProvider service = new DocumentProvider(getClass().getResource("/wsdl/DocumentProvider_v2.wsdl")).getDocumentProviderPort();
        ((BindingProvider)service).getRequestContext().put("jakarta.xml.ws.service.endpoint.address", endpointUrl);
        // The error message is sent to the service together with the owner id and the document
        // name.
        service.signingFailed(ownerId, getName(), errorMessage);
    }

    @Override
    protected GetDocumentResponseType loadContent() {
        return fetchDocument();
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
