/*
 * Contract for starting the local endpoint with the sign and logo handlers.
 */
package com.brisarex.dortara.webclient.httpserver;

import java.io.IOException;

public interface WebTalker {

    void start(SignRequestHttpHandler signRequestHttpHandler, LogoRequestHttpHandler logoRequestHttpHandler) throws IOException;

}
