/*
 * Implements the portal API over hand-built SOAP 1.2 envelopes posted with HttpURLConnection to
 * the endpoint taken from the ServerSettings argument. Each public call follows the same path: it
 * creates a SOAPLoggingHandler tagged with the method name, then openConnection, then builds the
 * envelope, then sendRequest, checks for HTTP 200, then readResponse, and finally reads the
 * `return` element with XmlUtil where a result is needed. The signId is read from AppArguments on
 * every call rather than cached, and the timeout is reparsed each time a connection opens. Every
 * failure reaches the caller as a RuntimeException whose message has already been logged.
 */
package com.brisarex.dortara.esigner.ws.soap;

import com.brisarex.dortara.esigner.ws.ErrorResponseException;
import com.brisarex.dortara.esigner.ws.DortaRaPortalApi;
import com.brisarex.dortara.esigner.ws.model.CancelReasonAgnostic;
import com.brisarex.dortara.esigner.ws.model.DtbsrListAgnostic;
import com.brisarex.dortara.esigner.ws.model.TransactionInfoAgnostic;
import com.brisarex.dortara.qsigncommons.bytes.QBytes;
import com.brisarex.dortara.qsigncommons.string.QStrings;
import com.brisarex.dortara.webclient.models.AppArguments;
import com.brisarex.dortara.xml.XmlUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.sourceforge.migbase64.Base64;
import org.w3c.dom.Document;

public class PlainSoapDortaRaPortalApi implements DortaRaPortalApi {

    private static final XLogger log = XLoggerFactory.getXLogger(PlainSoapDortaRaPortalApi.class);

    /**
     * Fixed in the constructor. Each call opens a new connection to it, and no connection is
     * reused.
     */
    private final URL endpoint;
    private final AppArguments arguments;

