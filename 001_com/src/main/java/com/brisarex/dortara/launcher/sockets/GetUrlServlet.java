/*
 * Registers HelloSocket, so each connection accepted here is greeted with a hello message that
 * carries the master URL.
 */
package com.brisarex.dortara.launcher.sockets;

import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class GetUrlServlet extends WebSocketServlet {

	public void configure(WebSocketServletFactory factory) {
		factory.register(HelloSocket.class);
	}
}
