package app.dortara.proxy;

import com.brisarex.dortara.qsigncommons.zip.ZipUtils;
import com.brisarex.dortara.qsigner.etsi.jsonschema.CertificateInformationRetrievalRequest;
import com.brisarex.dortara.qsigner.etsi.jsonschema.CertificateInformationRetrievalResponse;
import com.brisarex.dortara.qsigner.etsi.jsonschema.CertificatesOptions;
import com.brisarex.dortara.qsigner.etsi.jsonschema.SigningCertificatesListRequest;
import com.brisarex.dortara.qsigner.etsi.jsonschema.SigningCertificatesListResponse;
import com.brisarex.dortara.server.rest.management.ListUserDevicesResponse;
import com.brisarex.dortara.server.rest.management.SignerDevice;
import com.brisarex.dortara.server.rest.ss.CancelTaskRequest;
import com.brisarex.dortara.server.rest.ss.CancelTaskResponse;
import com.brisarex.dortara.server.rest.ss.CreateTaskRequest;
import com.brisarex.dortara.server.rest.ss.CreateTaskResponse;
import com.brisarex.dortara.server.rest.ss.GetTaskStatusRequest;
import com.brisarex.dortara.server.rest.ss.GetTaskStatusResponse;
import com.brisarex.dortara.server.rest.ss.TaskInputDataEntry;
import com.brisarex.dortara.server.rest.ss.TaskInputDataJson;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import app.client.ClientFactory;
import app.rest.DashboardRestApi;
import app.rest.SigningRestApi;
import auth.token.OidcTokenProvider;
import auth.token.TokenProvider;

import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.ToBeSigned;

import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.lang.reflect.Field;
import java.net.URI;
import java.security.CodeSource;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Proxy component for the signing services.
 * <p>
 * Provides authenticated access to certificates, device discovery, task creation and polling.
 * <p>
 * Also performs small local tracking of created tasks.
 */
public class QMobileProxyImpl implements QMobileProxy {
    /**
     * Each create-task call links the new task id to the tracker's last entry, so a registry entry
     * should exist before a task is created.
     */
    private static final Logger log = LogManager.getLogger(QMobileProxyImpl.class);

    private static QMobileProxyImpl instance;

    private final TokenProvider session;
    private final SigningRestApi serviceClient;
    private final DashboardRestApi managementClient;
    /**
     * Shared process-wide; every proxy call that creates a task writes into this same registry.
     */
    private static final EntryRegistry tracker = EntryRegistry.getInstance();

    /**
     * Configures QMobileProxyImpl with session parameters.
     *
     * @param tlsProtocol   TLS protocol to be used.
     * @param qsignerService   Target service root URL.
     * @param iamUrl URL of the IAM.
     * @param clientId Client identifier, relative to the realm.
     * @param realm         Realm the identifier is tied to.
     */
    public static synchronized void configure(String tlsProtocol, String qsignerService, String iamUrl, String clientId, String realm) {
        // One-shot initialisation: a second call fails even with identical arguments, so a restart
        // or reconfiguration needs a new process or class loader.
        if (instance != null) {
            log.error("QMobileProxyImpl already configured with: tlsVersion={}, restUrl={}, iamUrl={}, clientId={}, realm={}", tlsProtocol, qsignerService, iamUrl, clientId, realm);
            throw new IllegalStateException("QMobileProxyImpl already configured!");
        }

        // Checked before anything is built, so a rejected call leaves instance null and configure
        // may be retried.
        if (tlsProtocol == null || qsignerService == null || iamUrl == null || clientId == null || realm == null) {
            log.error("All configuration parameters must be non-null: tlsVersion={}, restUrl={}, iamUrl={}, clientId={}, realm={}", tlsProtocol, qsignerService, iamUrl, clientId, realm);
            throw new IllegalArgumentException("All configuration parameters must be non-null.");
        }

        // The realm is appended directly, so iamUrl must already end with the separator the IAM
        // expects.
        OidcTokenProvider tokenProvider = new OidcTokenProvider(clientId, URI.create(iamUrl + realm));
        ClientFactory clientFactory = new ClientFactory(URI.create(qsignerService), tokenProvider, tlsProtocol);
        instance = new QMobileProxyImpl(clientFactory, tokenProvider);
    }


