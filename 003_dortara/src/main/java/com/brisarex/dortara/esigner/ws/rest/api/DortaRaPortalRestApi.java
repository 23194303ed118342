/*
 * Implements the transport-neutral portal interface over the portal's REST endpoints under
 * rest/esigner_client/, using OkHttp for transport and Jackson for JSON. Each public method reads
 * the sign id from the launch arguments, converts bytes to or from Base64, and delegates to a
 * private method that builds and sends one request. It then maps the reply, or throws
 * ErrorResponseException when the operation result is not OK. Every private request method builds
 * its URL with composeUrl, sends it through callService and tags it with a fresh random
 * X-Message-Id header. The HTTP client is built once in the constructor and reused for all calls.
 */
package com.brisarex.dortara.esigner.ws.rest.api;

import com.brisarex.dortara.esigner.json.ObjectMapperProvider;
import com.brisarex.dortara.esigner.ws.ErrorResponseException;
import com.brisarex.dortara.esigner.ws.DortaRaPortalApi;
import com.brisarex.dortara.esigner.ws.model.CancelReasonAgnostic;
import com.brisarex.dortara.esigner.ws.model.DtbsrListAgnostic;
import com.brisarex.dortara.esigner.ws.model.TransactionInfoAgnostic;
import com.brisarex.dortara.esigner.ws.rest.model.CancelReason;
import com.brisarex.dortara.esigner.ws.rest.model.CancelTransactionRequest;
import com.brisarex.dortara.esigner.ws.rest.model.CancelTransactionResponse;
import com.brisarex.dortara.esigner.ws.rest.model.CheckVersionRequest;
import com.brisarex.dortara.esigner.ws.rest.model.CheckVersionResponse;
import com.brisarex.dortara.esigner.ws.rest.model.Dtbsr;
import com.brisarex.dortara.esigner.ws.rest.model.OperationResultCodes;
import com.brisarex.dortara.esigner.ws.rest.model.SendCertificateRequest;
import com.brisarex.dortara.esigner.ws.rest.model.SendCertificateResponse;
import com.brisarex.dortara.esigner.ws.rest.model.SendSignedHashRequest;
import com.brisarex.dortara.esigner.ws.rest.model.SendSignedHashResponse;
import com.brisarex.dortara.esigner.ws.rest.model.TransactionInfoResponse;
import com.brisarex.dortara.qsigncommons.osutils.OsUtil;
import com.brisarex.dortara.webclient.AppResources;
import com.brisarex.dortara.webclient.models.AppArguments;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.sourceforge.migbase64.Base64;

public class DortaRaPortalRestApi implements DortaRaPortalApi {

    private static final XLogger log = XLoggerFactory.getXLogger(DortaRaPortalRestApi.class);

    /**
     * Read timeout in milliseconds: 30 * 1000 = 30 seconds, fixed, while the connect timeout comes
     * from the Timeout argument.
     */
    private static final int READ_TIMEOUT = 30 * 1000;

    private final String baseUri;
    private final OkHttpClient httpClient;
    private final AppArguments appArguments;

    /**
     * Shared mapper from ObjectMapperProvider, so request bodies serialize without null fields and
     * response bodies are parsed with the same settings.
     */
    ObjectMapper objectMapper = ObjectMapperProvider.provideMapper();

