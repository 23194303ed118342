/*
 * On connect, sends an unprompted JSON-RPC hello request that gives a version and a URL.
 */
package com.brisarex.dortara.launcher.sockets;

import app.launcher.LauncherServer;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.websocket.api.Session;

public class HelloSocket extends AbstractJsonRpcSocket {

	@Override
	public void onWebSocketConnect(Session session) {
		super.onWebSocketConnect(session);
		sendMessage(session, createHelloRequest());
	}

	private JSONRPC2Request createHelloRequest() {
		Map map = new HashMap();
		map.put("url", "wss://localhost:" + LauncherServer.activePort + "/master/" + LauncherServer.MASTER_TOKEN);
		map.put("version", "1.2.0.1");
		return new JSONRPC2Request("hello", map, null);
	}

}