    /**
     * Not synchronized, unlike configure; a thread racing with configure may still see null and
     * get the exception.
     */
    public static QMobileProxyImpl getInstance() {
        if (instance == null) {
            log.error("QMobileProxyImpl is not configured. Call configure() first.");
            throw new IllegalStateException("QMobileProxyImpl is not configured. Call configure() first.");
        }
        return instance;
    }

    private QMobileProxyImpl(ClientFactory clientFactory, TokenProvider tokenProvider) {
        this.session = tokenProvider;

        this.serviceClient = clientFactory.createProxy(SigningRestApi.class);
        this.managementClient = clientFactory.createProxy(DashboardRestApi.class);
    }

    /**
     * Refreshes the current connection by invalidating the current session
     * and checking that the dashboard is reachable again.
     */
    public void refreshConnection() {
        // Invalidating first forces the ping to obtain a fresh token rather than reuse the old
        // one.
        this.session.invalidate();
        if (!pingDashboard()) {
            log.error("Failed to ping dashboard after refreshing connection.");
            throw new RuntimeException("Failed to refresh connection");
        }
    }

    /**
     * A lightweight call to the dashboard listing the user devices.
     */
    private boolean pingDashboard() {
        // Fetches the same empty-filter device list as listUserDevices. Here only the status is
        // checked and the body is never read.
        try (var resp = managementClient.listUserDevices(null, "{}")) {
            return resp.getStatus() == 200;
        } catch (Exception e) {
            log.warn("Dashboard ping failed", e);
            return false;
        }
    }

    /**
     * Reconnects the current connection by invalidating the current session
     * and retrieving a new token using the existing session provider.
     */
    public void reconnect() {
        this.session.invalidate();
        // The returned token is discarded; the call is made for its side effect of repopulating
        // the session, and any failure propagates to the caller.
        this.session.getToken();
    }

    /**
     * Checks if the current session is valid by pinging the dashboard.
     *
     * @return true if the dashboard ping is successful, false otherwise.
     */
    public boolean isLoggedIn() {
        try {
            // Force a token retrieval. If we're not logged in, this will fail.
            this.session.getToken();
            return pingDashboard();
        } catch (Exception e) {
            log.warn("isLogged check failed", e);
            return false;
        }
    }

    /**
     * Thin wrapper over the ETSI listCertificates API.
     */
    @Override
    public SigningCertificatesListResponse listSigningCertificates(boolean includeCertificateInfo) {
        SigningCertificatesListRequest requestBody = new SigningCertificatesListRequest();

        requestBody.setRequestID(UUID.randomUUID().toString());
        requestBody.setLang("EN");
        // SINGLE asks for one certificate per credential; without certificate info no certificates
        // are requested at all.
        requestBody.setCertificates(includeCertificateInfo ? CertificatesOptions.SINGLE : CertificatesOptions.NONE);
        requestBody.setCertInfo(includeCertificateInfo);
        requestBody.setProfile("http://uri.etsi.org/19432/v1.1.1/certificateslistprotocol#");

        try (var resp = serviceClient.listCertificates(null, requestBody)) {
            String ct = resp.getHeaderString(HttpHeaders.CONTENT_TYPE);

            // The content type is matched by prefix so values with a charset parameter, such as
            // "application/json; charset=UTF-8", still pass.
            if (resp.getStatus() != 200 || ct == null || !ct.startsWith(MediaType.APPLICATION_JSON)) {
                log.error("Unexpected certificates response: status={}, content-type={}",
                        resp.getStatus(), ct);
                throw new RuntimeException("Unexpected certificates response: status=" + resp.getStatus() + ", ct=" + ct);
            }

            // Read as a raw string so a strict parse failure can be retried with the fallback DTO
            // on the same body.
            String body = resp.readEntity(String.class);
            return parseCertificates(body);
        }
    }

