/*
 * Sends content to the conversion SOAP service and returns the requested output path when the
 * service reports success. A failure reported by the service becomes an exception. Any exception
 * is rethrown through Throwables.propagate, which rethrows unchecked exceptions unchanged and
 * wraps checked ones in a RuntimeException.
 */
package app.output;

import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.wsclient.qconversionws.QConversionWebService;
import com.brisarex.dortara.wsclient.qconversionws.QConversionWebService_Service;
import com.brisarex.dortara.wsclient.qconversionws.UploadDocumentResult;
import com.google.common.base.Optional;
import com.google.common.base.Throwables;

import jakarta.xml.ws.BindingProvider;

public class ConversionService {
    private final String endpointUrl;
    private final String outputPath;
    private final String sourceName;
    private final String format;

    public ConversionService(final String endpointUrl, final String outputPath, final String sourceName, final String format) {
        this.endpointUrl = endpointUrl;
        this.outputPath = outputPath;
        this.sourceName = sourceName;
        this.format = format;
    }

    public Optional<String> convert(final byte[] content) {
        try {
            final QConversionWebService_Service service = new QConversionWebService_Service(getClass().getResource("/wsdl/QConversionWebService.wsdl"));
            final QConversionWebService ws = service.getQConversionWebServicePort();
            ((BindingProvider)ws).getRequestContext().put("jakarta.xml.ws.service.endpoint.address", endpointUrl);

            UploadDocumentResult response = ws.uploadDocument(sourceName, outputPath, content, format);

            if(response.isResultOK()) {
                // The returned path is the outputPath that was requested, not a value read from
                // the response.
                return Optional.of(outputPath);
            } else {
                // The service's message is appended to the exception text.
                throw new DortaRaRuntimeException("Chyba zo Zaručenej konverzie:" + response.getMessage());
            }
        } catch(Exception ex) {
            throw Throwables.propagate(ex);
        }
    }
}
