/*
 * Picks the portal client from the launch arguments. It returns the SOAP client when no server
 * version argument is given and the REST client otherwise, so callers only see the
 * transport-neutral interface.
 */
package com.brisarex.dortara.esigner.ws;

import com.brisarex.dortara.esigner.ws.rest.api.DortaRaPortalRestApi;
import com.brisarex.dortara.esigner.ws.soap.PlainSoapDortaRaPortalApi;
import com.brisarex.dortara.webclient.models.AppArguments;

import java.util.Objects;

public class DortaRaPortalApiFactory {
    public static DortaRaPortalApi createDortaRaPortalApi(AppArguments arguments) {
        Objects.requireNonNull(arguments, "Parameter `arguments` could not be null");
        String serverVersion = arguments.getString(AppArguments.Argument.ServerVersion);
        // Only whether the value is present is tested: any non-null server version selects REST,
        // whatever its content.
        if(serverVersion == null) {
            return new PlainSoapDortaRaPortalApi(arguments);
        } else {
            return new DortaRaPortalRestApi(arguments);
        }
    }
}
