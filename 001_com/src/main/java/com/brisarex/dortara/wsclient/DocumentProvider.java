/*
 * A JAX-WS Service client for the DocumentProvider endpoint. The static initialiser turns the
 * built-in WSDL path into a URL once. If that path is malformed, the initialiser stores the
 * exception instead of failing class loading. The constructors without a URL argument rethrow that
 * stored exception through __getWsdlLocation, while those given a URL never touch the built-in
 * path. getDocumentProviderPort then builds an IDocumentProvider proxy for the fixed port name.
 */
package com.brisarex.dortara.wsclient;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "DocumentProvider", targetNamespace = "http://web.service.example/DortaRa/RegistryIntegration", wsdlLocation = "file:/Volumes/Jobs/GitlabJobs/xorCp8c7y/0/dortara-team/dortara-desktop-and-server/app-standalone/dortara-app/src/main/resources/wsdl/DocumentProvider_v2.wsdl")
public class DocumentProvider extends Service {

	/**
	 * Exactly one of this and the exception below is non-null after static initialisation.
	 */
	private final static URL DOCUMENTPROVIDER_WSDL_LOCATION;
	private final static WebServiceException DOCUMENTPROVIDER_EXCEPTION;
	private final static QName DOCUMENTPROVIDER_QNAME = new QName("http://web.service.example/DortaRa/RegistryIntegration", "DocumentProvider");

	static {
		URL url = null;
		WebServiceException e = null;
		try {
			url = new URL("file:/Volumes/Jobs/GitlabJobs/xorCp8c7y/0/dortara-team/dortara-desktop-and-server/app-standalone/dortara-app/src/main/resources/wsdl/DocumentProvider_v2.wsdl");
		} catch (MalformedURLException ex) {
			// Wrapping the error defers it to construction time, so a caller that passes its own
			// WSDL URL still works.
			e = new WebServiceException(ex);
		}
		DOCUMENTPROVIDER_WSDL_LOCATION = url;
		DOCUMENTPROVIDER_EXCEPTION = e;
	}

	public DocumentProvider() {
		// __getWsdlLocation runs before super and throws the stored WebServiceException if the
		// built-in URL could not be parsed.
		super(__getWsdlLocation(), DOCUMENTPROVIDER_QNAME);
	}

	public DocumentProvider(WebServiceFeature... features) {
		super(__getWsdlLocation(), DOCUMENTPROVIDER_QNAME, features);
	}

	public DocumentProvider(URL wsdlLocation) {
		super(wsdlLocation, DOCUMENTPROVIDER_QNAME);
	}

	public DocumentProvider(URL wsdlLocation, WebServiceFeature... features) {
		super(wsdlLocation, DOCUMENTPROVIDER_QNAME, features);
	}

	/**
	 * Both location and service name come from the caller, so the DOCUMENTPROVIDER_QNAME constant
	 * is not used here.
	 */
	public DocumentProvider(URL wsdlLocation, QName serviceName) {
		super(wsdlLocation, serviceName);
	}

	public DocumentProvider(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
		super(wsdlLocation, serviceName, features);
	}

	/**
	 * 
	 * @return returns IDocumentProvider
	 */
	@WebEndpoint(name = "DocumentProviderPort")
	public IDocumentProvider getDocumentProviderPort() {
		// The port QName must match a port declared in the loaded WSDL, or getPort fails.
		return super.getPort(new QName("http://web.service.example/DortaRa/RegistryIntegration", "DocumentProviderPort"), IDocumentProvider.class);
	}

	/**
	 * 
	 * @param features
	 *            A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy. Supported features not in
	 *            the <code>features</code> parameter will have their default values.
	 * @return returns IDocumentProvider
	 */
	@WebEndpoint(name = "DocumentProviderPort")
	public IDocumentProvider getDocumentProviderPort(WebServiceFeature... features) {
		return super.getPort(new QName("http://web.service.example/DortaRa/RegistryIntegration", "DocumentProviderPort"), IDocumentProvider.class, features);
	}

	/**
	 * Returns the built-in WSDL URL only when it parsed; otherwise it throws the exception saved
	 * during static initialisation.
	 */
	private static URL __getWsdlLocation() {
		if (DOCUMENTPROVIDER_EXCEPTION != null) {
			throw DOCUMENTPROVIDER_EXCEPTION;
		}
		return DOCUMENTPROVIDER_WSDL_LOCATION;
	}
}