    public PlainSoapDortaRaPortalApi(AppArguments arguments) {
        try {
            this.arguments = arguments;
            // A missing or malformed ServerSettings value, or any other failure here, is rethrown
            // as an unchecked RuntimeException, so construction never yields a half-built
            // instance.
            endpoint = new URL(arguments.getString(AppArguments.Argument.ServerSettings));
        } catch (Throwable ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Asks the server whether the client version is acceptable. It is not part of the interface,
     * so only callers holding this concrete type can use it.
     */
    public VersionStatus checkVersion(String version) {
        SOAPLoggingHandler loggingHandler = new SOAPLoggingHandler("checkVersion");

        if (QStrings.isBlank(version)) {
            throw new IllegalArgumentException("version could not be empty");
        }

        try {
            HttpURLConnection httpConn = openConnection(loggingHandler);

            StringBuilder sb = new StringBuilder();
            sb.append("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:web=\"http://webservice.dortara.brisarex.com/\">");
            // Each indented fragment is trimmed, so the envelope has no whitespace between tags;
            // only the two outer lines are left untrimmed.
            sb.append("   <soap:Header/>".trim());
            sb.append("   <soap:Body>".trim());
            sb.append("      <web:checkVersion>".trim());
            sb.append("         <clientVersion>".trim());
            // The version text is appended verbatim, with no escaping.
            sb.append(version);
            sb.append("         </clientVersion>".trim());
            sb.append("      </web:checkVersion>".trim());
            sb.append("   </soap:Body>".trim());
            sb.append("</soap:Envelope>");
            String soapRequest = sb.toString();

            loggingHandler.logRequest(soapRequest);

            byte[] request = soapRequest.getBytes();

            sendRequest(httpConn, request);

            if (httpConn.getResponseCode() != 200) {
                // This RuntimeException is caught by the handler below and wrapped once more, so
                // the status message is logged twice and becomes the outer exception's cause.
                throw new RuntimeException(loggingHandler.logError("checkVersion request failed. Status: " + httpConn.getResponseCode()));
            }

            String soapResponse = readResponse(httpConn);

            loggingHandler.logRequest(soapResponse);

            Document doc = XmlUtil.loadDocument(soapResponse);

            String result = XmlUtil.getElementValue(doc, "return");

            // The response text must exactly match UPGRADE, ERROR or OK. Other text throws
            // IllegalArgumentException and a missing element throws NullPointerException, and the
            // catch below wraps both.
            return VersionStatus.valueOf(result);

        } catch (Exception e) {
            throw new RuntimeException(loggingHandler.logError("checkVersion request failed. Error: " + e.getMessage()), e);
        }
    }

    @Override
    public DtbsrListAgnostic sendCertificate(byte[] certificate, String signatureInfo) {
        // The signId is checked only for null here, unlike in sendHash, so an empty value is still
        // sent.
        String signId = arguments.getString(AppArguments.Argument.SignId);
        Objects.requireNonNull(signId, "signId could not be null");

        SOAPLoggingHandler loggingHandler = new SOAPLoggingHandler("sendCertificate");

        try {

            HttpURLConnection httpConn = openConnection(loggingHandler);

            StringBuilder sb = new StringBuilder();
            sb.append("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:web=\"http://webservice.dortara.brisarex.com/\">");
            sb.append("   <soap:Header/>".trim());
            sb.append("   <soap:Body>".trim());
            sb.append("      <web:sendCertificate>".trim());
            // {0}, {1} and {2} are MessageFormat placeholders, filled in below. The template has
            // no single quotes, which MessageFormat would otherwise treat as escapes.
            sb.append("         <signId>{0}</signId>".trim());
            sb.append("         {1}".trim());
            sb.append("         {2}".trim());
            sb.append("      </web:sendCertificate>".trim());
            sb.append("   </soap:Body>".trim());
            sb.append("</soap:Envelope>");
            // A null certificate or signatureInfo drops its element completely. For example,
            // certificate null with signatureInfo "X" produces a body of signId followed by
            // <signatureInfo>X</signatureInfo>; cancelTransaction relies on this.
            String soapRequest = MessageFormat.format(sb.toString(), signId,
                    certificate == null ? "" : "<certificate>" + Base64.encodeToString(certificate, false) + "</certificate>",
                    signatureInfo == null ? "" : "<signatureInfo>" + signatureInfo + "</signatureInfo>");

            loggingHandler.logRequest(soapRequest);

            byte[] request = soapRequest.getBytes();

            sendRequest(httpConn, request);

            if (httpConn.getResponseCode() != 200) {
                throw new RuntimeException(loggingHandler.logError("sendCertificate request failed. Status: " + httpConn.getResponseCode()));
            }

            String soapResponse = readResponse(httpConn);

            loggingHandler.logRequest(soapResponse);

            Document doc = XmlUtil.loadDocument(soapResponse);

            String result = XmlUtil.getElementValue(doc, "return");
            if (result == null) {
                throw new ErrorResponseException("sendCertificate response is null");
            }

            DtbsrListAgnostic dtbsrList = new DtbsrListAgnostic();
            // The hash algorithm OID is a constant and is not read from the response.
            dtbsrList.setHashAlgorithmOid("2.16.840.1.101.3.4.2.1");
            // The server returns one Base64 value, so the list always holds a single decoded
            // entry. It is trimmed first so surrounding whitespace in the element does not break
            // decoding.
            dtbsrList.setValues(List.of(Base64.decode(result.trim())));

            return dtbsrList;

        } catch (Exception e) {
            throw new RuntimeException(loggingHandler.logError("sendCertificate request failed. Error: " + e.getMessage()), e);
        }
    }

    @Override
    public void sendHash(List<byte[]> signatureValues) {
        String signId = arguments.getString(AppArguments.Argument.SignId);
        Objects.requireNonNull(signId, "signId could not be null");
        // This runs after the null check, so a null signId fails with NullPointerException and a
        // blank one with IllegalArgumentException.
        if (QStrings.isBlank(signId)) {
            throw new IllegalArgumentException("signId could not be empty string");
        }

        Objects.requireNonNull(signatureValues, "signatureValues could not be null");

        if (signatureValues.isEmpty()) {
            throw new IllegalArgumentException("signatureValues could not be empty list");
        }

        // The envelope carries a single signedDocumentHash, so exactly one value is accepted.
        if (signatureValues.size() > 1) {
            throw new UnsupportedOperationException("Multiple signature values are not supported for SOAP API. Count of signature values: " + signatureValues.size());
        }

        SOAPLoggingHandler loggingHandler = new SOAPLoggingHandler("sendHash");

        try {

            HttpURLConnection httpConn = openConnection(loggingHandler);

            StringBuilder sb = new StringBuilder();
            sb.append("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:web=\"http://webservice.dortara.brisarex.com/\">");
            sb.append("   <soap:Header/>".trim());
            sb.append("   <soap:Body>".trim());
            sb.append("      <web:sendHash>".trim());
            sb.append("         <signId>{0}</signId>".trim());
            sb.append("         <signedDocumentHash>{1}</signedDocumentHash>".trim());
            sb.append("      </web:sendHash>".trim());
            sb.append("   </soap:Body>".trim());
            sb.append("</soap:Envelope>");
            String soapRequest = MessageFormat.format(sb.toString(), signId,
                    Base64.encodeToString(signatureValues.get(0), false));

            loggingHandler.logRequest(soapRequest);

            byte[] request = soapRequest.getBytes();

            sendRequest(httpConn, request);

            if (httpConn.getResponseCode() != 200) {
                throw new RuntimeException(loggingHandler.logError("sendHash request failed. Status: " + httpConn.getResponseCode()));
            }

            // The body is read and logged but not parsed, so any 200 response counts as success.
            String soapResponse = readResponse(httpConn);

            loggingHandler.logRequest(soapResponse);

        } catch (Exception e) {
            throw new RuntimeException(loggingHandler.logError("sendHash request failed. Error: " + e.getMessage()), e);
        }

    }

    @Override
    public void cancelTransaction(CancelReasonAgnostic cancelReason) {
        // Cancelling sends only signId and the reason as signatureInfo, using sendCertificate with
        // no certificate. The returned list is discarded, but a response without a `return`
        // element still throws.
        sendCertificate(null, cancelReason.toString());
    }

    @Override
    public boolean isTransactionInfoSupported() {
        // Returns false so callers can check first, since transactionInfo always throws.
        return false;
    }

    @Override
    public TransactionInfoAgnostic transactionInfo() throws Exception {
        throw new UnsupportedOperationException("Transaction info is not supported by SOAP API");
    }

    private HttpURLConnection openConnection(SOAPLoggingHandler loggingHandler) throws MalformedURLException, IOException {
        loggingHandler.logEndpoint(endpoint.toString());
        URLConnection connection = endpoint.openConnection();
        // The cast assumes an http or https endpoint; any other URL scheme fails here with
        // ClassCastException.
        HttpURLConnection httpConn = (HttpURLConnection) connection;
        // The Timeout argument is parsed as integer milliseconds and applied to both connect and
        // read. A non-numeric value throws NumberFormatException, which the callers wrap.
        httpConn.setConnectTimeout(Integer.valueOf(arguments.getString(AppArguments.Argument.Timeout)));
        httpConn.setReadTimeout(Integer.valueOf(arguments.getString(AppArguments.Argument.Timeout)));
        return httpConn;
    }

    private void sendRequest(HttpURLConnection httpConn, byte[] request) throws IOException {
        // Content-Length is the encoded byte count, not the character count, so it matches what is
        // written below.
        httpConn.setRequestProperty("Content-Length", String.valueOf(request.length));
        httpConn.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
        httpConn.setRequestMethod("POST");
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        // Closing the stream completes the request body before the caller reads the response code.
        try (OutputStream out = httpConn.getOutputStream()) {
            out.write(request);
        }
    }

    private String readResponse(HttpURLConnection httpConn) throws IOException {
        return new String(QBytes.toByteArray(httpConn.getInputStream()));
    }

    /**
     * Tags every log line with the SOAP method name. It is an inner class and shares the outer
     * class's logger.
     */
    public class SOAPLoggingHandler {

        private final String soapMethod;

        public SOAPLoggingHandler(String soapMethod) {
            this.soapMethod = soapMethod;
        }

        public void logEndpoint(String endpoint) {
            log.info("Calling endpoint: {}", endpoint);
        }

        public void logRequest(String request) {
            log(request);
        }

        public void logResponse(String response) {
            log(response);
        }

        /**
         * Returns its argument so the call can be nested directly as an exception message.
         */
        public String logError(String error) {
            log.error(getTemplate(), this.soapMethod, error);
            return error;
        }

        private void log(String text) {
            log.info(getTemplate(), this.soapMethod, text);
        }

        private String getTemplate() {
            return "SOAP Request [{}] {}";
        }
    }

}
