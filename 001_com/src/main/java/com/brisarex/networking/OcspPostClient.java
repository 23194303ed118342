/*
 * Fetches an OCSP response by POST. The address and body come from requestData, the body is sent
 * as application/ocsp-request, and the reply is accepted only with the content type
 * application/ocsp-response. No custom SSL setup is done.
 */
package com.brisarex.networking;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.NetworkRunEntitySettings;
import network.ObtainOcspRequest;

import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * HTTP klient pre komunikáciu s OCSP responderom
 */
public class OcspPostClient extends BaseHttpTransport {

	private final static Logger logger = LogManager.getLogger(OcspPostClient.class);

	private final ObtainOcspRequest requestData;

	public OcspPostClient(NetworkRunEntitySettings settings, ObtainOcspRequest requestData) {
		super(settings, "application/ocsp-request");
		this.requestData = requestData;
	}

	/**
	 * Left empty, so the connection keeps its default socket factory.
	 */
	protected void initializeSSLSocketFactory(URLConnection addRootCa) throws Exception {
	}

	public byte[] fetch() throws Exception {
		// buildRequest() is called again on every fetch.
		final byte[] response = super.post(requestData.getAddress(), requestData.buildRequest());
		return response;
	}

	protected List<String> getAllowedResponseContentType() {
		return Arrays.asList("application/ocsp-response");
	}
}
