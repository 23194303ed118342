/*
 * Client entry point that builds a JAX-WS Service for the QConversionWebService service name and
 * hands out typed QConversionWebService proxies. A built-in WSDL URL is parsed once in the static
 * initializer and used by the two constructors that take no URL. The other constructors take a
 * caller's WSDL location and, optionally, another service QName. getQConversionWebServicePort then
 * asks the Service for a proxy on the QConversionWebServicePort port.
 */
package com.brisarex.dortara.wsclient.qconversionws;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "QConversionWebService", targetNamespace = "http://webservices.server.qconversion.brisarex.com/", wsdlLocation = "file:/Volumes/Jobs/GitlabJobs/xorCp8c7y/0/dortara-team/dortara-desktop-and-server/app-standalone/dortara-app/src/main/resources/wsdl/QConversionWebService.wsdl")
public class QConversionWebService_Service
    extends Service {

  private final static URL QCONVERSIONWEBSERVICE_WSDL_LOCATION;
  /**
   * Holds the parse failure, if any, so it is thrown when a default constructor runs instead of
   * failing class initialization.
   */
  private final static WebServiceException QCONVERSIONWEBSERVICE_EXCEPTION;
  private final static QName QCONVERSIONWEBSERVICE_QNAME = new QName("http://webservices.server.qconversion.brisarex.com/", "QConversionWebService");

  static {
    // Exactly one of url and e ends up set: success fills url, and a MalformedURLException leaves
    // url null and records e.
    URL url = null;
    WebServiceException e = null;
    try {
      url = new URL("file:/Volumes/Jobs/GitlabJobs/xorCp8c7y/0/dortara-team/dortara-desktop-and-server/app-standalone/dortara-app/src/main/resources/wsdl/QConversionWebService.wsdl");
    } catch (MalformedURLException ex) {
      e = new WebServiceException(ex);
    }
    QCONVERSIONWEBSERVICE_WSDL_LOCATION = url;
    QCONVERSIONWEBSERVICE_EXCEPTION = e;
  }

  /**
   * Throws the stored WebServiceException if the built-in URL failed to parse.
   */
  public QConversionWebService_Service() {
    super(__getWsdlLocation(), QCONVERSIONWEBSERVICE_QNAME);
  }

  public QConversionWebService_Service(WebServiceFeature... features) {
    super(__getWsdlLocation(), QCONVERSIONWEBSERVICE_QNAME, features);
  }

  /**
   * Uses only the given WSDL location, so it still works when the built-in URL could not be
   * parsed.
   */
  public QConversionWebService_Service(URL wsdlLocation) {
    super(wsdlLocation, QCONVERSIONWEBSERVICE_QNAME);
  }

  public QConversionWebService_Service(URL wsdlLocation, WebServiceFeature... features) {
    super(wsdlLocation, QCONVERSIONWEBSERVICE_QNAME, features);
  }

  /**
   * For a WSDL whose service element has a QName other than the default one.
   */
  public QConversionWebService_Service(URL wsdlLocation, QName serviceName) {
    super(wsdlLocation, serviceName);
  }

  public QConversionWebService_Service(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
    super(wsdlLocation, serviceName, features);
  }

  /**
   *
   * @return returns QConversionWebService
   */
  @WebEndpoint(name = "QConversionWebServicePort")
  public QConversionWebService getQConversionWebServicePort() {
    // Asks the Service for a proxy implementing QConversionWebService on this port; the port QName
    // must name a port in the loaded WSDL.
    return super.getPort(new QName("http://webservices.server.qconversion.brisarex.com/", "QConversionWebServicePort"), QConversionWebService.class);
  }

  /**
   *
   * @param features
   *          A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the
   *          proxy. Supported features not in the <code>features</code>
   *          parameter will have their default values.
   * @return returns QConversionWebService
   */
  @WebEndpoint(name = "QConversionWebServicePort")
  public QConversionWebService getQConversionWebServicePort(WebServiceFeature... features) {
    return super.getPort(new QName("http://webservices.server.qconversion.brisarex.com/", "QConversionWebServicePort"), QConversionWebService.class,
        features);
  }

  /**
   * Called as the argument to super, so the check runs before the Service itself is constructed.
   */
  private static URL __getWsdlLocation() {
    if (QCONVERSIONWEBSERVICE_EXCEPTION != null) {
      throw QCONVERSIONWEBSERVICE_EXCEPTION;
    }
    return QCONVERSIONWEBSERVICE_WSDL_LOCATION;
  }

}
