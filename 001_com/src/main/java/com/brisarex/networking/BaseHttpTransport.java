/*
 * An abstract base for HTTP clients that download bytes by GET or POST. Subclasses supply the SSL
 * setup for each connection and the list of allowed response content types, and they may add auth
 * headers or a cleanup step after a POST succeeds. Every connection is built by
 * createAndConfigureConnection. It first writes the proxy settings into JVM-wide system properties
 * and then sets the timeouts. The static proxy helpers change process-global state (system
 * properties and the default Authenticator), so one client's settings affect every other
 * connection in the JVM.
 */
package com.brisarex.networking;

import com.brisarex.KeyStoreUtils;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.NetworkConnectionSettings;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.NetworkConnectionType;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.NetworkRunEntitySettings;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;

import app.bundles.StringBundles;
import app.ui.Services;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.openssl.PEMParser;

public abstract class BaseHttpTransport {
	private static final Logger log = LogManager.getLogger(BaseHttpTransport.class);
	/**
	 * Shared by every request of this instance; it supplies the proxy settings and the connect and
	 * read timeouts.
	 */
	private final NetworkRunEntitySettings settings;
	/**
	 * Sent as the Content-type header on POST only; a null value leaves that header out.
	 */
	protected String requestContentType;

	public BaseHttpTransport(NetworkRunEntitySettings settings, String requestContent) {
		this.settings = settings;
		this.requestContentType = requestContent;
	}

	/**
	 * @param address link of the public data
	 * @return the downloaded data
	 * @throws Exception
	 */
	protected byte[] get(String address) throws Exception {
		return getRecursive(address, 0);
	}

