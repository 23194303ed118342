/*
 * Represents a document held by a remote conversion service and talks to it through a SOAP port.
 * Content comes from getDocument with the get token, and getData reads the document bytes from
 * that result; the hash to sign is fetched by a separate call. Signed output is uploaded through
 * ConversionService, while failure messages go to the service's errorMessage call with the set
 * token. The static sendSignCertificate works on its own, driven only by the signing options.
 */
package app.conversion;

import app.output.ConversionService;

import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.brisarex.dortara.app.interfaces.models.SignStateModel;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.wsclient.qconversionws.GetDocumentResult;
import com.brisarex.dortara.wsclient.qconversionws.QConversionWebService;
import com.brisarex.dortara.wsclient.qconversionws.QConversionWebService_Service;
import com.google.common.base.Optional;
import com.google.common.base.Throwables;

import java.io.IOException;

import jakarta.xml.ws.BindingProvider;

/**
 * A document held by the conversion web service. Content is fetched with the get token; the signed
 * result, the signing certificate and failures go back to the service.
 */
public class ConversionWebServiceDocument extends AbstractDocument<GetDocumentResult> {
    /**
     * Id of the document on the service; it also serves as the name and, through its extension, as
     * the type.
     */
    private final String documentId;
    private final String endpointUrl;
    private final String getToken;
    private final String setToken;

    public ConversionWebServiceDocument(final String documentId, final String endpointUrl, final String getToken, final String setToken) {
        super();
        this.documentId = documentId;
        this.endpointUrl = endpointUrl;
        this.getToken = getToken;
        this.setToken = setToken;
    }

    /**
     * Each call builds a new port from the bundled WSDL. The port is pointed at the given URL
     * through the standard endpoint address property, so the address written in the WSDL is not
     * used.
     */
    private static QConversionWebService createPort(final String endpointUrl) {
        final QConversionWebService ws = new QConversionWebService_Service(ConversionWebServiceDocument.class.getResource("/wsdl/QConversionWebService.wsdl")).getQConversionWebServicePort();
        ((BindingProvider) ws).getRequestContext().put("jakarta.xml.ws.service.endpoint.address", endpointUrl);
        return ws;
    }

    /**
     * Sends the selected signing certificate to the conversion service; does nothing unless the
     * options name a conversion service.
     */
    public static void sendSignCertificate(final SignStateModel state, final Optional<DortaRaOptions> options) {
        if (!options.isPresent() || !options.get().getWebServiceUrl().isPresent()) {
            return;
        }
        final String url = options.get().getWebServiceUrl().get();
        // The URL must contain the service name or the options must carry a conversion setting;
        // otherwise nothing is sent.
        if (!url.contains("QConversionWebService") && !options.get().getQconversion().isPresent()) {
            return;
        }
        try {
            // The certificate's encoded bytes are sent together with the set token; an IOException
            // is rethrown unchecked.
            createPort(url).setSignCertificate(options.get().getSetTokenValue().or(""), state.getCertificate().getCertificate().getParsedCertificate().getEncoded());
        } catch (final IOException ex) {
            throw Throwables.propagate(ex);
        }
    }

    /**
     * The hash of the document that the service wants signed.
     */
    public byte[] fetchDocumentHash() {
        return createPort(endpointUrl).getDocumentHash(getToken, documentId).getHashdata();
    }

    @Override
    protected GetDocumentResult loadContent() {
        return createPort(endpointUrl).getDocument(getToken, documentId);
    }

    @Override
    public String getName() {
        return documentId;
    }

    @Override
    public void setName(final String name) {
        // Renaming is refused with only a warning, so the name stays the document id.
        logger.warn("Conversion document {} can not be renamed to {}", documentId, name);
    }

    @Override
    public String getDisplayName() {
        return "";
    }

    @Override
    public String getHash() {
        return null;
    }

    @Override
    public byte[] getData() {
        return getContent().getDocument();
    }

    @Override
    public String getType() {
        return QFileNames.getExtension(documentId);
    }

    /**
     * Uploads the signed content to the service under outputFileName.
     */
    @Override
    public Optional<app.documents.Document> withSignature(final byte[] content, final String outputFileName) {
        // The service receives the content with the output name, the document id and the output
        // name's extension. The returned document wraps the same bytes under the output name.
        new ConversionService(endpointUrl, outputFileName, documentId, QFileNames.getExtension(outputFileName)).convert(content);
        return Optional.of(new ByteArrayDocument(outputFileName, content));
    }

    @Override
    public void setLocation(final String errorMessage) {
        // The message is reported to the service as this document's error under the set token; no
        // location is stored locally.
        createPort(endpointUrl).errorMessage(setToken, documentId, errorMessage);
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
