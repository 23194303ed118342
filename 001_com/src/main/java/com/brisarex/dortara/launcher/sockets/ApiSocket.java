/*
 * Serves the portal's JSON-RPC API over a WebSocket. Each text message is parsed and its method
 * resolved through PortalMethodsEnum, and a matching private method builds a handler and runs it
 * through execute. The response goes back on the same session. The signing backend, the last
 * signed document and the last converted document are static, so every connection shares them.
 * Calls must come in order: sign before the three calls that read its result, and convertToPdfa
 * before getConvertedPdfa.
 */
package com.brisarex.dortara.launcher.sockets;

import app.rpc.handlers.ConvertToPdfaHandler;
import app.rpc.handlers.ConvertToPdfaPortalHandler;
import app.rpc.handlers.GetSignatureIdHandler;
import app.rpc.handlers.GetSignedContentHandler;
import app.rpc.handlers.GetSignerIdentificationHandler;
import app.rpc.handlers.GetServiceInfoHandler;
import app.rpc.handlers.GetSigningTimeHandler;
import app.rpc.handlers.JsonRpcHandler;
import app.rpc.handlers.PingHandler;
import app.rpc.handlers.SetDocumentHandler;
import app.rpc.handlers.ShowDocumentHandler;
import app.rpc.handlers.SignDocumentHandler;
import app.rpc.params.Base64ContentParams;
import app.rpc.params.Base64DocumentParams;
import app.rpc.params.EmbeddedDocumentParams;
import app.rpc.params.PlainTextParams;
import app.rpc.params.XmlDocumentParams;
import app.signing3.SignedDocumentResult;
import app.signing3.SigningService;
import app.signing3.SimpleResult;

import com.brisarex.dortara.launcher.rpcapi.enums.PortalMethodsEnum;
import com.brisarex.dortara.launcher.rpcapi.enums.ResultCode;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.websocket.api.Session;

public class ApiSocket extends AbstractJsonRpcSocket {

	private static final Logger log = LogManager.getLogger(ApiSocket.class);

	/**
	 * Must be set through setBackend before any request that hands it to a handler; all sockets
	 * share this one value.
	 */
	private static SigningService backend;
	
	public static void setBackend(SigningService newBackend) {
		backend = newBackend;
	}

	/**
	 * These hold the results of the latest sign and convertToPdfa calls from any connection. Each
	 * such call overwrites them, and they stay null until the first one runs.
	 */
	private static SignedDocumentResult signedDocument = null;
	private static SimpleResult convertedDocument = null;

	@Override
	public void onWebSocketConnect(Session session) {
		super.onWebSocketConnect(session);
	}

	@Override
	public void onWebSocketText(String message) {
		super.onWebSocketText(message);
		Session session = getSession();
		try {
			// A parse error or unknown method thrown here jumps to the catch below, so the client
			// gets no reply at all for such a message.
			JSONRPC2Request request = JSONRPC2Request.parse(message);
			Object id = request.getID();
			PortalMethodsEnum pme = PortalMethodsEnum.forName(request.getMethod());

			JSONRPC2Response result;

			switch (pme) {
				case INITIALIZE:
					result = initialize(request, id);
					break;
				case GET_VERSION:
					result = getVersion(request, id);
					break;
				case ADD_XML_OBJECT:
					result = addXmlObject(request, id);
					break;
				case ADD_XML_OBJECT_2:
					result = addXmlObject2(request, id);
					break;
				case ADD_PDF_OBJECT:
					result = addPdfObject(request, id);
					break;
				case ADD_TXT_OBJECT:
					result = addTxtObject(request, id);
					break;
				case ADD_PNG_OBJECT:
					result = addPngObject(request, id);
					break;
				case CHECK_PDFA_COMPLIANCE:
					result = checkPdfaCompliance(request, id);
					break;
				case CONVERT_TO_PDFA:
					result = convertToPdfa(request, id);
					break;
				case GET_CONVERTED_PDFA:
					result = getConvertedPdfa(request, id);
					break;
				case SIGN:
					result = sign(request, id);
					break;
				case GET_SIGNATURE_WITH_ASIC_ENVELOPE_BASE64:
					result = getSignatureWithAsicEnvelope(request, id);
					break;
				case GET_SIGNER_IDENTIFICATION:
					result = getSignerIdentification(request, id);
					break;
				case GET_SIGNING_TIME:
					result = getSigningTime(request, id);
					break;
				case SHOW:
					result = show(request, id);
					break;
				case SET_WINDOW_SIZE:
					result = setWindowSize(request, id);
					break;
				default:
					throw new IllegalArgumentException("UNKNOW METHOD:" + pme.name);
			}
			// Reached only once a response exists; handler failures have already become a
			// GENERAL_ERROR response inside execute.
			sendMessage(session, result);
		} catch (Exception e) {
			log.error("CANNOT PROCESS API REQUEST IN API SOCKET", e);
		}
	}

