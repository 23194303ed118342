/*
 * Gives the handlers that need signing operations one SigningService, fixed at construction.
 */
package app.rpc.handlers;

import app.signing3.SigningService;

public abstract class ServiceHandler extends JsonRpcHandler {
    protected final SigningService service;

    public ServiceHandler(SigningService service) {
        this.service = service;
    }
}