    /**
     * Retrieves detailed information for a specific certificate.
     */
    @Override
    public CertificateInformationRetrievalResponse getCertificateInformation(String credentialId) {
        CertificateInformationRetrievalRequest requestBody = new CertificateInformationRetrievalRequest();

        requestBody.setRequestID(UUID.randomUUID().toString());
        requestBody.setLang("EN");
        requestBody.setCredentialID(credentialId);
        requestBody.setCertInfo(true);
        requestBody.setAuthInfo(true);
        requestBody.setProfile("http://uri.etsi.org/19432/v1.1.1/credentialinfoprotocol#");
        requestBody.setCertificates(CertificatesOptions.SINGLE);

        // Unlike the list call, status and content type are not checked; an error body is handed
        // straight to the entity reader.
        try (var resp = serviceClient.getCertificateInfo(null, requestBody)) {
            return resp.readEntity(CertificateInformationRetrievalResponse.class);
        }
    }

    private static <T> T parseJson(String body, Class<T> type) {
        try {
            // Unknown properties are ignored, so only type mismatches or malformed JSON reach the
            // catch block.
            var mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            return mapper.readValue(body, type);
        } catch (Exception parseEx) {
            // Class origin and declared fields are logged to help spot a model class loaded from
            // an unexpected jar; the payload is cut to 300 characters.
            log.error(
                    "Failed to parse JSON into {}. model={}, source={}, fields=[{}], payloadPrefix={}",
                    type.getSimpleName(),
                    type.getName(),
                    describeCodeSource(type),
                    describeFields(type),
                    truncate(body, 300),
                    parseEx
            );
            throw new RuntimeException("Failed to parse response " + type.getSimpleName(), parseEx);
        }
    }

    /**
     * Diagnostics only: any failure yields "unknown" so logging never masks the parse error.
     */
    private static String describeCodeSource(Class<?> type) {
        try {
            var cs = type.getProtectionDomain() != null
                    ? type.getProtectionDomain().getCodeSource()
                    : null;
            return (cs != null && cs.getLocation() != null)
                    ? cs.getLocation().toString()
                    : "unknown";
        } catch (Exception ignore) {
            return "unknown";
        }
    }

