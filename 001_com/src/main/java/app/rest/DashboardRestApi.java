/*
 * JAX-RS interface for listing a user's devices on the dashboard: one POST that sends the
 * Authorization header value as given with a raw JSON string body, and returns the untyped
 * Response for the caller to read.
 */
package app.rest;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.HeaderParam;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

@Path("/DortaRaMobileDashboard")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface DashboardRestApi {

    @POST
    @Path("/rest/management/list_user_devices")
    Response listUserDevices(@HeaderParam(HttpHeaders.AUTHORIZATION) String authToken, String request);
}
