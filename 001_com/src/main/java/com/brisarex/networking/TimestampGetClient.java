/*
 * Downloads data by GET from the address in requestSettings, using the base class's redirect
 * handling and accepting any response content type. For HTTPS connections, when the settings allow
 * redirects, it installs a socket factory from a fresh TLS context that uses the platform default
 * trust managers.
 */
package com.brisarex.networking;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.NetworkRunEntitySettings;
import network.DownloadCommonDataRequest;

import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * HTTP klient, ktorý sťahuje dáta GET požiadavkou
 */
public class TimestampGetClient extends BaseHttpTransport {

	private final static Logger logger = LogManager.getLogger(TimestampGetClient.class);
	private final DownloadCommonDataRequest requestSettings;

	/**
	 * trustManager to allow https
	 */
	TrustManager[] defaultTrustManagers = defaultTrustManagers();

	/**
	 * The platform default trust managers backed by the default trust store, not ones that accept
	 * everything.
	 */
	private static TrustManager[] defaultTrustManagers() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Initializing with a null KeyStore makes the factory use the platform default trust
			// store.
			tmf.init((KeyStore) null);
			return tmf.getTrustManagers();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public TimestampGetClient(NetworkRunEntitySettings nps, DownloadCommonDataRequest requestSettings) {
		super(nps, null);
		this.requestSettings = requestSettings;
	}

	protected void initializeSSLSocketFactory(URLConnection addRootCa) throws Exception {
		if (addRootCa instanceof HttpsURLConnection) {
			// Without allowRedirects the connection keeps its default socket factory.
			if (requestSettings.getAllowRedirects()) {
				SSLContext sc = SSLContext.getInstance("TLS");
				// No key managers are given, so no client certificate is offered; a new context is
				// created for each connection.
				sc.init(null, defaultTrustManagers, new java.security.SecureRandom());
				HttpsURLConnection c = (HttpsURLConnection) addRootCa;
				c.setSSLSocketFactory(sc.getSocketFactory());
			}
		}
	}

	public byte[] fetch() throws Exception {
		final byte[] response = super.get(requestSettings.getAddress());
		return response;
	}

	@Override
	protected List<String> getAllowedResponseContentType() {
		// A null list turns off the response content type check in the base class.
		return null;
	}
}