    /**
     * Reads the base URI and the timeout once. If the Timeout argument is missing or not an
     * integer, parseInt throws and the catch rethrows it as a RuntimeException, so construction
     * fails.
     */
    public DortaRaPortalRestApi(AppArguments appArguments) {
        this.appArguments = appArguments;
        this.baseUri = appArguments.getString(AppArguments.Argument.BaseUri);
        try {
            // Redirects are not followed, so a 3xx reply is not successful in callService and
            // fails the call.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .followRedirects(false)
                    .connectTimeout(Integer.parseInt(appArguments.getString(AppArguments.Argument.Timeout)),
                            TimeUnit.MILLISECONDS)
                    .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);
            // BODY level logs the headers and full bodies of every request and response sent
            // through this client.
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
            this.httpClient = builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private TransactionInfoResponse transactionInfoInternal(String signId) throws IOException {
        // The sign id is URL-encoded so that it forms a single path segment between transaction/
        // and /info.
        String url = composeUrl("transaction/" + URLEncoder.encode(signId, StandardCharsets.UTF_8) + "/info");
        Objects.requireNonNull(signId, "Parameter 'signId' could not be null");

        // A plain GET with no body; the sign id travels only in the path.
        Request okHttpRequest = new Request.Builder()
                .get()
                .url(url)
                .header("X-Message-Id", UUID.randomUUID().toString())
                .build();

        String jsonResponse = callService(url, okHttpRequest);
        // Jackson's parse exceptions are IOException subtypes, so a malformed body surfaces
        // through the same throws clause as a transport failure.
        return objectMapper.readValue(jsonResponse, TransactionInfoResponse.class);
    }

    /**
     * Posts the sign id and cancel reason as JSON and returns the parsed reply; the public
     * cancelTransaction checks its operation result.
     */
    private CancelTransactionResponse cancelTransaction(String signId, CancelReason cancelReason) throws IOException {
        String url = composeUrl("cancelTransaction");
        Objects.requireNonNull(signId, "Parameter 'signId' could not be null");
        Objects.requireNonNull(cancelReason, "Parameter 'cancelReason' could not be null");

        CancelTransactionRequest request = new CancelTransactionRequest();
        request.setSignId(signId);
        request.setCancelReason(cancelReason);
        RequestBody requestBody = RequestBody.create(
                objectMapper.writeValueAsString(request),
                MediaType.get("application/json"));

        Request okHttpRequest = new Request.Builder()
                .post(requestBody)
                .url(url)
                .header("X-Message-Id", UUID.randomUUID().toString())
                .build();

        String jsonResponse = callService(url, okHttpRequest);
        return objectMapper.readValue(jsonResponse, CancelTransactionResponse.class);
    }

    /**
     * Expects the certificate already Base64-encoded; the public sendCertificate does the
     * encoding.
     */
    private SendCertificateResponse sendCertificate(String signId, String certificate) throws IOException {
        String url = composeUrl("sendCertificate");
        Objects.requireNonNull(signId, "Parameter 'signId' could not be null");
        Objects.requireNonNull(certificate, "Parameter 'certificate' could not be null");

        SendCertificateRequest request = new SendCertificateRequest();
        request.setSignId(signId);
        request.setCertificate(certificate);

        RequestBody requestBody = RequestBody.create(
                objectMapper.writeValueAsString(request),
                MediaType.get("application/json"));

        Request okHttpRequest = new Request.Builder()
                .post(requestBody)
                .url(url)
                .header("X-Message-Id", UUID.randomUUID().toString())
                .build();

        String jsonResponse = callService(url, okHttpRequest);
        return objectMapper.readValue(jsonResponse, SendCertificateResponse.class);
    }

    private SendSignedHashResponse sendSignedHash(String signId, List<String> base64SignatureValues) throws IOException {
        String url = composeUrl("sendSignedHash");
        Objects.requireNonNull(signId, "Parameter 'signId' could not be null");
        Objects.requireNonNull(base64SignatureValues, "Parameter 'signatureValues' could not be null");
        // An empty list is rejected before any request is built or sent.
        if (base64SignatureValues.isEmpty()) {
            throw new IllegalArgumentException("Parameter 'signatureValues' could not be empty list");
        }

        SendSignedHashRequest request = new SendSignedHashRequest();
        request.setSignId(signId);
        request.setSignatureValues(base64SignatureValues);

        RequestBody requestBody = RequestBody.create(
                objectMapper.writeValueAsString(request),
                MediaType.get("application/json"));

        Request okHttpRequest = new Request.Builder()
                .post(requestBody)
                .url(url)
                .header("X-Message-Id", UUID.randomUUID().toString())
                .build();

        String jsonResponse = callService(url, okHttpRequest);
        return objectMapper.readValue(jsonResponse, SendSignedHashResponse.class);
    }

    /**
     * Posts the client version, the OS name and a fixed application name, and returns the parsed
     * reply.
     */
    private CheckVersionResponse checkVersion() throws IOException {
        String url = composeUrl("checkVersion");
        CheckVersionRequest request = new CheckVersionRequest();
        request.setClientVersion(AppResources.getVersion());
        request.setOsPlatform(OsUtil.getOsName());
        request.setApplicationName("eSigner Client");

        RequestBody requestBody = RequestBody.create(
                objectMapper.writeValueAsString(request),
                MediaType.get("application/json"));

        Request okHttpRequest = new Request.Builder()
                .post(requestBody)
                .url(url)
                .header("X-Message-Id", UUID.randomUUID().toString())
                .build();

        String jsonResponse = callService(url, okHttpRequest);
        return objectMapper.readValue(jsonResponse, CheckVersionResponse.class);
    }

    /**
     * Executes the call synchronously and returns the body as text. Try-with-resources closes the
     * response on every path. A non-2xx status logs the code and body, then throws an IOException,
     * which the catch logs again with its stack trace before rethrowing it unchanged.
     */
    private String callService(String url, Request okHttpRequest) throws IOException {
        try (Response response = httpClient.newCall(okHttpRequest).execute()) {
            if (!response.isSuccessful()) {
                log.error("REST API error. Url: {} Response code: {} Response body: {}",
                        url,
                        response.code(),
                        response.body() == null ? "empty" : response.body().string());
                throw new IOException("Call service " + url + " failed. Response code: " + response.code());
            }
            // Reached only for 2xx replies; the whole body is read into one string.
            return response.body().string();
        } catch (IOException e) {
            log.error("REST API error. Url: " + url, e);
            throw e;
        }
    }

    /**
     * Joins the base URI and a relative path with exactly one slash around the fixed
     * rest/esigner_client/ prefix. For example, base "B" or "B/" with path "x" or "/x" both give
     * "B/rest/esigner_client/x". Only one leading slash is stripped, and baseUri must be non-null.
     */
    private String composeUrl(String allOtherPath) {
        Objects.requireNonNull(allOtherPath, "Parameter 'allOtherPath' could not be null");

        if (allOtherPath.startsWith("/")) {
            allOtherPath = allOtherPath.substring(1);
        }

        String base = baseUri.endsWith("/") ? baseUri : baseUri + "/";
        return base + "rest/esigner_client/" + allOtherPath;
    }

    @Override
    public DtbsrListAgnostic sendCertificate(byte[] certificate, String signatureInfo) throws Exception {
        // The certificate bytes are Base64-encoded without line separators, and the sign id comes
        // from the launch arguments.
        SendCertificateResponse response = sendCertificate(
                appArguments.getString(AppArguments.Argument.SignId),
                Base64.encodeToString(certificate, false));
        // Objects.equals tolerates a null operation result, which then falls through to the error
        // branch.
        if (Objects.equals(response.getOperationResult(), OperationResultCodes.OK.name())) {
            // An OK result is still rejected unless it carries a Dtbsr with a hash algorithm OID
            // and a non-empty value list, so callers never receive an empty list to sign.
            if(response.getDtbsr() == null) {
                throw new ErrorResponseException("An error returned from sendCertificate method. Dtbsr is null.");
            } else {
                Dtbsr dtbsrListRest = response.getDtbsr();
                if(dtbsrListRest.getHashAlgorithmOid() == null) {
                    throw new ErrorResponseException("An error returned from sendCertificate method. HashAlgorithmOid is null.");
                } else if(dtbsrListRest.getValues() == null) {
                    throw new ErrorResponseException("An error returned from sendCertificate method. Values is null.");
                } else if(dtbsrListRest.getValues().isEmpty()) {
                    throw new ErrorResponseException("An error returned from sendCertificate method. Values is empty.");
                }

                DtbsrListAgnostic dtbsrListAgnostic = new DtbsrListAgnostic();
                dtbsrListAgnostic.setHashAlgorithmOid(dtbsrListRest.getHashAlgorithmOid());
                // Each Base64 value is decoded back to bytes, keeping the order the server sent.
                dtbsrListAgnostic.setValues(dtbsrListRest.getValues().stream().map(Base64::decode).collect(Collectors.toList()));
                return dtbsrListAgnostic;
            }
        } else {
            // MessageFormat renders null error fields as the text null, so the message is built
            // even when the server gives no details.
            throw new ErrorResponseException(MessageFormat.format("An error returned from sendCertificate method. Error: {0} Description: {1}",
                    response.getError(), response.getErrorDescription()));
        }
    }

    @Override
    public void sendHash(List<byte[]> signatureValues) throws Exception {
        // Each signature is Base64-encoded without line separators, in list order. sendSignedHash
        // rejects an empty resulting list before sending.
        SendSignedHashResponse response = sendSignedHash(
                appArguments.getString(AppArguments.Argument.SignId),
                signatureValues.stream()
                        .map(b -> Base64.encodeToString(b, false))
                        .collect(Collectors.toList()));
        // Calling equals on the constant makes a null operation result count as a failure instead
        // of throwing a NullPointerException.
        if (!OperationResultCodes.OK.name().equals(response.getOperationResult())) {
            throw new ErrorResponseException(MessageFormat.format("An error returned from sendHash method. Error: {0} Description: {1}",
                    response.getError(), response.getErrorDescription()));
        }
    }

    @Override
    public void cancelTransaction(CancelReasonAgnostic cancelReason) throws Exception {
        // The neutral reason is mapped through its toString text, so the outcome depends on
        // CancelReason.fromValue accepting that text.
        CancelTransactionResponse response = cancelTransaction(
                appArguments.getString(AppArguments.Argument.SignId),
                CancelReason.fromValue(cancelReason.toString()));
        if (!OperationResultCodes.OK.name().equals(response.getOperationResult())) {
            throw new ErrorResponseException(MessageFormat.format("An error returned from cancelTransaction method. Error: {0} Description: {1}",
                    response.getError(), response.getErrorDescription()));
        }
    }

    @Override
    public boolean isTransactionInfoSupported() {
        // The REST portal always offers transaction info, unlike a transport that cannot report
        // it.
        return true;
    }

    @Override
    public TransactionInfoAgnostic transactionInfo() throws Exception {
        TransactionInfoResponse response = transactionInfoInternal(
                appArguments.getString(AppArguments.Argument.SignId));
        TransactionInfoAgnostic transactionInfo = new TransactionInfoAgnostic();
        transactionInfo.setBatchSign(response.getBatchSign());
        // Without a certificate filter, only batchSign is copied, and flagQc, flagQscd and
        // authorityKeyIdentifier stay null.
        if(response.getSigningCertificateFilter() != null) {
            transactionInfo.setFlagQc(response.getSigningCertificateFilter().getFlagQc());
            transactionInfo.setFlagQscd(response.getSigningCertificateFilter().getFlagQscd());
            // Each level of the issuer path is checked for null, so a partial filter still yields
            // a result rather than an exception.
            if(response.getSigningCertificateFilter().getIssuer() != null) {
                if(response.getSigningCertificateFilter().getIssuer().getAuthorityKeyIdentifier() != null) {
                    transactionInfo.setAuthorityKeyIdentifier(response.getSigningCertificateFilter().getIssuer().getAuthorityKeyIdentifier());
                }
            }
        }
        return transactionInfo;
    }
}