	/**
	 * Turns any exception from a handler into a response carrying ResultCode.GENERAL_ERROR and the
	 * request id, sent as a normal result rather than as a JSON-RPC error object.
	 */
	private JSONRPC2Response execute(JsonRpcHandler handler, JSONRPC2Request request, Object id) {
		try {
			return handler.handle(request, id);
		} catch (Exception e) {
			return new JSONRPC2Response(ResultCode.GENERAL_ERROR, id);
		}
	}

	private JSONRPC2Response initialize(JSONRPC2Request request, Object id) {
		return execute(new PingHandler(), request, id);
	}

	/**
	 * The five add methods differ only in the params class that reads the request; each passes its
	 * params, together with the backend, to a SetDocumentHandler.
	 */
	private JSONRPC2Response addXmlObject(JSONRPC2Request request, Object id) {
		return execute(new SetDocumentHandler(backend, new XmlDocumentParams(request)), request, id);
	}

	private JSONRPC2Response addXmlObject2(JSONRPC2Request request, Object id) {
		return execute(new SetDocumentHandler(backend, new EmbeddedDocumentParams(request)), request, id);
	}

	private JSONRPC2Response addPdfObject(JSONRPC2Request request, Object id) {
		return execute(new SetDocumentHandler(backend, new Base64DocumentParams(request)), request, id);
	}

	private JSONRPC2Response addTxtObject(JSONRPC2Request request, Object id) {
		return execute(new SetDocumentHandler(backend, new PlainTextParams(request)), request, id);
	}

	private JSONRPC2Response addPngObject(JSONRPC2Request request, Object id) {
		return execute(new SetDocumentHandler(backend, new Base64ContentParams(request)), request, id);
	}

	/**
	 * The compliance check uses the same handler class as conversion, but its result is not
	 * stored.
	 */
	private JSONRPC2Response checkPdfaCompliance(JSONRPC2Request request, Object id) {
		return execute(new ConvertToPdfaHandler(backend), request, id);
	}

	private JSONRPC2Response sign(JSONRPC2Request request, Object id) {
		SignDocumentHandler signHandler = new SignDocumentHandler(backend);
		final JSONRPC2Response response = execute(signHandler, request, id);
		// The handler field is read even when execute caught an exception, so a failed sign still
		// replaces the stored document with whatever the handler holds.
		signedDocument = signHandler.signedDocument;
		return response;
	}

	private JSONRPC2Response getSignatureWithAsicEnvelope(JSONRPC2Request request, Object id) {
		// Reads the document stored by the latest sign call, so sign must have run first on some
		// connection.
		return execute(new GetSignedContentHandler(signedDocument), request, id);
	}

	private JSONRPC2Response convertToPdfa(JSONRPC2Request request, Object id) {
		ConvertToPdfaPortalHandler convertHandler = new ConvertToPdfaPortalHandler(backend);
		final JSONRPC2Response response = execute(convertHandler, request, id);
		// Stored for getConvertedPdfa; as with sign, this happens whether or not the conversion
		// succeeded.
		convertedDocument = convertHandler.result;
		return response;
	}

	private JSONRPC2Response getConvertedPdfa(JSONRPC2Request request, Object id) {
		// Hands the result kept by convertToPdfa to GetSignatureIdHandler.
		return execute(new GetSignatureIdHandler(convertedDocument), request, id);
	}

	private JSONRPC2Response getVersion(JSONRPC2Request request, Object id) {
		return execute(new GetServiceInfoHandler(), request, id);
	}

	/**
	 * Signer identification and signing time both come from the stored signed document.
	 */
	private JSONRPC2Response getSignerIdentification(JSONRPC2Request request, Object id) {
		return execute(new GetSignerIdentificationHandler(signedDocument), request, id);
	}

	private JSONRPC2Response getSigningTime(JSONRPC2Request request, Object id) {
		return execute(new GetSigningTimeHandler(signedDocument), request, id);
	}

	private JSONRPC2Response show(JSONRPC2Request request, Object id) {
		return execute(new ShowDocumentHandler(backend), request, id);
	}

	private JSONRPC2Response setWindowSize(JSONRPC2Request request, Object id) {
		// Replies OK without reading the request's parameters or calling the backend.
		return new JSONRPC2Response(ResultCode.OK, id);
	}
}
