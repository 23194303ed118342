/*
 * Reports launcher progress over a WebSocket. It sends a hello request on connect, then answers
 * any text message with three launchStatus requests, starting, listening and connected, one second
 * apart. The listening URL is built from the configured port and the API token.
 */
package com.brisarex.dortara.launcher.sockets;

import app.launcher.LauncherServer;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.websocket.api.Session;

public class LauncherStatusSocket extends AbstractJsonRpcSocket {

	private static final Logger log = LogManager.getLogger(LauncherStatusSocket.class);

	@Override
	public void onWebSocketConnect(Session session) {
		super.onWebSocketConnect(session);
		sendMessage(session, createHelloRequest());
	}
	

	@Override
	public void onWebSocketText(String message) {
		// The message content is never inspected; every message replays the full sequence.
		super.onWebSocketText(message);

// Simulates the launch process.
		
		Session session = getSession();
		sendMessage(session, createLaunchStatusRequest("starting", "//127.0.0.1"));
		// Each pause blocks the calling thread, so answering one message takes about two seconds.
		pause();
		sendMessage(session, createLaunchStatusRequest("listening", "wss://localhost:"+LauncherServer.configuredPort+"/"+LauncherServer.API_TOKEN));
		pause();
		sendMessage(session, createLaunchStatusRequest("connected", "//127.0.0.1"));
	}

	private void pause() {
		try {
			TimeUnit.SECONDS.sleep(1);
		} catch (InterruptedException e) {
			// An interrupt only cuts the pause short and is logged; the sequence still continues.
			log.warn("Chyba pocas simulovania cinnosti.", e);
		}
	}

	private JSONRPC2Request createHelloRequest() {
		Map map = new HashMap();
		map.put("version", "1.2.0.1");
		return new JSONRPC2Request("hello", map, null);
	}

	private JSONRPC2Request createLaunchStatusRequest(String state, String url) {
		Map map = new HashMap();
		map.put("state", state);
		map.put("url", url);
		return new JSONRPC2Request("dlauncher.launchStatus", map ,null);
	}

}