    /**
     * Lists declared fields only, not inherited ones, for example "resultCode:java.lang.Integer,
     * error:java.lang.String".
     */
    private static String describeFields(Class<?> type) {
        try {
            StringBuilder sb = new StringBuilder();
            Field[] fields = type.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(f.getName())
                        .append(":")
                        .append(f.getType().getTypeName());
            }
            return sb.toString();
        } catch (Exception ignore) {
            return "unavailable";
        }
    }

    /**
     * Adds "..." only when cut, so a 305-character body logs as 300 characters plus "...".
     */
    private static String truncate(String s, int maxLen) {
        if (s == null) {
            return "null";
        }
        if (s.length() <= maxLen) {
            return s;
        }
        return s.substring(0, maxLen) + "...";
    }

    /**
     * Minimal DTO mapping for fallback parsing when {@link ListUserDevicesResponse} fails.
     * <p>
     * Keeps only the essential fields to expose devices in a stable shape. Unknown properties are ignored using a dedicated ObjectMapper.
     */
    private static final class DevicesFallbackDto {
        /**
         * Fields are read directly by the enclosing class; Jackson fills them through the
         * annotations even though they are private.
         */
        @JsonProperty("result_code")
        private Integer resultCode;
        @JsonProperty("error")
        private String error;
        @JsonProperty("devices")
        private List<SignerDevice> devices;
    }

    /**
     * Parses devices list and falls back to a minimal DTO on failure.
     */
    private static ListUserDevicesResponse parseDevices(String body) {
        try {
            return parseJson(body, ListUserDevicesResponse.class);
        } catch (RuntimeException e) {
            try {
                var mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                var fallback = mapper.readValue(body, DevicesFallbackDto.class);

                ListUserDevicesResponse out = new ListUserDevicesResponse();
                out.setResultCode(fallback.resultCode);
                out.setError(fallback.error);
                out.setDevices(fallback.devices);

                log.warn("Devices response parsed with fallback DTO mapper.");
                return out;
            } catch (Exception ex) {
                // The fallback failure is attached to the strict-parse error, so the stack trace
                // shows both attempts.
                e.addSuppressed(ex);
                throw e;
            }
        }
    }

    /**
     * Minimal DTO mapping for fallback parsing when {@link SigningCertificatesListResponse} fails.
     * <p>
     * Keeps only essential fields to expose certificate-related data. Unknown properties are ignored using a dedicated ObjectMapper.
     */
    private static final class CertificatesFallbackDto {
        @JsonProperty("error")
        private String error;
        @JsonProperty("error_description")
        @JsonAlias("errorDescription")
        private String errorDescription;
        @JsonProperty("certificates")
        private List<String> certificates;
        /**
         * Aliases accept snake_case and camelCase variants of the credential id key in addition to
         * the primary name.
         */
        @JsonProperty("credentialIDs")
        @JsonAlias({"credential_ids", "credentialIds"})
        private List<String> credentialIds;
    }

    /**
     * Parses certificates list and falls back to a minimal DTO on failure.
     */
    private static SigningCertificatesListResponse parseCertificates(String body) {
        try {
            return parseJson(body, SigningCertificatesListResponse.class);
        } catch (RuntimeException e) {
            try {
                var mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                var fallback = mapper.readValue(body, CertificatesFallbackDto.class);

                SigningCertificatesListResponse out = new SigningCertificatesListResponse();
                out.setError(fallback.error);
                out.setErrorDescription(fallback.errorDescription);
                // Only these four fields survive the fallback; any other response data is dropped.
                out.setCertificates(fallback.certificates);
                out.setCredentialIDs(fallback.credentialIds);

                log.warn("Certificates response parsed with fallback DTO mapper.");
                return out;
            } catch (Exception ex) {
                e.addSuppressed(ex);
                throw e;
            }
        }
    }

    /**
     * Calls dashboard to list user devices for subsequent task creation.
     */
    public ListUserDevicesResponse listUserDevices() {
        try (var resp = managementClient.listUserDevices(null, "{}")) {
            String ct = resp.getHeaderString(HttpHeaders.CONTENT_TYPE);

            if (resp.getStatus() != 200 || ct == null || !ct.startsWith(MediaType.APPLICATION_JSON)) {
                log.error("Unexpected devices response: status={}, content-type={}", resp.getStatus(), ct);
                throw new RuntimeException("Unexpected devices response: status=" + resp.getStatus() + ", ct=" + ct);
            }

            String body = resp.readEntity(String.class);

            // Try strict parsing first, then fallback to a tolerant DTO.
            return parseDevices(body);
        }
    }

    /**
     * Creates a SIGN task for the hash of a document.
     *
     * @param taskName          Human-readable name of the task.
     * @param document          Document to be hashed and signed.
     * @param credentialID      Certificate identifier to use for signing.
     * @param deviceIdentifier  Optional; when null the first result from {@link #listUserDevices()} is used.
     */
    @Override
    public CreateTaskResponse createTask(String taskName, DSSDocument document, String credentialID,
                                         String deviceIdentifier) {
        try {
            TaskInputDataJson taskInputData = new TaskInputDataJson();
            TaskInputDataEntry taskInputDataEntry = new TaskInputDataEntry();
            // A single entry, so the identifier is always "1".
            taskInputDataEntry.setIdentifier("1");
            taskInputDataEntry.setFileName(document.getName());
            // The SHA-256 digest is sent Base64-encoded; it must match the hash algorithm OID set
            // on the request below.
            taskInputDataEntry.setHashValue(Base64.getEncoder()
                    .encodeToString(document.getDigest(DigestAlgorithm.SHA256).getValue()));
            taskInputData.setEntries(ImmutableList.of(taskInputDataEntry));

            // The task input travels as a zip holding one JSON entry, and the zip itself is
            // Base64-encoded into the request data.
            byte[] taskData = ZipUtils.createZip(
                    ImmutableMap.of("task_input_data.json", new ObjectMapper().writeValueAsBytes(taskInputData)));

            CreateTaskRequest createTaskRequest = new CreateTaskRequest();
            createTaskRequest.setCredentialId(credentialID);
            createTaskRequest.setData(Base64.getEncoder().encodeToString(taskData));
            createTaskRequest.setTaskName(taskName);
            // When no device is given, the first listed device is used. An empty or null device
            // list makes this throw, and the failure is reported as a task-creation failure.
            createTaskRequest.setDeviceId(
                    deviceIdentifier != null ? deviceIdentifier : listUserDevices().getDevices().get(0)
                            .getDeviceIdentifier());
            createTaskRequest.setHashAlgorithmOid(DigestAlgorithm.SHA256.getOid());

            // The response status is not checked; whatever entity the server returns is read as a
            // CreateTaskResponse.
            try (var resp = serviceClient.createTask(null, createTaskRequest)) {
                var taskResponse = resp.readEntity(CreateTaskResponse.class);

                // Links the taskId to the last tracked entry.
                tracker.getLast().setTaskId(taskResponse.getTaskId());

                return taskResponse;
            }
        } catch (Exception e) {
            log.error("Failed to create sign task: taskName={}, certificateId={}, deviceIdentifier={}",
                    taskName, credentialID, deviceIdentifier, e);
            throw new RuntimeException("Failed to create sign task", e);
        }
    }

    /**
     * Creates a SIGN task for the given data.
     *
     * @param taskName          Human-readable name of the task.
     * @param data              Data to be signed.
     * @param credentialID      Certificate identifier to use for signing.
     * @param deviceIdentifier  Optional; when null the first result from {@link #listUserDevices()} is used.
     */
    @Override
    public CreateTaskResponse createTask(String taskName, ToBeSigned data, String credentialID,
                                         String deviceIdentifier) {
        try {
            CreateTaskRequest createTaskRequest = new CreateTaskRequest();
            createTaskRequest.setCredentialId(credentialID);
            // The raw bytes are sent as-is; they are not hashed or zipped here, yet the same
            // SHA-256 OID is declared.
            createTaskRequest.setData(Base64.getEncoder().encodeToString(data.getBytes()));
            createTaskRequest.setTaskName(taskName);
            createTaskRequest.setDeviceId(
                    deviceIdentifier != null ? deviceIdentifier : listUserDevices().getDevices().get(0)
                            .getDeviceIdentifier());
            createTaskRequest.setHashAlgorithmOid(DigestAlgorithm.SHA256.getOid());

            // The tracker update below is identical to the document overload and needs an existing
            // last entry in the same way.
            try (var resp = serviceClient.createTask(null, createTaskRequest)) {
                var taskResponse = resp.readEntity(CreateTaskResponse.class);

                // Links the taskId to the last tracked entry.
                tracker.getLast().setTaskId(taskResponse.getTaskId());

                return taskResponse;
            }
        } catch (Exception e) {
            log.error("Failed to create sign task: taskName={}, certificateId={}, deviceIdentifier={}",
                    taskName, credentialID, deviceIdentifier, e);
            throw new RuntimeException("Failed to create sign task", e);
        }
    }

    /**
     * Retrieves the status of a previously created task.
     *
     * @param taskId Identifier returned by {@link #createTask(String, DSSDocument, String, String)}.
     */
    @Override
    public GetTaskStatusResponse getTaskStatus(String taskId) {
        GetTaskStatusRequest request = new GetTaskStatusRequest();
        request.setTaskId(taskId);

        // As with task creation, an HTTP error status is not checked separately; a failure
        // surfaces only if the entity cannot be read.
        try (var resp = serviceClient.getTaskStatus(null, request)) {
            return resp.readEntity(GetTaskStatusResponse.class);
        } catch (Exception e) {
            log.error("Failed to get task status for taskId={}: {}", taskId, e.getMessage(), e);
            throw new RuntimeException("Failed to get task status", e);
        }
    }

    /**
     * Requests cancellation of a running task.
     *
     * @param taskId Identifier returned by {@link #createTask(String, DSSDocument, String, String)}.
     */
    public CancelTaskResponse cancelTask(String taskId) {
        CancelTaskRequest request = new CancelTaskRequest();
        request.setTaskId(taskId);

        // A failed cancel throws rather than returning a response, so callers cannot tell a
        // refused cancel from a transport error by the return value.
        try (var resp = serviceClient.cancelTask(null, request)) {
            return resp.readEntity(CancelTaskResponse.class);
        } catch (Exception e) {
            log.error("Failed to cancel task for taskId={}: {}", taskId, e.getMessage(), e);
            throw new RuntimeException("Failed to cancel task", e);
        }
    }
}
