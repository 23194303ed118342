/*
 * Base class for the JSON-RPC WebSocket endpoints: it configures each session on connect and logs
 * incoming text and closes. It also offers helpers that serialize a JSON-RPC message and send it
 * asynchronously. Subclasses call super in each callback so that this setup and logging still run.
 */
package com.brisarex.dortara.launcher.sockets;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Message;

import java.util.concurrent.CountDownLatch;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.api.WebSocketPolicy;
import org.eclipse.jetty.websocket.api.WriteCallback;

public abstract class AbstractJsonRpcSocket extends WebSocketAdapter {

	private static final Logger log = LogManager.getLogger(LauncherStatusSocket.class);
	/**
	 * Counted down on close; with a count of one, any waiter is released on the first close.
	 */
	private final CountDownLatch closeLatch = new CountDownLatch(1);

	@Override
	public void onWebSocketConnect(Session session) {
		super.onWebSocketConnect(session);
		// 300_000 ms is five minutes without traffic before the connection times out; the same
		// limit is set on both the session and its policy.
		session.setIdleTimeout(300_000);
		WebSocketPolicy policy = session.getPolicy();
		policy.setIdleTimeout(300_000);
		// 10_485_760 is 10 × 1024 × 1024 bytes (10 MiB), the largest text message the session
		// accepts.
		policy.setMaxTextMessageSize(10_485_760);
		log.info("Socket Connected: {}", session.getLocalAddress());
	}

	@Override
	public void onWebSocketText(String message) {
		super.onWebSocketText(message);
		log.info("Received TEXT message: {}", message);
	}

	@Override
	public void onWebSocketClose(int statusCode, String reason) {
		super.onWebSocketClose(statusCode, reason);
		log.info("Socket Closed: [{}] {}", statusCode, reason);
		closeLatch.countDown();
	}

	@Override
	public void onWebSocketError(Throwable cause) {
		super.onWebSocketError(cause);
		cause.printStackTrace(System.err);
	}

	/**
	 * Sends without blocking, and the outcome is only logged together with the full text, so
	 * callers never learn that a write failed.
	 */
	protected final void sendText(Session session, String text) {
		session.getRemote().sendString(text, new WriteCallback() {
			@Override
			public void writeFailed(Throwable x) {
				log.error("Failed to write message to WebSocket stream! {}", text);
			}

			@Override
			public void writeSuccess() {
				log.info("Successfully wrote message to WebSocket stream! {}", text);
			}
		});
	}

	protected final void sendMessage(Session session, JSONRPC2Message msg) {
		sendText(session, msg.toJSONString());
	}

}
