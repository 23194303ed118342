/*
 * JAX-RS interface for the mobile signing service: five JSON POST calls for listing credentials,
 * reading certificate information, and creating, polling and cancelling signing tasks. Each takes
 * the Authorization header value verbatim plus a typed request body. Each returns the raw
 * Response, so status codes and entity parsing are left to the caller.
 */
package app.rest;

import com.brisarex.dortara.qsigner.etsi.jsonschema.CertificateInformationRetrievalRequest;
import com.brisarex.dortara.qsigner.etsi.jsonschema.SigningCertificatesListRequest;
import com.brisarex.dortara.server.rest.ss.CancelTaskRequest;
import com.brisarex.dortara.server.rest.ss.CreateTaskRequest;
import com.brisarex.dortara.server.rest.ss.GetTaskStatusRequest;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.HeaderParam;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

@Path("/DortaRaMobileSigningServices")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface SigningRestApi {

    /**
     * Method paths are appended to the interface path, e.g.
     * /DortaRaMobileSigningServices/csc/v1/credentials/list.
     */
    @POST
    @Path("/csc/v1/credentials/list")
    Response listCertificates(@HeaderParam(HttpHeaders.AUTHORIZATION) String authToken, SigningCertificatesListRequest request);

    @POST
    @Path("/csc/v1/credentials/info")
    Response getCertificateInfo(@HeaderParam(HttpHeaders.AUTHORIZATION) String authToken, CertificateInformationRetrievalRequest request);

    @POST
    @Path("/csc/v1/tasks/createTask")
    Response createTask(@HeaderParam(HttpHeaders.AUTHORIZATION) String authToken, CreateTaskRequest request);

    @POST
    @Path("/csc/v1/tasks/getTaskStatus")
    Response getTaskStatus(@HeaderParam(HttpHeaders.AUTHORIZATION) String authToken, GetTaskStatusRequest request);

    @POST
    @Path("/csc/v1/tasks/cancelTask")
    Response cancelTask(@HeaderParam(HttpHeaders.AUTHORIZATION) String authToken, CancelTaskRequest request);

}