	/**
	 * The depth counts redirect hops. Depths 0 to 5 each make a request, so the sixth redirect
	 * calls in with depth 6 and fails before connecting, which caps a fetch at six requests.
	 */
	private byte[] getRecursive(final String address, int depth) throws IOException, MalformedURLException, Exception, RuntimeException {
		if (depth > 5) {
			throw new RuntimeException("Too many redirects");
		}
		URL url = new URL(address);
		final HttpURLConnection connection = createAndConfigureConnection(url, settings);
		// The subclass hook runs before connect() because a socket factory must be in place before
		// the connection is opened.
		initializeSSLSocketFactory(connection);
		connection.connect();
		String contentType = connection.getContentType();
		log.debug("Response Content-Type {} Address {}", contentType, address);

		// Only 302 and 303 are followed here; any other code that is not 200 reaches the error
		// branch.
		if ((connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) ||
				(connection.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER)) {
			// The Location value is passed unchanged to the next call, where new URL needs it to
			// be absolute.
			String redirectUrl = connection.getHeaderField("Location");
			if (StringUtils.isEmpty(redirectUrl)) {
				throw new RuntimeException("No Loaction header found");
			}
			return getRecursive(redirectUrl, depth + 1);
		} else if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			StringBundles bundles = Services.bundleStrings;
			// The message is built from a localized template with the address, the status code and
			// the server's status message.
			throw new RuntimeException(String.format(StringBundles.errorStrings.serverUnreachable(), address, connection.getResponseCode(), connection.getResponseMessage()));
		}
		connection.getContentLength();
		// The content type is checked only after the status passes, and the body is read only
		// after the type is accepted.
		checkResponseContentTypeHeader(contentType);
		return IOUtils.toByteArray(connection);
	}

	/**
	 * @param data byte array of data to be posted to the targetUrl
	 * @return the downloaded data
	 * @throws Exception
	 */
	protected byte[] post(final String targetUrl, final byte data[])
			throws Exception {

		// A null body is rejected before any connection is opened; an empty array is allowed and
		// sends Content-length 0.
		if (data == null)
			throw new RuntimeException("content could not be null");

		URL url = new URL(targetUrl);

		final HttpURLConnection connection = createAndConfigureConnection(url, settings);
		initializeSSLSocketFactory(connection);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestMethod("POST");
		// Request properties must be set before getOutputStream(), because an HttpURLConnection
		// rejects header changes once it is connected.
		if (requestContentType != null) {
			connection.setRequestProperty("Content-type", requestContentType);
		}
		connection.setRequestProperty("Content-length", String.valueOf(data
				.length));

		// The subclass hook runs here, while headers can still be added.
		addAuthHeaders(connection);

		try (final OutputStream stream = connection.getOutputStream()) {
			stream.write(data);
			stream.flush();

			// Reading the response code after the body is written completes the exchange; a code
			// other than 200 is logged and thrown with the URL, code and message.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				String errorMessage = String.format("Pri sťahovaní časovej pečiatky nastala chyba. Adresa: %s Návratový kód: %s Detail: %s", targetUrl, connection.getResponseCode(), connection.getResponseMessage());
				log.error(errorMessage);
				throw new RuntimeException(errorMessage);
			}
			// Runs only on the 200 path, before the content type check, so a failed exchange skips
			// it.
			cleanSSLSocketFactory();
			checkResponseContentTypeHeader(connection.getContentType());
			return IOUtils.toByteArray(connection);
		}
	}

	/**
	 * A null or empty allowed list turns the check off. Otherwise a missing header fails, and the
	 * header is lowercased and must equal an entry exactly, so "application/ocsp-response;
	 * charset=x" does not match "application/ocsp-response".
	 */
	private void checkResponseContentTypeHeader(String contentType) {
		List<String> requiredContentType = getAllowedResponseContentType();
		if (requiredContentType == null || requiredContentType.isEmpty())
			return;
		if (contentType == null) {
			throw new InvalidContentTypeException(String.format("Received null content-type. Supported content types: %s", Joiner.on(",").join(requiredContentType)));
		}
		if (!requiredContentType.contains(contentType.toLowerCase())) {
			throw new InvalidContentTypeException(String.format("Not expected content-type %s supported content types: %s", contentType, Joiner.on(",").join(requiredContentType)));
		}
	}

	/**
	 * Specify what are allowed response content types for connection
	 *
	 * @return List lowercase values of allowed content types, null or empty to disable check
	 */
	protected abstract List<String> getAllowedResponseContentType();

	/**
	 * Called for each connection before it connects: on every redirect hop of a GET and once for a
	 * POST.
	 */
	protected abstract void initializeSSLSocketFactory(URLConnection addRootCa) throws Exception;

	/**
	 * Does nothing by default; post() calls it after a 200 response.
	 */
	protected void cleanSSLSocketFactory() {
	}

	/**
	 * Does nothing by default; post() calls it before the body is written.
	 */
	protected void addAuthHeaders(HttpURLConnection connection) {
	}

	/*
	 * parsing JKS keystore from byte array
	 */
	protected KeyStore getJks(byte[] certificate, byte[] tempKey, char pass[])
			throws KeyStoreException, IOException, NoSuchAlgorithmException,
			CertificateException, InvalidKeySpecException {
		// The key entry is stored under the fixed alias "certificate".
		return KeyStoreUtils.createKeyStore(certificate, tempKey,
				"certificate", pass);
	}

	/*
	 * decode from pem format the certificate
	 */
	protected byte[] decodeFromPem(byte certArray[]) throws IOException {
		try (ByteArrayInputStream is = new ByteArrayInputStream(certArray)) {
			InputStreamReader reader = new InputStreamReader(is);
			PEMParser r = new PEMParser(reader);

			// Only the first PEM block is read, and its decoded content bytes are returned.
			return r.readPemObject().getContent();
		}
	}

	public static Optional<Proxy> makeProxyObject(
			final NetworkConnectionSettings settings) {
		Proxy proxy = null;
		// The global default Authenticator is cleared on every call, so a direct or missing
		// configuration also removes any proxy credentials installed earlier.
		Authenticator.setDefault(null);
		if (settings == null) {
			proxy = null;
		} else if (settings
				.getConnectionType()
				.value()
				.equalsIgnoreCase(NetworkConnectionType.DIRECT.value())) {
			proxy = null;
		} else {
			if (settings.getPort() == null) {
				log.error("nie je definovany port v konfiguracnom subore");
				// A missing port is logged and yields an absent result instead of an exception.
				return Optional.absent();
			}
			System.setProperty("proxySet", "true");
			Proxy.Type type;
			if (settings
					.getConnectionType()
					.value()
					.equalsIgnoreCase(NetworkConnectionType.HTTP.value())) {
				type = Proxy.Type.HTTP;
			} else if (settings.getConnectionType().value()
					.equalsIgnoreCase(NetworkConnectionType.SOCKET.value())) {
				type = Proxy.Type.SOCKS;
			} else {
				// A connection type other than DIRECT, HTTP or SOCKET is an error.
				throw new RuntimeException("nepodporovany typ konekcie");
			}
			InetSocketAddress inetSocketAddress = new InetSocketAddress(
					settings.getAddress(), settings.getPort());
			proxy = new Proxy(type, inetSocketAddress);
			// This installs a JVM-wide Authenticator that answers with the configured user name
			// and treats a null password as empty.
			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					char password[] = Optional
							.fromNullable(settings.getPassword()).or("")
							.toCharArray();
					return new PasswordAuthentication(
							settings.getUserName(), password);
				}
			});

		}
		return Optional.fromNullable(proxy);
	}

	public static void configureSystemProxy(NetworkConnectionSettings settings) {
		// With null settings or a DIRECT type, the existing proxy properties are left as they
		// were, so values set earlier stay in effect.
		if (settings == null) {
			return;
		}
		if (settings
				.getConnectionType()
				.value()
				.equalsIgnoreCase(NetworkConnectionType.DIRECT.value())) {
			// do not change anything
		} else {
			if (settings.getPort() == null) {
				log.error("nie je definovany port v konfiguracnom subore");
				return;
			}
			System.setProperty("proxySet", "true");

			if (settings
					.getConnectionType()
					.value()
					.equalsIgnoreCase(NetworkConnectionType.HTTP.value())) {
				// The HTTP type sets the same host, port and credentials for both http and https,
				// and the non-proxy hosts also go to the SOCKS property.
				System.setProperty("http.proxyHost", settings.getAddress());
				System.setProperty("http.proxyPort",
						Integer.toString(settings.getPort()));
				System.setProperty("http.proxyUser", Optional.fromNullable(
						settings.getUserName()).or(""));
				System.setProperty("http.proxyPassword", Optional.fromNullable(
						settings.getPassword()).or(""));

				System.setProperty("https.proxyHost", settings.getAddress());
				System.setProperty("https.proxyPort",
						Integer.toString(settings.getPort()));
				System.setProperty("https.proxyUser", Optional.fromNullable(
						settings.getUserName()).or(""));
				System.setProperty("https.proxyPassword", Optional.fromNullable(
						settings.getPassword()).or(""));

				if (settings.getNonProxyHosts() != null) {
					System.setProperty("http.nonProxyHosts",
							settings.getNonProxyHosts());
					System.setProperty("https.nonProxyHosts",
							settings.getNonProxyHosts());
					System.setProperty("socksNonProxyHosts",
							settings.getNonProxyHosts());
				}
			} else if (settings.getConnectionType().value()
					.equalsIgnoreCase(NetworkConnectionType.SOCKET.value())) {
				// The SOCKET type sets only SOCKS properties; any http.* values set earlier
				// remain.
				System.setProperty("socksProxyHost", settings.getAddress());
				System.setProperty("socksProxyPort",
						Integer.toString(settings.getPort()));
				System.setProperty("java.net.socks.username", Optional.fromNullable(
						settings.getUserName()).or(""));
				System.setProperty("java.net.socks.password", Optional.fromNullable(
						settings.getPassword()).or(""));
				if (settings.getNonProxyHosts() != null) {
					System.setProperty("socksNonProxyHosts",
							settings.getNonProxyHosts());
				}
			} else {
				throw new RuntimeException("nepodporovany typ konekcie");
			}
		}
	}

	public static HttpURLConnection createAndConfigureConnection(URL url, NetworkRunEntitySettings settings) throws IOException {
		// The proxy is reapplied to system properties before every connection, which affects every
		// connection in the process.
		configureSystemProxy(settings.getProxy());
		final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Timeouts are in milliseconds, and HttpURLConnection treats 0 as no timeout.
		connection.setConnectTimeout(settings.getConnectTimeout());
		connection.setReadTimeout(settings.getReadTimeout());
		return connection;
	}
}
